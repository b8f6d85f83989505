/*
 * Boolean setting named campo_clase_en_compras_ventas, false by default and labeled with
 * campoClaseEnComprasVentas; no flags or limits follow the super call.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class PurchaseSalesClassFieldSetting extends Setting {

	public PurchaseSalesClassFieldSetting(DatabaseSession session) {
		super(0, "campo_clase_en_compras_ventas", Messages.get("campoClaseEnComprasVentas"), new BooleanValue(false));
	}

}
