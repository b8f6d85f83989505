/*
 * Links an albaran to a cobro through two read-only list fields and, in addRelations, registers
 * each side as a source filtered on its own field. getInstance returns the session's registered
 * copy.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import java.util.Vector;

public class DeliveryNoteCollectionTrace extends Section {
	public static DeliveryNoteCollectionTrace getInstance() {
		return (DeliveryNoteCollectionTrace)DatabaseSession.getCurrent().sessionHelper.getTable(201);
	}
	
	public DeliveryNoteCollectionTrace(DatabaseSession session) {
		super(session, "trazabilidad_albaranes_cobros", Messages.get("albaranes")+" - "+Messages.get("cobros"), false, 202L);
		visible = false;
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_albaran", Messages.get("albaran"), Tables.definitions.get(96)));
		addItem(new ListField(this, "id_cobro", Messages.get("cobro"), Tables.definitions.get(76)));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}	
	
	@Override
	public void addRelations() {
		// One Vector listing both fields in field order is passed to both addSource calls and is
		// never changed afterwards, so both sources get the same list.
		Vector ciclo = new Vector();
		ciclo.add(getItem(0));
		ciclo.add(getItem(1));
		// The albaran side is registered with 3 and the cobro side with 1, the same pair
		// OrderCollectionTrace uses.
		addSource(Tables.definitions.get(96), new FilterCondition(getItem(0)), 3, ciclo);
		addSource(Tables.definitions.get(76), new FilterCondition(getItem(1)), 1, ciclo);
	}
}
