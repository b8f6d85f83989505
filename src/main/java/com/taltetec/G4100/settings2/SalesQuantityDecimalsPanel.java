/*
 * Builds a read-only settings group holding the decimales_cantidades_ventas descriptor. Five
 * tables are linked as children: articles, then the standard budget and order documents, the
 * albaran view and the invoice view.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;

public class SalesQuantityDecimalsPanel extends SettingsGroup {
    public SalesQuantityDecimalsPanel (int id) {
		super(Messages.get("decimalesEnCantidadesDeVentas"), id);

		keys.add(ValueCache.findDescriptor("decimales_cantidades_ventas"));
		children.add(Articles.getInstance());
		children.add(BudgetDocument.getStandardInstance());
		children.add(OrderDocument.getStandardInstance());
		children.add(AlbaranView.getAlbaran());
		children.add(InvoiceListView.getInvoiceView());

		readOnly = true;
	}
}
