// Stand-in for the client of the vendor's help server, which can't be had: it answers as that server does when it can't be reached.
package com.taltetec.G4100.app.access;

import org.json.JSONObject;

/** The help server's client as seen with no server: every help page is missing. */
public class HelpApiClient {

	/** The help page with the given code; null, as when the server can't be reached. */
	public static JSONObject getHelpByCode(int code, boolean useCache) {
		return null;
	}
}
