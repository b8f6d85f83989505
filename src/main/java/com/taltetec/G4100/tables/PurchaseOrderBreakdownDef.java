package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

/**
 * Definición del desglose del iva de los pedidos a proveedor.
 */

public class PurchaseOrderBreakdownDef extends AbstractVatBreakdownTable {

	/**
	 * Constructor de la clase
	 * @param session referencia de la sesión
	 */

	public PurchaseOrderBreakdownDef(DatabaseSession session) {

		// The id 21 is one more than slot 20, which getInstance reads.
		super(session,"desglosePedidosC",Messages.get("IVA")+" - "+Messages.get("pedidosAProveedor"),21L);

	}     //PurchaseOrderBreakdownDef(DatabaseSession)

	public static PurchaseOrderBreakdownDef getInstance() {

		return (PurchaseOrderBreakdownDef)DatabaseSession.getInstance().sessionHelper.getTable(20);

	}

	/**
	 Asigna la definición de los campos
	*/

	@Override
	public void defineFields() {

		// The header is taken from slot 125. It must be a SalesDocument, or the cast throws.
		super.defineHeaderColumns((SalesDocument)RoleHiddenFieldsTable.CodeTable.getTable(125));

	}     //defineFields()

}     //PurchaseOrderBreakdownDef
