package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

/**
 * Definición del desglose del iva de los presupuestos de compras.
 */

public class PurchaseQuoteBreakdownDef extends AbstractVatBreakdownTable {

	/**
	 * Constructor de la clase
	 * @param session referencia de la sesión
	 */

	public PurchaseQuoteBreakdownDef(DatabaseSession session) {

		// The id 20 is one more than slot 19, which getInstance reads.
		super(session,"desglosePresupuestosC",Messages.get("IVA")+" - "+Messages.get("presupuestosDeCompras"),20L);

	}     //PurchaseQuoteBreakdownDef(DatabaseSession)

	public static PurchaseQuoteBreakdownDef getInstance() {

		return (PurchaseQuoteBreakdownDef)DatabaseSession.getInstance().sessionHelper.getTable(19);

	}

	/**
	 Asigna la definición de los campos
	*/

	@Override
	public void defineFields() {

		// The header is taken from slot 123. It must be a SalesDocument, or the cast throws.
		super.defineHeaderColumns((SalesDocument)RoleHiddenFieldsTable.CodeTable.getTable(123));

	}     //defineFields()

}     //PurchaseQuoteBreakdownDef
