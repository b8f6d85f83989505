package com.b.a.a;

/**
 * Characters that OAuthSigner writes plain or percent-encoded: the separators of a query and the
 * characters URLEncoder's form encoding writes differently from RFC 3986.
 */
public enum PercentEncoding {
    AMP("&", "%26"),
    EQUAL("=", "%3D"),
    PLUS("+", "%2B"),
    STAR("*", "%2A"),
    TILDE("~", "%7E");

    private final String plain;
    private final String encoded;

    PercentEncoding(String plain, String encoded) {
        this.plain = plain;
        this.encoded = encoded;
    }

    public String getPlain() {
        return plain;
    }

    public String getEncoded() {
        return encoded;
    }
}
