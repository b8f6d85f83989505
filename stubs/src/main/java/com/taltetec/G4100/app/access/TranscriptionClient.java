// Stand-in for the client of the vendor's speech transcription service (an AI service), which can't be had: with no server nothing is transcribed.
package com.taltetec.G4100.app.access;

import java.io.File;

/** The transcription service's client as seen with no server: no text comes back. */
public class TranscriptionClient {

	/** The text spoken in the audio file; empty, as when the server can't be reached. */
	public static String transcribeFile(File file) {
		return "";
	}
}
