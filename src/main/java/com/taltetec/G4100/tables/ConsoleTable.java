package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.datetime.CalendarDate;

/**
 * Tabla que registra las consolas por fecha y agente
 */
public class ConsoleTable extends Section
{
	/**
	 * Número de la columna de la fecha
	 */
	public static int DATE_INDEX=0;
	/**
	 * Número de la columna del agente
	 */
	public static int AGENT_INDEX=1;
	/**
	 * Número de la columna con el texto de la consola
	 */
	public static int CONSOLE_INDEX=2;
	
	@Override
	public void defineFields()
	{
		addItem(new ImageField(this, "fecha", Messages.get("fecha"), new CalendarDate(true)));
		addItem(new ListField(this, "agente", Messages.get("agente"), Tables.DefinitionRegistry.getTable(67)));
		addItem(new TextField(this, "consola", Messages.get("consola")));
		// DATE_INDEX, AGENT_INDEX and CONSOLE_INDEX must match the addItem order above (fecha 0,
		// agente 1, consola 2), or these calls mark the wrong column.
		getItem(DATE_INDEX).setReadOnly(true);
		getItem(AGENT_INDEX).setReadOnly(true);
		getItem(CONSOLE_INDEX).setReadOnly(true);
	}

	/**
	 * Constructor
	 * @param session Sesión a la que se asocia
	 */
	public ConsoleTable(DatabaseSession session)
	{
		super(session, "consolas", Messages.get("consolas"), false, 312);
		
		// La ocultamos
		visible = false;
	}
	
	/**
	 * Método de acceso a la instancia de la clase
	 * @return Instancia de la clase en la sesión actual del administrador
	 */
	public static ConsoleTable getInstance()
	{
		// Slot 311 is one below the class key 312 given to super. If that slot holds another table
		// type, the cast throws ClassCastException.
		return (ConsoleTable)DatabaseSession.getInstance().sessionHelper.getTable(311);
	}
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static ConsoleTable getTableInstance() {
		return getInstance();
	}
}
