package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

/**
 * Definición del desglose del iva de las facturas de compras.
 */

public class PurchaseInvoiceBreakdownDef extends AbstractVatBreakdownTable {

	/**
	 * Constructor de la clase
	 * @param session referencia de la sesión
	 */

	public PurchaseInvoiceBreakdownDef(DatabaseSession session) {

		// The id 23 is one more than slot 22, which getInstance reads.
		super(session,"desgloseFacturasC",Messages.get("IVA")+" - "+Messages.get("facturasDeCompras"),23L);

	}     //PurchaseInvoiceBreakdownDef(DatabaseSession)

	public static PurchaseInvoiceBreakdownDef getInstance() {

		return (PurchaseInvoiceBreakdownDef)DatabaseSession.getInstance().sessionHelper.getTable(22);

	}

	/**
	 Asigna la definición de los campos
	*/

	@Override
	public void defineFields() {

		// The header is taken from slot 129. It must be a SalesDocument, or the cast throws.
		super.defineHeaderColumns((SalesDocument)RoleHiddenFieldsTable.CodeTable.getTable(129));

	}     //defineFields()

}     //PurchaseInvoiceBreakdownDef
