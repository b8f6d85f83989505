/*
 * Boolean setting keyed valor_defecto_no_activo that defaults to false.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultValueInactive extends Setting {
	public DefaultValueInactive(DatabaseSession session) {
		// The label is valorPorDefectoPara1 filled with the noActivo message, the same shape as
		// every DefaultValue setting here.
		super(0, "valor_defecto_no_activo", Messages.format("valorPorDefectoPara1", new String[]{Messages.get("noActivo")}), new BooleanValue(false));
	}
}
