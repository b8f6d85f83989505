/*
 * Builds the traceability settings group from two descriptors, vista_trazabilidad and
 * busqueda_trazabilidad, and links twelve tables, the most of any group shown.
 */
package com.taltetec.G4100.settings2;

public class TraceabilityFeature extends SettingsGroup
{
	public TraceabilityFeature(int type)
	{
		// establecer el título

		super(com.taltetec.G4100.app.text.Messages.get("trazabilidad"),type);

		// añadir el descriptor

		keys.add(com.taltetec.G4100.cache.ValueCache.findDescriptor("vista_trazabilidad"));
		keys.add(com.taltetec.G4100.cache.ValueCache.findDescriptor("busqueda_trazabilidad"));

		// añadir la referencia a sus controles dependientes

		children.add(com.taltetec.G4100.tables.BudgetDocument.getStandardInstance());
		// The first nine children are DocumentAgentFeature's list without ExpenseInvoiceTable, in
		// the same order.
		children.add(com.taltetec.G4100.tables.OrderDocument.getStandardInstance());
		children.add(com.taltetec.G4100.tables.AlbaranView.getAlbaran());
		children.add(com.taltetec.G4100.tables.InvoiceListView.getInvoiceView());
		children.add(com.taltetec.G4100.tables.ContractDocument.getStandard());
		children.add(com.taltetec.G4100.tables.PurchaseBudgetDocument.getInstance());
		children.add(com.taltetec.G4100.tables.PurchaseOrderDocument.getInstance());
		children.add(com.taltetec.G4100.tables.DeliveryNotes.getInstance());
		children.add(com.taltetec.G4100.tables.PurchaseInvoice.getInstance());
		// JournalEntries, CollectionsList and PaymentTable are linked only by this group among
		// those shown.
		children.add(com.taltetec.G4100.tables.JournalEntries.getInstance());
		children.add(com.taltetec.G4100.tables.CollectionsList.getInstance());
		children.add(com.taltetec.G4100.tables.PaymentTable.getInstance());
	}
}
