package com.b.a;

/**
 * OAuthSigner puts name() of these constants verbatim into the signature base.
 */
public enum HttpMethod
{
    /**
     * HTTP GET method.
     */
    GET,

    /**
     * HTTP POST method.
     */
    POST,

    /**
     * HTTP PUT method.
     */
    PUT,

    /**
     * HTTP DELETE method.
     */
    DELETE
}
