// Stand-in for the client of the vendor's image generation service (an AI service), which can't be had: with no server no image is generated.
package com.taltetec.G4100.report.access;

import java.util.Vector;

/** The image service's client as seen with no server: no images. */
public class AiClient {

	/** The images generated for the prompt; empty, as when the server can't be reached. */
	public static Vector generateImages(String prompt, int quantity, String size) {
		return new Vector();
	}
}
