package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

/**
 * false is passed to super, and autoNumbered is also set to false after it, so the result does not
 * depend on the base constructor.
 */
public class CduSubject extends AttachmentBaseTable {

	// Constructor
	public CduSubject(DatabaseSession session) {
		// Llamada al superior
		super(session, "materias_cdu", Messages.get("materiasCDU"), false, 265L);
		// No genera ID automáticos
		optional = true;
	}

	// Para acceder a la instancia de la tabla
	public static CduSubject getInstance() {
		// Obtenemos la instancia de la tabla
		return (CduSubject) DatabaseSession.getInstance().sessionHelper.getTable(264);
	}

	// Definición de los campos de la tabla
	@Override
	public void defineFields() {
		// Referencia
		addField(new LookupField(this, "referencia", Messages.get("referencia"), 16));
		// Descripción de la materia
		addField(new LookupField(this, "descripcion", Messages.get("descripcion"), 50));
		// Observaciones sobre la materia
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		// Ordenación por descripción y columnas que mostrar
		selectedIndex = 1;
		// selectedIndex 1 is descripcion. The list shows referencia and descripcion, the two first
		// fields.
		getField(0).setShownInList(true);
		// Index 1 is descripcion, the same field used for selectedIndex.
		getField(1).setShownInList(true);
	}

	/**
	 * This form takes a label instead of a flag. The cast throws ClassCastException if field 1 of
	 * table 266 is not a ListField.
	 */
	@Override
	public void addRelations() {
		// Añadimos las materias CDU a los artículos
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(266),
				(ListField) DefinitionRegistry.tables.getTable(266).getField(1), Messages.get("articulos")));
		// Añadimos las otras relaciones
		super.addRelations();
	}

}
