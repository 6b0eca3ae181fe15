// Stand-in for the Papyrus modeller (host program): the model explorer's tree of one model.
package org.eclipse.papyrus.views.modelexplorer;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.navigator.CommonViewer;

public class ModelExplorerView implements IViewPart {
    private final CommonViewer commonViewer;

    public ModelExplorerView(CommonViewer commonViewer) {
        this.commonViewer = commonViewer;
    }

    public CommonViewer getCommonViewer() {
        return commonViewer;
    }

    /** No widget stands behind this view, so there is nothing to focus. */
    public void setFocus() {
    }
}
