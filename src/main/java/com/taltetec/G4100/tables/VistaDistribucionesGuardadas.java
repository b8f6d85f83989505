/*
 * Defines a section stored as vista_distribuciones_guardadas with two fields: a list of saved
 * distributions and a lookup field named camino_bd. The constructor marks it hidden and checked.
 * lookup and getInstance return the instance registered under one number in the session helper.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;

/**
 * Vista de las distribuciones guardadas
 */
public class VistaDistribucionesGuardadas extends Section {
	
	public static VistaDistribucionesGuardadas lookup(){
		return (VistaDistribucionesGuardadas) DatabaseSession.getInstance().sessionHelper.find(279);
	}
	
	public VistaDistribucionesGuardadas(DatabaseSession databaseSession) {
		super	(databaseSession, "vista_distribuciones_guardadas", Messages.get("vista"), false, 280);
		// Both flags are set after super has run, so they replace whatever the Section constructor
		// left.
		visible = false;
		checked = true;
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_distribucion_guardada", Messages.get("distribucionGuardada"), session.sessionHelper.find(6)));
		addItem(new LookupField(this, "camino_bd", Messages.get("campo"), 400));
		
		// Index 1 is the camino_bd field, the second one added.
		selectedIndex = 1; 
	}
	/** Same as {@link #lookup()}, under the name its callers use. */
	public static VistaDistribucionesGuardadas getInstance() {
		return lookup();
	}
}
