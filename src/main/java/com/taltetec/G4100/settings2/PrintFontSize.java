/*
 * Hidden integer setting "tamanio_fuente_impresion", default 6, labelled with the localized
 * "fuente" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class PrintFontSize extends Setting {
	public PrintFontSize(DatabaseSession s) {
		super(2, "tamanio_fuente_impresion", Messages.get("fuente"), new IntValue(6));
		// The 0 to 99 range fits the two-wide maxLength set below exactly, and the default 6 lies
		// inside it.
		minimum = 0;  maximum = 99;
		maxLength = 2; // dos dígitos de ancho
		hidden = true;
	}
}
