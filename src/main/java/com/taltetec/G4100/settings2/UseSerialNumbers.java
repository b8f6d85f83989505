/*
 * Boolean setting "usar_numeros_seriales", false by default, labelled with the localized
 * "usarNumerosSeriales" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class UseSerialNumbers extends Setting {
	public UseSerialNumbers(DatabaseSession s) {
		super(0, "usar_numeros_seriales", Messages.get("usarNumerosSeriales"),
			new BooleanValue(false));
	}
}
