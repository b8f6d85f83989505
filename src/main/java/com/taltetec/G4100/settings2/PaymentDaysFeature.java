/*
 * Builds the payment days settings group from the single usar_dias_de_pago descriptor and links
 * five tables, starting with the persona table.
 */
package com.taltetec.G4100.settings2;

public class PaymentDaysFeature extends SettingsGroup
{
	public PaymentDaysFeature(int type)
	{
		// establecer el título

		super(com.taltetec.G4100.app.text.Messages.get("usarDiasDePago"),type);

		// añadir el descriptor

		keys.add(com.taltetec.G4100.cache.ValueCache.findDescriptor("usar_dias_de_pago"));

		// añadir la referencia a sus controles dependientes

		children.add(com.taltetec.G4100.tables.PersonaTable.getPersonaTable());
		// Only these four document views follow; no purchase tables are linked, unlike the lot,
		// serial number, agent and traceability groups.
		children.add(com.taltetec.G4100.tables.BudgetDocument.getStandardInstance());
		children.add(com.taltetec.G4100.tables.OrderDocument.getStandardInstance());
		children.add(com.taltetec.G4100.tables.AlbaranView.getAlbaran());
		children.add(com.taltetec.G4100.tables.InvoiceListView.getInvoiceView());
	}
}
