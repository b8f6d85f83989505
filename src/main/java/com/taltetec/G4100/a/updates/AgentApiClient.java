package com.taltetec.G4100.a.updates;

import org.json.JSONObject;

/**
 * Client of the provisioning service that hands each signed-in user the settings of one
 * installation: its agent code, database, file storage and modules. It answers with the settings
 * as JSON encrypted with the built-in key (AesCipher.decrypt reads it). It lives on the sign-in
 * server, reached through {@link LoginClient}.
 */
public class AgentApiClient {

	/**
	 * Asks for the settings of installation tenant for the signed-in user; sync asks the server to
	 * refresh them from its own copy first, client names this program's version and platform.
	 * Returns the encrypted settings; throws when the server refuses or cannot be reached.
	 */
	public static String loginWithMfa(long tenant, boolean sync, String client) {
		LoginClient.Reply reply = LoginClient.post("/agent/config",
				new JSONObject().put("tenant", tenant).put("sync", sync).put("client", client));
		if (reply.status() != 200)
			throw new IllegalStateException("Provisioning service answered " + reply.status());
		return reply.body().getString("config");
	}
}
