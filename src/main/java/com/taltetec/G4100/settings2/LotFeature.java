/*
 * Builds the lot settings group: seven descriptors from ValueCache go into keys, ten tables go
 * into children, and the group is then marked readOnly. It is the only group shown that sets
 * readOnly, and the only one that links the Lot table.
 */
package com.taltetec.G4100.settings2;

public class LotFeature extends SettingsGroup
{
	public LotFeature(int type)
	{
		// establecer el título

		super(com.taltetec.G4100.app.text.Messages.get("usarLotes"),type);

		// añadir el descriptor

		keys.add(com.taltetec.G4100.cache.ValueCache.findDescriptor("usar_lotes"));
		// Keys keep the order of these calls, with usar_lotes first and creacion_directa_lote
		// last.
		keys.add(com.taltetec.G4100.cache.ValueCache.findDescriptor("usar_lotes_ventas"));
		keys.add(com.taltetec.G4100.cache.ValueCache.findDescriptor("usar_lotes_compras"));
		keys.add(com.taltetec.G4100.cache.ValueCache.findDescriptor("valor_defecto_lote_obligatorio"));
		keys.add(com.taltetec.G4100.cache.ValueCache.findDescriptor("sugerir_siempre_lote"));
		keys.add(com.taltetec.G4100.cache.ValueCache.findDescriptor("sugerir_lote_pedidos"));
		keys.add(com.taltetec.G4100.cache.ValueCache.findDescriptor("creacion_directa_lote"));

		// añadir la referencia a sus controles dependientes

		children.add(com.taltetec.G4100.tables.Articles.getInstance());
		// Compared with SerialNumberFeature, this list adds only the Lot table; unlike the agent
		// and traceability groups it links no ContractDocument.
		children.add(com.taltetec.G4100.tables.Lot.getInstance());
		children.add(com.taltetec.G4100.tables.BudgetDocument.getStandardInstance());
		children.add(com.taltetec.G4100.tables.OrderDocument.getStandardInstance());
		children.add(com.taltetec.G4100.tables.AlbaranView.getAlbaran());
		children.add(com.taltetec.G4100.tables.InvoiceListView.getInvoiceView());
		children.add(com.taltetec.G4100.tables.PurchaseBudgetDocument.getInstance());
		children.add(com.taltetec.G4100.tables.PurchaseOrderDocument.getInstance());
		children.add(com.taltetec.G4100.tables.DeliveryNotes.getInstance());
		// readOnly is set only after both lists are filled, as the constructor's last step.
		children.add(com.taltetec.G4100.tables.PurchaseInvoice.getInstance());

		// establecer parametros adicionales de la clase

		readOnly = true;
	}
}
