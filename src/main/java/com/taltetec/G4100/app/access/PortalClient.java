package com.taltetec.G4100.app.access;

import com.taltetec.G4100.a.updates.LoginClient;

import org.json.JSONObject;

/** Client of the vendor's customer portal on its service server: the latest news and the fields' help. */
public class PortalClient {

	/** The latest news, or all of them: data[] of texto and fondo (a palette colour); null when the server can't be reached. */
	public static JSONObject getNews(boolean all) {
		return LoginClient.callApi("/portal/news", new JSONObject().put("todas", all));
	}

	/** The help for a reference such as "c.table.field" (data[0] with texto_corto, cod, nombre); null when there is none. */
	public static JSONObject getHelpByReference(String reference, boolean useCache) {
		return DocsApiClient.getHelpByReference(reference, useCache);
	}
}
