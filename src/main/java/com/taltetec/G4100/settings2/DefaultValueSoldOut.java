/*
 * Boolean setting keyed valor_defecto_agotado that defaults to false.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultValueSoldOut extends Setting {
	public DefaultValueSoldOut(DatabaseSession session) {
		// The label formats valorPorDefectoPara1 with the agotado message, with no extra flags
		// set.
		super(0, "valor_defecto_agotado", Messages.format("valorPorDefectoPara1", new String[]{Messages.get("agotado")}), new BooleanValue(false));
	}
}
