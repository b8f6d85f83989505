/*
 * Boolean setting keyed valor_defecto_fabricacion that defaults to false.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultValueManufacturing extends Setting {
	public DefaultValueManufacturing(DatabaseSession session) {
		// This is separate from DefaultManufacturingSeries, which is a list setting with its own
		// key; this one only holds a boolean.
		super(0, "valor_defecto_fabricacion", Messages.format("valorPorDefectoPara1", new String[]{Messages.get("fabricacion")}), new BooleanValue(false));
	}
}
