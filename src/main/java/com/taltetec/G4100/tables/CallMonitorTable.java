package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Tabla monitor_llamadas.
 * Detalles de la clase monitor_llamadas (monitor de llamadas).
 */
public class CallMonitorTable extends Section {

/**
 * Constructor.
 */
public CallMonitorTable(DatabaseSession session) {
	// The getter uses registry index 314, one below this id.
	super(session, "monitor_llamadas", Messages.get("monitorLlamadas"), false, 315);

	// This table will not be displayed.
	visible = false;
	checked = true;
}

/**
 * Returns the registered instance of this table.
 */
public static CallMonitorTable getCallMonitorTable() {

	// Throws ClassCastException if the registry entry at this index is not a CallMonitorTable.
	return (CallMonitorTable) DatabaseSession.getInstance().sessionHelper.get(314);
}

/**
 * Items 0 to 5 are made read-only by index. fecha_final (6) and incidencia (7) stay editable, so
 * adding a field earlier shifts which ones are covered.
 */
@Override
public void defineFields() {

	// It generates the list of fields.
	addItem(new LookupField(this, "extension", Messages.get("extension"), 3));
	addItem(new LookupField(this, "origen", Messages.get("origen"), 20));
	addItem(new LookupField(this, "destino", Messages.get("destino"), 20));
	addItem(new RelationField(this, "estado", Messages.get("situacion"), 3));
	addItem(new CheckField(this, "fecha_hora", Messages.get("fechaHora"), new DateTime(true)));
	addItem(new LookupField(this, "aplicacion", Messages.get("aplicacion"), 100));
	addItem(new CheckField(this, "fecha_final", Messages.get("fechaFinal"), new DateTime(true)));
	addItem(new ListField(this, "incidencia", Messages.get("incidencia"), Tables.DefinitionRegistry.get(84)));

	// Index 0 is extension.
	selectedIndex = 0;

	// Non-editable fields.
	getItem(0).setReadOnly(true);
	getItem(1).setReadOnly(true);
	getItem(2).setReadOnly(true);
	getItem(3).setReadOnly(true);
	getItem(4).setReadOnly(true);
	getItem(5).setReadOnly(true);

	// estado is explicitly marked not unique.
	getItem(3).setUnique(false);
}

	/** Same as {@link #getCallMonitorTable()}, under the name its callers use. */
	public static CallMonitorTable getInstance() {
		return getCallMonitorTable();
	}

	/** Same as {@link #getCallMonitorTable()}, under the name its callers use. */
	public static CallMonitorTable getTableInstance() {
		return getCallMonitorTable();
	}
}
