/*
 * Builds the ti_tipos_tienda_virtual list with three fixed store-type entries, titled through the
 * tiposDe1 format with the tiendaVirtual message.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class VirtualStoreType
  extends ListaTipo
{
  private VirtualStoreType()
  {
    super("ti_tipos_tienda_virtual", Messages.format("tiposDe1", new String[] { Messages.get("tiendaVirtual") }));
    // The order of these calls sets each entry's place in the list.
    addItem(new TextValue("Isbue"));
    addItem(new TextValue("Prestashop"));
    addItem(new TextValue("WooComerce"));
  }
  
  /**
   * Every call returns a new instance, and instance() forwards here, so neither reuses one.
   */
  public static VirtualStoreType create()
  {
    return new VirtualStoreType();
  }
  /** Same as {@link #create()}, under the name its callers use. */
  public static VirtualStoreType instance() {
    return create();
  }
}
