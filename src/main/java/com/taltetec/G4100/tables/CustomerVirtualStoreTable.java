/*
 * Defines the section for the clientes_tiendasvirtuales table. Each row links a person from
 * section 57 to a virtual store from section 142 and adds a reference text, and all three fields
 * are read-only. getInstance fetches the shared instance from the session's section registry.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;

public class CustomerVirtualStoreTable extends Section
{
  /**
   * These are the positions the fields get from the addItem order in defineFields. Reordering
   * those calls without updating these constants makes setReadOnly, and any caller using them,
   * reach the wrong field.
   */
  static public int IDX_ID_PERSONA = 0;
  static public int IDX_ID_TIENDA_VIRTUAL = 1;
  static public int IDX_REFERENCIA = 2;

  public CustomerVirtualStoreTable(DatabaseSession db)
  {
    super(db, "clientes_tiendasvirtuales", Messages.get("clientes") + " - " + Messages.get("tiendasVirtuales"), false, 286L);
  }

  static public CustomerVirtualStoreTable getInstance()
  {
    // Looks up registry code 285, one below the 286 passed to the constructor. The cast throws
    // ClassCastException if another class is registered under that code.
    return (CustomerVirtualStoreTable) DatabaseSession.getInstance().sections.getSection(285);
  }

  @Override
  public void defineFields()
  {
    addItem(new ListField(this,"id_persona", Messages.get("persona"), Tables.sections.getSection(57)));
    addItem(new ListField(this,"id_tienda_virtual", Messages.get("tiendaVirtual"), Tables.sections.getSection(142)));
    addItem(new LookupField(this,"referencia", Messages.get("referencia"), 60));

    getItem(IDX_ID_PERSONA).setReadOnly(true);
    getItem(IDX_ID_TIENDA_VIRTUAL).setReadOnly(true);
    getItem(IDX_REFERENCIA).setReadOnly(true);
  }
}
