/*
 * Defines the intervenciones table on BaseTable. The constructor sets the table name, the titles
 * and the image, and defineFields adds the columns in a fixed order and then adjusts some of them
 * by index. Because selectedIndex, setReadOnly, setUnique and setSortable use positions, moving a
 * column changes which one they affect. addRelations then attaches rows of other registry tables
 * through one of their list columns before the inherited relations are added.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class Intervenciones extends BaseTable
{
	
public Intervenciones(DatabaseSession session)
{
  super(session, "intervenciones", Messages.get("intervenciones"),true, 151L);
  image = "intervenciones.png";
  displayName = Messages.get("intervencion");
}

/**
 * Reads entry 150 from the session registry and casts it, so an entry of another table type throws
 * ClassCastException.
 */
public static Intervenciones getInstance()
{
return (Intervenciones) DatabaseSession.getInstance().registry.getTable(150);
}

@Override
public void defineFields()
{
	  // Counting from zero in this order, id_serie is 0, fecha_entrada 2, id_cliente 3,
	  // id_anotador 4, id_responsable 5, descripcion 10 and horas_prevsitas 12.
	  addField(new ListField(this, "id_serie", Messages.get("serie"), Tables.registry.getTable(88)));
	  addField(new ListField(this, "id_tipo_intervencion", Messages.format("tipoDe1", new String[]{Messages.get("intervencion")}), Tables.registry.getTable(151)));
	  addField(new CheckField(this, "fecha_entrada", Messages.get("fechaEntrada"), new DateTime(false)));
	  addField(new ListField(this, "id_cliente", Messages.get("cliente"), Tables.registry.getTable(57)));
	  // The default passed here is whatever getCurrentUser returns at the moment defineFields
	  // runs.
	  addField(new ListField(this, "id_anotador", Messages.get("anotador"), Tables.registry.getTable(67), Aplicacion.connectionState.getCurrentUser()));
	  addField(new ListField(this, "id_responsable", Messages.get("responsable"), Tables.registry.getTable(67)));
	  addField(new ListField(this, "id_tarea", Messages.get("tarea"), Tables.registry.getTable(152)));
	  addField(new CheckField(this, "fecha_prevista", Messages.get("fechaPrevista"), new DateTime(false)));
	  addField(new ListField(this, "id_situacion", Messages.get("situacion"), InterventionSituations.getInstance()));
	  addField(new CheckField(this, "fecha_salida", Messages.get("fechaSalida"), new DateTime(false)));
	  addField(new LookupField(this, "descripcion", Messages.get("descripcion"), 80));
	  addField(new ReferenceField(this, "presencial", Messages.get("presencial"), new BooleanValue(false)));
	  addField(new NumberField(this, "horas_prevsitas", Messages.get("horasPrevistas")));
	  addField(new RelationField(this, "agentes_previstos", Messages.get("agentesPrevistos"), 2));
	  addField(new TextField(this, "notas", Messages.get("notas")));
	  addField(new ListField(this, "enlace_tp", Messages.get("enlace"), TipoAbc.getInstance()));
	  addField(new CheckField(this, "fecha_recepcion", Messages.get("fechaDeRecepcion"), new DateTime(true)));
	  addField(new LookupField(this, "ref_interna", Messages.get("referenciaInterna"), 24));
	  addField(new LookupField(this, "ref_externa", Messages.get("referenciaExterna"), 24));
	  addField(new LookupField(this, "autorizacion", Messages.get("autorizacion"), 24));
	  addField(new LookupField(this, "cobertura", Messages.get("cobertura"), 24));
	  addField(new ListField(this, "facturar_a", Messages.get("facturarA"), Tables.registry.getTable(57)));
	  addField(new ListField(this, "vehiculo", Messages.get("vehiculo"), Tables.registry.getTable(290)));
	  addField(new TextField(this, "descripcion_detallada", Messages.get("descripcionDetallada")));
	  addField(new TextField(this, "recomendacion", Messages.get("recomendacion")));
	  addField(new RelationField(this, "kilometraje", Messages.get("kilometraje"), 7));
	  // Position 10 in the order above is descripcion.
	  selectedIndex = 10;
	  // Adds to the subtotals the descriptor that ValueCache finds under the key
	  // "serie_intervenciones_por_defecto".
	  subtotals.add(ValueCache.findDescriptor("serie_intervenciones_por_defecto"));
	  getField(0).setReadOnly(true);
	  getField(2).setReadOnly(true);
	  getField(3).setReadOnly(true);
	  getField(5).setReadOnly(true);
	  getField(10).setReadOnly(true);
	  // Index 12 is horas_prevsitas, so uniqueness is set on that number column and not on a
	  // reference column.
	  getField(12).setUnique(true);
	  // Index 4 is id_anotador, the column whose default is the current user.
	  getField(4).setSortable(false);
}

@Override
public void addRelations()
{
	// Only this relation passes three flags together with its caption; the others pass either a
	// single false or only a caption.
	addRelation(new FilterColumn(Tables.registry.getTable(292), (ListField) Tables.registry.getTable(292).getField(0), false, false, true, Messages.get("lineas")));
	addRelation(new FilterColumn(Tables.registry.getTable(160), (ListField) Tables.registry.getTable(160).getField(4), false));
	addRelation(new FilterColumn(Tables.registry.getTable(293), (ListField) Tables.registry.getTable(293).getField(0), Messages.get("imagenes")));

	// These five tables all use their field 49 as the list column that points here, and each one
	// is cast to ListField, so a different field kind at 49 throws ClassCastException.
	addRelation(new FilterColumn(Tables.registry.getTable(92), (ListField) Tables.registry.getTable(92).getField(49), false));
	addRelation(new FilterColumn(Tables.registry.getTable(94), (ListField) Tables.registry.getTable(94).getField(49), false));
	addRelation(new FilterColumn(Tables.registry.getTable(96), (ListField) Tables.registry.getTable(96).getField(49), false));
	addRelation(new FilterColumn(Tables.registry.getTable(98), (ListField) Tables.registry.getTable(98).getField(49), false));
	addRelation(new FilterColumn(Tables.registry.getTable(100), (ListField) Tables.registry.getTable(100).getField(49), false));

	// These four tables share field 38 as their link column, cast to ListField in the same way as
	// the group above.
	addRelation(new FilterColumn(Tables.registry.getTable(123), (ListField) Tables.registry.getTable(123).getField(38), false));
	addRelation(new FilterColumn(Tables.registry.getTable(125), (ListField) Tables.registry.getTable(125).getField(38), false));
	addRelation(new FilterColumn(Tables.registry.getTable(127), (ListField) Tables.registry.getTable(127).getField(38), false));
	addRelation(new FilterColumn(Tables.registry.getTable(129), (ListField) Tables.registry.getTable(129).getField(38), false));

	// The superclass adds its relations after the ten defined here.
	super.addRelations();
}

}
