// Stand-in for the Papyrus modeller (host program): the model explorer's page of one model.
package org.eclipse.papyrus.views.modelexplorer;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.IPage;

public class ModelExplorerPage implements IPage {
    private final IViewPart viewer;

    public ModelExplorerPage(IViewPart viewer) {
        this.viewer = viewer;
    }

    public IViewPart getViewer() {
        return viewer;
    }
}
