package com.b.a;

import com.b.a.a.OAuthCredentials;
import com.b.a.a.OAuthSigner;

import java.util.List;
import java.util.Map;

/**
 * Queries an online store's REST API (<store>/wp-json/wc/<version>/<endpoint>) with OAuth 1.0a
 * signed GET requests. The credentials' token holds the store's base URL.
 */
public class JsonQueryClient implements JsonQueryApi
{
    private final JsonApi client = new JsonHttpClient();
    private final OAuthCredentials credentials;
    private final ApiVersion version;

    public JsonQueryClient(OAuthCredentials credentials, ApiVersion version)
    {
        this.credentials = credentials;
        this.version = version;
    }

    /** One record of the endpoint, by its id. */
    @Override
    public Map getMapPaged(String endpoint, int id)
    {
        String url = collectionUrl(endpoint) + "/" + id;
        return client.getMap(url + "?" + OAuthSigner.buildSignedQueryNoParams(credentials, url, HttpMethod.GET));
    }

    /** The records of the endpoint that the query parameters select (per_page, offset...). */
    @Override
    public List getListWithParams(String endpoint, Map params)
    {
        String url = collectionUrl(endpoint);
        return client.getList(url + "?" + OAuthSigner.buildSignedQuery(credentials, url, HttpMethod.GET, params));
    }

    private String collectionUrl(String endpoint)
    {
        String base = credentials.getToken();
        if (base.endsWith("/"))
        {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/wp-json/wc/" + version.getValue() + "/" + endpoint;
    }
}
