// Small working replacement for EMF Transaction, whose only build on Maven Central fails to load
// on today's core.runtime: the editing domain of a resource set, attached to it as an adapter.
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.notify.impl.AdapterImpl;

/**
 * A class here; in EMF Transaction it is an interface.
 */
public class TransactionalEditingDomain extends AdapterImpl {
    private final CommandStack commandStack = new BasicCommandStack();

    public CommandStack getCommandStack() {
        return commandStack;
    }

    @Override
    public boolean isAdapterForType(Object type) {
        return type == TransactionalEditingDomain.class;
    }
}
