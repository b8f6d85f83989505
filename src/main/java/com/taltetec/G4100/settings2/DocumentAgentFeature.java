/*
 * Builds a settings group titled by the agenteAlCrearDocumentos message, holding four descriptors
 * looked up by name in ValueCache and ten linked document tables. The constructor only fills the
 * inherited keys and children lists; the int it receives goes straight to the parent along with
 * the title.
 */
package com.taltetec.G4100.settings2;

public class DocumentAgentFeature extends SettingsGroup
{
	public DocumentAgentFeature(int type)
	{
		// establecer el título

		super(com.taltetec.G4100.app.text.Messages.get("agenteAlCrearDocumentos"),type);

		// añadir el descriptor

		keys.add(com.taltetec.G4100.cache.ValueCache.findDescriptor("usar_agente_documento_anterior_cv"));
		// Each descriptor is looked up once, while the group is built, and keys keeps them in the
		// order of these calls.
		keys.add(com.taltetec.G4100.cache.ValueCache.findDescriptor("usar_agente_cliente_cv"));
		keys.add(com.taltetec.G4100.cache.ValueCache.findDescriptor("usar_agente_activo_cv"));
		keys.add(com.taltetec.G4100.cache.ValueCache.findDescriptor("forzar_agente_cliente_facturas_ventas"));

		// añadir la referencia a sus controles dependientes

		children.add(com.taltetec.G4100.tables.BudgetDocument.getStandardInstance());
		// Every child comes from a static accessor on its table class; this list runs through the
		// sales documents and contracts, then the purchase documents, and ends with
		// ExpenseInvoiceTable, which no other group shown links.
		children.add(com.taltetec.G4100.tables.OrderDocument.getStandardInstance());
		children.add(com.taltetec.G4100.tables.AlbaranView.getAlbaran());
		children.add(com.taltetec.G4100.tables.InvoiceListView.getInvoiceView());
		children.add(com.taltetec.G4100.tables.ContractDocument.getStandard());
		children.add(com.taltetec.G4100.tables.PurchaseBudgetDocument.getInstance());
		children.add(com.taltetec.G4100.tables.PurchaseOrderDocument.getInstance());
		children.add(com.taltetec.G4100.tables.DeliveryNotes.getInstance());
		children.add(com.taltetec.G4100.tables.PurchaseInvoice.getInstance());
		children.add(com.taltetec.G4100.tables.ExpenseInvoiceTable.getInstance());
	}
}
