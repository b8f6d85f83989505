/*
 * Declares a text setting under edi_emisor that starts empty, accepts at most 30 characters and is
 * not marked required.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class EdiIssuerParam extends Setting {

	public EdiIssuerParam(DatabaseSession session) {
		super(4, "edi_emisor", Messages.get("emisor"), new TextValue(""));
		maxLength = 30;
	}

}
