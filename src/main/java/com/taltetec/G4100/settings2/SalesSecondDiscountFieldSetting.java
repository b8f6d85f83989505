/*
 * Boolean setting named campo_descuento_2_en_ventas, false by default and labeled with the
 * campoDescuento2EnVentas message; no flags or limits are set.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesSecondDiscountFieldSetting extends Setting {

	public SalesSecondDiscountFieldSetting(DatabaseSession session) {
		super(0, "campo_descuento_2_en_ventas", Messages.get("campoDescuento2EnVentas"), new BooleanValue(false));
	}

}
