package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.field.IdField;

/**
 * Transportista bean.
 */
public class TransportistaTable extends AttachmentBaseTable {

  /**
   * Initializes the symbol for this table.
   * @param session	A reference to the database session where this table object will reside
   */
  public TransportistaTable(DatabaseSession session) {
    // The last argument is 167, while getInstance looks this table up at index 166. Every table
    // here passes one more than its lookup index.
    super(session, "transportistas", Messages.get("transportistas"), true, 167L);
    displayName = Messages.get("transportista");
  }

  /**
   * @return The static instance of this class in the current database session
   */
  public static TransportistaTable getInstance() {
    // Throws ClassCastException if index 166 of the session's table list holds another class.
    // Other tables refer to this one through the same index, such as ProveedorTable's
    // id_transportista field.
    return (TransportistaTable) DatabaseSession.getInstance().sessionHelper.getTable(166);
  }

  /**
   * The record key, which the importers fill with the source program's OID so that the rows
   * keep their original ids.
   */
  public IdField getOidField() {
    return getKeyField();
  }

  /**
   * Defines the fields in this table in set <code>BaseTable</code> instance variables.
   * @see #addItem
   * @see #selectedIndex
   */
  @Override
  public void defineFields() {
    addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
    addItem(new ListField(this, "id_persona", Messages.get("persona"), DefinitionRegistry.tables.getTable(57)));
    addItem(new ListField(this, "id_forma_pago", Messages.get("formaDePago"), DefinitionRegistry.tables.getTable(56)));
    addItem(new LookupField(this, "web_seguimiento", Messages.get("webDeSeguimiento"), 150, 1));
    selectedIndex = 0;
    
    // getItem indexes follow the addItem order above, so inserting or reordering fields changes
    // which columns these calls mark read-only.
    getItem(1).setReadOnly(true); // id_persona
    getItem(2).setReadOnly(true); // id_forma_pago
  }

  /** Adds the relation columns to this bean's field */
  @Override
  public void addRelations() {
    // Each related field is cast to ListField, so this throws ClassCastException if that position
    // in the related table holds another type. Tables 92 and 123 share the "presupuestos" label,
    // and the later pairs share theirs too.
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(92),
        (ListField) DefinitionRegistry.tables.getTable(92).getItem(22), Messages.get("presupuestos")));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(94),
        (ListField) DefinitionRegistry.tables.getTable(94).getItem(22), Messages.get("pedidos")));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(96),
        (ListField) DefinitionRegistry.tables.getTable(96).getItem(22), Messages.get("albaranes")));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(98),
        (ListField) DefinitionRegistry.tables.getTable(98).getItem(22), Messages.get("facturas")));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(100),
        (ListField) DefinitionRegistry.tables.getTable(100).getItem(22), Messages.get("contratos")));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(123),
        (ListField) DefinitionRegistry.tables.getTable(123).getItem(22), Messages.get("presupuestos")));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(125),
        (ListField) DefinitionRegistry.tables.getTable(125).getItem(22), Messages.get("pedidos")));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(127),
        (ListField) DefinitionRegistry.tables.getTable(127).getItem(22), Messages.get("albaranes")));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(129),
        (ListField) DefinitionRegistry.tables.getTable(129).getItem(22), Messages.get("facturas")));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(57),
        (ListField) DefinitionRegistry.tables.getTable(57).getItem(44), Messages.get("personas")));
    // Item 3 of table 68 is id_transportista in ProveedorTable, the field that points back to this
    // table.
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(68),
        (ListField) DefinitionRegistry.tables.getTable(68).getItem(3), Messages.get("proveedores")));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(175),
        (ListField) DefinitionRegistry.tables.getTable(175).getItem(2), Messages.get("formasDeEnvio")));

    // Called last, so the inherited relations come after the ones listed here.
    super.addRelations();
  }

}
