// Stand-in for the Eclipse workbench (host program): reads the variables that the workbench puts
// into a command's evaluation context.
package org.eclipse.ui.handlers;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.ISelection;

public final class HandlerUtil {

    private HandlerUtil() {
    }

    public static ISelection getCurrentSelection(ExecutionEvent event) {
        // A value that is no ISelection throws here; Eclipse returns null.
        return (ISelection) ((IEvaluationContext) event.getApplicationContext()).getVariable("selection");
    }
}
