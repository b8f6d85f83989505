package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.filter.FilterColumn;

/**
 * Provincias bean.
 */
public class ProvinciaTable extends AttachmentBaseTable {

  /**
   * Initializes the symbol for this table.
   * @param session	A reference to the database session where this table object will reside
   */
  public ProvinciaTable(DatabaseSession session) {
    // 54 is one more than the lookup index 53 used by getInstance.
    super(session, "provincias", Messages.get("provincias"), true, 54L);
    image = "provincias.png";
    optional = true;
  }

  /**
   * @return The static instance of this class in the current database session
   */
  public static ProvinciaTable getInstance() {
    return (ProvinciaTable) DatabaseSession.getInstance().sessionHelper.getTable(53);
  }

  /**
   * Defines the fields in this table in set <code>BaseTable</code> instance variables.
   * @see #addItem
   * @see #selectedIndex
   * @see #defaultItem
   */
  @Override
  public void defineFields() {
    addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
    // New rows default to country id 724 from CountryTypes.
    addItem(new ListField(this, "pais", Messages.get("pais"), CountryTypes.create(), new LongValue(724L)));
    addItem(new ListField(this, "comunidad", Messages.get("comunidad"), DefinitionRegistry.tables.getTable(257)));
    addItem(new LookupField(this, "clave", Messages.get("clave"), 8));
    addItem(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
    selectedIndex = 0;
    // The first four fields (nombre, pais, comunidad, clave) are read-only. The indexes follow the
    // addItem order above.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
    getItem(3).setReadOnly(true);
    // Index 4 is "no_activo", matching ProveedorTable, which also uses its "no_activo" field as
    // defaultItem.
    defaultItem = getItem(4);
  }

  /** Adds the relation columns to this bean's field */
  @Override
  public void addRelations() {
    // Each referenced field is cast to ListField, so this throws ClassCastException if that
    // position in the related table holds another type.
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(57), (ListField) DefinitionRegistry.tables.getTable(57).getItem(8), false));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(86), (ListField) DefinitionRegistry.tables.getTable(86).getItem(6), false));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(142), (ListField) DefinitionRegistry.tables.getTable(142).getItem(14), false));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(304), (ListField) DefinitionRegistry.tables.getTable(304).getItem(1), false));
    super.addRelations();
  }

}
