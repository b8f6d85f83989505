/*
 * Builds the serial number settings group from the single usar_numeros_seriales descriptor and
 * links nine tables, starting with the articles table.
 */
package com.taltetec.G4100.settings2;

public class SerialNumberFeature extends SettingsGroup
{
	public SerialNumberFeature(int type)
	{
		// establecer el título

		super(com.taltetec.G4100.app.text.Messages.get("usarNumerosSeriales"),type);

		// añadir el descriptor

		keys.add(com.taltetec.G4100.cache.ValueCache.findDescriptor("usar_numeros_seriales"));

		// añadir la referencia a sus controles dependientes

		children.add(com.taltetec.G4100.tables.Articles.getInstance());
		// These eight document tables are the same ones LotFeature links, but this group adds no
		// Lot table and is not set readOnly.
		children.add(com.taltetec.G4100.tables.BudgetDocument.getStandardInstance());
		children.add(com.taltetec.G4100.tables.OrderDocument.getStandardInstance());
		children.add(com.taltetec.G4100.tables.AlbaranView.getAlbaran());
		children.add(com.taltetec.G4100.tables.InvoiceListView.getInvoiceView());
		children.add(com.taltetec.G4100.tables.PurchaseBudgetDocument.getInstance());
		children.add(com.taltetec.G4100.tables.PurchaseOrderDocument.getInstance());
		children.add(com.taltetec.G4100.tables.DeliveryNotes.getInstance());
		children.add(com.taltetec.G4100.tables.PurchaseInvoice.getInstance());
	}
}
