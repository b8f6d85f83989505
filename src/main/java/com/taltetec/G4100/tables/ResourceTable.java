/*
 * Declares the resource table: seventeen fields in a fixed order, visible, with a singular display
 * name and three labelled links to tables that point back at a resource. No field is made
 * read-only here, and the first field is preselected. addRelations adds the three links before the
 * superclass adds its inherited relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

/**
 * Esta tabla almacena información acerca de los recursos.
 * 
 */
public class ResourceTable extends AttachmentBaseTable {

	/**
	 * Contructor
	 * 
	 * @param session
	 *            Identificador de la base de datos.
	 */
	public ResourceTable(DatabaseSession session) {
		// The constructor passes 303 while getInstance looks the table up as 302.
		super(session, "recursos", Messages.get("recursos"), true, 303L);
		visible = true;
		displayName = Messages.get("recurso");
	}

	public static ResourceTable getInstance() {
		// Resolves the shared instance as table 302 of the current session's helper and casts it
		// to this type.
		return (ResourceTable) DatabaseSession.getInstance().sessionHelper.getTable(302);
	}

	/**
	 * Define los campos de los recursos.
	 */
	@Override
	public void defineFields() {
		// The column is descripcion but its label comes from the nombre message key.
		addItem(new LookupField(this, "descripcion", Messages.get("nombre"), 50));
		addItem(new ListField(this, "imagen", Messages.get("imagen"), DefinitionRegistry.tables.getTable(3)));
		addItem(new TextField(this, "descripcion_detallada", Messages.get("descripcionDetallada")));
		addItem(new ListField(this, "tipo", Messages.get("tipo"), DefinitionRegistry.tables.getTable(301)));
		addItem(new ListField(this, "responsable", Messages.get("responsable"), DefinitionRegistry.tables.getTable(67)));
		addItem(new ListField(this, "inmovilizado", Messages.get("inmovilizado"), DefinitionRegistry.tables.getTable(183)));
		// Both localizacion here and lugar below point to table 138.
		addItem(new ListField(this, "localizacion", Messages.get("localizacion"), DefinitionRegistry.tables.getTable(138)));
		addItem(new ImageField(this, "fecha_fabricacion", Messages.get("fechaDeFabricacion"), new CalendarDate(
				false)));
		addItem(new ImageField(this, "fecha_compra", Messages.get("fechaDeCompra"), new CalendarDate(false)));
		addItem(new ImageField(this, "fecha_fin_garantia", Messages.get("fechaFinGarantia"),
				new CalendarDate(false)));
		addItem(new ImageField(this, "fecha_baja", Messages.get("fechaDeBaja"), new CalendarDate(false)));
		addItem(new LookupField(this, "serial", Messages.get("serial"), 40));
		addItem(new LookupField(this, "referencia", Messages.get("referencia"), 40));
		addItem(new LookupField(this, "referencia_fabricante", Messages.get("referenciaFabricante"), 40));
		addItem(new ListField(this, "lugar", Messages.get("lugar"), DefinitionRegistry.tables.getTable(138)));
		addItem(new ListField(this, "centro_coste", Messages.get("centroDeCoste"), DefinitionRegistry.tables.getTable(164)));
		addItem(new ReferenceField(this, "alquilar", Messages.get("alquilar"), new BooleanValue(false)));
		// Index 0 is the descripcion field, the first one added.
		selectedIndex = 0;
	}

	/**
	 * Define las acciones del recurso.
	 */
	@Override
	public void addRelations() {
		// Tables 390 and 391 are linked through their item 1 and table 366 through its item 0;
		// each of those items must be a ListField or the cast throws.
		addAction(new FilterColumn(DefinitionRegistry.tables.getTable(390), (ListField) DefinitionRegistry.tables.getTable(390).getItem(1), Messages
				.get("gastos")));
		addAction(new FilterColumn(DefinitionRegistry.tables.getTable(391), (ListField) DefinitionRegistry.tables.getTable(391).getItem(1), Messages
				.get("facturasDeCompras")));
		addAction(new FilterColumn(DefinitionRegistry.tables.getTable(366), (ListField) DefinitionRegistry.tables.getTable(366).getItem(0), Messages
				.get("alquileres")));
		super.addRelations();
	}

}
