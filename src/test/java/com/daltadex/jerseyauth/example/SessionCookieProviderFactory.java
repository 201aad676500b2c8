package com.daltadex.jerseyauth.example;

import com.daltadex.jerseyauth.AuthenticationProviderFactory;
import com.daltadex.jerseyauth.AuthenticationSettings;
import com.daltadex.jerseyauth.CookieData;
import com.daltadex.jerseyauth.DialogContribution;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

import java.net.URI;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.workflow.CredentialsProvider;

/**
 * The example provider, as the author of a provider plug-in writes it. It stands for a session
 * login: the user enters the session cookies, "name=value" pairs joined by "; " as in a Cookie
 * header, and the provider sends them with each request.
 */
public class SessionCookieProviderFactory
        implements AuthenticationProviderFactory<SessionCookieProviderFactory.Settings> {

    /** the display name of this provider */
    public static final String NAME = "Session Cookie";

    @Override
    public String getDisplayName() {
        return NAME;
    }

    @Override
    public Settings createSettings() {
        return new Settings();
    }

    @Override
    public DialogContribution<Settings> createDialogContribution(final Settings authenticationSettings) {
        return new Dialog(authenticationSettings);
    }

    @Override
    public ClientFilter getClientFilter(final Settings authenticationSettings,
            final CredentialsProvider credentialsProvider, final URI serviceUri) {
        return new ClientFilter() {
            @Override
            public ClientResponse handle(final ClientRequest request) {
                request.getHeaders().putSingle("Cookie", authenticationSettings.getCookies());
                return getNext().handle(request);
            }
        };
    }

    @Override
    public CookieData[] getCookies(final Settings authenticationSettings,
            final CredentialsProvider credentialsProvider, final URI serviceUri) {
        if (authenticationSettings.getCookies().isEmpty()) {
            return null;
        }
        String[] pairs = authenticationSettings.getCookies().split("; ");
        CookieData[] cookies = new CookieData[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            String[] nameValue = pairs[i].split("=", 2);
            cookies[i] = new CookieData(nameValue[0], nameValue[1], "/", serviceUri.getHost(), 1);
        }
        return cookies;
    }

    /**
     * The settings: the session cookies.
     */
    public static class Settings implements AuthenticationSettings {

        /** the key of the cookies in the node settings */
        private static final String KEY = "cookies";

        /** the cookies, "name=value" pairs joined by "; " */
        private String cookies = "";

        /**
         * @return the cookies, "name=value" pairs joined by "; "
         */
        public String getCookies() {
            return cookies;
        }

        /**
         * @param cookies the cookies, "name=value" pairs joined by "; "
         */
        public void setCookies(final String cookies) {
            this.cookies = cookies;
        }

        @Override
        public void setEnabled(final boolean enabled) {
            // the cookies are sent only when the node selects this provider, so no flag is kept
        }

        @Override
        public void saveSettingsTo(final NodeSettingsWO settings) {
            settings.addString(KEY, cookies);
        }

        @Override
        public void loadValidatedSettingsFrom(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            cookies = settings.getString(KEY);
        }

        @Override
        public void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
            settings.getString(KEY);
        }
    }

    /**
     * The dialog: one text field for the cookies.
     */
    public static class Dialog extends DialogContribution<Settings> {

        /** the field that shows and edits the cookies */
        private final JTextField cookiesField = new JTextField(30);

        /**
         * @param authenticationSettings the settings that the dialog edits
         */
        public Dialog(final Settings authenticationSettings) {
            super(authenticationSettings);
        }

        @Override
        public JPanel createComponentPanel(final CredentialsProvider credentialsProvider) {
            cookiesField.setText(authenticationSettings.getCookies());
            JPanel panel = new JPanel();
            panel.add(new JLabel("Cookies:"));
            panel.add(cookiesField);
            return panel;
        }

        @Override
        public void saveSettingsTo(final NodeSettingsWO settings) {
            authenticationSettings.setCookies(cookiesField.getText());
            authenticationSettings.saveSettingsTo(settings);
        }

        @Override
        public void loadSettingsFrom(final NodeSettingsRO settings, final DataTableSpec[] inSpecs)
                throws NotConfigurableException {
            try {
                authenticationSettings.loadValidatedSettingsFrom(settings);
            } catch (InvalidSettingsException e) {
                throw new NotConfigurableException(e.getMessage());
            }
            cookiesField.setText(authenticationSettings.getCookies());
        }
    }
}
