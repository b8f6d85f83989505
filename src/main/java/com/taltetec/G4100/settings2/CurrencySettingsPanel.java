/*
 * Builds the settings group for the moneda descriptor and links four tables as children: payments,
 * collections, and the collection and payment remittances. The two remittance tables are obtained
 * through findInstance instead of getInstance.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.PaymentRemittance;
import com.taltetec.G4100.tables.PaymentTable;

public class CurrencySettingsPanel extends SettingsGroup {
    public CurrencySettingsPanel ( int id) {
		super(Messages.get("moneda"), id);

		keys.add(ValueCache.findDescriptor("moneda"));
		children.add(PaymentTable.getInstance());
		children.add(CollectionsList.getInstance());
		children.add(CollectionRemittance.findInstance());
		children.add(PaymentRemittance.findInstance());
	}
}
