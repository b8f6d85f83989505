// Stand-in for the client of the vendor's documentation server, which can't be had: it answers as that server does when it can't be reached.
package com.taltetec.G4100.app.access;

import java.io.File;

import org.json.JSONObject;

/** The documentation server's client as seen with no server: every request finds nothing. */
public class DocsApiClient {

	/** The documentation menu; null, as when the server can't be reached. */
	public static JSONObject getDocMenu() {
		return null;
	}

	/** The list of changes between versions; null, as when the server can't be reached. */
	public static JSONObject getChangelog(boolean useCache) {
		return null;
	}

	/** The topics that match the text; null, as when the server can't be reached. */
	public static JSONObject searchDocs(String text, boolean useCache) {
		return null;
	}

	/** The topic with the given code; null, as when the server can't be reached. */
	public static JSONObject getHelpByCode(int code, boolean useCache) {
		return null;
	}

	/** The topic with the given reference; null, as when the server can't be reached. */
	public static JSONObject getHelpByReference(String reference, boolean useCache) {
		return null;
	}

	/** Downloads an image a topic shows; null, as when the server can't be reached. */
	public static File downloadAsset(String path) {
		return null;
	}
}
