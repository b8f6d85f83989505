/*
 * Builds a settings group holding the margen_rentabilidad_ventas descriptor. It is the only group
 * in this package with two default ids, 0 and 4, and it is not read-only. Five sales tables are
 * linked: the standard budget and order documents, the albaran and invoice views, and the standard
 * contract document.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;

public class SalesProfitabilityMarginPanel extends SettingsGroup {
    public SalesProfitabilityMarginPanel (int id) {
		super(Messages.get("margenDeRentabilidad"), id);

		keys.add(ValueCache.findDescriptor("margen_rentabilidad_ventas"));
		children.add(BudgetDocument.getStandardInstance());
		children.add(OrderDocument.getStandardInstance());
		children.add(AlbaranView.getAlbaran());
		children.add(InvoiceListView.getInvoiceView());
		children.add(ContractDocument.getStandard());
		defaultIds.add(0);
		defaultIds.add(4);
	}
}
