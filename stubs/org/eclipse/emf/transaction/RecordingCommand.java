// Small working replacement for EMF Transaction: a command on an editing domain whose execution
// runs doExecute().
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.AbstractCommand;

public abstract class RecordingCommand extends AbstractCommand {

    public RecordingCommand(TransactionalEditingDomain domain) {
    }

    protected abstract void doExecute();

    @Override
    protected boolean prepare() {
        return true;
    }

    /**
     * No undo here, unlike EMF Transaction, which records the changes.
     */
    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public void execute() {
        doExecute();
    }

    @Override
    public void redo() {
        doExecute();
    }
}
