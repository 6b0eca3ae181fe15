// Stand-in for the Papyrus modeller (host program): the model explorer view, showing one page and
// giving the services of the open model.
package org.eclipse.papyrus.views.modelexplorer;

import org.eclipse.papyrus.infra.core.services.ServicesRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.IPage;

public class ModelExplorerPageBookView implements IViewPart {
    private final ServicesRegistry registry;
    private final IPage currentPage;

    public ModelExplorerPageBookView(ServicesRegistry registry, IPage currentPage) {
        this.registry = registry;
        this.currentPage = currentPage;
    }

    public IPage getCurrentPage() {
        return currentPage;
    }

    public <T> T getAdapter(Class<T> adapter) {
        return adapter.isInstance(registry) ? adapter.cast(registry) : null;
    }
}
