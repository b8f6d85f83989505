/*
 * Declares a text setting under edi_identificador that starts empty, accepts at most 30 characters
 * and is not marked required here.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class EdiIdentifierParam extends Setting {

	public EdiIdentifierParam(DatabaseSession session) {
		super(4, "edi_identificador", Messages.get("identificador"), new TextValue(""));
		maxLength = 30;
	}

}
