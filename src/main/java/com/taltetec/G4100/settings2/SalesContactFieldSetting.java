/*
 * Boolean setting named campo_contacto_en_ventas, labeled with campoContactoEnVentas and false by
 * default; the constructor adds no flags or limits.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesContactFieldSetting extends Setting {

	public SalesContactFieldSetting(DatabaseSession session) {
		super(0, "campo_contacto_en_ventas", Messages.get("campoContactoEnVentas"), new BooleanValue(false));
	}

}
