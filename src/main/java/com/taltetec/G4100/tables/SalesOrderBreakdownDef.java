package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

/**
 * Definición del desglose del iva de los pedidos de ventas.
 */

public class SalesOrderBreakdownDef extends ArchivedDocumentBreakdownDef {

	/**
	 * Constructor de la clase
	 * @param session referencia de la sesión
	 * @param isArchived si es la tabla del archivo
	 */

	public SalesOrderBreakdownDef(DatabaseSession session,boolean isArchived) {

		// The id is the slot plus one. Archived gives id 327 and slot 326; otherwise it gives id
		// 16 and slot 15.
		super(session,"desglosePedidosV",Messages.get("IVA")+" - "+Messages.get("pedidos"),((isArchived ? 326 : 15)+1),isArchived);

	}     //SalesOrderBreakdownDef(DatabaseSession, boolean)

	public static SalesOrderBreakdownDef getInstance() {

		return (SalesOrderBreakdownDef)DatabaseSession.getInstance().sessionHelper.getTable(15);

	}

	public static SalesOrderBreakdownDef getArchiveInstance() {

		return (SalesOrderBreakdownDef)DatabaseSession.getInstance().sessionHelper.getTable(326);

	}

	/**
	 Asigna la definición de los campos
	*/

	@Override
	public void defineFields() {

		// Archived tables take their header from slot 318, the rest from slot 94. The result must
		// be a DocumentoComercial.
		super.setDocument((DocumentoComercial)(archived ? RoleHiddenFieldsTable.CodeTable.getTable(318) : RoleHiddenFieldsTable.CodeTable.getTable(94)));

	}     //defineFields()

}     //SalesOrderBreakdownDef
