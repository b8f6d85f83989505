package com.taltetec.G4100.report.access;

import com.taltetec.G4100.a.updates.LoginClient;
import com.taltetec.G4100.datetime.ImageValue;

import java.util.Base64;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.json.JSONArray;
import org.json.JSONObject;

/** Client of the vendor's image generation service (an AI service) on its service server. */
public class AiClient {

	/**
	 * The images generated for the prompt, quantity of them at size ("512x512"), as ImageValues
	 * with their PNG bytes; empty when the server can't be reached.
	 */
	public static Vector generateImages(String prompt, int quantity, String size) {
		Vector images = new Vector();
		JSONObject reply = LoginClient.callApi("/ai/images", new JSONObject().put("prompt", prompt).put("cantidad", quantity).put("tamano", size));
		JSONArray data = reply == null ? new JSONArray() : reply.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			byte[] bytes = Base64.getDecoder().decode(data.getString(i));
			images.add(new ImageValue(new ImageIcon(bytes), bytes));
		}
		return images;
	}
}
