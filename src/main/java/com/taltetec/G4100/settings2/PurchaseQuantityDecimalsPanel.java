/*
 * Builds a read-only settings group holding the decimales_cantidades_compras descriptor. Five
 * tables are linked as children: articles, and the purchase budget, purchase order, delivery note
 * and purchase invoice tables, in that order.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;

public class PurchaseQuantityDecimalsPanel extends SettingsGroup {
    public PurchaseQuantityDecimalsPanel (int id) {
		super(Messages.get("decimalesEnCantidadesDeCompras"), id);

		keys.add(ValueCache.findDescriptor("decimales_cantidades_compras"));
		children.add(Articles.getInstance());
		children.add(PurchaseBudgetDocument.getInstance());
		children.add(PurchaseOrderDocument.getInstance());
		children.add(DeliveryNotes.getInstance());
		children.add(PurchaseInvoice.getInstance());

		readOnly = true;
	}
}
