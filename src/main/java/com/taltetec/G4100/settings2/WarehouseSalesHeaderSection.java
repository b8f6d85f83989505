/*
 * Groups the "campo_almacen_de_ventas_en_cabecera" descriptor under a localized title and attaches
 * the budget, order, albaran, invoice list and contract views as children.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class WarehouseSalesHeaderSection extends SettingsGroup {
	public WarehouseSalesHeaderSection(int id) {
		super(Messages.get("campoAlmacenDeVentasEnCabecera"), id);
		keys.add(ValueCache.findDescriptor("campo_almacen_de_ventas_en_cabecera"));
		// These are the same five views, in the same order, as in ContactSalesFieldSection, but
		// readOnly is left unchanged here.
		children.add(BudgetDocument.getStandardInstance());
		children.add(OrderDocument.getStandardInstance());
		children.add(AlbaranView.getAlbaran());
		children.add(InvoiceListView.getInvoiceView());
		children.add(ContractDocument.getStandard());
	}
}
