/*
 * Builds a read-only settings group holding the decimales_porcentaje_iva descriptor, with the
 * valid VAT table, obtained through ValidVatTable.instance, linked as its only child.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.ValidVatTable;

public class VatPercentDecimalsPanel extends SettingsGroup {
    public VatPercentDecimalsPanel (int id) {
		super(Messages.get("decimalesEnPorcentajesDeIVA"), id);

		keys.add(ValueCache.findDescriptor("decimales_porcentaje_iva"));
		children.add(ValidVatTable.instance());

		readOnly = true;
	}
}
