package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;

/**
 * Table "lugares". Unlike Lot and Material, Place does not override displayName.
 */
public class Place extends AttachmentBaseTable {
	
	/**
	 * image is assigned after super, so it replaces any value the base constructor set.
	 */
	public Place(DatabaseSession session) {
		// Llamamos al constructor de la clase base
		super(session, "lugares", Messages.get("lugares"), true, 139L);
		// Nombre de la imagen que asociamos a la tabla
		image = "ficheros-generico.png";
	}
	
	// Devuelve la instancia única de la tabla
	public static Place getInstance() {
		// Obtenemos la tabla registrada en la sesión
		return (Place) DatabaseSession.getInstance().sessionHelper.getTable(138);
	}

	/**
	 * Indexes follow the addField order: 0 is nombre, 1 is descripcion, 2 is tipo and 7 is
	 * no_activo. Inserting a field shifts the getField calls and defaultItem. Kit and Place
	 * relations elsewhere also read fields by index.
	 */
	@Override
	public void defineFields() {
		// Nombre del lugar
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		// Descripción del lugar
		addField(new LookupField(this, "descripcion", Messages.get("descripcion"), 150));
		// Tipo de lugar
		addField(new ListField(this, "tipo", Messages.get("tipo"), DefinitionRegistry.tables.getTable(273)));
		// Persona
		addField(new ListField(this, "persona", Messages.get("persona"), DefinitionRegistry.tables.getTable(57)));
		// Espacio al que pertenece el lugar
		addField(new ListField(this, "espacio", Messages.get("espacio"), DefinitionRegistry.tables.getTable(350)));
		// Almacen al que pertenece el lugar
		addField(new ListField(this, "almacen", Messages.get("almacen"), DefinitionRegistry.tables.getTable(87)));
		// Observaciones sobre el lugar
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		// No activo
		addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
		// Notas varias
		addField(new TextField(this, "notas", Messages.get("notas")));
		// Campos por los que se ordena para facilitar el acceso
		selectedIndex = 0;
		// Campo que se muestra en la línea para facilitar seleccionar la ficha
		getField(0).setShownInList(true);
		// Campo que se muestra en la línea para facilitar seleccionar la ficha
		getField(1).setShownInList(true);
		// Campo que se muestra en la línea para facilitar seleccionar la ficha
		getField(2).setShownInList(true);
		// Campo que indica si el registro no está activo
		defaultItem = getField(7);
	}
	
	/**
	 * Own relations are added before super.addRelations(). Each cast throws ClassCastException if
	 * the target field is not a ListField. Indexes count in the target table's field order.
	 */
	@Override
	public void addRelations() {
		// Tablas que hacen referencia al lugar
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(92),
				(ListField) DefinitionRegistry.tables.getTable(92).getField(24), false));
		// Field 24, flag false, as in the relation above.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(94),
				(ListField) DefinitionRegistry.tables.getTable(94).getField(24), false));
		// Field 24, flag false.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(96),
				(ListField) DefinitionRegistry.tables.getTable(96).getField(24), false));
		// Field 24, flag false.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(98),
				(ListField) DefinitionRegistry.tables.getTable(98).getField(24), false));
		// Field 24, flag false.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(100),
				(ListField) DefinitionRegistry.tables.getTable(100).getField(24), false));
		// Field 24, flag false.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(123),
				(ListField) DefinitionRegistry.tables.getTable(123).getField(24), false));
		// Field 24, flag false.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(125),
				(ListField) DefinitionRegistry.tables.getTable(125).getField(24), false));
		// Field 24, flag false.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(127),
				(ListField) DefinitionRegistry.tables.getTable(127).getField(24), false));
		// Field 24, flag false.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(129),
				(ListField) DefinitionRegistry.tables.getTable(129).getField(24), false));
		// Table 183 uses field 3, not 24.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(183),
				(ListField) DefinitionRegistry.tables.getTable(183).getField(3), false));
		// Artículos
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(64),
				(ListField) DefinitionRegistry.tables.getTable(64).getField(74), false));
		// Kits
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(171),
				(ListField) DefinitionRegistry.tables.getTable(171).getField(6), false));
		// Table 302 is related twice, through fields 6 and 14. Both use the flag set to true,
		// unlike the rest here.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(302),
				(ListField) DefinitionRegistry.tables.getTable(302).getField(6), true));
		// This is the second relation on table 302, through field 14.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(302),
				(ListField) DefinitionRegistry.tables.getTable(302).getField(14), true));
		// The index comes from a constant rather than a literal. Its value decides which field of
		// table 370 is cast to ListField.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(370),
				(ListField) DefinitionRegistry.tables.getTable(370).getField(ArticleLocation.warehouseLocationIndex), false));
		// Añadimos las otras relaciones
		super.addRelations();
	}

}
