/*
 * Sets up the article tag table "etiquetas_articulos" as an AttachmentBaseTable. The constructor
 * passes its title and the number 179. defineFields adds a name, a remark and an image chosen from
 * registry table 3. addRelations adds filter columns from tables 179 and 142 and then runs the
 * superclass relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class ArticleTagEntity extends AttachmentBaseTable {
	public ArticleTagEntity(DatabaseSession ParentSession) {
		super(ParentSession, "etiquetas_articulos", Messages.format("etiquetasDe1", new String[] { Messages.get("articulos") }), true, 179L);
		image = "ficheros-generico.png";
	}
	public static ArticleTagEntity getInstance() {
		// The cast throws ClassCastException if the session helper holds another type at 178. As
		// in every entity here, the number looked up is one below the long passed to the
		// superclass.
		return (ArticleTagEntity)DatabaseSession.getInstance().sessionHelper.getTable(178);
	}
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		addField(new ListField(this, "imagen", Messages.get("imagen"), Tables.registry.getTable(3)));
	}
	@Override
	public void addRelations() {
		// This uses table 179, the same number given to this table's own constructor, with field 1
		// and the articulos label.
		addFilterColumn(new FilterColumn(Tables.registry.getTable(179), (ListField)Tables.registry.getTable(179).getField(1), Messages.get("articulos")));
		addFilterColumn(new FilterColumn(Tables.registry.getTable(142), (ListField)Tables.registry.getTable(142).getField(105)));
		addFilterColumn(new FilterColumn(Tables.registry.getTable(142), (ListField)Tables.registry.getTable(142).getField(106)));
		super.addRelations();
	}
}
