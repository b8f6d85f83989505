// Stand-in for the client of the vendor's text summarizing service (an AI service), which can't be had: with no server the text comes back as it was given.
package com.taltetec.G4100.report.access;

/** The summarizing service's client as seen with no server: nothing is shortened. */
public class TextSummarizer {

	/** The summary the service wrote of the text; with no server it is the text given, unchanged. */
	public static String summarizeText(String text) {
		return text;
	}
}
