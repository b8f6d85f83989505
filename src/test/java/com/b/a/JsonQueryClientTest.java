/*
 * Runs JsonQueryClient against an HttpServer on a free local port that rebuilds each request's
 * OAuth signature. The handler splits and decodes the query, keeps it in lastQuery, and answers
 * with an authentication error body, one record for a path ending in /products/42, or a two-item
 * list. Each test gets a fresh server from startStore, and stopStore shuts it down afterwards.
 */
package com.b.a;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.b.a.a.OAuthCredentials;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The online store client against a store on this machine that checks each request's OAuth 1.0a
 * HMAC-SHA256 signature (the secret followed by '&' as key) before it answers.
 */
class JsonQueryClientTest {

	HttpServer store;
	String base;
	Map<String, String> lastQuery;

	/**
	 * OAuth percent-encoding differs from URLEncoder's form encoding, so space, '*' and '~' are
	 * patched afterwards; for example "a b*~" becomes "a%20b%2A~".
	 */
	static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/** The signature the store expects for the request. */
	static String signature(String method, String url, Map<String, String> query, String secret) throws Exception {
		// The TreeMap sorts the encoded names, so the base string comes out the same whatever
		// order the client sent the parameters in. The signature is left out because it is the
		// value being checked.
		TreeMap<String, String> sorted = new TreeMap<>();
		query.forEach((k, v) -> {
			if (!k.equals("oauth_signature"))
				sorted.put(encode(k), encode(v));
		});
		String parameters = sorted.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
		// The URL and the joined parameters are encoded once more, so their '&' and '=' cannot be
		// confused with the base string's own separators.
		String baseString = method + "&" + encode(url) + "&" + encode(parameters);
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec((secret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
	}

	@BeforeEach
	void startStore() throws Exception {
		// Port 0 lets the system choose a free port; base is then built from the port actually
		// bound.
		store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + store.getAddress().getPort() + "/tienda/";
		store.createContext("/", exchange -> {
			Map<String, String> query = new HashMap<>();
			// Pairs are split on the raw query before decoding, so an encoded '&' or '=' inside a
			// value does not break a pair.
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				int at = pair.indexOf('=');
				query.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
			}
			// Kept so the tests can check what the client actually sent.
			lastQuery = query;
			// The signed URL is the path without the query string, as the client must have signed
			// it.
			String url = "http://127.0.0.1:" + store.getAddress().getPort() + exchange.getRequestURI().getPath();
			String body;
			try {
				boolean signed = signature("GET", url, query, "cs_secreto").equals(query.get("oauth_signature"))
						&& "ck_clave".equals(query.get("oauth_consumer_key"));
				// Even the refusal is sent with status 200, so the client can only tell it apart
				// by the error code in the body.
				body = !signed ? "{\"code\":\"woocommerce_rest_authentication_error\"}"
						: exchange.getRequestURI().getPath().endsWith("/products/42") ? "{\"id\":42,\"name\":\"Mesa\"}" : "[{\"id\":1},{\"id\":2}]";
			} catch (Exception e) {
				// A failure while computing the signature answers an empty object.
				body = "{}";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		store.start();
	}

	@AfterEach
	void stopStore() {
		store.stop(0);
	}

	@Test
	void signedListAndRecordRequestsAreAnsweredByTheStore() {
		JsonQueryClient client = new JsonQueryClient(new OAuthCredentials(base, "ck_clave", "cs_secreto"), ApiVersion.V3);
		Map<String, String> params = new HashMap<>();
		params.put("per_page", "100");
		params.put("offset", "200");
		List list = client.getListWithParams(Endpoint.PRODUCTS.getValue(), params);
		assertEquals(2, list.size());
		// This only passes if the client returns a JSON whole number as an Integer.
		assertEquals(1, ((Map) list.get(0)).get("id"));
		assertEquals("200", lastQuery.get("offset"));
		assertEquals("HMAC-SHA256", lastQuery.get("oauth_signature_method"));

		assertEquals("Mesa", client.getMapPaged(Endpoint.PRODUCTS.getValue(), 42).get("name"));
	}

	@Test
	void aWrongSecretIsRefusedByTheStore() {
		// The secret "otro" gives a different HMAC key, so the signature check fails and the store
		// sends the authentication error. The test expects the client to throw on that body.
		JsonQueryClient client = new JsonQueryClient(new OAuthCredentials(base, "ck_clave", "otro"), ApiVersion.V3);
		assertThrows(RuntimeException.class, () -> client.getListWithParams(Endpoint.ORDERS.getValue(), new HashMap<>()));
	}
}
