/*
 * Groups the "calcular_existencias_por_almacen" descriptor under a localized title and attaches
 * five children: the warehouse, albaran, delivery-notes, articles and inventory-count views.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.InventoryCountTable;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class StockPerWarehouseSection extends SettingsGroup {
	public StockPerWarehouseSection(int id) {
		super(Messages.get("calcularExistenciasPorAlmacen"), id);
		keys.add(ValueCache.findDescriptor("calcular_existencias_por_almacen"));
		// Children are appended in this order, warehouse first, and each accessor is called once
		// per construction.
		children.add(Warehouse.getWarehouse());
		children.add(AlbaranView.getAlbaran());
		children.add(DeliveryNotes.getInstance());
		children.add(Articles.getInstance());
		children.add(InventoryCountTable.getInstance());
	}
}
