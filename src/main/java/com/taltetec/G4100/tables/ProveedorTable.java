/*
 * Describes the supplier table: the constructor sets its names and icon, defineFields registers
 * its columns, and addRelations lists the columns of other tables that point back at it. Columns
 * are looked up by position everywhere, so the order of addItem calls is part of the contract. For
 * example, the transportista table filters table 68, which getInstance casts to this class, by
 * getItem(3), and that position is id_transportista here. getInstance returns the session's shared
 * instance rather than building a new one.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.field.IdField;

/**
 * Proveedores bean.
 */
public class ProveedorTable extends AttachmentBaseTable {

  /**
   * Initializes the symbol for this table.
   * @param session	A reference to the database session where this table object will reside
   */
  public ProveedorTable(DatabaseSession session) {
    super(session, "proveedores", Messages.get("proveedores"), true, 69L);
    image = "proveedores.png";
    // The singular label goes in displayName, while the plural label is the one passed to the
    // superclass constructor.
    displayName = Messages.get("proveedor");
  }

  /**
   * @return The static instance of this class in the current database session
   */
  public static ProveedorTable getInstance() {
    // Reads slot 68 of the current session's helper. The cast throws ClassCastException if that
    // slot holds another table type, and a current DatabaseSession must exist.
    return (ProveedorTable) DatabaseSession.getInstance().sessionHelper.getTable(68);
  }

  /**
   * The record key, which the importers fill with the source program's OID so that the rows
   * keep their original ids.
   */
  public IdField getOidField() {
    // No separate OID column is added in defineFields, so the OID is the record key itself.
    return getKeyField();
  }

  /**
   * Defines the fields in this table in set <code>BaseTable</code> instance variables.
   * @see #addItem
   * @see #selectedIndex
   * @see #defaultItem
   */
  @Override
  public void defineFields() {
    // Positions follow call order: nombre 0, id_persona 1, id_agente 2, id_transportista 3,
    // forma_pago 4, id_tarifa 5, descuento_habitual 6, valor_punto 7, dias_previstos_pedidos 8,
    // dias_maximos_pedidos 9, observaciones 10, no_activo 11, and so on to observaciones_cortas
    // 30.
    addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
    addItem(new ListField(this, "id_persona", Messages.get("persona"), DefinitionRegistry.tables.getTable(57)));
    addItem(new ListField(this, "id_agente", Messages.get("agente"), DefinitionRegistry.tables.getTable(67)));
    addItem(new ListField(this, "id_transportista", Messages.get("transportista"), DefinitionRegistry.tables.getTable(166)));
    addItem(new ListField(this, "forma_pago", Messages.get("formaDePago"), DefinitionRegistry.tables.getTable(56)));
    addItem(new ListField(this, "id_tarifa", Messages.get("tarifa"), DefinitionRegistry.tables.getTable(54)));
    addItem(new NumberField(this, "descuento_habitual", Messages.get("descuentoHabitual")));
    // The number of decimals comes from the "decimales_precios_compras" setting when fields are
    // defined, so settings must already be loaded. The cast fails if that value is not an Integer.
    addItem(new DecimalField(this, "valor_punto", Messages.get("valorPunto"), ((Integer) DefinitionRegistry.settings.mapByName("decimales_precios_compras").getValue()).intValue()));
    addItem(new RelationField(this, "dias_previstos_pedidos", Messages.get("diasPrevistosParaPedidos"), 3));
    addItem(new RelationField(this, "dias_maximos_pedidos", Messages.get("diasMaximosParaPedidos"), 3));
    addItem(new TextField(this, "observaciones", Messages.get("notas")));
    addItem(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
    addItem(new NumberField(this, "comision_agente", Messages.get("comisionAgente")));
    addItem(new NumberField(this, "porcentaje_retencion", Messages.format("porcentajeDe1", new String[] { Messages.get("retencion") })));
    addItem(new LookupField(this, "url_api", Messages.format("1API", new String[] { Messages.get("url") }), 150));
    addItem(new ListField(this, "id_formato_api", Messages.format("1API", new String[] { Messages.get("formato") }), ApiFormatItems.getInstance()));
    addItem(new LookupField(this, "aviso_compras", Messages.format("avisoDe1", new String[] { Messages.get("compras") }), 80));
    addItem(new LookupField(this, "usuario_api", Messages.format("1API", new String[] { Messages.get("usuario") }), 50));
    addItem(new LookupField(this, "clave_api", Messages.format("1API", new String[] { Messages.get("clave") }), 90, 4));
    addItem(new LookupField(this, "observaciones_api", Messages.format("1API", new String[] { Messages.get("observaciones") }), 80));
    addItem(new ImageField(this, "fecha_ultimo_uso_api", Messages.format("1API", new String[] { Messages.get("fechaDeUltimoUso") }), new CalendarDate(false)));
    addItem(new LookupField(this, "cuenta_contable", Messages.get("cuentaContable"), 15, 10, DefinitionRegistry.tables.getTable(133)));
    addItem(new DateField(this, "hora_conexion", Messages.get("horaConexion"), new TimeOfDay(false)));
    addItem(new LookupField(this, "datosExtra", Messages.format("1API", new String[] { Messages.get("datoExtra") }), 150));
    // Uses the totals setting rather than the purchase-price setting, with the same Integer cast
    // and the same loading requirement.
    addItem(new DecimalField(this, "importe_minimo_pedidos", Messages.get("importeMinimoPedidos"), ((Integer) DefinitionRegistry.settings.mapByName("decimales_precios_totales").getValue()).intValue()));
    addItem(new LookupField(this, "codigo_sinli", Messages.get("codigoSINLI"), 8));
    addItem(new LookupField(this, "email_sinli", Messages.get("emailSINLI"), 50));
    addItem(new NumberField(this, "margen_comercial", Messages.get("margenComercial")));
    addItem(new LookupField(this, "codigo_compras", Messages.get("codigoCompras"), 20));
    addItem(new LookupField(this, "observaciones_cortas", Messages.get("observaciones"), 80));
    // Selects position 0, the nombre column.
    selectedIndex = 0;
    // Position 11 is no_activo; this index must change if columns before it are added or removed.
    defaultItem = getItem(11);
    // Read-only flags are applied by index after all fields exist, so the trailing comments must
    // stay in step with the order above.
    getItem(0).setReadOnly(true); // nombre
    getItem(5).setReadOnly(true); // id_tarifa
    getItem(4).setReadOnly(true); // forma_pago
  }

  /** Adds the relation columns to this bean's field */
  @Override
  public void addRelations() {
    // Each relation pairs another table with the ListField at the given position in it that refers
    // to this table. Only this first one carries a label; the rest pass false.
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(111),
        (ListField) DefinitionRegistry.tables.getTable(111).getItem(1), Messages.get("articulos")));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(123),
        (ListField) DefinitionRegistry.tables.getTable(123).getItem(3), false));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(125),
        (ListField) DefinitionRegistry.tables.getTable(125).getItem(3), false));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(127),
        (ListField) DefinitionRegistry.tables.getTable(127).getItem(3), false));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(129),
        (ListField) DefinitionRegistry.tables.getTable(129).getItem(3), false));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(181),
        (ListField) DefinitionRegistry.tables.getTable(181).getItem(2), false));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(75),
        (ListField) DefinitionRegistry.tables.getTable(75).getItem(7), false));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(114),
        (ListField) DefinitionRegistry.tables.getTable(114).getItem(6), false));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(268),
        (ListField) DefinitionRegistry.tables.getTable(268).getItem(2), false));
    // The superclass relations are added last, after this table's own relations.
    super.addRelations();
  }

}
