/*
 * Registers the families table with the session's definition registry. The constructor fixes its
 * name, labels, image and a level setting read from configuration. defineFields adds its columns
 * in a fixed order, and addRelations links it to other registered tables through one of their list
 * fields. Column positions come from the order of the addField calls, so the getItem(13) that sets
 * defaultItem depends on that order. getInstance returns the instance already held in the registry
 * instead of building a new one.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;

/**
 * Tabla de familias
 */
public class FamilyTable extends AttachmentBaseTable {

	public FamilyTable(DatabaseSession session) {
		// The level setting is the text of the configuration value digitos_por_nivel_familia. The
		// cast throws ClassCastException if that value is not a TextValue, so construction then
		// stops before any field is defined.
		super(session,"familias",Messages.get("familias"),true,((TextValue)session.config.getValue("digitos_por_nivel_familia")).getText(),76L);
		image="familias.png";
		displayName=Messages.get("familia");
		
	}
	
	/**
	 * Obtener tabla
	 * @return Tabla obtenida
	 */
	public static FamilyTable getInstance() {
		// Reads the shared instance stored at registry index 75; the cast throws if a different
		// table type is registered at that slot.
		return (FamilyTable)DatabaseSession.getInstance().definitionRegistry.getInstance(75);
	}
	
	/**
	 * Definir campos de la tabla de familias
	 */
	@Override
	public void defineFields() {
		// Each field's getItem index is its position in this add order, counting from nombre at 0
		// up to no_activo at 13. Inserting or removing a field above no_activo changes what
		// defaultItem points to.
		addField(new LookupField(this,"nombre",Messages.get("nombre"),50,true));
		addField(new LookupField(this,"observaciones",Messages.get("observaciones"),120,true));
		addField(new LookupField(this,"referencia",Messages.get("referencia"),20));
		addField(new NumberField(this,"descuento_ventas",Messages.get("descuentoEnVentas")));
		addField(new NumberField(this,"descuento_compras",Messages.get("descuentoEnCompras")));
		addField(new NumberField(this,"comision",Messages.get("comision")));
		addField(new RelationField(this,"prioridad",Messages.get("prioridad"),4));
		// The lists for proveedor, fabricante, id_imagen and tipo come from other tables looked up
		// by registry index, so those entries must exist when this method runs.
		addField(new ListField(this,"proveedor",Messages.get("proveedor"),database.definitionRegistry.getInstance(68)));
		addField(new ListField(this,"fabricante",Messages.get("fabricante"),database.definitionRegistry.getInstance(57)));
		addField(new ReferenceField(this,"mostrar_catalogo",Messages.get("mostrarEnCatalogo"),new BooleanValue(true)));
		addField(new TextField(this,"notas_internas",Messages.get("notasInternas"),true));
		addField(new TextField(this,"notas",Messages.get("notasPublicas"),true));
		addField(new ListField(this,"id_imagen",Messages.get("imagen"),database.definitionRegistry.getInstance(3)));
		addField(new ReferenceField(this,"no_activo",Messages.get("noActivo"),new BooleanValue(false)));
		// All five margin labels use the margenDeVenta1 template, each with its own number from 1
		// to 5 as the argument.
		addField(new NumberField(this,"margen1",Messages.format("margenDeVenta1",new String[]{"1"})));
		addField(new NumberField(this,"margen2",Messages.format("margenDeVenta1",new String[]{"2"})));
		addField(new NumberField(this,"margen3",Messages.format("margenDeVenta1",new String[]{"3"})));
		addField(new NumberField(this,"margen4",Messages.format("margenDeVenta1",new String[]{"4"})));
		addField(new NumberField(this,"margen5",Messages.format("margenDeVenta1",new String[]{"5"})));
		addField(new ListField(this,"tipo",Messages.get("tipo"),database.definitionRegistry.getInstance(282)));
		addField(new LookupField(this,"referencia_alternativa",Messages.get("referenciaAlternativa"),20));
		// Index 0 is nombre, the first field added.
		selectedIndex=0;
		defaultItem=getItem(13); // campo no_activo
	}
	
	/**
	 * Agregar relaciones de la tabla de familias
	 */
	@Override
	public void addRelations() {
		// Each relation pairs a related table with the ListField at a fixed index in that table.
		// The cast throws if that position holds another field type, so reordering fields in those
		// tables breaks these lines.
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(64),(ListField)database.definitionRegistry.getInstance(64).getItem(15)));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(89),(ListField)database.definitionRegistry.getInstance(89).getItem(1),Messages.get("tarifas")));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(115),(ListField)database.definitionRegistry.getInstance(115).getItem(3)));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(261),(ListField)database.definitionRegistry.getInstance(261).getItem(0),false));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(24),(ListField)database.definitionRegistry.getInstance(24).getItem(0),Messages.get("imagenes")));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(162),(ListField)database.definitionRegistry.getInstance(162).getItem(0),Messages.get("catalogo")));
		// The base-class relations are added after this table's own.
		super.addRelations();
	}
	
}
