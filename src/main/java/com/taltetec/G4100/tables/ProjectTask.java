/*
 * Joins projects to incidents: each row links a project and an incident and carries a reference
 * lookup, all read-only, with getInstance returning the shared copy.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;

public class ProjectTask extends Section
{
	public ProjectTask (DatabaseSession db)
	{
		super (db, "poryectos_tareas",
			Messages.get("proyecto") + "-" + Messages.get("tareas"),
			false, 314);
	}
	public static ProjectTask getInstance()
	{
		return (ProjectTask) DatabaseSession.getInstance().sessionHelper.getTable(313);
	}
	@Override
	public void defineFields()
	{
		addItem (new ListField (this, "proyecto", Messages.get("proyecto"),
			Tables.definitions.getTable(105)));
		addItem (new ListField (this, "incidencia", Messages.get("incidencia"),
			Tables.definitions.getTable(84)));
		addItem (new LookupField (this, "referencia", Messages.get("referencia"),
			20));
		// Index 2 is referencia; all three columns are then made read-only.
		selectedIndex = 2;
		getItem(0).setReadOnly (true);
		getItem(1).setReadOnly (true);
		getItem(2).setReadOnly (true);
	}
}
