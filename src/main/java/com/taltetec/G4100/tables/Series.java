/*
 * Defines the series table, which extends BaseTable rather than the attachment base the other
 * tables here use. defineFields adds 27 columns, from id_empresa at position 0 to
 * notas_secundarias at 26. defaultItem and selectedIndex are then set by number, so the column
 * order is load-bearing. addRelations links twenty other tables, mostly through their item 0,
 * before the parent adds its own, and instance() is a second name for getInstance().
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class Series extends BaseTable
{
  public Series (DatabaseSession session)
  {
    // The 89L is one more than the index 88 that getInstance passes to getTable.
    super (session, "series", Messages.get ("series"), true, 89L);
    image = "series.png";
    displayName = Messages.get ("serie");
  }

  public static Series getInstance ()
  {
    // Reads from the session singleton rather than the constructor's session, and a table of
    // another class at index 88 makes the cast throw.
    return ((Series) DatabaseSession.getInstance ().sessionHelper.getTable (88));
  }

  @Override
  public void defineFields ()
  {
    addItem (new ListField (this, "id_empresa", Messages.get ("empresa"),
        Tables.DefinitionRegistry.getTable (86)));

    addItem (new LookupField (this, "referencia",
        Messages.get ("referencia"), 16));
    addItem (new ReferenceField (this, "uso_de_impuestos", Messages
        .get ("usoDeImpuestos"), new BooleanValue (true)));
    addItem (new ListField (this, "id_almacen", Messages.get ("almacen"),
        Tables.DefinitionRegistry.getTable (87)));
    addItem (new LookupField (this, "observaciones", Messages
        .get ("observaciones"), 80));
    // Messages.format fills the logo1 pattern with the digit, so all five logo fields share one
    // key and differ only in the number passed. Logos 4 and 5 are added much later, at positions
    // 21 and 22, while logos 1 to 3 sit at positions 5 to 7.
    addItem (new ListField (this, "id_logo_1", Messages.format ("logo1",
        new String[] {"1"}), Tables.DefinitionRegistry.getTable (3)));
    addItem (new ListField (this, "id_logo_2", Messages.format ("logo1",
        new String[] {"2"}), Tables.DefinitionRegistry.getTable (3)));
    addItem (new ListField (this, "id_logo_3", Messages.format ("logo1",
        new String[] {"3"}), Tables.DefinitionRegistry.getTable (3)));

    // The four account lookups share the arguments 15, 10 and table 133. They differ only in their
    // column name and in the word put into the cuentaDe1 pattern, which is taken from its own
    // message key.
    addItem (new LookupField (this, "cuenta_clientes", Messages.format (
        "cuentaDe1", new String[] {Messages.get ("clientes")}), 15, 10,
        Tables.DefinitionRegistry.getTable (133)));

    addItem (new LookupField (this, "cuenta_ventas", Messages.format (
        "cuentaDe1", new String[] {Messages.get ("ventas")}), 15, 10,
        Tables.DefinitionRegistry.getTable (133)));

    addItem (new LookupField (this, "cuenta_iva", Messages.format (
        "cuentaDe1", new String[] {Messages.get ("IVA")}), 15, 10,
        Tables.DefinitionRegistry.getTable (133)));

    addItem (new LookupField (this, "cuenta_retenciones", Messages.format (
        "cuentaDe1", new String[] {Messages.get ("retenciones")}), 15, 10,
        Tables.DefinitionRegistry.getTable (133)));

    addItem (new ListField (this, "diario", Messages.get ("diario"),
        Tables.DefinitionRegistry.getTable (134)));

    // concepto_debe and concepto_haber both use the argument 9 and draw from table 135.
    addItem (new RelationField (this, "concepto_debe", Messages
        .get ("conceptoDebe"), 9, Tables.DefinitionRegistry.getTable (135)));

    addItem (new RelationField (this, "concepto_haber", Messages
        .get ("conceptoHaber"), 9, Tables.DefinitionRegistry.getTable (135)));

    // formato_impresion and formato_email both list their choices from table 258.
    addItem (new ListField (this, "formato_impresion", Messages
        .get ("formatoParaImpresion"),
        Tables.DefinitionRegistry.getTable (258)));

    addItem (new ListField (this, "formato_email", Messages
        .get ("formatoParaEmail"), Tables.DefinitionRegistry.getTable (258)));

    addItem (new ReferenceField (this, "contabilizar", Messages
        .get ("contabilizar"), new BooleanValue (true)));

    // The label comes from the 1PorDefecto pattern with the caja message put in its place.
    addItem (new ListField (this, "caja_defecto", Messages.format (
        "1PorDefecto", new String[] {Messages.get ("caja")}),
        Tables.DefinitionRegistry.getTable (110)));

    addItem (new TextField (this, "notas_internas", Messages
        .get ("notasInternas")));

    addItem (new TextField (this, "notas_publicas", Messages
        .get ("notasPublicas")));

    addItem (new ListField (this, "id_logo_4", Messages.format ("logo1",
        new String[] {"4"}), Tables.DefinitionRegistry.getTable (3)));

    addItem (new ListField (this, "id_logo_5", Messages.format ("logo1",
        new String[] {"5"}), Tables.DefinitionRegistry.getTable (3)));

    addItem (new ReferenceField (this, "actualizar_precios", Messages
        .get ("actualizarPrecios"), new BooleanValue (true)));

    addItem (new ReferenceField (this, "no_activo", Messages
        .get ("noActivo"), new BooleanValue (false)));

    addItem (new ListField (this, "tarifa_omision_v", Messages
        .get ("tarifaPorOmisionEnVentas"),
        Tables.DefinitionRegistry.getTable (54)));

    addItem (new TextField (this, "notas_secundarias", Messages
        .get ("notasSecundarias")));

    // Counting from 0 in addItem order, position 0 is id_empresa, which is made read-only,
    // position 24 is no_activo, the default item, and position 1 is referencia, the selected
    // index. Inserting a column before any of them shifts which field each number picks.
    getItem (0).setReadOnly (true);
    defaultItem = getItem (24);
    selectedIndex = 1;
  }

  @Override
  public void addRelations ()
  {
    // The fourteen relations from here through table 79 each cast item 0 of another table to
    // ListField and pass false. Each of those tables must have a list field first, or the cast
    // throws ClassCastException.
    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (92),
        (ListField) Tables.DefinitionRegistry.getTable (92).getItem (0), false));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (94),
        (ListField) Tables.DefinitionRegistry.getTable (94).getItem (0), false));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (96),
        (ListField) Tables.DefinitionRegistry.getTable (96).getItem (0), false));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (98),
        (ListField) Tables.DefinitionRegistry.getTable (98).getItem (0), false));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (100),
        (ListField) Tables.DefinitionRegistry.getTable (100).getItem (0), false));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (123),
        (ListField) Tables.DefinitionRegistry.getTable (123).getItem (0), false));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (125),
        (ListField) Tables.DefinitionRegistry.getTable (125).getItem (0), false));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (127),
        (ListField) Tables.DefinitionRegistry.getTable (127).getItem (0), false));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (129),
        (ListField) Tables.DefinitionRegistry.getTable (129).getItem (0), false));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (184),
        (ListField) Tables.DefinitionRegistry.getTable (184).getItem (0), false));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (295),
        (ListField) Tables.DefinitionRegistry.getTable (295).getItem (0), false));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (340),
        (ListField) Tables.DefinitionRegistry.getTable (340).getItem (0), false));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (76),
        (ListField) Tables.DefinitionRegistry.getTable (76).getItem (0), false));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (79),
        (ListField) Tables.DefinitionRegistry.getTable (79).getItem (0), false));

    // Three relations pass a message label instead of false: intervenciones, fabricacion and
    // tiendasVirtuales.
    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (150),
        (ListField) Tables.DefinitionRegistry.getTable (150).getItem (0), Messages
            .get ("intervenciones")));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (169),
        (ListField) Tables.DefinitionRegistry.getTable (169).getItem (0), Messages
            .get ("fabricacion")));

    // Table 142 is linked here through item 56, while EmailServers links the same table through
    // item 77, so table 142 must hold list fields at both positions.
    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (142),
        (ListField) Tables.DefinitionRegistry.getTable (142).getItem (
            56), Messages
            .get ("tiendasVirtuales")));

    // The last three relations return to the false flag, and table 351 is linked through item 3
    // rather than item 0.
    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (77),
        (ListField) Tables.DefinitionRegistry.getTable (77).getItem (0), false));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (80),
        (ListField) Tables.DefinitionRegistry.getTable (80).getItem (0), false));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (351),
        (ListField) Tables.DefinitionRegistry.getTable (351).getItem (
            3), false));

    // The parent's relations are added after all twenty above.
    super.addRelations ();
  }
  /** Same as {@link #getInstance()}, under the name its callers use. */
  public static Series instance() {
    return getInstance();
  }
}
