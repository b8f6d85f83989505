// Stand-in for the client of the vendor's customer portal (news and field help), which can't be had: it answers as that server does when it can't be reached.
package com.taltetec.G4100.app.access;

import org.json.JSONObject;

/** The portal's client as seen with no server: no news and no field help. */
public class PortalClient {

	/** The latest news; null, as when the server can't be reached. */
	public static JSONObject getNews(boolean all) {
		return null;
	}

	/** The help for a reference such as "c.table.field"; null, as when the server can't be reached. */
	public static JSONObject getHelpByReference(String reference, boolean useCache) {
		return null;
	}
}
