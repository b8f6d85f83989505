/*
 * Boolean setting keyed valor_defecto_no_inventariable that defaults to false.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultValueNonInventoriable extends Setting {
	public DefaultValueNonInventoriable(DatabaseSession session) {
		// The label formats valorPorDefectoPara1 with noInventariable. The leading 0 matches every
		// other BooleanValue setting in this group.
		super(0, "valor_defecto_no_inventariable", Messages.format("valorPorDefectoPara1", new String[]{Messages.get("noInventariable")}), new BooleanValue(false));
	}
}
