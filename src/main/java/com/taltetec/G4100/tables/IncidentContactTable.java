package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.datetime.DateTime;

/**
 * Esta clase describe el comportamiento de la tabla de contactos de incidencias
 */
public class IncidentContactTable extends Section
{
	@Override
	public void defineFields()
	{
		addItem(new ListField(this, "incidencia", Messages.get("incidencia"), Tables.DefinitionRegistry.getTable(84)));
		addItem(new CheckField(this, "fecha", Messages.get("fecha"), new DateTime(true)));
		addItem(new ListField(this, "agente", Messages.get("agente"), Tables.DefinitionRegistry.getTable(67)));
		addItem(new TextField(this, "texto", Messages.get("texto")));
		// All four fields are read-only, and indices 0 to 3 follow the addItem order. Adding a
		// field in the middle shifts which column each call hits.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
	}
	
	/**
	 * Constructor
	 * @param session Sesión a la que se asocia
	 */
	public IncidentContactTable(DatabaseSession session)
	{
		super(session, "contactos_incidencias", Messages.get("contactos") + " - " + Messages.get("incidencias"), false, 301);
	}

	/**
	 * Método de acceso a la instancia de la clase
	 * @return Instancia de la clase en la sesión actual del administrador
	 */
	public static IncidentContactTable getInstance()
	{
		// Slot 300 is one below the class key 301 given to super. If that slot holds another table
		// type, the cast throws ClassCastException.
		return (IncidentContactTable)DatabaseSession.getInstance().sessionHelper.getTable(300);
	}
}
