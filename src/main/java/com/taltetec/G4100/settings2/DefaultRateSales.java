/*
 * Required list setting for the default sales rate, key "tarifa_por_omision_en_ventas", starting
 * at 1.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class DefaultRateSales extends AbstractListSetting {
	public DefaultRateSales(DatabaseSession s) {
		super(s, "tarifa_por_omision_en_ventas", Messages.get("tarifaPorOmisionEnVentas"), new LongValue(1L));
		required = true;
	}
	@Override
	public void apply() {
		// Passes the same Registry.tables id, 54, as DefaultRatePurchases.
		panel = Registry.tables.find(54);
	}
}
