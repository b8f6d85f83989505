/*
 * Required, hidden text setting "texto_email_emitir" with an empty default and a label from the
 * localized "textoEmailEmitir" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class EmailEmitTextTemplate extends Setting {
	public EmailEmitTextTemplate(DatabaseSession s) {
		super(10, "texto_email_emitir", Messages.get("textoEmailEmitir"), new TextValue(""));
		required = true;
		hidden = true;
	}
}
