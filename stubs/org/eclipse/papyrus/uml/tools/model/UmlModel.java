// Stand-in for the Papyrus modeller (host program): the UML model of an open model set.
package org.eclipse.papyrus.uml.tools.model;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

public class UmlModel {
    private final Resource resource;

    public UmlModel(Resource resource) {
        this.resource = resource;
    }

    /** The root element of the model's resource. */
    public EObject lookupRoot() {
        return resource.getContents().isEmpty() ? null : resource.getContents().get(0);
    }
}
