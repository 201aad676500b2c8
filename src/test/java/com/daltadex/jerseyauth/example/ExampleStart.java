package com.daltadex.jerseyauth.example;

import com.daltadex.jerseyauth.JerseyAuthenticationHandler;

import java.io.InputStream;
import java.net.URI;

import javax.swing.JPanel;
import javax.ws.rs.core.Cookie;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.knime.core.node.workflow.CredentialsProvider;

/**
 * The example start. It does the host's part, reading the plug-in's and the example provider's
 * plugin.xml into the extension registry, then calls the library as a KNIME node does.
 */
public final class ExampleStart {

    /** the token that grants write access to the registry */
    public static final Object MASTER_TOKEN = new Object();

    /** the registry, once started */
    private static IExtensionRegistry registry;

    private ExampleStart() {
    }

    /**
     * Creates the extension registry with both contributions and makes it the default registry,
     * once in a JVM.
     *
     * @throws CoreException if a default registry is already set
     */
    public static synchronized void startRegistry() throws CoreException {
        if (registry == null) {
            registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), MASTER_TOKEN,
                    null);
            contribute("com.daltadex.jerseyauth",
                    JerseyAuthenticationHandler.class.getResourceAsStream("/plugin.xml"));
            contribute("com.daltadex.jerseyauth.example",
                    ExampleStart.class.getResourceAsStream("plugin.xml"));
            RegistryFactory.setDefaultRegistryProvider(() -> registry);
        }
    }

    /**
     * Reads a plugin.xml into the registry, as the host does for each installed plug-in.
     *
     * @param contributorName the name of the contributing plug-in
     * @param pluginXml the content of its plugin.xml
     * @return the contributor
     */
    public static IContributor contribute(final String contributorName, final InputStream pluginXml) {
        IContributor contributor = ContributorFactorySimple.createContributor(contributorName);
        registry.addContribution(pluginXml, contributor, false, contributorName, null, MASTER_TOKEN);
        return contributor;
    }

    /**
     * Runs the example.
     *
     * @param args not used
     * @throws Exception if a call fails
     */
    public static void main(final String[] args) throws Exception {
        startRegistry();
        JerseyAuthenticationHandler handler = JerseyAuthenticationHandler.getHandler();
        for (final String name : handler.getDisplayNames()) {
            System.out.println("Procedure: " + name + " (used: "
                    + JerseyAuthenticationHandler.useProcedure(name) + ", built-in: "
                    + JerseyAuthenticationHandler.isBuiltinType(name) + ")");
        }
        String name = SessionCookieProviderFactory.NAME;
        SessionCookieProviderFactory.Settings settings =
                (SessionCookieProviderFactory.Settings) handler.createSettings().get(name);
        settings.setCookies("session=4711; theme=dark");
        CredentialsProvider credentials = new CredentialsProvider();
        URI serviceUri = URI.create("http://localhost:8080/service");

        JPanel panel = handler.createDialogContribution(name, settings).createComponentPanel(credentials);
        System.out.println("Dialog panel: " + panel.getComponentCount() + " components");
        for (final Cookie cookie : handler.getCookies(name, settings, credentials, serviceUri)) {
            System.out.println("Cookie: " + cookie);
        }
        System.out.println("Provider filter: "
                + handler.getCustomClientFilter(name, settings, credentials, serviceUri));
        System.out.println("Basic filter: " + handler.getBasicFilter("user", "secret"));
        System.out.println("Digest filter: " + handler.getDigestFilter("user", "secret"));
    }
}
