package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

/**
 * Definición del desglose del iva de los presupuestos de ventas.
 */

public class SalesQuoteBreakdownDef extends ArchivedDocumentBreakdownDef {

	/**
	 * Constructor de la clase
	 * @param session referencia de la sesión
	 * @param isArchived si es la tabla del archivo
	 */

	public SalesQuoteBreakdownDef(DatabaseSession session,boolean isArchived) {

		// The id is the slot plus one. Archived gives id 326 and slot 325; otherwise it gives id
		// 15 and slot 14.
		super(session,"desglosePresupuestosV",Messages.get("IVA")+" - "+Messages.get("presupuestos"),((isArchived ? 325 : 14)+1),isArchived);

	}     //SalesQuoteBreakdownDef(DatabaseSession, boolean)

	public static SalesQuoteBreakdownDef getInstance() {

		return (SalesQuoteBreakdownDef)DatabaseSession.getInstance().sessionHelper.getTable(14);

	}

	public static SalesQuoteBreakdownDef getArchiveInstance() {

		return (SalesQuoteBreakdownDef)DatabaseSession.getInstance().sessionHelper.getTable(325);

	}

	/**
	 Asigna la definición de los campos
	*/

	@Override
	public void defineFields() {

		// Archived tables take their header from slot 316, the rest from slot 92. The result must
		// be a DocumentoComercial.
		super.setDocument((DocumentoComercial)(archived ? RoleHiddenFieldsTable.CodeTable.getTable(316) : RoleHiddenFieldsTable.CodeTable.getTable(92)));

	}     //defineFields()

}     //SalesQuoteBreakdownDef
