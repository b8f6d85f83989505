package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.datetime.DateTime;

/**
 * Esta clase gestiona la tabla de copias de seguridad del sistema
 */
public class BackupTable extends Section
{
	@Override
	public void defineFields()
	{
		addItem(new CheckField(this, "fecha", Messages.get("fecha"), new DateTime(true)));

		// Creamos el campo para seleccionar el agente
		addItem(new ListField(this, "agente", Messages.get("agente"), Tables.DefinitionRegistry.getTable(67)));
		addItem(new LookupField(this, "puesto", Messages.get("puestoDeTrabajo"), 20));
		
		// Ninguno de los campos puede ser actualizado por el usuario
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		// Indices 0 to 2 are fecha, agente and puesto in addItem order. readOnly and editable are
		// separate flags, so both are set on each item.
		getItem(0).setEditable(false);
		getItem(1).setEditable(false);
		getItem(2).setEditable(false);
	}
	
	/**
	 * Constructor
	 * @param session Sesión a la que se asocia
	 */
	public BackupTable(DatabaseSession session)
	{
		super(session, "copias_seguridad", Messages.get("copiasDeSeguridad"), false, 390);
	}

	/**
	 * A page never holds more than 3 rows: a base size of 20 gives 3, and a base size of 2 stays
	 * 2.
	 */
	@Override public int getPageSize()
	{return Math.min(3, super.getPageSize());}
	
	/**
	 * Método de acceso a la instancia de la clase
	 * @return Instancia de la clase en la sesión actual del administrador
	 */
	public static BackupTable getInstance()
	{
		// Slot 389 is one below the class key 390 given to super. If that slot holds another table
		// type, the cast throws ClassCastException.
		return (BackupTable)DatabaseSession.getInstance().sessionHelper.getTable(389);
	}
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static BackupTable getTableInstance() {
		return getInstance();
	}
}
