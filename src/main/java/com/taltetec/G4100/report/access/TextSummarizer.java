package com.taltetec.G4100.report.access;

import com.taltetec.G4100.a.updates.LoginClient;

import org.json.JSONObject;

/** Client of the vendor's text summarizing service (an AI service) on its service server. */
public class TextSummarizer {

	/** The summary the service wrote of the text; empty when the server can't be reached. */
	public static String summarizeText(String text) {
		JSONObject reply = LoginClient.callApi("/ai/summary", new JSONObject().put("texto", text));
		return reply == null ? "" : reply.getString("texto");
	}
}
