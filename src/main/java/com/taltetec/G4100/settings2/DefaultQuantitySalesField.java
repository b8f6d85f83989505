/*
 * Builds a settings group with the default-quantity descriptor for sales. It is attached to
 * Articles and four sales documents.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.app.text.Messages;

public class DefaultQuantitySalesField extends SettingsGroup {

	public DefaultQuantitySalesField(int id) {
		super(Messages.get("cantidadPorOmisionEnVentas"),id);
		keys.add(ValueCache.findDescriptor("cantidad_por_omision_en_ventas"));
		children.add(Articles.getInstance());
		// Contracts are not included here, unlike AcceptanceDateField. The children stop at
		// budgets, orders, delivery notes and invoices.
		children.add(BudgetDocument.getStandardInstance());
		children.add(OrderDocument.getStandardInstance());
		children.add(AlbaranView.getAlbaran());
		children.add(InvoiceListView.getInvoiceView());
	}

}
