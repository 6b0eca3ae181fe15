// Stand-in for the Eclipse workbench (host program): a view of the workbench.
package org.eclipse.ui;

/**
 * Declares nothing, unlike Eclipse's IViewPart, which extends IWorkbenchPart.
 */
public interface IViewPart {
}
