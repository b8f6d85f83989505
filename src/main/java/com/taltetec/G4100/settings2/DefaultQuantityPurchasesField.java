/*
 * Builds a settings group with the default-quantity descriptor for purchases. It is attached to
 * Articles and the four purchase document tables.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.app.text.Messages;

public class DefaultQuantityPurchasesField extends SettingsGroup {

	public DefaultQuantityPurchasesField(int id) {
		super(Messages.get("cantidadPorOmisionEnCompras"),id);
		keys.add(ValueCache.findDescriptor("cantidad_por_omision_en_compras"));
		// Articles comes first, ahead of the purchase budget, order, delivery note and invoice
		// tables. The sales group has the same layout with its own documents.
		children.add(Articles.getInstance());
		children.add(PurchaseBudgetDocument.getInstance());
		children.add(PurchaseOrderDocument.getInstance());
		children.add(DeliveryNotes.getInstance());
		children.add(PurchaseInvoice.getInstance());
	}

}
