/*
 * Builds the settings group captioned with the campo1 message for tercero. It holds four
 * descriptors looked up by name in ValueCache and ten document tables as children.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.app.text.Messages;

public class ThirdPartyField extends SettingsGroup {

	public ThirdPartyField(int id) {
		super(Messages.format("campo1",new String[]{Messages.get("tercero")}),id);
		keys.add(ValueCache.findDescriptor("campo_tercero_en_ventas"));
		keys.add(ValueCache.findDescriptor("campo_tercero_en_compras"));
		keys.add(ValueCache.findDescriptor("campo_tercero_en_gastos"));
		// The fourth key is a filter option rather than a campo_ field. It is kept in the same
		// keys list as the ventas, compras and gastos keys.
		keys.add(ValueCache.findDescriptor("filtrar_tercero_por_facturar_a"));

		// This group has the widest child list in this set. It holds the five standard documents,
		// the four purchase documents and ExpenseInvoiceTable, ten in all, a superset of the
		// children of ContractField.
		children.add(BudgetDocument.getStandardInstance());
		children.add(OrderDocument.getStandardInstance());
		children.add(AlbaranView.getAlbaran());
		children.add(InvoiceListView.getInvoiceView());
		children.add(ContractDocument.getStandard());
		children.add(PurchaseBudgetDocument.getInstance());
		children.add(PurchaseOrderDocument.getInstance());
		children.add(DeliveryNotes.getInstance());
		children.add(PurchaseInvoice.getInstance());
		children.add(ExpenseInvoiceTable.getInstance());
	}

}
