/*
 * Defines the vehicles table with thirty-two fields covering identification, weights, ownership,
 * drivers, inspection dates, engine data and insurance. defineFields adds them in a fixed order,
 * so each getItem index matches its trailing number. It then flags description, registration, type
 * and general remarks read-only and marks make and model primary. addRelations registers fourteen
 * filter columns from other registry tables, then the inherited ones, and getInstance returns the
 * shared instance from the session helper.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

// Clase para tabla de vehículos.
public class Vehicle extends AttachmentBaseTable
{

public Vehicle(DatabaseSession pDatabaseSession)
{
    // The fourth constructor argument is true here, as in Zone, while the valuation tables pass
    // false.
    super(pDatabaseSession, "vehiculos", Messages.get("vehiculos"), true, 291L);
    // The singular vehiculo label goes to displayName, while the plural is passed to the
    // constructor.
    this.displayName = Messages.get("vehiculo");
}

public static Vehicle getInstance()
{
    // Slot 290 of the session helper must hold a Vehicle, or the cast throws ClassCastException.
    return (Vehicle) DatabaseSession.getInstance().s_sessionhelper.getTable(290);
}

@Override
public void defineFields()
{
    addField(new LookupField(this, "descripcion", Messages.get("descripcion"), 80));// 0
    addField(new LookupField(this, "matricula", Messages.get("matricula"), 20));// 1
    addField(new ListField(this, "tipo", Messages.get("tipo"), DefinitionRegistry.definitions.getTable(291)));// 2
    addField(new LookupField(this, "marca", Messages.get("marca"), 40));// 3
    addField(new LookupField(this, "modelo", Messages.get("modelo"), 40));// 4
    addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));// 5
    addField(new ListField(this, "transportista", Messages.get("transportista"), DefinitionRegistry.definitions.getTable(166)));// 6
    // Tare, capacity and maximum authorised mass (indices 7 to 9) each read their decimals from
    // the same peso_vehiculos_decimales variable, fetched once per field; its value must be an
    // Integer or the cast fails.
    addField(new DecimalField(this, "tara", Messages.get("tara"), ((Integer) DefinitionRegistry.variables.getVariable("peso_vehiculos_decimales").getValue()).intValue()));// 7
    addField(new DecimalField(this, "capacidad", Messages.get("capacidad"), ((Integer) DefinitionRegistry.variables.getVariable("peso_vehiculos_decimales").getValue()).intValue()));// 8
    addField(new DecimalField(this, "mma", Messages.get("masaMaximaAutorizada"), ((Integer) DefinitionRegistry.variables.getVariable("peso_vehiculos_decimales").getValue()).intValue()));// 9
    addField(new ListField(this, "propiedad", Messages.get("propiedad"), PropertyTypes.getInstance()));// 10
    // The external driver comes from table 57 and the own driver from table 67; table 57 also
    // backs persona, insurer, insured and usual driver (indices 18, 26, 29 and 30).
    addField(new ListField(this, "chofer_externo", Messages.get("choferExterno"), DefinitionRegistry.definitions.getTable(57)));// 11
    addField(new ListField(this, "chofer_propio", Messages.get("choferPropio"), DefinitionRegistry.definitions.getTable(67)));// 12
    addField(new LookupField(this, "bastidor", Messages.get("bastidor"), 40));// 13
    // The inspection dates and the insurance expiry (indices 14, 15 and 28) are ImageField
    // instances wrapping CalendarDate(false).
    addField(new ImageField(this, "fecha_ultima_itv", Messages.get("fechaUltimaITV"), new CalendarDate(false)));// 14
    addField(new ImageField(this, "fecha_proxima_itv", Messages.get("fechaProximaITV"), new CalendarDate(false)));// 15
    addField(new TextField(this, "notas", Messages.get("notas")));// 16
    // Useful volume uses a fixed two decimals rather than a registry variable.
    addField(new DecimalField(this, "volumen_util", Messages.get("volumenUtil"), 2));// 17
    addField(new ListField(this, "persona", Messages.get("persona"), DefinitionRegistry.definitions.getTable(57)));// 18
    addField(new ListField(this, "imagen", Messages.get("imagen"), DefinitionRegistry.definitions.getTable(3)));// 19
    // The engine type and engine number labels are built with Messages.format from the tipoDe1 and
    // numeroDe1 patterns, filled with the translated motor word; fuel type and door count reuse
    // the same patterns.
    addField(new LookupField(this, "tipo_motor", Messages.format("tipoDe1", new String[]{Messages.get("motor")}), 40));// 20
    addField(new LookupField(this, "numero_motor", Messages.format("numeroDe1", new String[]{Messages.get("motor")}), 40));// 21
    addField(new ListField(this, "tipo_combustible", Messages.format("tipoDe1", new String[]{Messages.get("combustible")}), FuelTypes2.getInstance()));// 22
    addField(new RelationField(this, "potencia", Messages.get("potencia"), 4));// 23
    addField(new LookupField(this, "color", Messages.get("color"), 20));// 24
    addField(new RelationField(this, "numero_puertas", Messages.format("numeroDe1", new String[]{Messages.get("puertas")}), 2));// 25
    addField(new ListField(this, "aseguradora", Messages.get("aseguradora"), DefinitionRegistry.definitions.getTable(57)));// 26
    addField(new LookupField(this, "poliza", Messages.get("poliza"), 40));// 27
    addField(new ImageField(this, "fecha_vencimiento_seguro", Messages.get("fechaVencimientoSeguro"), new CalendarDate(false)));// 28
    addField(new ListField(this, "asegurado", Messages.get("asegurado"), DefinitionRegistry.definitions.getTable(57)));// 29
    addField(new ListField(this, "conductor_habitual", Messages.get("conductorHabitual"), DefinitionRegistry.definitions.getTable(57)));// 30
    addField(new LookupField(this, "observaciones_seguro", Messages.get("observacionesSeguro"), 120));// 31
    // Description, at index 0, is the default selection.
    this.selectedIndex = 0;
    // These flags address fields by index, so adding a field before index 5 would move the
    // read-only and primary marks onto other fields; only the general remarks at 5 are flagged,
    // not the insurance remarks at 31.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
    getItem(5).setReadOnly(true);
    getItem(3).setPrimary(true);
    getItem(4).setPrimary(true);
}

@Override
public void addRelations()
{
    // Tables 92, 94, 96, 98 and 100 each add two columns, their items 60 and 62, all with the flag
    // true; each item must be a ListField for the cast.
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(92), (ListField) DefinitionRegistry.definitions.getTable(92).getItem(60), true));
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(92), (ListField) DefinitionRegistry.definitions.getTable(92).getItem(62), true));
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(94), (ListField) DefinitionRegistry.definitions.getTable(94).getItem(60), true));
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(94), (ListField) DefinitionRegistry.definitions.getTable(94).getItem(62), true));
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(96), (ListField) DefinitionRegistry.definitions.getTable(96).getItem(60), true));
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(96), (ListField) DefinitionRegistry.definitions.getTable(96).getItem(62), true));
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(98), (ListField) DefinitionRegistry.definitions.getTable(98).getItem(60), true));
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(98), (ListField) DefinitionRegistry.definitions.getTable(98).getItem(62), true));
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(100), (ListField) DefinitionRegistry.definitions.getTable(100).getItem(60), true));
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(100), (ListField) DefinitionRegistry.definitions.getTable(100).getItem(62), true));
    // Table 127 adds items 42 and 44 with the same true flag.
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(127), (ListField) DefinitionRegistry.definitions.getTable(127).getItem(42), true));
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(127), (ListField) DefinitionRegistry.definitions.getTable(127).getItem(44), true));
    // The last two columns, item 3 of table 332 and item 22 of table 150, pass false instead.
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(332), (ListField) DefinitionRegistry.definitions.getTable(332).getItem(3), false));
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(150), (ListField) DefinitionRegistry.definitions.getTable(150).getItem(22), false));
    // Called after all fourteen columns, so the inherited relations come last.
    super.addRelations();
}

}
