/*
 * Stand-in for KNIME's InvalidSettingsException: KNIME, the host program, is not available here.
 */
package org.knime.core.node;

/**
 * Thrown when settings are invalid or unknown.
 */
public class InvalidSettingsException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what is wrong
     */
    public InvalidSettingsException(final String message) {
        super(message);
    }
}
