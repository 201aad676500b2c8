package com.daltadex.jerseyauth;

/**
 * The data of one cookie, created by an authentication procedure. The data is not bound to an HTTP
 * agent; JerseyAuthenticationHandler turns it into JAX-RS cookies.
 */
public class CookieData {

    /** the name of the cookie */
    private final String name;

    /** the value of the cookie */
    private final String value;

    /** the path the cookie is valid for */
    private final String path;

    /** the domain the cookie is valid for */
    private final String domain;

    /** the version of the cookie specification */
    private final int version;

    /**
     * Creates the cookie data.
     *
     * @param name the name of the cookie
     * @param value the value of the cookie
     * @param path the path the cookie is valid for
     * @param domain the domain the cookie is valid for
     * @param version the version of the cookie specification
     */
    public CookieData(final String name, final String value, final String path, final String domain,
            final int version) {
        this.name = name;
        this.value = value;
        this.path = path;
        this.domain = domain;
        this.version = version;
    }

    /**
     * @return the name of the cookie
     */
    public String getName() {
        return name;
    }

    /**
     * @return the value of the cookie
     */
    public String getValue() {
        return value;
    }

    /**
     * @return the path the cookie is valid for
     */
    public String getPath() {
        return path;
    }

    /**
     * @return the domain the cookie is valid for
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @return the version of the cookie specification
     */
    public int getVersion() {
        return version;
    }
}
