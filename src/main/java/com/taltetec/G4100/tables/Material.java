package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

/**
 * Table "materiales" with only two fields. It sets no selectedIndex, list columns or defaultItem,
 * so those keep their inherited values. The " RAP" suffix is appended outside Messages, so it
 * stays the same in every language. The relation casts field 120 of table 64 to ListField.
 */
public class Material extends AttachmentBaseTable {

	// Definimos la tabla
	public Material(DatabaseSession session) {
		// Llamamos al constructor de la clase base
		super(session, "materiales", Messages.get("materiales"), true, 387L);
		// Asignamos la imagen
		image = "ficheros-generico.png";
		// Sobreescribimos el valor para autonombrar
		displayName = Messages.get("material");
	}

	// Devuelve la instancia única de la tabla
	public static Material getInstance() {
		// Obtenemos la tabla registrada en la sesión
		return (Material) DatabaseSession.getInstance().sessionHelper.getTable(386);
	}

	// Definición de los campos de la tabla
	@Override
	public void defineFields() {
		// Nombre del material
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		// Tarifa RAP
		addField(new DecimalField(this, "tarifa_rap", Messages.get("tarifa") + " RAP", 3));
	}

	// Método que crea las relaciones
	@Override
	public void addRelations() {
		// Artículos
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(64),
				(ListField) DefinitionRegistry.tables.getTable(64).getField(120), false));
		// Añadimos las otras relaciones
		super.addRelations();
	}

}
