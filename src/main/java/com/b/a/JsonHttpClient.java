/*
 * Fetches a URL with HTTP GET and returns its JSON body, parsed by Jackson, as a Map or a List.
 * Both public methods go through execute, which shares one HTTP client and one ObjectMapper across
 * calls.
 */
package com.b.a;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class JsonHttpClient implements JsonApi
{
    private CloseableHttpClient httpClient;
    private ObjectMapper        mapper;

    public JsonHttpClient()
    {
        super();
        this.httpClient = HttpClientBuilder.create().build();
        this.mapper     = new ObjectMapper();
    }

    @Override
    public Map getMap(String path)
    {
        return (Map)this.execute(new HttpGet(path), Map.class);
    }

    @Override
    public List getList(String path)
    {
        return (List)this.execute(new HttpGet(path), List.class);
    }

    private Object execute(HttpRequestBase httpRequest, Class klass)
    {
        try
        {
            HttpResponse response = this.httpClient.execute(httpRequest);
            HttpEntity entity = response.getEntity();

            if (entity == null)
            {
                throw new RuntimeException("Error retrieving results from http request");
            }
            
            // Parsing to Object lets Jackson pick the shape (objects become maps, arrays become
            // lists), so a body of the wrong kind fails the isInstance check instead of raising a
            // mapping error.
            Object object = mapper.readValue(entity.getContent(), Object.class);
            
            if (!klass.isInstance(object))
            {
                throw new RuntimeException("Can't parse retrieved object: " + object.toString());
            }
            
            return klass.cast(object);
        }
        catch(IOException ex)
        {
            throw new RuntimeException(ex);
        }
        finally
        {
            // Runs on every path, including parse failures, so the connection goes back to the
            // client.
            httpRequest.releaseConnection();
        }
    }
}
