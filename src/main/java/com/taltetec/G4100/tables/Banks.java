/*
 * Defines the bank table "bancos" with a single text column of width 50. Its relations register
 * three filter columns, each taken from another registered table together with one of that table's
 * list fields chosen by position. The base class then adds its own relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;

public class Banks extends AttachmentBaseTable
{
	public Banks(DatabaseSession session)
	{
		super(session, "bancos", com.taltetec.G4100.app.text.Messages.get("bancos"), true, 104L);
		image = "banco.png";
		displayName = com.taltetec.G4100.app.text.Messages.get("banco");
	}
	public static Banks getInstance()
	{
		return (Banks) DatabaseSession.getInstance().sessionHelper.getTable(103);
	}
	@Override
	public void defineFields()
	{
		addItem(new TextField(this, "nombre", com.taltetec.G4100.app.text.Messages.get("nombre"), 50));
	}
	@Override
	public void addRelations()
	{
		addSource(new FilterColumn(Tables.DefinitionRegistry.getTable(78), (ListField) Tables.DefinitionRegistry.getTable(78).getItem(2), false));
		addSource(new FilterColumn(Tables.DefinitionRegistry.getTable(76), (ListField) Tables.DefinitionRegistry.getTable(76).getItem(18), false));
		addSource(new FilterColumn(Tables.DefinitionRegistry.getTable(79), (ListField) Tables.DefinitionRegistry.getTable(79).getItem(17), false));
		// The base relations are added after the three sources, so they come after them in
		// registration order.
		super.addRelations();
	}
}
