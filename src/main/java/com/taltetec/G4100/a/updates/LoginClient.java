package com.taltetec.G4100.a.updates;

import com.taltetec.G4100.crypto.AesCipher;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.report.FileDialogs;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the main sign-in server: checks the user's e-mail and password, runs the second
 * factor, and lists the installations the user may open. The server's address is the system
 * property {@code g4100.loginServer} (by default a server on this machine). Every request carries
 * the credentials set by {@link #setCredentials} and the second-factor token when there is one.
 */
public class LoginClient {

	/** Base address of the sign-in server. */
	static String server() {
		return System.getProperty("g4100.loginServer", "http://127.0.0.1:8095");
	}

	/** Base address of the vendor's service server (documentation, news, AI services, push notices); by default the sign-in server. */
	public static String apiServer() {
		return System.getProperty("g4100.apiServer", server());
	}

	static String email = "";
	static String password = "";
	static String mfaToken = "";

	static final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();

	/** Remembers the credentials used by the following requests. */
	public static void setCredentials(String user, String pass) {
		email = user;
		password = pass;
		mfaToken = "";
	}

	/** Remembers the second-factor token sent with the following requests. */
	public static void setMfaToken(String token) {
		mfaToken = token;
	}

	/**
	 * Fills methods with the second-factor methods the user has (none: no second factor).
	 * Returns 0 when the credentials are right, 1 when they are wrong, 3 when there is no server.
	 */
	public static int fetchMfaOptions(Vector methods) {
		Reply reply = post("/login/mfa-options", new JSONObject());
		if (reply.status == 200) {
			JSONArray list = reply.body.optJSONArray("methods");
			for (int i = 0; list != null && i < list.length(); i++)
				methods.add(list.getString(i));
			return 0;
		}
		return reply.status == 401 ? 1 : 3;
	}

	/** Sends a second-factor code by method; returns the masked address it went to, or null. */
	public static String sendMfaCode(String method) {
		Reply reply = post("/login/mfa-send", new JSONObject().put("method", method));
		return reply.status == 200 ? reply.body.optString("destination", null) : null;
	}

	/**
	 * Checks the code the user typed; returns the token that stands for the second factor, or null.
	 * When the device is trusted the token is saved, encrypted with the password, for the next logins.
	 */
	public static String validateMfaCode(String code, boolean trustDevice) {
		Reply reply = post("/login/mfa-validate", new JSONObject().put("code", code).put("trustDevice", trustDevice));
		if (reply.status != 200)
			return null;
		String token = reply.body.getString("token");
		if (trustDevice)
			FileDialogs.writeTextDefault(new File(System.getProperty("user.home") + "/g4100/" + email.replace("@", "_") + ".token"),
					AesCipher.encryptWith(token, password + "1234567890123456"));
		return token;
	}

	/**
	 * Fills sessions with one AppConfig per installation the user may open (installation id,
	 * tenant and the name to show). Returns 0 on success, 1 for wrong credentials, 2 when the saved
	 * second-factor token is refused, 3 when there is no server.
	 */
	public static int fetchAccessList(Vector sessions) {
		Reply reply = post("/login/installations", new JSONObject());
		if (reply.status == 200) {
			sessions.clear();
			JSONArray list = reply.body.getJSONArray("installations");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				AppConfig config = new AppConfig();
				config.serverInfo = new LongValue(item.getLong("id"));
				config.tenant = new NumericValue(item.getLong("tenant"));
				config.info = new TextValue(item.getString("name"));
				sessions.add(config);
			}
			return 0;
		}
		if (reply.status == 401)
			return 1;
		return reply.status == 403 ? 2 : 3;
	}

	/** A reply's HTTP status (0 when the server could not be reached) and its JSON body. */
	record Reply(int status, JSONObject body) {
	}

	/**
	 * Posts fields as JSON to path on the vendor's service server (system property
	 * g4100.apiServer); returns its answer, or null when it refuses or can't be reached.
	 */
	public static JSONObject callApi(String path, JSONObject fields) {
		Reply reply = send(apiServer() + path, fields);
		return reply.status == 200 ? reply.body : null;
	}

	/** Posts fields plus the credentials and token as JSON to path on the sign-in server. */
	static Reply post(String path, JSONObject fields) {
		return send(server() + path, fields.put("email", email).put("password", password).put("token", mfaToken));
	}

	/** Posts fields as JSON to the address; the reply, status 0 when the server could not be reached. */
	static Reply send(String address, JSONObject fields) {
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(address)).timeout(Duration.ofSeconds(20))
					.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(fields.toString())).build();
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
			String text = response.body();
			return new Reply(response.statusCode(), text == null || text.isBlank() ? new JSONObject() : new JSONObject(text));
		} catch (Exception e) {
			e.printStackTrace();
			return new Reply(0, new JSONObject());
		}
	}
}
