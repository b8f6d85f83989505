package com.taltetec.G4100.app.access;

import com.taltetec.G4100.a.updates.LoginClient;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;

/** Client of the vendor's speech transcription service (an AI service) on its service server. */
public class TranscriptionClient {

	/** The text spoken in the audio file; empty when the file can't be read or the server can't be reached. */
	public static String transcribeFile(File file) {
		try {
			JSONObject reply = LoginClient.callApi("/ai/transcription",
					new JSONObject().put("nombre", file.getName()).put("audio", Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()))));
			return reply == null ? "" : reply.getString("texto");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
