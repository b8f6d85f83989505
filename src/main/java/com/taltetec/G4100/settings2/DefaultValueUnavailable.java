/*
 * Boolean setting keyed valor_defecto_no_disponible that defaults to false.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultValueUnavailable extends Setting {
	public DefaultValueUnavailable(DatabaseSession session) {
		// The label is valorPorDefectoPara1 filled with noDisponible, matching the other
		// DefaultValue settings.
		super(0, "valor_defecto_no_disponible", Messages.format("valorPorDefectoPara1", new String[]{Messages.get("noDisponible")}), new BooleanValue(false));
	}
}
