// Stand-in for the Papyrus modeller (host program): an item of the model explorer's tree,
// wrapping a model element and adapting to it.
package org.eclipse.papyrus.emf.facet.custom.metamodel.v0_2_0.internal.treeproxy;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;

public class EObjectTreeElement implements IAdaptable {
    private final EObject eObject;

    public EObjectTreeElement(EObject eObject) {
        this.eObject = eObject;
    }

    public EObject getEObject() {
        return eObject;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return adapter.isInstance(eObject) ? adapter.cast(eObject) : null;
    }
}
