package com.taltetec.G4100.settings2;

import com.taltetec.G4100.app.values.TextValue;
import com.taltetec.G4100.core.db.DatabaseSession;
import com.taltetec.G4100.core.i18n.Messages;

public class DocumentsUrl extends Setting {
	public DocumentsUrl(DatabaseSession s) {
		super(4, "url_documentos", Messages.get("urlDocumentos"), new TextValue(""));
		// Optional text, empty by default and limited to 50 characters.
		maxLength = 50;
	}
}
