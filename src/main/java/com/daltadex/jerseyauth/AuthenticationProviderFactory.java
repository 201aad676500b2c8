package com.daltadex.jerseyauth;

import com.sun.jersey.api.client.filter.ClientFilter;

import java.net.URI;

import org.knime.core.node.workflow.CredentialsProvider;

/**
 * Similar to the KNIME AuthenticationProviderFactory but with Cookie support. Since the cookie data 
 * are not HTTP agent specific, the cookie data generation must be implemented with this API. 
 */
public interface AuthenticationProviderFactory<AS extends AuthenticationSettings> {

    /**
     * Returns the display name that will be present in the authorization list in the connectors 
     * configuration dialog.
     * 
     * @return the display name
     */
    public String getDisplayName();
    
    /**
     * Creates the authentication settings for this provider.
     * 
     * @return the new settings
     */
    public AS createSettings();
    
    /**
     * This method is used to create a dialog component group that holds the widgets 
     * to enable the user to configure the authentication settings of this provider. 
     *
     * @param authenticationSettings the user-enabled authentication settings to create the dialog for
     * @return the dialog contribution handling the settings and creating
     * the component panel.
     */
    public DialogContribution<AS> createDialogContribution(
            AS authenticationSettings);

    /**
     * Returns the specific implementation of the authorization filter for Jersey clients.
     * 
     * @param authenticationSettings
     *            the settings for this authentication procedure
     * @param credentialsProvider
     *            the provider for workflow credentials
     * @param serviceUri
     *            usually specifying the service for which this URI is required
     * @return the authorization filter for Jersey clients
     */
    public ClientFilter getClientFilter(AS authenticationSettings,
            CredentialsProvider credentialsProvider, URI serviceUri);

    /**
     * Returns the cookie data created by this authentication procedure.
     * 
     * @param authenticationSettings
     *            the settings for this authentication procedure
     * @param credentialsProvider
     *            the provider for workflow credentials
     * @param serviceUri
     *            usually specifying the service for which this URI is required
     * @return the cookie data for this authentication procedure or
     *              null, if no cookie can be generated
     */
    public CookieData[] getCookies(AS authenticationSettings,
            CredentialsProvider credentialsProvider, URI serviceUri);
}
