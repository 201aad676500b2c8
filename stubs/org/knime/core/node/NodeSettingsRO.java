/*
 * Stand-in for KNIME's NodeSettingsRO: KNIME, the host program, is not available here. Only the
 * members that are called.
 */
package org.knime.core.node;

/**
 * Node settings to read from.
 */
public interface NodeSettingsRO {

    /**
     * @param key the key of the value
     * @return the string stored under the key
     * @throws InvalidSettingsException if no string is stored under the key
     */
    String getString(String key) throws InvalidSettingsException;
}
