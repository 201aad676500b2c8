/*
 * Stand-in for KNIME's NodeLogger: KNIME, the host program, is not available here. Only the
 * members that this library calls; messages go to standard error.
 */
package org.knime.core.node;

/**
 * Writes the messages of one class to standard error.
 */
public final class NodeLogger {

    /** the name of the class that logs */
    private final String name;

    private NodeLogger(final String name) {
        this.name = name;
    }

    /**
     * Returns a logger for the given class.
     *
     * @param c the class that logs
     * @return the logger
     */
    public static NodeLogger getLogger(final Class<?> c) {
        return new NodeLogger(c.getName());
    }

    /**
     * Logs an error.
     *
     * @param o the message
     */
    public void error(final Object o) {
        System.err.println("ERROR " + name + " : " + o);
    }

    /**
     * Logs a warning.
     *
     * @param o the message
     */
    public void warn(final Object o) {
        System.err.println("WARN  " + name + " : " + o);
    }
}
