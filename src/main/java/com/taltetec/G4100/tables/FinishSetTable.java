/*
 * Groups finishes into sets. Each row names a set, ties it to the manufacturer, family and article
 * series in the tables at 57, 75 and 114, and stores a default reference. addRelations adds the
 * table at 116 under the acabados label and the table at 64 through its field 53, then the base
 * relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class FinishSetTable extends AttachmentBaseTable {

	public FinishSetTable(DatabaseSession session) {
		super(session, "conjuntos_acabados", Messages.get("conjuntosDeAcabados"), 
				true, 116L);
		image = "acabados.png";
	}
	
	public static FinishSetTable getInstance() {
		return (FinishSetTable) DatabaseSession.getInstance().baseTables.get(115);
	}
	
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		addField(new ListField(this, "id_fabricante", Messages.get("fabricante"), 
				Tables.registry.get(57)));
		addField(new ListField(this, "id_familia", Messages.get("familia"), 
				Tables.registry.get(75)));
		addField(new ListField(this, "id_serie", Messages.get("serieDeArticulos"), 
				Tables.registry.get(114)));
		addField(new LookupField(this, "referencia_defecto", Messages.get("referenciaPorDefecto"), 20));
	}

	@Override
	public void addRelations() {
		// Both relation fields are cast to ListField, so field 0 of the table at 116 and field 53
		// of the table at 64 must be ListFields.
		addRelation(new FilterColumn(Tables.registry.get(116), 
				(ListField) Tables.registry.get(116).getField(0), 
				false, false, true, Messages.get("acabados")));
		addRelation(new FilterColumn(Tables.registry.get(64), 
				(ListField) Tables.registry.get(64).getField(53), false));
		super.addRelations();
	}
}
