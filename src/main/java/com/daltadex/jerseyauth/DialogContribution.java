package com.daltadex.jerseyauth;

import javax.swing.JPanel;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.workflow.CredentialsProvider;

/**
 * Same as the KNIME DialogContribution. With this class 
 * it is possible to store the settings outside the KNIME settings node. 
 */

public abstract class DialogContribution<AS extends AuthenticationSettings> {
    /** The authentication settings coming from a factory. */
    protected final AS authenticationSettings;

    /**
     * Creates a dialog contribution.
     * @param authenticationSettings the settings of one authentication provider factory.
     */
    public DialogContribution(final AS authenticationSettings) {
        // The reference is stored as given, not copied, so subclasses work on the same settings
        // object the caller holds and see its changes. Null is not rejected here. The field is
        // final, so a contribution stays bound to one settings object for its whole life.
        this.authenticationSettings = authenticationSettings;
    }

    /**
     * Create a component panel for the provided settings.
     * @param credentialsProvider the provider for the workflow credentials
     * @return the newly created panel
     */
    public abstract JPanel createComponentPanel(final CredentialsProvider credentialsProvider);

    /**
     * Save the current UI settings to the KNIME settings node.
     * @param settings to save to
     * @throws InvalidSettingsException  if settings can not be stored
     */
    public abstract void saveSettingsTo(NodeSettingsWO settings)
        throws InvalidSettingsException;

    /**
     * Restore the settings.
     * @param settings a node settings to load the UI settings from.
     * @param inSpecs one specification per input report template port.
     * @throws NotConfigurableException if no settings can be loaded, e.g.
     *  a table spec is needed but none is connected.
     */
    public abstract void loadSettingsFrom(NodeSettingsRO settings,
            DataTableSpec[] inSpecs) throws NotConfigurableException;

}
