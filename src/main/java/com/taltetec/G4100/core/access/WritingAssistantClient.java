package com.taltetec.G4100.core.access;

import com.taltetec.G4100.a.updates.LoginClient;

import org.json.JSONObject;

/** Client of the vendor's writing assistant (an AI service) on its service server. */
public class WritingAssistantClient {

	/** The text as the assistant rewrote it; the text given, unchanged, when the server can't be reached. */
	public static String improveWriting(String text) {
		JSONObject reply = LoginClient.callApi("/ai/writing", new JSONObject().put("texto", text));
		return reply == null ? text : reply.getString("texto");
	}
}
