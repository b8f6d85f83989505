/*
 * Groups the "campo_contacto_en_ventas" descriptor under a localized title and attaches five
 * document views: budget, order, albaran, invoice list and contract, each taken from its static
 * accessor.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class ContactSalesFieldSection extends SettingsGroup {
	public ContactSalesFieldSection(int id) {
		super(Messages.get("campoContactoEnVentas"), id);
		keys.add(ValueCache.findDescriptor("campo_contacto_en_ventas"));
		children.add(BudgetDocument.getStandardInstance());
		children.add(OrderDocument.getStandardInstance());
		children.add(AlbaranView.getAlbaran());
		children.add(InvoiceListView.getInvoiceView());
		children.add(ContractDocument.getStandard());
		// readOnly is set last, after the key and all children are added, and it is the only flag
		// this constructor changes.
		readOnly = true;
	}
}
