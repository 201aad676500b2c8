/*
 * Checks the handler's jobs against the example provider read from the extension registry: the
 * order of display names, re-reading the registry after shutdown, fresh settings per call, turning
 * cookie data into JAX-RS cookies, building the provider dialog, and rejecting built-in names
 * where a provider is required. The nested factories are contributed only inside the reload test,
 * which removes its contribution and shuts the handler down again in finally, so other tests see
 * just the four usual names. @Before fetches the handler for each test.
 */
package com.daltadex.jerseyauth;

import static com.daltadex.jerseyauth.JerseyAuthenticationHandler.BASIC;
import static com.daltadex.jerseyauth.JerseyAuthenticationHandler.DIGEST;
import static com.daltadex.jerseyauth.JerseyAuthenticationHandler.NONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.daltadex.jerseyauth.example.ExampleStart;
import com.daltadex.jerseyauth.example.SessionCookieProviderFactory;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.ws.rs.core.Cookie;

import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IDynamicExtensionRegistry;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.knime.core.node.InvalidSettingsException;

/**
 * The jobs of the handler, with the example provider read from the extension registry.
 */
public class JerseyAuthenticationHandlerTest {

    private static final String NAME = SessionCookieProviderFactory.NAME;

    private static final URI SERVICE = URI.create("http://service.test/api");

    /** A provider under its own name. */
    public static class Other extends SessionCookieProviderFactory {
        @Override
        public String getDisplayName() {
            return "Other";
        }
    }

    /** A provider under a name that is taken already; it makes no settings. */
    public static class Twin extends SessionCookieProviderFactory {
        /**
         * Twin keeps the example's display name; returning null settings lets the reload test tell
         * which of the two duplicates was kept.
         */
        @Override
        public Settings createSettings() {
            return null;
        }
    }

    /** A provider under its own name. */
    public static class Later extends SessionCookieProviderFactory {
        @Override
        public String getDisplayName() {
            return "Later";
        }
    }

    private JerseyAuthenticationHandler handler;

    @BeforeClass
    public static void startRegistry() throws Exception {
        ExampleStart.startRegistry();
    }

    @Before
    public void getHandler() {
        // getHandler gives the same instance until shutdown, as the reload test asserts.
        handler = JerseyAuthenticationHandler.getHandler();
    }

    /**
     * Package-visible so FilterTest builds its provider settings the same way.
     */
    static SessionCookieProviderFactory.Settings settings(final String cookies) {
        SessionCookieProviderFactory.Settings settings = new SessionCookieProviderFactory.Settings();
        settings.setCookies(cookies);
        return settings;
    }

    @Test
    public void listsBuiltinProceduresThenProviders() {
        // The three built-in procedures come first, then the registered providers.
        assertEquals(Arrays.asList(NONE, BASIC, DIGEST, NAME), handler.getDisplayNames());
    }

    @Test
    public void reloadReadsTheRegistryAnewSkippingNonFactoriesAndDuplicatesAndFailures() {
        // Of the five classes, Object is no factory, Twin repeats the example's name and
        // no.such.Factory cannot be loaded, so only Other and Later add names, for six in all.
        String xml = "<plugin><extension point=\"com.daltadex.jerseyauth.custom\">"
                + "<f class=\"java.lang.Object\"/><f class=\"" + Twin.class.getName() + "\"/>"
                + "<f class=\"" + Other.class.getName() + "\"/><f class=\"no.such.Factory\"/>"
                + "<f class=\"" + Later.class.getName() + "\"/></extension></plugin>";
        IContributor contributor = ExampleStart.contribute("com.daltadex.jerseyauth.test",
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        try {
            // The new contribution alone leaves the cached handler untouched; only shutdown makes
            // the next getHandler read the registry anew.
            assertSame(handler, JerseyAuthenticationHandler.getHandler());
            JerseyAuthenticationHandler.shutdown();
            JerseyAuthenticationHandler reloaded = JerseyAuthenticationHandler.getHandler();

            List<String> names = reloaded.getDisplayNames();
            assertEquals(Set.of(NONE, BASIC, DIGEST, NAME, "Other", "Later"), new HashSet<>(names));
            assertEquals(6, names.size());
            // Non-null settings under NAME show the earlier contributed example provider won over
            // Twin, whose settings are null.
            assertNotNull("the first provider of a name is kept", reloaded.createSettings().get(NAME));
            // The instance fetched before shutdown keeps its four names after the reload.
            assertEquals(4, handler.getDisplayNames().size());
        } finally {
            ((IDynamicExtensionRegistry) RegistryFactory.getRegistry()).removeContributor(contributor,
                    ExampleStart.MASTER_TOKEN);
            // Shutting down after removing the contributor makes the next getHandler read the
            // registry without the test classes.
            JerseyAuthenticationHandler.shutdown();
        }
    }

    @Test
    public void createsNewSettingsForEachProvider() {
        HashMap<String, AuthenticationSettings> settings = handler.createSettings();
        assertEquals(Set.of(NAME), settings.keySet());
        assertTrue(settings.get(NAME) instanceof SessionCookieProviderFactory.Settings);
        // A second call yields a different settings object, so callers never share one.
        assertNotSame(settings.get(NAME), handler.createSettings().get(NAME));
    }

    @Test
    public void turnsCookieDataIntoCookiesTheLastOfANameWinning() {
        // The three pairs give three cookie data with path "/", version 1 and domain service.test,
        // the host of SERVICE; a appears twice and the later value 3 is kept, leaving two cookies.
        List<Cookie> cookies = handler.getCookies(NAME, settings("a=1; b=2; a=3"), null, SERVICE);
        assertEquals(Set.of(new Cookie("a", "3", "/", "service.test", 1),
                new Cookie("b", "2", "/", "service.test", 1)), new HashSet<>(cookies));
        assertEquals(2, cookies.size());
    }

    @Test
    public void givesNoCookiesForBuiltinNamesNorWhenTheProviderHasNone() {
        // BASIC names no provider, and an empty cookie string makes the provider return null, so
        // both give null rather than an empty list.
        assertNull(handler.getCookies(BASIC, settings("a=1"), null, SERVICE));
        assertNull(handler.getCookies(NAME, settings(""), null, SERVICE));
    }

    @Test
    public void createsTheProviderDialogBoundToTheSettings() throws Exception {
        JPanel panel = handler.createDialogContribution(NAME, settings("a=1")).createComponentPanel(null);
        // Component 0 is the label and 1 the text field, filled from the settings when the panel
        // is built.
        assertEquals("a=1", ((JTextField) panel.getComponent(1)).getText());
    }

    @Test
    public void rejectsNamesThatNoProviderRegisteredForFilterAndDialog() {
        // Built-in names have no provider, so both lookups throw instead of returning null.
        assertThrows(InvalidSettingsException.class,
            () -> handler.getCustomClientFilter(BASIC, settings("a=1"), null, SERVICE));
        assertThrows(InvalidSettingsException.class,
            () -> handler.createDialogContribution(BASIC, settings("a=1")));
    }

    @Test
    public void classifiesProcedures() {
        // Only NONE means no procedure; every other name uses one, and only BASIC and DIGEST count
        // as built-in.
        assertFalse(JerseyAuthenticationHandler.useProcedure(NONE));
        assertTrue(JerseyAuthenticationHandler.useProcedure(NAME));
        assertTrue(JerseyAuthenticationHandler.isBuiltinType(BASIC));
        assertTrue(JerseyAuthenticationHandler.isBuiltinType(DIGEST));
        assertFalse(JerseyAuthenticationHandler.isBuiltinType(NAME));
    }
}
