package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;

/**
 * Tabla que gestiona las claves de configuración del programa
 */
public class ConfigTable extends Section
{
	/**
	 * Fields are added with null labels, and their order fixes the item indices any getItem call
	 * relies on.
	 */
	@Override
	public void defineFields()
	{
		addItem(new LookupField(this, "clave", null, 40));
		addItem(new TextField(this, "valor", null));
		addItem(new ListField(this, "id_agente", null, Tables.DefinitionRegistry.getTable(67)));
		addItem(new ListField(this, "id_empresa", null, Tables.DefinitionRegistry.getTable(86)));
		addItem(new LookupField(this, "id_local", null, 20));
	}
	
	/**
	 * Constructor
	 * @param session Sesión a la que se asocia
	 */
	public ConfigTable(DatabaseSession session)
	{
		super(session, "configuracion", Messages.get("configuracion"), false, 1);
		
		// La ocultamos
		visible = false;
		
		checked = true;
	}

	/**
	 * Método de acceso a la instancia de la clase
	 * @return Instancia de la clase en la sesión actual del administrador
	 */
	public static ConfigTable getInstance()
	{
		// Reads slot 0, one below the class key 1 given to super. If that slot holds another table
		// type, the cast throws ClassCastException.
		return (ConfigTable)DatabaseSession.getInstance().sessionHelper.getTable(0);
	}
}
