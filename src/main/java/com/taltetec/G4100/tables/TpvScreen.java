/*
 * Defines the hidden pantallas_TPV table. It has a nombre lookup, two RelationFields ancho and
 * alto, and a no_activo field defaulting to false. It links registry slot 13 through that table's
 * field 0.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterColumn;

public class TpvScreen extends AttachmentBaseTable
{
	public TpvScreen(DatabaseSession session)
	{
		// 13L is also the slot addRelations links, while getInstance reads slot 12. visible is
		// cleared after the base constructor runs.
		super(session, "pantallas_TPV", Messages.get("pantallasTPV"), true, 13L);
		visible = false;
	}

	public static TpvScreen getInstance()
	{
		return (TpvScreen)DatabaseSession.getInstance().registry.tableAt(12);
	}

	@Override
	public void defineFields()
	{
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new RelationField(this, "ancho", Messages.get("ancho"), 2, 6));
		addField(new RelationField(this, "alto", Messages.get("alto"), 2, 6));
		addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"),
			new BooleanValue(false)));
		// defaultItem is the field at index 3 after these four additions.
		defaultItem = getField(3);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addRelations()
	{
		// This relation is registered before the inherited ones, with the flags false, true, false
		// and no label.
		addRelation(new FilterColumn(Tables.registry.tableAt(13),
			(ListField)Tables.registry.tableAt(13).getField(0), false, true, false));
		super.addRelations();
	}
}
