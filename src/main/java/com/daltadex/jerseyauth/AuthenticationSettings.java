package com.daltadex.jerseyauth;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 *  Same as the KNIME authentication settings.
 */

public interface AuthenticationSettings {

    /**
     *
     * @param enabled whether this authentication provider is enabled or not
     */
    void setEnabled(boolean enabled);
    
    /**
     * Writes the settings into the settings object.
     * @param settings the settings to write the configuration to
     */
    void saveSettingsTo(NodeSettingsWO settings);
    
    /**
     * Loads and validates the settings from the settings object. After this call this settings
     * object will have the new settings.
     * @param settings the settings to load the configuration from
     * @throws InvalidSettingsException in case there is something wrong
     */
    void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException;

    /**
     * Validates the settings. If something with the settings is wrong, an exception will be thrown.
     * @param settings the settings to check
     * @throws InvalidSettingsException in case there is something wrong
     */
    void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException;

}
