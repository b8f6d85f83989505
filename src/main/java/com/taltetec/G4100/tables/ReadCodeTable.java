/*
 * Defines the optional LER code table, whose rows hold a description, a reference, notes and free
 * text. addRelations links the table at 64 through its field 96 and the table at 366 through its
 * field 2 under the alquileres label, then adds the base relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class ReadCodeTable extends AttachmentBaseTable {

	public ReadCodeTable(DatabaseSession session) {
		super(session, "codigos_ler", Messages.get("codigosLER"), false, "2, 2, 2", 
					288L);
		optional = true;
	}

	public static ReadCodeTable getInstance() {
		return (ReadCodeTable) DatabaseSession.getInstance().baseTables.get(287);
	}
	
	@Override
	public void defineFields() {
		addField(new LookupField(this, "descripcion", Messages.get("descripcion"), 300));
		addField(new LookupField(this, "referencia", Messages.get("referencia"), 40));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		addField(new TextField(this, "notas", Messages.get("notas")));
		// Indexes follow addField order: 0 is descripcion and 2 is observaciones, so referencia is
		// the short column that stays editable.
		getField(0).setReadOnly(true);
		getField(2).setReadOnly(true);
		selectedIndex = 0;
	}
	
	@Override
	public void addRelations() {
		// Both casts require ListFields: field 96 of the table at 64 and field 2 of the table at
		// 366.
		addRelation(new FilterColumn(Tables.registry.get(64), 
				(ListField) Tables.registry.get(64).getField(96), false));
		addRelation(new FilterColumn(Tables.registry.get(366), 
				(ListField) Tables.registry.get(366).getField(2), Messages.get("alquileres")));
		super.addRelations();
	}
}
