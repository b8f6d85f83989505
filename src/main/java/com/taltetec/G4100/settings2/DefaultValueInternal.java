/*
 * Boolean setting keyed valor_defecto_interno that defaults to false.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultValueInternal extends Setting {
	public DefaultValueInternal(DatabaseSession session) {
		// Built like the other DefaultValue settings: type 0, a key, a formatted label and
		// BooleanValue(false).
		super(0, "valor_defecto_interno", Messages.format("valorPorDefectoPara1", new String[]{Messages.get("interno")}), new BooleanValue(false));
	}
}
