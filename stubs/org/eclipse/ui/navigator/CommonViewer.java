// Stand-in for the Eclipse workbench (host program): the tree viewer of a navigator view, here
// only holding its selection.
package org.eclipse.ui.navigator;

import org.eclipse.jface.viewers.ISelection;

public class CommonViewer {
    private ISelection selection;

    /**
     * Null until setSelection, unlike JFace viewers, which give an empty selection.
     */
    public ISelection getSelection() {
        return selection;
    }

    public void setSelection(ISelection selection) {
        this.selection = selection;
    }
}
