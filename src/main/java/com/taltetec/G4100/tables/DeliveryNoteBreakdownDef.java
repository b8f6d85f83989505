package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

/**
 * Definición del desglose del iva de los albaranes.
 */

public class DeliveryNoteBreakdownDef extends ArchivedDocumentBreakdownDef {

	/**
	 * Constructor de la clase
	 * @param session referencia de la sesión
	 * @param isArchived si es la tabla del archivo
	 */

	public DeliveryNoteBreakdownDef(DatabaseSession session,boolean isArchived) {

		// The id is the slot plus one. Archived gives id 328 and slot 327; otherwise it gives id
		// 17 and slot 16.
		super(session,"desgloseAlbaranesV",Messages.get("IVA")+" - "+Messages.get("albaranes"),((isArchived ? 327 : 16)+1),isArchived);

	}     //DeliveryNoteBreakdownDef(DatabaseSession, boolean)

	public static DeliveryNoteBreakdownDef getInstance() {

		return (DeliveryNoteBreakdownDef)DatabaseSession.getInstance().sessionHelper.getTable(16);

	}

	public static DeliveryNoteBreakdownDef getArchiveInstance() {

		return (DeliveryNoteBreakdownDef)DatabaseSession.getInstance().sessionHelper.getTable(327);

	}

	/**
	 Asigna la definición de los campos
	*/

	@Override
	public void defineFields() {

		// Archived tables take their header from slot 320, the rest from slot 96. The result must
		// be a DocumentoComercial.
		super.setDocument((DocumentoComercial)(archived ? RoleHiddenFieldsTable.CodeTable.getTable(320) : RoleHiddenFieldsTable.CodeTable.getTable(96)));

	}     //defineFields()

	/** Same as {@link #getArchiveInstance()}, under the name its callers use. */
	public static DeliveryNoteBreakdownDef getAlternateInstance() {
		return getArchiveInstance();
	}
}     //DeliveryNoteBreakdownDef
