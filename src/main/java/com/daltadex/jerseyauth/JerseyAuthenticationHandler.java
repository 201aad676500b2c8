package com.daltadex.jerseyauth;

import com.sun.jersey.api.client.filter.ClientFilter;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.sun.jersey.api.client.filter.HTTPDigestAuthFilter;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.ws.rs.core.Cookie;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.workflow.CredentialsProvider;

/**
 * This class is responsible for loading authentication procedures from the extension registry 
 * and creating settings and authentication filters.
 */

public class JerseyAuthenticationHandler {
    
    /**
     * Extension point queried for providers; each contributing element must name its factory class
     * in the "class" attribute.
     */
    private static final String IAUTH_ID = "com.daltadex.jerseyauth.custom";

    /** the KNIME logger */
    private static final NodeLogger LOGGER = 
            NodeLogger.getLogger(JerseyAuthenticationHandler.class);
    
    /** singleton */
    private static JerseyAuthenticationHandler handler = null;
    
    /** the extension registry */
    protected IExtensionRegistry registry;
    
    /** the custom extension factories */
    protected final HashMap<String, 
        AuthenticationProviderFactory<AuthenticationSettings>> factories;
    
    /** no custom authentication provider used */
    public static final String NONE = "None";
    
    /** a basic access authentication via the client filter */
    public static final String BASIC = "Basic Access";
    
    /** a digest access authentication provided by the client filter */
    public static final String DIGEST = "Digest Access";

    /** list of all display names available */
    private final List<String> displayNames;
    
    /**
     * Create a new handler or return the existing one.
     *
     * @return the handler
     */
    public static JerseyAuthenticationHandler getHandler() {
        // The registry is read only when an instance is built. Extensions installed later appear
        // only after shutdown() and the next call here.
        if (handler == null) {
            IExtensionRegistry registry = RegistryFactory.getRegistry();
            handler = new JerseyAuthenticationHandler(registry);
        }
        return handler;
    }

    /**
     * Clean up.
     */
    public static void shutdown() {
        // just set the handler to null, this will trigger the creation of a new instance next time.
        if (handler != null) {
            // Instances already handed out keep working with their old factory map.
            handler = null;
        }
    }

    /**
     * Create a new handler.
     *
     * @param reg the extension registry
     */
    private JerseyAuthenticationHandler(final IExtensionRegistry reg) {
        registry = reg;
        factories = new HashMap<>();
        // Must run before initDisplayNames(), which lists the keys of the factories map filled
        // here.
        initializeExecutableExtensions();
        displayNames = initDisplayNames();
    }

    /**
     * Loads the Jersey authenticator extensions.
     */
    private final void initializeExecutableExtensions() {
        IConfigurationElement[] config = registry.getConfigurationElementsFor(
                IAUTH_ID);
        List<AuthenticationProviderFactory<AuthenticationSettings>> loaded = new ArrayList<>();
        // A CoreException from one element is logged and that element skipped; the later elements
        // are still loaded.
        for (final IConfigurationElement ce : config) {
            try {
                Object o = ce.createExecutableExtension("class");
                AuthenticationProviderFactory<AuthenticationSettings> factory = castToType(o);
                if (factory == null) {
                    LOGGER.error("Unable to cast executable of extension "
                             + ce.toString() + ". The extension is disabled.");
                } else {
                    loaded.add(factory);
                }
            } catch (CoreException ex) {
                LOGGER.error(ex.getMessage());
            }
        }
        // When two factories share a display name, the first in registry order is kept and the
        // later one is dropped.
        if (loaded.size() > 0) {
            for (final AuthenticationProviderFactory<AuthenticationSettings> apf : loaded) {
                String name = apf.getDisplayName();
                if (factories.containsKey(name)) {
                    LOGGER.error("Duplicate plugin identifier \" " + name 
                            + " \" for extension point " + IAUTH_ID
                            + ". Only one plugin is loaded. Check the installed extensions.");
                } else {
                    factories.put(name, apf);
                }
            }
        }
    }

