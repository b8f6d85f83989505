// Stand-in for the client of the vendor's writing assistant (an AI service), which can't be had: with no server the text comes back as it was given.
package com.taltetec.G4100.core.access;

/** The writing assistant's client as seen with no server: nothing is rewritten. */
public class WritingAssistantClient {

	/** Returns the text the assistant rewrote; with no server it is the text given, unchanged. */
	public static String improveWriting(String text) {
		return text;
	}
}
