// Stand-in for the Eclipse workbench (host program).
package org.eclipse.ui;

public interface IWorkbenchPage {
    IViewPart findView(String viewId);
}
