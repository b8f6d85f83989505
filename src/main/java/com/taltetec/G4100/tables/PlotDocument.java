/*
 * Defines the optional parcelas table on AttachmentBaseTable. Its fields are a municipio list,
 * several sized lookups, a superficie decimal, three list fields over registry slot 57, and
 * free-text notes. Several of these are read-only. addRelations links registry slot 357 through
 * its field 1 before the inherited relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;

public class PlotDocument extends AttachmentBaseTable
{
	@SuppressWarnings("unchecked")
	public PlotDocument(DatabaseSession session)
	{
		// The same slot 357 is the table addRelations links. getInstance reads slot 356.
		super(session, "parcelas", Messages.get("parcelas"), true, 357L);
		image = "ficheros-generico.png";
		displayName = Messages.get("parcela");
		optional = true;
	}

	public static PlotDocument getInstance()
	{
		// The registry entry is cast unchecked, so a ClassCastException follows if slot 356 holds
		// another table type.
		return (PlotDocument)DatabaseSession.getInstance().registry.tableAt(356);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void defineFields()
	{
		addField(new ListField(this, "municipio", Messages.get("municipio"), Tables.registry
				.tableAt(304)));
		addField(new LookupField(this, "agregado", Messages.get("agregado"), 4));
		addField(new LookupField(this, "zona", Messages.get("zona"), 4));
		addField(new LookupField(this, "poligono", Messages.get("poligono"), 4));
		addField(new LookupField(this, "parcela", Messages.get("parcela"), 6));
		addField(new DecimalField(this, "superficie", Messages.get("superficie"), 6));
		addField(new LookupField(this, "ref_catastral", Messages
				.get("referenciaCatastral"), 40));
		// agricultor, dueno and contacto all list entries from the same registry table at slot 57.
		addField(new ListField(this, "agricultor", Messages.get("agricultor"), Tables.registry
				.tableAt(57)));
		addField(new ListField(this, "dueno", Messages.get("dueno"), Tables.registry
				.tableAt(57)));
		addField(new ListField(this, "contacto", Messages.get("contacto"), Tables.registry
				.tableAt(57)));
		addField(new LookupField(this, "observaciones", Messages
				.get("observaciones"), 150));
		addField(new TextField(this, "notas", Messages.get("notas")));
		// Field indices 0, 5, 7, 8, 9 and 10 are made read-only. selectedIndex is then set to 10,
		// one of those same indices.
		getField(0).setReadOnly(true);
		getField(5).setReadOnly(true);
		getField(7).setReadOnly(true);
		getField(8).setReadOnly(true);
		getField(9).setReadOnly(true);
		getField(10).setReadOnly(true);
		selectedIndex = 10;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addRelations()
	{
		// This relation is registered before super.addRelations(). It passes the flags false,
		// false, true, where TpvScreen passes false, true, false.
		addRelation(new FilterColumn(Tables.registry.tableAt(357),
			(ListField)Tables.registry.tableAt(357).getField(1), false, false, true,
			Messages.get("recintos")));
		super.addRelations();
	}
}
