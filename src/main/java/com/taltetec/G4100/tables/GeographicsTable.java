/*
 * Defines the "geograficos" table. Each row holds a geografico lookup, a client, a service name, a
 * billing series, notes, an inactive flag, a schedule, five sales prices and a billable-time type.
 * The prices take their decimal count from the "decimales_precios_ventas" setting. The constructor
 * sets a singular display name alongside the plural title, and the shared instance is the session
 * helper's table 351.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class GeographicsTable extends AttachmentBaseTable {

public GeographicsTable(final DatabaseSession databaseSession) {
    super(databaseSession, "geograficos", Messages.get("geograficos"), true, 352L);
    optional = true;
    displayName = Messages.get("geografico");
    }

public static GeographicsTable getInstance() {
    return (GeographicsTable)DatabaseSession.getInstance().sessionHelper.getTable(351);
    }

@Override
public void defineFields() {
    addItem(new LookupField(this, "geografico", Messages.get("geografico"), 16));
    addItem(new ListField(this, "cliente", Messages.get("cliente"), Tables.DefinitionRegistry.getTable(57)));
    addItem(new LookupField(this, "nombre_servicio", Messages.get("nombreDelServicio"), 40));
    addItem(new ListField(this, "serie_facturacion", Messages.get("serieDeFacturacion"), Tables.DefinitionRegistry.getTable(88)));
    addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
    // The inactive flag starts from BooleanValue(false).
    addItem(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
    addItem(new ListField(this, "horario", Messages.get("horario"), Tables.DefinitionRegistry.getTable(238)));
    // Each price reads the sales-decimals parameter once while defineFields runs and casts it to
    // Integer, so a non-Integer setting throws ClassCastException here.
    addItem(new DecimalField(this, "precio_base_mes", Messages.get("precioBaseMes"), 
            ((Integer) Tables.settings.getParameter("decimales_precios_ventas").getValue()).intValue()));
    // The "en" and "fuera" pairs split call and minute prices between inside and outside the
    // schedule, as their localized labels show.
    addItem(new DecimalField(this, "precio_llamada_en", Messages.get("precioLlamadaEnHorario"), 
            ((Integer) Tables.settings.getParameter("decimales_precios_ventas").getValue()).intValue()));
    addItem(new DecimalField(this, "precio_minuto_en", Messages.get("precioMinutoEnHorario"),
            ((Integer) Tables.settings.getParameter("decimales_precios_ventas").getValue()).intValue()));
    addItem(new DecimalField(this, "precio_llamada_fuera", 
            Messages.get("precioLlamadaFueraHorario"), ((Integer) Tables.settings.getParameter("decimales_precios_ventas").getValue()).intValue()));
    addItem(new DecimalField(this, "precio_minuto_fuera", 
            Messages.get("precioMinutoFueraHorario"), ((Integer) Tables.settings.getParameter("decimales_precios_ventas").getValue()).intValue()));
    addItem(new ListField(this, "tiempo_a_facturar", 
            Messages.get("tiempoAFacturar"), BillableTimeTypes.getInstance()));
    selectedIndex = 0;
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
    // Counting from zero, index 5 is the no_activo flag, chosen as defaultItem; it is not one of
    // the read-only columns 0 to 2.
    defaultItem = getItem(5);
    }

@Override
public void addRelations() {
    // Table 352's item 10 must be a ListField for the cast to succeed.
    addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(352), 
            (ListField)Tables.DefinitionRegistry.getTable(352).getItem(10), false));
    super.addRelations();
    }
}
