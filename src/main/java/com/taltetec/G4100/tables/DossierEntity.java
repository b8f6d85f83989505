/*
 * Sets up the dossier table "dosieres" with a name, a remark, an agent picked from table 67 and
 * notes. The name and agent are read-only, selectedIndex starts at 0, and the inherited
 * addRelations is kept.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

public class DossierEntity extends AttachmentBaseTable {
	public DossierEntity(DatabaseSession ParentSession) {
		super(ParentSession, "dosieres", Messages.get("dosieres"), true, 350L);
		displayName = Messages.get("dosier");
	}
	public static DossierEntity getInstance() {
		// Registry number 349 is one below the 350L passed to the superclass. A different stored
		// type makes the cast throw.
		return (DossierEntity)DatabaseSession.getInstance().sessionHelper.getTable(349);
	}
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 80));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 150));
		addField(new ListField(this, "agente", Messages.get("agente"), Tables.registry.getTable(67)));
		addField(new TextField(this, "notas", Messages.get("notas")));
		selectedIndex = 0;
		getField(0).setReadOnly(true);
		// Index 2 is the agent list, and the remark at 1 and the notes at 3 stay writable.
		getField(2).setReadOnly(true);
	}
}
