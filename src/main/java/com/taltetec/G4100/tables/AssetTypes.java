/*
 * Sets up the asset-type table with one name field, sets image to ficheros-generico.png, and adds
 * a filter column from field 1 of table 183 ahead of the base relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class AssetTypes extends AttachmentBaseTable {

	public AssetTypes(DatabaseSession session) {
		super(session, "tipos_activos", Messages.format("tiposDe1", new String[] { Messages.get("inmovilizado") }), true, 183L);
		image = "ficheros-generico.png";
	}

	public static AssetTypes getInstance() {
		// The cast needs slot 182 of the session's table list to hold an AssetTypes; any other
		// class there throws ClassCastException.
		return (AssetTypes) DatabaseSession.getInstance().tables.get(182);
	}

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
	}

	@Override
	public void addRelations() {
		addColumn(new FilterColumn(session.tables.get(183), (ListField) session.tables.get(183).getField(1)));
		super.addRelations();
	}
}
