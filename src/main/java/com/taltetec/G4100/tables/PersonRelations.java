/*
 * Declares a section of relations between two people. persona and relacionado both point at
 * registry section 57, tipo_relacion points at section 252, and observaciones holds free text of
 * width 80. Unlike the traceability tables it does not set visible, and its first three columns
 * are read-only.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;

/**Relaciones entre personas*/
public class PersonRelations extends Section {
	public PersonRelations(DatabaseSession context){
		super(context, "relaciones", Messages.get("relaciones"), false, 254L);
	}

	@Override
	public void defineFields(){
		addItem(new ListField(this, "persona", Messages.get("persona"), Tables.DefinitionRegistry.createSection(57)));
		addItem(new ListField(this, "relacionado", Messages.get("relacionado"), Tables.DefinitionRegistry.createSection(57)));
		addItem(new ListField(this, "tipo_relacion", Messages.format("tipoDe1", new String[]{Messages.get("relacion")}), Tables.DefinitionRegistry.createSection(252)));
		addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
	}
}
