/*
 * Boolean setting named campo_comisionable_en_ventas, false by default and labeled with the
 * campoComisionableEnVentas message, with nothing set after the super call.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesCommissionFieldSetting extends Setting {

	public SalesCommissionFieldSetting(DatabaseSession session) {
		super(0, "campo_comisionable_en_ventas", Messages.get("campoComisionableEnVentas"), new BooleanValue(false));
	}

}
