package com.taltetec.G4100.app.access;

import org.json.JSONObject;

/** Client of the vendor's help pages, which the documentation server holds: see {@link DocsApiClient}. */
public class HelpApiClient {

	/** The help page with the given code (data[0] with texto_corto); null when the server can't be reached. */
	public static JSONObject getHelpByCode(int code, boolean useCache) {
		return DocsApiClient.getHelpByCode(code, useCache);
	}
}
