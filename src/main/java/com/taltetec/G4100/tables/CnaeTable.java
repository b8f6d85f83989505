/*
 * Declares the cnae table with a fixed, untranslated CNAE title and three text columns, of which
 * referencia and nombre are read-only. addRelations adds two filter columns on registry tables 57
 * and 86 ahead of the inherited relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

//------------------------------------------------------------------------
// Clase Tabla CnaeTable
public class CnaeTable extends AttachmentBaseTable {
	
	public CnaeTable(DatabaseSession session) {
		super(session, "cnae", "CNAE", false, 261);
	}

	public static CnaeTable getInstance() {
		return (CnaeTable) DatabaseSession.getInstance().sessionHelper.getTable(260);
	}

	@Override
	public void defineFields() {
		addField(new LookupField(this, "referencia", Messages.get("referencia"), 4));
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 80));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		// selectedIndex 1 points at nombre, not at the first column, referencia.
		selectedIndex=1;
		getField(0).setReadOnly(true);
		getField(1).setReadOnly(true);
		
	}
	
	@Override
	public void addRelations() {
		// Fields 87 and 41 of tables 57 and 86 are cast to ListField; another field type at either
		// index throws ClassCastException.
		addFilterColumn(new FilterColumn(DefinitionRegistry.instance.getTable(57), (ListField) DefinitionRegistry.instance.getTable(57).getField(87), false));
		addFilterColumn(new FilterColumn(DefinitionRegistry.instance.getTable(86), (ListField) DefinitionRegistry.instance.getTable(86).getField(41), false));
		super.addRelations();
	}
	
}
