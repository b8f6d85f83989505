/*
 * Builds a settings group holding the three medio_de_pago_a_remesar descriptors, numbered 1 to 3,
 * in that order. The collection remittance and collections list tables are linked as children.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.CollectionsList;

public class RemittancePaymentMeansPanel extends SettingsGroup {
    public RemittancePaymentMeansPanel (int id) {
		super(Messages.get("mediosDePagoARemesar"), id);

		keys.add(ValueCache.findDescriptor("medio_de_pago_a_remesar_1"));
		keys.add(ValueCache.findDescriptor("medio_de_pago_a_remesar_2"));
		keys.add(ValueCache.findDescriptor("medio_de_pago_a_remesar_3"));
		children.add(CollectionRemittance.findInstance());
		children.add(CollectionsList.getInstance());
	}
}
