/*
 * Defines a two-column link between an archivador and a documento. Each column is a list backed by
 * a section taken from RoleHiddenFieldsTable.CodeTable, with ids 119 and 70. The constructor
 * builds a localized "archivadores - documentos" title, and defineFields adds both list fields and
 * then locks them.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

public class ArchivadoresDocumentos extends Section {
	public ArchivadoresDocumentos(DatabaseSession sesion) {
		super(sesion, "archivadores_documentos", Messages.get("archivadores") + " - "
				+ Messages.get("documentos"), false, 121L);
	}

	public static ArchivadoresDocumentos getInstance() {
		return (ArchivadoresDocumentos) DatabaseSession.getInstance().sessionHelper.getById(120);
	}

	@Override
	public void defineFields() {
		ListField campoId = new ListField(this, "id_archivador", Messages.get("archivador"),
				RoleHiddenFieldsTable.CodeTable.getById(119));        
		addItem(campoId);

		ListField campoIdDocumento = new ListField(this, "id_documento", Messages.get("documento"),
				RoleHiddenFieldsTable.CodeTable.getById(70));
		addItem(campoIdDocumento);
		
		// Indexes follow the addItem order, so 0 is id_archivador and 1 is id_documento. Adding a
		// field ahead of them would shift which columns get locked.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}
}
