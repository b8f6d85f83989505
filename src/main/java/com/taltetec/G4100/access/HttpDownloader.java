/*
 * Downloads files over HTTP relative to a base URI, sending Basic credentials preemptively and
 * storing each successful response body in a temp file.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.report.FileDialogs;

import java.io.File;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class HttpDownloader {
	private HttpClientContext context;
	private String baseUrl;

	public HttpDownloader(URI uri, String username, String password) {
		baseUrl = uri.toString();
		// Caching a BasicScheme for this host sends the Authorization header on the first request
		// instead of waiting for a 401 challenge; the credentials apply to any scope.
		HttpHost host = new HttpHost(uri.getHost(), uri.getPort());
		CredentialsProvider provider = new BasicCredentialsProvider();
		provider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
		AuthCache cache = new BasicAuthCache();
		cache.put(host, new BasicScheme());
		context = HttpClientContext.create();
		context.setCredentialsProvider(provider);
		context.setAuthCache(cache);
	}

	public File download(String path) {
		File file = null;
		try {
			// The path is appended to the base URI as is, so it must carry any separating slash.
			HttpGet get = new HttpGet(baseUrl + path);
			// A new client is built and closed on every call; the shared context keeps credentials
			// and auth cache.
			try (CloseableHttpClient httpClient = HttpClientBuilder.create().build();
					CloseableHttpResponse response = httpClient.execute(get, context)) {
				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream result = response.getEntity().getContent();
					// The suffix runs from the path's last dot, e.g. ".pdf" for "/docs/a.pdf"; a
					// path without a dot throws here and null is returned.
					file = FileDialogs.createTempFromStream("temp", path.substring(path.lastIndexOf(".")), result);
				}
				else {
					System.err.println(response);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
}
