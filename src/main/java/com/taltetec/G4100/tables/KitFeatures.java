/*
 * Defines the funcionalidades_kits table for a session. It has two lookup columns and an icon.
 * Before the inherited relations, it adds one relation that reaches table 171 through field 8 of
 * that table.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class KitFeatures extends AttachmentBaseTable {

	public KitFeatures(final DatabaseSession session) {
		super(session, "funcionalidades_kits", Messages.get("funcionalidadesDeKits"), true, 344L);

		image = "ficheros-generico.png";
	}

	public static KitFeatures getInstance() {
		return (KitFeatures) DatabaseSession.getInstance().sessionHelper.getTable(343);
	}

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 80));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
	}

	@Override
	public void addRelations() {
		// super.addRelations runs after this call, so the inherited relations are registered after
		// this one.
		addRelation(new FilterColumn(AppContext.tables.getTable(171), (ListField) AppContext.tables.getTable(171).getField(8)));

		super.addRelations();
	}

}
