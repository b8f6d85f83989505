package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

/**
 * Definición del desglose del iva de los contratos.
 */

public class ContractBreakdownDef extends ArchivedDocumentBreakdownDef {

	/**
	 * Constructor de la clase
	 * @param session referencia de la sesión
	 * @param isArchived si es la tabla del archivo
	 */

	public ContractBreakdownDef(DatabaseSession session,boolean isArchived) {

		// The id is the slot plus one. Archived gives id 330 and slot 329; otherwise it gives id
		// 19 and slot 18.
		super(session,"desgloseContratosV",Messages.get("IVA")+" - "+Messages.get("contratos"),((isArchived ? 329 : 18)+1),isArchived);

	}     //ContractBreakdownDef(DatabaseSession, boolean)

	public static ContractBreakdownDef getInstance() {

		return (ContractBreakdownDef)DatabaseSession.getInstance().sessionHelper.getTable(18);

	}

	public static ContractBreakdownDef getArchiveInstance() {

		return (ContractBreakdownDef)DatabaseSession.getInstance().sessionHelper.getTable(329);

	}

	/**
	 Asigna la definición de los campos
	*/

	@Override
	public void defineFields() {

		// Archived tables take their header from slot 324, the rest from slot 100. The result must
		// be a DocumentoComercial.
		super.setDocument((DocumentoComercial)(archived ? RoleHiddenFieldsTable.CodeTable.getTable(324) : RoleHiddenFieldsTable.CodeTable.getTable(100)));

	}     //defineFields()

	/** Same as {@link #getArchiveInstance()}, under the name its callers use. */
	public static ContractBreakdownDef getAlternateInstance() {
		return getArchiveInstance();
	}
}     //ContractBreakdownDef
