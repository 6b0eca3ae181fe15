// Stand-in for the Papyrus modeller (host program): the resource set of an open model, set up for
// UML, with its transactional editing domain and its UML model.
package org.eclipse.papyrus.infra.core.resource;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.papyrus.uml.tools.model.UmlModel;
import org.eclipse.uml2.uml.resources.util.UMLResourcesUtil;

public class ModelSet extends ResourceSetImpl {
    private UmlModel umlModel;

    public ModelSet() {
        UMLResourcesUtil.init(this);
        eAdapters().add(new TransactionalEditingDomain());
    }

    public UmlModel loadModel(URI uri) {
        umlModel = new UmlModel(getResource(uri, true));
        return umlModel;
    }

    public Object getModel(String modelId) throws NotFoundException {
        if (umlModel == null || !"org.eclipse.papyrus.infra.core.resource.uml.UmlModel".equals(modelId)) {
            throw new NotFoundException("No model " + modelId);
        }
        return umlModel;
    }
}
