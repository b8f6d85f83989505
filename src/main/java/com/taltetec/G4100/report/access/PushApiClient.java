package com.taltetec.G4100.report.access;

import com.taltetec.G4100.a.updates.LoginClient;
import com.taltetec.G4100.datetime.LongValue;

import org.json.JSONObject;

/** Client of the vendor's push notice service (to the users' devices) on its service server. */
public class PushApiClient {

	/** Whether this installation is signed in to the push service; false when the server can't be reached. */
	public static boolean isLoggedIn() {
		JSONObject reply = LoginClient.callApi("/push/status", new JSONObject());
		return reply != null && reply.getBoolean("conectado");
	}

	/** Sends a push to the devices of the user (the user's key) that opens link; whether it was accepted. */
	public static boolean sendPush(LongValue user, String title, String text, String link) {
		JSONObject reply = LoginClient.callApi("/push/send",
				new JSONObject().put("usuario", user.getLong()).put("titulo", title).put("texto", text).put("enlace", link));
		return reply != null && reply.getBoolean("enviado");
	}
}
