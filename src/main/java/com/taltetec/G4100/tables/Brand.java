package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterColumn;

/**
 * Table "marcas". The long passed to super is one above the number getInstance looks up.
 */
public class Brand extends AttachmentBaseTable {

	// Definimos la tabla
	public Brand(DatabaseSession session) {
		// Llamamos al constructor de la clase base
		super(session, "marcas", Messages.get("marcas"), true, 182L);
	}

	// Devuelve la instancia única de la tabla
	public static Brand getInstance() {
		// Obtenemos la tabla registrada en la sesión
		return (Brand) DatabaseSession.getInstance().sessionHelper.getTable(181);
	}

	/**
	 * Indexes follow the addField order: 0 is nombre, 2 is id_proveedor_habitual and 5 is
	 * no_activo. Inserting a field shifts the getField calls and defaultItem.
	 */
	@Override
	public void defineFields() {
		// Nombre de la marca
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		// Observaciones sobre la marca
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		// Proveedor asociado de forma habitual
		addField(new ListField(this, "id_proveedor_habitual", Messages.get("proveedorHabitual"),
				DefinitionRegistry.tables.getTable(68)));
		// Identificador de la imagen
		addField(new ListField(this, "id_imagen", Messages.get("imagen"), DefinitionRegistry.tables.getTable(3)));
		// Prioridad
		addField(new RelationField(this, "prioridad", Messages.get("prioridad"), 4));
		// No activo
		addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
		// Campos por los que se ordena para facilitar el acceso
		selectedIndex = 0;
		// Campo que se muestra en la línea para facilitar seleccionar la ficha
		getField(0).setShownInList(true);
		// Campo que se muestra en la línea para facilitar seleccionar la ficha
		getField(2).setShownInList(true);
		// Campo que indica si el registro no está activo
		defaultItem = getField(5);
	}

	/**
	 * This uses the two-argument FilterColumn form, with no flag. The cast throws
	 * ClassCastException if field 67 of table 64 is not a ListField.
	 */
	@Override
	public void addRelations() {
		// Artículos
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(64),
				(ListField) DefinitionRegistry.tables.getTable(64).getField(67)));
		// Añadimos las otras relaciones
		super.addRelations();
	}

}
