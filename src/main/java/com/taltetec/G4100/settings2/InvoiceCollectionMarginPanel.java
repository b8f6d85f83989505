/*
 * Builds a settings group holding the margen_cobro_facturas descriptor, with default id 6 and no
 * linked tables.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class InvoiceCollectionMarginPanel extends SettingsGroup {
    public InvoiceCollectionMarginPanel (int id) {
		super(Messages.get("margenCobroFacturas"), id);

		keys.add(ValueCache.findDescriptor("margen_cobro_facturas"));
		defaultIds.add(6);
	}
}
