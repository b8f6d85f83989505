package com.taltetec.G4100.a.sms;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the SMS gateway. The gateway's address is the system property {@code g4100.smsServer};
 * it takes a JSON message and answers "ok" or the reason it refused it.
 */
public class SmsApiClient {

	static String server() {
		return System.getProperty("g4100.smsServer", "http://127.0.0.1:8098");
	}

	/** Sends body from the sender name from to every number in to; returns "ok" or the error text. */
	public static String sendSms(String from, String[] to, String body) {
		JSONObject message = new JSONObject().put("remitente", from).put("destinatarios", new JSONArray(to)).put("texto", body);
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(server() + "/enviar")).timeout(Duration.ofSeconds(30))
					.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(message.toString())).build();
			HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
			return response.body().trim();
		} catch (Exception e) {
			return e.getMessage() == null ? e.toString() : e.getMessage();
		}
	}

	/**
	 * Reads the SMS credits a gateway answer reports: its "creditos" member, or the answer itself
	 * when it is a bare number; 0 when it reports none.
	 */
	public static long countSmsNotifications(String response) {
		if (response == null)
			return 0;
		String text = response.trim();
		if (text.matches("-?\\d+"))
			return Long.parseLong(text);
		if (text.startsWith("{"))
			return new JSONObject(text).optLong("creditos", 0);
		return 0;
	}
}
