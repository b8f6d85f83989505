/*
 * Text setting "url_documentos" with an empty default and a label from "urlDocumentos", with
 * maxLength capped at 50.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class DocumentsUrl extends Setting {
	public DocumentsUrl(DatabaseSession s) {
		super(4, "url_documentos", Messages.get("urlDocumentos"), new TextValue(""));
		maxLength = 50;
	}
}
