/*
 * Builds a settings group for the contract field. It has one descriptor for each of ventas,
 * compras and gastos, and five document tables as children.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.app.text.Messages;

public class ContractField extends SettingsGroup {

	public ContractField(int id) {
		super(Messages.format("campo1",new String[]{Messages.get("contrato")}),id);
		keys.add(ValueCache.findDescriptor("campo_contrato_en_ventas"));
		keys.add(ValueCache.findDescriptor("campo_contrato_en_compras"));
		keys.add(ValueCache.findDescriptor("campo_contrato_en_gastos"));

		// Compared with ThirdPartyField, the budget, order and contract document tables are left
		// out. Only delivery notes, invoices and expense invoices are attached, with both the
		// sales and purchase variants of the first two.
		children.add(AlbaranView.getAlbaran());
		children.add(InvoiceListView.getInvoiceView());
		children.add(DeliveryNotes.getInstance());
		children.add(PurchaseInvoice.getInstance());
		children.add(ExpenseInvoiceTable.getInstance());
	}

}
