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
public class IbicSubject extends AttachmentBaseTable {

	// Constructor
	public IbicSubject(DatabaseSession session) {
		// Llamada al superior
		super(session, "materias_ibic", Messages.get("materiasIBIC"), false, 266L);
		// No genera ID automáticos
		optional = true;
	}

	// Para acceder a la instancia de la tabla
	public static IbicSubject getInstance() {
		// Obtenemos la instancia de la tabla
		return (IbicSubject) DatabaseSession.getInstance().sessionHelper.getTable(265);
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
	 * table 267 is not a ListField.
	 */
	@Override
	public void addRelations() {
		// Añadimos las materias IBIC a los artículos
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(267),
				(ListField) DefinitionRegistry.tables.getTable(267).getField(1), Messages.get("articulos")));
		// Añadimos las otras relaciones
		super.addRelations();
	}

}
