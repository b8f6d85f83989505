package com.taltetec.G4100.app.data;

import com.taltetec.G4100.a.updates.LoginClient;
import com.taltetec.G4100.app.access.DocsApiClient;

import org.json.JSONObject;

/** Client of the vendor's installation server, on its service server: its help pages and its cache. */
public class ServerApiClient {

	/** The help page with the given code (data[0] with nombre, texto_corto); null when the server can't be reached. */
	public static JSONObject getHelpByCode(int code, boolean useCache) {
		return DocsApiClient.getHelpByCode(code, useCache);
	}

	/** Asks the server to clear its cache (it reads its pages again); false when it can't be reached. */
	public static boolean clearCache() {
		return LoginClient.callApi("/server/clear-cache", new JSONObject()) != null;
	}
}
