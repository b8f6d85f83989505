/*
 * Sets up the qualification table "cualificaciones" and marks it hierarchical. It has a name, an
 * issuer picked from table 57, a remark and notes, and the first three are read-only. Its only own
 * filter column comes from table 337, labelled personas, ahead of the superclass relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class QualificationEntity extends AttachmentBaseTable {
	public QualificationEntity(DatabaseSession ParentSession) {
		super(ParentSession, "cualificaciones", Messages.get("especializaciones"), true, 337L);
		displayName = Messages.get("especializacion");
		// Among these entities, only this one sets hierarchical.
		hierarchical = true;
	}
	public static QualificationEntity getInstance() {
		// Registry number 336 is one below the 337L passed to the superclass, and the cast throws
		// if another type is stored there.
		return (QualificationEntity)DatabaseSession.getInstance().sessionHelper.getTable(336);
	}
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 80));
		addField(new ListField(this, "expedido_por", Messages.get("expedidoPor"), Tables.registry.getTable(57)));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
		addField(new TextField(this, "notas", Messages.get("notas")));
		getField(0).setReadOnly(true);
		getField(1).setReadOnly(true);
		// Index 1 is expedido_por and index 2 is observaciones, so only the notes at index 3 stay
		// writable.
		getField(2).setReadOnly(true);
	}
	@Override
	public void addRelations() {
		// Table 337 here matches the 337L given to the superclass constructor, while getInstance
		// looks up 336.
		addFilterColumn(new FilterColumn(Tables.registry.getTable(337), (ListField)Tables.registry.getTable(337).getField(1), Messages.get("personas")));
		super.addRelations();
	}
}
