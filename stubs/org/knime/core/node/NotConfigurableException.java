/*
 * Stand-in for KNIME's NotConfigurableException: KNIME, the host program, is not available here.
 */
package org.knime.core.node;

/**
 * Thrown when a dialog cannot be configured.
 */
public class NotConfigurableException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message why the dialog cannot be configured
     */
    public NotConfigurableException(final String message) {
        super(message);
    }
}
