// Stand-in for the Eclipse workbench (host program): holds the workbench that the start installs.
package org.eclipse.ui;

public final class PlatformUI {
    private static IWorkbench workbench;

    private PlatformUI() {
    }

    /**
     * Gives null before setWorkbench, unlike Eclipse, which throws IllegalStateException without a
     * workbench.
     */
    public static IWorkbench getWorkbench() {
        return workbench;
    }

    public static void setWorkbench(IWorkbench running) {
        workbench = running;
    }
}
