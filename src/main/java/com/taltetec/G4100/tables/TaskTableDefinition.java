package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

/**
 * Definición de la tabla de tareas que pueden usarse en las intervenciones.
 */

public class TaskTableDefinition extends AttachmentBaseTable {

	/**
	 * Constructor de la clase
	 * @param session referencia de la sesión
	 */

	public TaskTableDefinition(DatabaseSession session) {

		// The id 153 is one more than slot 152, which getInstance reads.
		super(session,"tareas",Messages.get("tareas"),true,153L);

	}     //TaskTableDefinition(DatabaseSession)

	public static TaskTableDefinition getInstance() {

		return (TaskTableDefinition)DatabaseSession.getInstance().sessionHelper.getTable(152);

	}

	/**
	 Asigna la definición de los campos
	*/

	@Override
	public void defineFields() {

		// No field here is made read-only, locked or required.
		addItem(new LookupField(this,"nombre",Messages.get("nombre"),50));
		addItem(new LookupField(this,"observaciones",Messages.get("observaciones"),80));

	}     //defineFields()

	/**
	 Añade las relaciones con otras tablas
	*/

	@Override
	public void addRelations() {

		// Item 6 of table 150 must be a ListField, or the cast throws. The relation is labelled
		// "intervenciones".
		addRelation(new FilterColumn(RoleHiddenFieldsTable.CodeTable.getTable(150),(ListField)RoleHiddenFieldsTable.CodeTable.getTable(150).getItem(6),Messages.get("intervenciones")));
		super.addRelations();

	}     //addRelations()

}     //TaskTableDefinition
