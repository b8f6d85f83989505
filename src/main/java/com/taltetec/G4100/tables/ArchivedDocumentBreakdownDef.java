package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Definición base del desglose del iva de documentos comerciales, en su
 * versión normal o en la del archivo.
 */

public abstract class ArchivedDocumentBreakdownDef extends Section {

	DocumentoComercial document;
	boolean archived;

	/**
	Crea una selección sobre la tabla en el contexto de una sesión
	 @param name Nombre interno de la tabla
	 @param fullName Nombre completo de la tabla
	 @param archived si es la tabla del archivo
	*/

	public ArchivedDocumentBreakdownDef(DatabaseSession session,
										String name,
										String fullName,
										long tableId,
										boolean archived) {

		// An archived table gets "_arch" appended to its name and its title wrapped by
		// "archivoDe1". For example, "desgloseAlbaranesV" becomes "desgloseAlbaranesV_arch".
		super(session,
			(archived ? name+"_arch" : name),
			(archived ? Messages.format("archivoDe1",new String[] {fullName}) : fullName),
			false,
			tableId);
		visible=false;
		this.archived=archived;

	}     //ArchivedDocumentBreakdownDef(DatabaseSession, String, String, long, boolean)

	/**
	 * Each call appends six more items. The getItem indexes below assume these are the first six,
	 * so call this once per instance, before the fields are used.
	 */
	public void setDocument(DocumentoComercial document) {

		this.document=document;
		addItem(new ListField(this,"id_documento",Messages.get("cabecera"),document));
		// Every precision setting must hold an Integer, or the cast throws. The surcharge
		// percentage uses its own setting.
		addItem(new NumberField(this,"tipo",Messages.get("tipo_porcentaje"),((Integer)RoleHiddenFieldsTable.subtotals.getSetting("decimales_porcentaje_iva").getValue()).intValue()));
		addItem(new DecimalField(this,"base",Messages.get("base"),((Integer)RoleHiddenFieldsTable.subtotals.getSetting("decimales_precios_totales").getValue()).intValue()));
		addItem(new DecimalField(this,"iva",Messages.get("IVA"),((Integer)RoleHiddenFieldsTable.subtotals.getSetting("decimales_precios_totales").getValue()).intValue()));
		addItem(new DecimalField(this,"tipo_recargo","% "+Messages.get("recargo"),((Integer)RoleHiddenFieldsTable.subtotals.getSetting("decimales_recargos_equivalencia").getValue()).intValue()));
		addItem(new DecimalField(this,"recargo",Messages.get("recargo"),((Integer)RoleHiddenFieldsTable.subtotals.getSetting("decimales_precios_totales").getValue()).intValue()));
		// Items 1 to 5 (tipo, base, iva, tipo_recargo, recargo) are locked. Only 1 to 3 are also
		// read-only.
		getItem(1).setLocked(true);
		getItem(3).setLocked(true);
		getItem(2).setLocked(true);
		getItem(4).setLocked(true);
		getItem(5).setLocked(true);
		getItem(1).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(2).setReadOnly(true);
		// Unique is set on base, iva and recargo.
		getItem(3).setUnique(true);
		getItem(2).setUnique(true);
		getItem(5).setUnique(true);

	}     //setDocument(DocumentoComercial)

}     //ArchivedDocumentBreakdownDef
