/*
 * Text setting named caracteres_inicio_impresora, empty by default, with a 60-character cap and
 * the voice flag, matching the paper cut code setting.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class PrinterStartCodeSetting extends Setting {

	public PrinterStartCodeSetting(DatabaseSession session) {
		super(4, "caracteres_inicio_impresora", Messages.get("inicioImpresora"), new TextValue(""));
		this.maxLength = 60;
		this.voice = true;
	}

}
