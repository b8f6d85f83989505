// Stand-in for the client of the vendor's installation server (help pages and server cache), which can't be had: it answers as that server does when it can't be reached.
package com.taltetec.G4100.app.data;

import org.json.JSONObject;

/** The installation server's client as seen with no server: no help page, and the cache is not cleared. */
public class ServerApiClient {

	/** The help page with the given code; null, as when the server can't be reached. */
	public static JSONObject getHelpByCode(int code, boolean useCache) {
		return null;
	}

	/** Asks the server to clear its cache; false, as when the server can't be reached. */
	public static boolean clearCache() {
		return false;
	}
}
