package at.vres.asid.utils.logging;

/**
 * The parts of the plug-in that log; each writes its messages only while it is active.
 */
public enum LoggingParts {
    /**
     * Writes to standard output as "NAME: message", for example "COMMAND_EXECUTION: done".
     */
    COMMAND_EXECUTION(true);

    private final boolean active;

    LoggingParts(boolean active) {
        this.active = active;
    }

    public void logIfActive(String message) {
        if (active) {
            System.out.println(name() + ": " + message);
        }
    }
}