    /**
     * Cast the executable extension to the right type.
     *
     * @param o the extension object
     * @return the extension or null if the cast is not possible
     */
    protected AuthenticationProviderFactory<AuthenticationSettings> castToType(
            final Object o) {
        try {
            // Only the raw interface is checked at run time. The type argument is unchecked, so an
            // object of another type returns null, while a factory for another settings type
            // passes.
            return (AuthenticationProviderFactory<AuthenticationSettings>) o;
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Initializes the list of all authentication procedures available.
     *
     * @return the new list of authenticators
     */
    private List<String> initDisplayNames() {
        // Built-in names always come first, in this fixed order. Extension names follow in HashMap
        // order, which is unspecified.
        List<String> names = new ArrayList<>();
        names.add(NONE);
        names.add(BASIC);
        names.add(DIGEST);
        for (final String extensionName : factories.keySet()) {
            names.add(extensionName);
        }
        return names;
    }

    /**
     * Get the list of all authentication procedures available.
     *
     * @return the list of authenticators
     */
    public List<String> getDisplayNames() {
        // This is the handler's own list, not a copy.
        return displayNames;
    }
    
    /**
     * Create new extension settings for the currently known authentication procedures.
     *
     * @return a HashMap with empty settings for all extensions
     */
    public HashMap<String, AuthenticationSettings> createSettings() {
        // Each call builds new settings objects. Keys cover registered extensions only; built-in
        // procedures get no entry.
        HashMap<String, AuthenticationSettings> extensionSettings = new HashMap<>();
        for (final String extensionName : factories.keySet()) {
            AuthenticationProviderFactory<AuthenticationSettings> 
                    factory = factories.get(extensionName);
            extensionSettings.put(extensionName, factory.createSettings());
        }
        return extensionSettings;
    }
    
    /**
     * Retrieves the cookie data from the specified authentication procedure and converts the data to 
     * Java cookie format.
     * 
     * @param authenticationType
     *            the name of the authentication procedure
     * @param settings
     *            the settings for this authentication procedure
     * @param credentialsProvider
     *            the provider for workflow credentials
     * @param serviceUri
     *            usually specifying the service for which this URI is required
     * @return the list of cookies or null, if there are no cookies
     */
    public ArrayList<Cookie> getCookies(final String authenticationType, 
            final AuthenticationSettings settings, 
            final CredentialsProvider credentialsProvider,
            final URI serviceUri) {
        // Built-in names such as BASIC and DIGEST also land here and yield null.
        if (!factories.containsKey(authenticationType)) {
            // nothing to do - no custom extension with that name
            return null;
        }
        AuthenticationProviderFactory<AuthenticationSettings> 
            factory = factories.get(authenticationType);
        CookieData[] cookieData = factory.getCookies(settings, credentialsProvider, serviceUri);
            
        // An empty array gives an empty list, not null.
        if (cookieData == null) {
            return null;
        }
        
        // check for duplicates
        HashMap<String, Cookie> cookies = new HashMap<>();
        // Cookies are keyed by name, so the last one with a given name wins. The returned order
        // does not follow the factory's array.
        for (final CookieData cd : cookieData) {
            String name = cd.getName();
            if (cookies.containsKey(name)) {
                LOGGER.warn("Duplicate cookie: " + name + ". The old cookie is replaced by the new one.");
            }
            
            Cookie cookie = new Cookie(name, cd.getValue(), cd.getPath(), cd.getDomain(), cd.getVersion());
            cookies.put(name, cookie);
        }
            
        return new ArrayList<>(cookies.values());
    }
    
    /**
     * Returns the implementation to create the basic authentication filter on demand.
     * 
     * @param username the name of the user
     * @param pw the password of the user
     * @return the basic authentication filter for Jersey clients
     */
    public HTTPBasicAuthFilter getBasicFilter(final String username, final String pw) {
        return new HTTPBasicAuthFilter(username, pw);
    }
    
    /**
     * Returns the implementation to create the digest authentication filter on demand.
     * 
     * @param username the name of the user
     * @param pw the password of the user
     * @return the digest authentication filter for Jersey clients
     */
    public HTTPDigestAuthFilter getDigestFilter(final String username, final String pw) {
        return new HTTPDigestAuthFilter(username, pw);
    }

    /**
     * Returns the specific implementation of the authorization filter according to the authentication
     * procedure.
     * 
     * @param authenticationType the name of the authentication procedure
     * @param settings
     *            the settings for this authentication procedure
     * @param credentialsProvider
     *            the provider for workflow credentials
     * @param serviceUri
     *            usually specifying the service for which this URI is required
     * @return the authorization filter for Jersey clients
     * @throws InvalidSettingsException if the authType is unknown
     */
    public ClientFilter getCustomClientFilter(final String authenticationType,
            final AuthenticationSettings settings,
            final CredentialsProvider credentialsProvider, final URI serviceUri) 
                    throws InvalidSettingsException {
        // Only extensions are served here. The built-in names throw and need getBasicFilter or
        // getDigestFilter instead.
        if (factories.containsKey(authenticationType)) {
            AuthenticationProviderFactory<AuthenticationSettings> factory = 
                    factories.get(authenticationType);
            return factory.getClientFilter(settings, credentialsProvider, serviceUri);
        } else {
            throw new InvalidSettingsException("Unknown authorization procedure: "
                    + authenticationType);
        }
    }
    
    /**
     * Is an authentication procedure enabled?
     *
     * @param procedureName the authentication procedure
     * @return true if not NONE
     */
    public static boolean useProcedure(final String procedureName) {
        // An exact, case-sensitive match. A null name throws NullPointerException.
        return !procedureName.equals(NONE);
    }
    /**
     * Check if the authorization procedure is implemented in this class.
     * 
     * @param authType the selected authorization procedure
     * @return if the authType is built-in
     */
    public static boolean isBuiltinType(final String authType) {
        // NONE is not counted as built-in. Extension names never match here, even though they
        // share the display-name list.
        if (authType.equals(BASIC)) {
            return true;
        }
        
        if (authType.equals(DIGEST)) {
            return true;
        }

        return false;
    }
    
    /**
     * Creates the dialog that handles the authentication data.
     * 
     * @param extensionName the display name of the Jersey authentication procedure
     * @param authSettings the currently available authentication settings
     * @return the dialog contribution
     * @throws InvalidSettingsException if the authentication extension is not registered anymore
     */
    public DialogContribution<AuthenticationSettings> createDialogContribution(
            final String extensionName, final AuthenticationSettings authSettings) 
                    throws InvalidSettingsException {
        // A name saved in settings can outlive the extension that provided it, so the lookup can
        // miss.
        if (!factories.containsKey(extensionName)) {
            throw new InvalidSettingsException("Unable to find Jersey authentication extension "
                    + extensionName + "!");
        }
        AuthenticationProviderFactory<AuthenticationSettings> factory = factories.get(extensionName);
        return factory.createDialogContribution(authSettings);
    }

}
