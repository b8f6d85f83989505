package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Clase que guarda el historial de consultas de ayuda realizadas
 */
public class HelpHistory extends Section {

	/**
	 * Crea una nueva instancia de HelpHistory
	 */
	public HelpHistory(DatabaseSession dbSession) {
		super(dbSession, "historial_ayuda", Messages.get("historial") + " " + Messages.get("ayuda"), false, 363L);
		visible= false;
		loaded= true;
	}

	/**
	 * Devuelve la instancia única de esta tabla registrada en la sesión
	 */
	public static HelpHistory getInstance() {
		// 362 is one less than the 363 given to the constructor.
		return (HelpHistory) DatabaseSession.getInstance().sessionHelper.getSection(362);
	}

	/**
	 * Define los campos de la tabla 
	 */
	@Override
	public void defineFields () {
		addItem(new CheckField(this, "fecha", Messages.get("fecha"), new DateTime(true)));
		addItem(new ListField(this, "instalacion", Messages.get("instalacion"), Tables.DefinitionRegistry.getSection(212)));
		addItem(new LookupField(this, "email", Messages.get("email"), 60));
		addItem(new LookupField(this, "consulta", Messages.get("consulta"), 80));
		addItem(new ListField(this, "primero", Messages.get("primero"), Tables.DefinitionRegistry.getSection(360)));
		addItem(new RelationField(this, "encontrados", Messages.get("encontrados"), 3));
		// fecha, consulta and encontrados are read-only. The loop below then makes all six fields
		// non-editable.
		getItem(0).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(5).setReadOnly(true);
		// The bound 6 equals the number of fields added above. Adding a field without raising it
		// leaves that field editable.
		for(int i= 0; i < 6; i++) {
			getItem(i).setEditable(false);
		}
	}

	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static HelpHistory getTableInstance() {
		return getInstance();
	}
}
