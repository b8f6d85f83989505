package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;

/**
 * Table "lotes". Indexes follow the addField order: 0 is referencia, 2 to 4 are the supplier,
 * article and family lists, and 10 is no_activo. Lot sets neither selectedIndex nor list columns,
 * so those keep their inherited values.
 */
public class Lot extends AttachmentBaseTable {

	// Definimos la tabla
	public Lot(DatabaseSession session) {
		// Llamamos al constructor de la clase base
		super(session, "lotes", Messages.get("lotes"), true, 118L);
		// Asignamos la imagen de esta tabla
		image = "lotes.png";
		// Sobreescribimos el valor para autonombrar
		displayName = Messages.get("lote");
	}

	// Devuelve la instancia única de la tabla
	public static Lot getInstance() {
		// Obtenemos la tabla registrada en la sesión
		return (Lot) DatabaseSession.getInstance().sessionHelper.getTable(117);
	}

	// Definición de los campos de la tabla
	@Override
	public void defineFields() {
		// Referencia del lote
		addField(new LookupField(this, "referencia", Messages.get("referencia"), 40));
		// Observaciones sobre el lote
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		// Identificador del proveedor
		addField(new ListField(this, "id_proveedor", Messages.get("proveedor"), DefinitionRegistry.tables.getTable(68)));
		// Identificador del artículo
		addField(new ListField(this, "id_articulo", Messages.get("articulo"), DefinitionRegistry.tables.getTable(64)));
		// Identificador de la familia
		addField(new ListField(this, "id_familia", Messages.get("familia"), DefinitionRegistry.tables.getTable(75)));
		// Fecha de fabricación
		addField(new ImageField(this, "fecha_fabricacion", Messages.get("fechaDeFabricacion"),
				new CalendarDate(false)));
		// Fecha de caducidad
		addField(new ImageField(this, "fecha_caducidad", Messages.get("fechaDeCaducidad"), new CalendarDate(false)));
		// Notas internas
		addField(new TextField(this, "notas_internas", Messages.get("notasInternas")));
		// Notas para el consumidor
		addField(new TextField(this, "notas_consumidor", Messages.get("notasConsumidor")));
		// Identificador de la imagen
		addField(new ListField(this, "id_imagen", Messages.get("imagen"), DefinitionRegistry.tables.getTable(3)));
		// No activo
		addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
		// Campo que indica si el registro no está activo
		defaultItem = getField(10);
	}

	// Añadimos las relaciones que tendrá esta tabla
	@Override
	public void addRelations() {
		// Tablas cuyas líneas hacen referencia al lote
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(91),
				(ListField) DefinitionRegistry.tables.getTable(91).getField(9), true));
		// This follows the same pattern as above: field 9 of the target table, with the flag set
		// to true. Each index counts in the target table's field order, not this one's. Each cast
		// throws ClassCastException if that field is not a ListField.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(93),
				(ListField) DefinitionRegistry.tables.getTable(93).getField(9), true));
		// Field 9, flag true.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(95),
				(ListField) DefinitionRegistry.tables.getTable(95).getField(9), true));
		// Field 9, flag true.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(97),
				(ListField) DefinitionRegistry.tables.getTable(97).getField(9), true));
		// Field 9, flag true.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(99),
				(ListField) DefinitionRegistry.tables.getTable(99).getField(9), true));
		// Field 9, flag true.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(122),
				(ListField) DefinitionRegistry.tables.getTable(122).getField(9), true));
		// Field 9, flag true.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(124),
				(ListField) DefinitionRegistry.tables.getTable(124).getField(9), true));
		// Field 9, flag true.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(126),
				(ListField) DefinitionRegistry.tables.getTable(126).getField(9), true));
		// Field 9, flag true.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(128),
				(ListField) DefinitionRegistry.tables.getTable(128).getField(9), true));
		// Table 141 uses field 2, not 9.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(141),
				(ListField) DefinitionRegistry.tables.getTable(141).getField(2), true));
		// Table 170 uses field 5.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(170),
				(ListField) DefinitionRegistry.tables.getTable(170).getField(5), true));
		// Añadimos el lote a las líneas de kits
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(172),
				(ListField) DefinitionRegistry.tables.getTable(172).getField(5), true));
		// This is the only relation in Lot built with the flag set to false, and it uses field 0
		// of table 292.
		addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(292),
				(ListField)DefinitionRegistry.tables.getTable(292).getField(0), false));
		// Añadimos las otras relaciones
		super.addRelations();
	}

}
