/*
 * Declares a hidden cache table for dashboard data. Each row has two list fields, two
 * classification texts and one decimal value.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Cache de datos del cuadro de mando
 */

public class DashboardCache extends Section {

	public DashboardCache(DatabaseSession context) {
		super(context, "cacheCuadroMando", Messages.get("cache") + " " + Messages.get("cuadroDeMando"), false, 349L);
		// These are set after super, so they override whatever the Section constructor left in
		// visible and checked.
		visible = false;
		checked = true;
	}

	public static DashboardCache instance() {
		// Returns the table registered in the current session's helper, not a new instance.
		return (DashboardCache) DatabaseSession.getInstance().sessionHelper.find(348);
	}

	@Override
	public void defineFields() {

		addItem(new ListField(this, "empresa", Messages.get("empresa"), context.sessionHelper.find(86)));
		addItem(new ListField(this, "informe", Messages.get("informeDeMando"), context.sessionHelper.find(383)));
		addItem(new LookupField(this, "clasificacion", Messages.get("clasificacion"), 50));
		// The second classification reuses the same message with " 2" appended to tell the two
		// apart.
		addItem(new LookupField(this, "clasificacion2", Messages.get("clasificacion") + " 2", 50));
		addItem(new DecimalField(this, "valor", Messages.get("valor"), 6));

	}

}
