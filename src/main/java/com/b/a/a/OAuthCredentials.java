/*
 * Immutable holder of an OAuth token, consumer key and consumer secret; construction fails unless
 * all three are non-null and non-empty.
 */
package com.b.a.a;

public final class OAuthCredentials {
    private final String token;
    private final String consumerKey;
    private final String consumerSecret;

    public OAuthCredentials(
            String token, String consumerKey, String consumerSecret) {
        // An empty string is rejected just like null, so the getters never return either.
        if (token == null || token.isEmpty()
                || consumerKey == null || consumerKey.isEmpty()
                || consumerSecret == null || consumerSecret.isEmpty()) {
            throw new IllegalArgumentException("All arguments are required");
        }
        this.token = token;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getToken()
    {
        return token;
    }

    public String getConsumerKey()
    {
        return consumerKey;
    }
    public String getConsumerSecret()
    {
        return consumerSecret;
    }
}
