/*
 * Boolean setting keyed valor_defecto_lote_obligatorio that defaults to false.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultValueLotRequired extends Setting {
	public DefaultValueLotRequired(DatabaseSession session) {
		// The label formats valorPorDefectoPara1 with the loteObligatorio message. Unlike the list
		// settings, no flags are changed after super().
		super(0, "valor_defecto_lote_obligatorio", Messages.format("valorPorDefectoPara1", new String[]{Messages.get("loteObligatorio")}), new BooleanValue(false));
	}
}
