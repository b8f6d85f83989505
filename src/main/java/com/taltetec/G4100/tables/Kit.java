package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.filter.FilterColumn;

/**
 * Table "kits". The long passed to super is one above the number getInstance looks up, as in the
 * other tables here. Field indexes used with getField follow the order of the addField calls.
 */
public class Kit extends AttachmentBaseTable {

	// Define la tabla
	public Kit(DatabaseSession session) {
		// Llamamos al constructor de la clase base
		super(session, "kits", Messages.get("kits"), true, 172L);
	}

	// Devuelve la instancia única de la tabla
	public static Kit getInstance() {
		// Obtenemos la tabla registrada en la sesión
		return (Kit) DatabaseSession.getInstance().sessionHelper.getTable(171);
	}

	// Definición de los campos de la tabla
	@Override
	public void defineFields() {
		// Nombre
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 80));
		// Descripción externa
		addField(new LookupField(this, "descripcion_externa", Messages.get("descripcionExterna"), 80));
		// Referencia
		addField(new LookupField(this, "referencia", Messages.get("referencia"), 40));
		// Referencia alternativa
		addField(new LookupField(this, "referencia_alternativa", Messages.get("referenciaAlternativa"), 40));
		// Código de barras
		addField(new LookupField(this, "codigo_barras", Messages.get("codigoBarras"), 40));
		// Observaciones
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		// Lugar
		addField(new ListField(this, "lugar", Messages.get("lugar"), DefinitionRegistry.tables.getTable(138)));
		// Tipo
		addField(new ListField(this, "tipo", Messages.get("tipo"), DefinitionRegistry.tables.getTable(278)));
		// Funcionalidad
		addField(new ListField(this, "funcionalidad", Messages.get("funcionalidad"),
				DefinitionRegistry.tables.getTable(343)));
		// Imagen
		addField(new ListField(this, "id_imagen", Messages.get("imagen"), DefinitionRegistry.tables.getTable(3)));
		// No activo
		addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
		// Columnas seleccionadas
		getField(2).setShownInList(true);
		// Index 2 is referencia and 0 is nombre. Adding a field above them shifts these indexes,
		// and also selectedIndex and defaultItem, where 10 is no_activo. Place's "Kits" relation
		// reads field 6 of table 171, which is lugar in this order.
		getField(0).setShownInList(true);
		// Índice seleccionado
		selectedIndex = 0;
		// Campo que indica si el registro no está activo
		defaultItem = getField(10);
	}

	/**
	 * These relations are added before super.addRelations(), so they come before the inherited
	 * ones.
	 */
	@Override
	public void addRelations() {
		// Líneas
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(172),
				(ListField) DefinitionRegistry.tables.getTable(172).getField(0), false, false, true,
				Messages.get("lineas")));
		// This uses the three-argument form, with no label of its own. The cast throws
		// ClassCastException if field 5 of table 81 is not a ListField.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(81),
				(ListField) DefinitionRegistry.tables.getTable(81).getField(5), false));
		// Añadimos las otras relaciones
		super.addRelations();
	}

}
