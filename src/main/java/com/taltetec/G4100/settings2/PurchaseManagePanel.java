/*
 * Settings group for managing purchases: three purchase management descriptors plus the
 * actualizar_iva_facturas_c descriptor, linked to the four purchase document tables.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseInvoice;

public class PurchaseManagePanel extends SettingsGroup {
	public PurchaseManagePanel(int firstId) {
		// The title fills the gestionar1 template with the localized word for purchases.
		super(Messages.format("gestionar1", new String[] { Messages.get("compras") }), firstId);
		keys.add(ValueCache.findDescriptor("gestionar_compras_cabecera"));
		keys.add(ValueCache.findDescriptor("gestionar_compras_datos_cabecera"));
		keys.add(ValueCache.findDescriptor("gestionar_compras_lineas"));
		keys.add(ValueCache.findDescriptor("actualizar_iva_facturas_c"));
		children.add(PurchaseBudgetDocument.getInstance());
		children.add(PurchaseOrderDocument.getInstance());
		children.add(DeliveryNotes.getInstance());
		children.add(PurchaseInvoice.getInstance());
		// The literal 7 goes into defaultIds after keys and children are set.
		defaultIds.add(7);
	}
}
