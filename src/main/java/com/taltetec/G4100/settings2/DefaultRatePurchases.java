/*
 * Required list setting for the default purchase rate, key "tarifa_por_omision_en_compras",
 * starting at 1.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class DefaultRatePurchases extends AbstractListSetting {
	public DefaultRatePurchases(DatabaseSession s) {
		super(s, "tarifa_por_omision_en_compras", Messages.get("tarifaPorOmisionEnCompras"), new LongValue(1L));
		required = true;
	}
	@Override
	public void apply() {
		// Passes the same Registry.tables id, 54, as DefaultRateSales.
		panel = Registry.tables.find(54);
	}
}
