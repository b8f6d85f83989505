/*
 * Defines a visible section stored as variantes_tv with five fields: virtual store, field, name,
 * presentation and position. Later setup reads them by index. The store (0) is required and serves
 * both as the summary and as the only referenced field. The position (4) is locked and set as
 * firstItem. addRelations gives the field lookup a filter before the base relations run.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;

import java.util.Vector;

public class VariantesTv extends Section {
	
	public static VariantesTv lookup(){
		return (VariantesTv) DatabaseSession.getInstance().sessionHelper.find(347);
	}
	
	public VariantesTv(DatabaseSession databaseSession) {
		super	(databaseSession, "variantes_tv", Messages.get("variantes"), false, 348);
		visible = true;

	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_tienda_virtual", Messages.get("tiendaVirtual"), session.sessionHelper.find(142)));
		addItem(new LookupField(this, "campo", Messages.get("campo"), 50, 9));
		addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addItem(new ListField(this, "presentacion", Messages.get("presentacion"), PresentationTvItems.getInstance(), new LongValue(1L)));
		addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));

		// Fields 0 to 3 are read-only, while the position, index 4, is locked instead.
		getItem(0).setReadOnly(true); 
		getItem(1).setReadOnly(true); 
		getItem(2).setReadOnly(true); 
		getItem(3).setReadOnly(true); 
		getItem(0).setRequired(true); 

		getItem(4).setLocked(true); 
		// Index 4 is the position field, the last one added.
		firstItem = getItem(4);
		// The cast needs index 0 to stay the store ListField added first.
		summary = (ListField) getItem(0);
	}

	@Override
	public void addRelations(){
		((LookupField) getItem(1)).filter = session.sessionHelper.find(64); 

		// The filter on field 1 is already assigned by the time the base relations run.
		super.addRelations();
	}

	@Override
	public Vector getReferencedFields(){
		Vector rc = new Vector();
		// Only the store field, index 0, is reported.
		rc.add((ListField) getItem(0));
		return rc;
	}
	/** Same as {@link #lookup()}, under the name its callers use. */
	public static VariantesTv getInstance() {
		return lookup();
	}
}
