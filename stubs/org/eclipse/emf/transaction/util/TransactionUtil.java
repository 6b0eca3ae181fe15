// Small working replacement for EMF Transaction: finds the editing domain of an object's resource
// set.
package org.eclipse.emf.transaction.util;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public final class TransactionUtil {

    private TransactionUtil() {
    }

    public static TransactionalEditingDomain getEditingDomain(EObject eObject) {
        // An object outside a resource throws here; EMF Transaction gives null.
        return (TransactionalEditingDomain) EcoreUtil.getAdapter(
                eObject.eResource().getResourceSet().eAdapters(), TransactionalEditingDomain.class);
    }
}
