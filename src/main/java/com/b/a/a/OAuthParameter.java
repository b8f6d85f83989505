package com.b.a.a;

/**
 * The OAuth 1.0a request parameters that OAuthSigner adds, each with its name on the wire.
 */
public enum OAuthParameter {
    OAUTH_CONSUMER_KEY("oauth_consumer_key"),
    OAUTH_TIMESTAMP("oauth_timestamp"),
    OAUTH_NONCE("oauth_nonce"),
    OAUTH_SIGNATURE_METHOD("oauth_signature_method"),
    OAUTH_SIGNATURE("oauth_signature");

    private final String value;

    OAuthParameter(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
