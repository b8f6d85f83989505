/*
 * Settings group for the default supplier descriptor, linked to the supplier table and to the
 * standard order and purchase order tables, with the literal 4 added to defaultIds.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PurchaseOrderDocument;

public class DefaultSupplierPanel extends SettingsGroup {
	public DefaultSupplierPanel(int firstId) {
		super(Messages.get("proveedorPorDefecto"), firstId);
		keys.add(ValueCache.findDescriptor("proveedor_por_defecto"));
		children.add(ProveedorTable.getInstance());
		children.add(OrderDocument.getStandardInstance());
		children.add(PurchaseOrderDocument.getInstance());
		defaultIds.add(4);
	}
}
