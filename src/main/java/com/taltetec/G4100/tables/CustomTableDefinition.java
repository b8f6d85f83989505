/*
 * Defines the custom-tables catalogue on top of AttachmentBaseTable, with tabla.png as its image.
 * defineFields adds a name, four yes/no options, observations and notes, then flags them by
 * position. addRelations links the catalogue to CodeTable table 36 before the inherited relations
 * are added.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Definición de una tabla personalizada.
 */

public class CustomTableDefinition extends AttachmentBaseTable {

	/**
	 * Constructor de la clase
	 * @param session referencia de la sesión
	 */

	public CustomTableDefinition(DatabaseSession session) {

		super(session,"tablas_personalizadas",Messages.get("tablasPersonalizadas"),true,36L);

		image="tabla.png";

	}     //CustomTableDefinition(DatabaseSession)

	public static CustomTableDefinition getInstance() {

		// Fetches table 35, one below the 36 handed to the constructor.
		return (CustomTableDefinition)DatabaseSession.getInstance().sessionHelper.getTable(35);

	}

	/**
	 Asigna la definición de los campos
	*/

	@Override
	public void defineFields() {

		addItem(new LookupField(this,"nombre",Messages.get("nombre"),50));
		// Each of the four option labels is built from the con1 pattern around one translated
		// word, and each option starts from a false BooleanValue.
		addItem(new ReferenceField(this,"con_cod",Messages.format("con1",new String[] {Messages.get("codigo")}),new BooleanValue(false)));
        addItem(new ReferenceField(this,"con_borrado",Messages.format("con1",new String[] {Messages.get("papelera")}),new BooleanValue(false)));
		addItem(new ReferenceField(this,"con_registro",Messages.format("con1",new String[] {Messages.get("historialDeCambios")}),new BooleanValue(false)));
		addItem(new ReferenceField(this,"con_no_activo",Messages.format("con1",new String[] {Messages.get("noActivo")}),new BooleanValue(false)));
		addItem(new LookupField(this,"observaciones",Messages.get("observaciones"),120));
		addItem(new TextField (this,"notas",Messages.get("notas")));
		selectedIndex=0;
		// Items 0 to 4 are read-only and 1 to 4 are locked. The name at 0 is read-only but not
		// locked, and observaciones and notas at 5 and 6 get neither flag.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
        getItem(2).setReadOnly(true);
        getItem(3).setReadOnly(true);
		getItem(4).setReadOnly(true);
		getItem(1).setLocked(true);
        getItem(2).setLocked(true);
		getItem(3).setLocked(true);
		getItem(4).setLocked(true);

	}     //defineFields()

	/**
	 Añade las relaciones con otras tablas
	*/

	@Override
	public void addRelations() {

		// The relation is keyed by item 0 of CodeTable table 36, cast to ListField, with three
		// flags false, true and true. It is registered before super.addRelations adds the
		// inherited ones.
		addRelation(new FilterColumn(RoleHiddenFieldsTable.CodeTable.getTable(36),(ListField)RoleHiddenFieldsTable.CodeTable.getTable(36).getItem(0),false,true,true));

		super.addRelations();

	}     //addRelations()

}     //CustomTableDefinition
