/*
 * Builds a read-only settings group holding the decimales_precios_compras descriptor. Six tables
 * are linked as children: articles, suppliers, and the purchase budget, order, delivery note and
 * invoice tables. It lists the same purchase documents as the purchase quantity group, plus the
 * supplier table.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;

public class PurchasePriceDecimalsPanel extends SettingsGroup {
    public PurchasePriceDecimalsPanel (int id) {
		super(Messages.get("decimalesEnPreciosDeCompras"), id);

		keys.add(ValueCache.findDescriptor("decimales_precios_compras"));
		children.add(Articles.getInstance());
		children.add(ProveedorTable.getInstance());
		children.add(PurchaseBudgetDocument.getInstance());
		children.add(PurchaseOrderDocument.getInstance());
		children.add(DeliveryNotes.getInstance());
		children.add(PurchaseInvoice.getInstance());

		readOnly = true;
	}
}
