package com.taltetec.G4100.app.access;

import com.taltetec.G4100.a.updates.LoginClient;
import com.taltetec.G4100.access.HttpConnector;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Client of the vendor's documentation server, on its service server (system property
 * g4100.apiServer, through {@link LoginClient#callApi}): the help menu, the changelog, the search
 * and the help topics, each a JSON object whose data array holds the entries. Every request
 * answers null when the server can't be reached; with useCache an answer already fetched is
 * given again without asking.
 */
public class DocsApiClient {

	/** The answers fetched so far, by path and request. */
	static final HashMap<String, JSONObject> cache = new HashMap<>();

	/** The documentation menu: data[] of posicion_menu, cod, nombre, hay_texto_corto. */
	public static JSONObject getDocMenu() {
		return call("/docs/menu", new JSONObject(), false);
	}

	/** The list of changes between versions: data[] of version, fecha, titulo, texto. */
	public static JSONObject getChangelog(boolean useCache) {
		return call("/docs/changelog", new JSONObject(), useCache);
	}

	/** The topics that match the text: data[] of cod, nombre, texto_corto, texto_largo. */
	public static JSONObject searchDocs(String text, boolean useCache) {
		return call("/docs/search", new JSONObject().put("texto", text), useCache);
	}

	/** The topic with the given code: data[0] of cod, referencia, nombre, texto_corto, texto_largo. */
	public static JSONObject getHelpByCode(int code, boolean useCache) {
		return call("/docs/topic", new JSONObject().put("cod", code), useCache);
	}

	/** The topic with the given reference ("c.table.field", "t.table", "p.group", "m.menu"). */
	public static JSONObject getHelpByReference(String reference, boolean useCache) {
		return call("/docs/topic", new JSONObject().put("referencia", reference), useCache);
	}

	/** Downloads an image a topic shows (its path on the server) to a temporary file; null when it can't. */
	public static File downloadAsset(String path) {
		return HttpConnector.downloadFile(LoginClient.apiServer() + "/docs/asset/" + path);
	}

	/** Asks the server, or the cache with useCache; a reply is kept for later. */
	static JSONObject call(String path, JSONObject request, boolean useCache) {
		String key = path + request;
		if (useCache && cache.containsKey(key))
			return cache.get(key);
		JSONObject reply = LoginClient.callApi(path, request);
		if (reply != null)
			cache.put(key, reply);
		return reply;
	}
}
