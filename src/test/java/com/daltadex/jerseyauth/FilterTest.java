/*
 * Starts a server on a free loopback port that answers 200 when a request carries basic or digest
 * credentials for "user" with "secret" or asks for /open, and 401 with a digest challenge
 * otherwise, always echoing the request's Cookie header as the body. Each test builds a fresh
 * Jersey client holding one filter from the handler and checks the status or body. The registry
 * must be started before the handler is first fetched, because the provider test looks the example
 * provider up by name.
 */
package com.daltadex.jerseyauth;

import static org.junit.Assert.assertEquals;

import com.daltadex.jerseyauth.example.ExampleStart;
import com.daltadex.jerseyauth.example.SessionCookieProviderFactory;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The filters of the handler against a server on this machine that accepts "user" with "secret"
 * by basic or digest access, and the path /open without.
 */
public class FilterTest {

    private static HttpServer server;

    private static URI base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Starting the registry is a no-op after its first call in the JVM, so this is harmless
        // when another test class ran first.
        ExampleStart.startRegistry();
        // Port 0 lets the system choose a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", FilterTest::answer);
        server.start();
        base = URI.create("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Answers 200 with the request's Cookie header, or 401 with a digest challenge. */
    private static void answer(final HttpExchange exchange) throws IOException {
        // /open skips authentication, so the provider filter, which sends only a cookie, still
        // gets 200.
        boolean open = exchange.getRequestURI().getPath().equals("/open");
        boolean ok = open || authorized(exchange.getRequestHeaders().getFirst("Authorization"),
                exchange.getRequestMethod());
        if (!ok) {
            // The challenge goes out only on failure; the digest filter must retry with a response
            // built from exactly this realm and nonce.
            exchange.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"test\", nonce=\"n0nce\"");
        }
        // String.valueOf turns a missing Cookie header into "null", so the body is never null; the
        // provider test expects "a=1" here.
        byte[] body = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"))
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(ok ? 200 : 401, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static boolean authorized(final String authorization, final String method) {
        if (authorization == null) {
            return false;
        }
        if (authorization.startsWith("Basic ")) {
            return authorization.equals("Basic "
                    + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8)));
        }
        Map<String, String> params = new HashMap<>();
        // Collects key=value pairs, quoted or not, from the Digest header; username="user" yields
        // username mapped to user, and a value ends at a quote or comma.
        Matcher m = Pattern.compile("(\\w+)=\"?([^\",]*)\"?").matcher(authorization);
        while (m.find()) {
            params.put(m.group(1), m.group(2));
        }
        // The digest response without qop per RFC 2617: MD5(HA1:nonce:HA2), with HA1 =
        // MD5(user:realm:password) and HA2 = MD5(method:uri), realm and nonce matching the
        // challenge.
        String expected = md5(md5("user:test:secret") + ":n0nce:" + md5(method + ":" + params.get("uri")));
        return "user".equals(params.get("username")) && expected.equals(params.get("response"));
    }

    private static String md5(final String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x restores the leading zeros BigInteger drops, giving the 32 lowercase hex
            // digits digest access compares.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new client per call keeps filters added by one test out of another.
     */
    private static ClientResponse get(final ClientFilter filter, final String path) {
        Client client = Client.create();
        client.addFilter(filter);
        return client.resource(base.resolve(path)).get(ClientResponse.class);
    }

    @Test
    public void basicFilterAuthenticatesRequests() {
        JerseyAuthenticationHandler handler = JerseyAuthenticationHandler.getHandler();
        assertEquals(200, get(handler.getBasicFilter("user", "secret"), "/basic").getStatus());
    }

    @Test
    public void digestFilterAnswersTheChallenge() {
        JerseyAuthenticationHandler handler = JerseyAuthenticationHandler.getHandler();
        assertEquals(200, get(handler.getDigestFilter("user", "secret"), "/digest").getStatus());
    }

    @Test
    public void providerFilterReachesTheServer() throws Exception {
        // No credentials provider is passed; the example filter only copies the settings' cookies
        // into the Cookie header.
        ClientFilter filter = JerseyAuthenticationHandler.getHandler().getCustomClientFilter(
                SessionCookieProviderFactory.NAME, JerseyAuthenticationHandlerTest.settings("a=1"), null,
                base);
        assertEquals("a=1", get(filter, "/open").getEntity(String.class));
    }
}
