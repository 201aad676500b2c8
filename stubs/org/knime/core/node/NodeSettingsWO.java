/*
 * Stand-in for KNIME's NodeSettingsWO: KNIME, the host program, is not available here. Only the
 * members that are called.
 */
package org.knime.core.node;

/**
 * Node settings to write to.
 */
public interface NodeSettingsWO {

    /**
     * @param key the key of the value
     * @param value the string to store under the key
     */
    void addString(String key, String value);
}
