package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

/**
 * Definición del desglose del iva de las facturas de ventas.
 */

public class SalesInvoiceBreakdownDef extends ArchivedDocumentBreakdownDef {

	/**
	 * Constructor de la clase
	 * @param session referencia de la sesión
	 * @param isArchived si es la tabla del archivo
	 */

	public SalesInvoiceBreakdownDef(DatabaseSession session,boolean isArchived) {

		// The id is the slot plus one. Archived gives id 329 and slot 328; otherwise it gives id
		// 18 and slot 17.
		super(session,"desgloseFacturasV",Messages.get("IVA")+" - "+Messages.get("facturas"),((isArchived ? 328 : 17)+1),isArchived);

	}     //SalesInvoiceBreakdownDef(DatabaseSession, boolean)

	public static SalesInvoiceBreakdownDef getInstance() {

		return (SalesInvoiceBreakdownDef)DatabaseSession.getInstance().sessionHelper.getTable(17);

	}

	public static SalesInvoiceBreakdownDef getArchiveInstance() {

		return (SalesInvoiceBreakdownDef)DatabaseSession.getInstance().sessionHelper.getTable(328);

	}

	/**
	 Asigna la definición de los campos
	*/

	@Override
	public void defineFields() {

		// Archived tables take their header from slot 322, the rest from slot 98. The result must
		// be a DocumentoComercial.
		super.setDocument((DocumentoComercial)(archived ? RoleHiddenFieldsTable.CodeTable.getTable(322) : RoleHiddenFieldsTable.CodeTable.getTable(98)));

	}     //defineFields()

	/** Same as {@link #getArchiveInstance()}, under the name its callers use. */
	public static SalesInvoiceBreakdownDef getAlternateInstance() {
		return getArchiveInstance();
	}
}     //SalesInvoiceBreakdownDef
