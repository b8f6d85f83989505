/*
 * Defines the intereses table on AttachmentBaseTable with three columns, all made read-only by
 * index, plus one relation from another registry table. getInstance reads the shared instance from
 * the session registry.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class Intereses extends AttachmentBaseTable
{
	
public Intereses(DatabaseSession session)
{
  super(session, "intereses", Messages.get("intereses"),true, 334L);
  intRegistro = true;
}

public static Intereses getInstance()
{
return (Intereses) DatabaseSession.getInstance().registry.getTable(333);
}

@Override
public void defineFields()
{
  addField(new LookupField(this, "descripcion", Messages.get("descripcion"), 80));
  addField(new ListField(this, "mercado", Messages.get("mercado"), Tables.registry.getTable(59)));
  addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
  // Indices 0 to 2 cover every column added above, so a field appended after observaciones would
  // stay editable unless it gets its own call.
  getField(0).setReadOnly(true);
  getField(1).setReadOnly(true);
  getField(2).setReadOnly(true);
}

@Override
public void addRelations()
{
	addRelation(new FilterColumn(Tables.registry.getTable(334), (ListField) Tables.registry.getTable(334).getField(1), Messages.get("personas")));
  super.addRelations();
}

}
