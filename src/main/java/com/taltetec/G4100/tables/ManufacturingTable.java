/*
 * Registers the fabricacion table with columns for series, name, three dates, origin and
 * destination lists, agent and a status list. defineFields makes most of these columns read-only,
 * choosing them by their position in the add order, and adds one configuration descriptor to
 * subtotals. addRelations links five tables back to this one through their list fields, and then
 * adds the base relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class ManufacturingTable extends BaseTable {
	
	public ManufacturingTable(DatabaseSession session) {
		super(session,"fabricacion",Messages.get("fabricacion"),true,170L);
		image="produccion.png";
	}

	public static ManufacturingTable getInstance() {
		// Reads the shared instance stored at registry index 169; the cast throws if another table
		// type is registered there.
		return (ManufacturingTable)DatabaseSession.getInstance().definitionRegistry.getInstance(169);
	}
	
	@Override
	public void defineFields() {
		addField(new ListField(this,"id_serie",Messages.get("serie"),database.definitionRegistry.getInstance(88)));
		addField(new LookupField(this,"referencia",Messages.get("nombre"),50));
		addField(new ImageField(this,"fecha_entrada",Messages.get("fechaEntrada"),new CalendarDate(true)));
		addField(new ImageField(this,"fecha_prevista",Messages.get("fechaPrevista"),new CalendarDate(false)));
		addField(new ImageField(this,"fecha_salida",Messages.get("fechaSalida"),new CalendarDate(false)));
		// The origin and destination defaults are configuration values cast to LongValue, so a
		// value of another type makes the definition fail here.
		addField(new ListField(this,"id_almacen_origen",Messages.get("almacenDeOrigen"),database.definitionRegistry.getInstance(87),(LongValue)database.config.getValue("almacen_origen_fabricacion")));
		addField(new ListField(this,"id_agente_destino",Messages.get("almacenDeDestino"),database.definitionRegistry.getInstance(87),(LongValue)database.config.getValue("almacen_destino_fabricacion")));
		addField(new ListField(this,"id_agente",Messages.get("agente"),database.definitionRegistry.getInstance(67)));
		// The status list is built by ManufacturingSituations.create() instead of coming from the
		// registry, and its default is 1.
		addField(new ListField(this,"id_situacion",Messages.get("situacion"),ManufacturingSituations.create(),new LongValue(1L)));
		selectedIndex=1;
		// Indices follow the add order: 0 is id_serie, 1 referencia, 2 fecha_entrada, 4
		// fecha_salida, 7 id_agente and 8 id_situacion. fecha_prevista and the two warehouse lists
		// stay writable.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(4).setReadOnly(true);
		getItem(7).setReadOnly(true);
		getItem(8).setReadOnly(true);
		// On top of read-only, id_situacion is made non-editable and non-sortable.
		getItem(8).setEditable(false);
		getItem(8).setSortable(false);
		// Adds the descriptor found under this configuration key to subtotals.
		subtotals.add(database.config.findDescriptor("serie_fabriacion_por_defecto"));
	}
	
	@Override
	public void addRelations() {
		// The first two relations use the form with three flags and a label, and they differ only
		// in the third flag. The cast needs field 0 of each target table to be a ListField.
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(170),(ListField)database.definitionRegistry.getInstance(170).getItem(0),false,false,true,Messages.get("lineas")));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(381),(ListField)database.definitionRegistry.getInstance(381).getItem(0),false,false,false,Messages.get("consumo")));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(220),(ListField)database.definitionRegistry.getInstance(220).getItem(0),Messages.get("albaranes")));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(221),(ListField)database.definitionRegistry.getInstance(221).getItem(0),Messages.get("entradas")));
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(232),(ListField)database.definitionRegistry.getInstance(232).getItem(1),Messages.get("pedidos")));
		super.addRelations();
	}
	
}
