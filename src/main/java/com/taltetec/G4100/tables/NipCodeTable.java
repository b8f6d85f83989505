/*
 * Stores NIP codes with a reference, a description, notes and free text; the reference and the
 * description are read-only.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

public class NipCodeTable extends AttachmentBaseTable {

	public NipCodeTable(DatabaseSession session) {
		super(session, "codigos_nip", Messages.get("codigosNIP"), false, 
				289L);
	}

	public static NipCodeTable getInstance() {
		return (NipCodeTable) DatabaseSession.getInstance().baseTables.get(288);
	}
		
	@Override
	public void defineFields() {
		addField(new LookupField(this, "referencia", Messages.get("referencia"), 4));
		addField(new LookupField(this, "descripcion", Messages.get("descripcion"), 335));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		addField(new TextField(this, "notas", Messages.get("notas")));
		getField(0).setReadOnly(true);
		getField(1).setReadOnly(true);
		// Index 1 is descripcion, the second column added, which becomes the selected column.
		selectedIndex = 1;
	}	
}
