/*
 * Describes the existencias_minimas section for article and warehouse pairs. It has seven fields:
 * two key lists (definitions 64 and 87), minimum and maximum stock, a place list (definition 138),
 * a place text and a calculated stock. All three decimal fields take their setting from
 * decimales_cantidades_compras. The index constants name the positions that defineFields gives
 * them, and the flags are applied through those constants.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.app.text.Messages;

public class MinimumStock
  extends Section
{
  /**
   * Positions follow the addItem order in defineFields, where calculatedStockIndex 6 is the last
   * field added.
   */
  public static int articleIndex = 0;
  public static int warehouseIndex = 1;
  public static int minimumStockIndex = 2;
  public static int maximumStockIndex = 3;
  public static int locationIndex = 4;
  public static int locationTextIndex = 5;
  public static int calculatedStockIndex = 6;
  
  public MinimumStock(DatabaseSession session)
  {
    super(session, "existencias_minimas", Messages.get("articulos") + " - " + Messages.get("almacenes"), false, 140L);
  }
  
  @Override
  public void defineFields()
  {
    addItem(new ListField(this, "id_articulo", Messages.get("articulo"), Tables.DefinitionRegistry.getDefinition(64)));
    addItem(new ListField(this, "id_almacen", Messages.get("almacen"), Tables.DefinitionRegistry.getDefinition(87)));
    // Each of the three decimal fields looks up decimales_cantidades_compras on its own, so that
    // setting must exist and hold an Integer when defineFields runs.
    addItem(new DecimalField(this, "existencias", Messages.get("existenciasMinimas"), ((Integer)Tables.settings.lookup("decimales_cantidades_compras").getValue()).intValue()));
    addItem(new DecimalField(this, "existencias_maximas", Messages.get("existenciasMaximas"), ((Integer)Tables.settings.lookup("decimales_cantidades_compras").getValue()).intValue()));
    addItem(new ListField(this, "ubicacion", Messages.get("lugar"), Tables.DefinitionRegistry.getDefinition(138)));
    addItem(new LookupField(this, "texto_ubicacion", Messages.get("ubicacion"), 20));
    addItem(new DecimalField(this, "existencias_calculadas", Messages.get("existencias"), ((Integer)Tables.settings.lookup("decimales_cantidades_compras").getValue()).intValue()));
    
    // Only five of the seven fields are read-only; maximum stock and the place list are left
    // without that flag. The article and warehouse lists are required, and calculated stock alone
    // is locked.
    getItem(articleIndex).setReadOnly(true);
    getItem(warehouseIndex).setReadOnly(true);
    getItem(minimumStockIndex).setReadOnly(true);
    getItem(locationTextIndex).setReadOnly(true);
    getItem(calculatedStockIndex).setReadOnly(true);
    getItem(articleIndex).setRequired(true);
    getItem(warehouseIndex).setRequired(true);
    getItem(calculatedStockIndex).setLocked(true);
  }
  
  public static MinimumStock fromRegistry()
  {
    // Entry 139 is read here, whereas the constructor passes 140L; the cast throws on any other
    // stored type.
    return (MinimumStock)DatabaseSession.getInstance().sessionHelper.getDefinition(139);
  }
  /** Same as {@link #fromRegistry()}, under the name its callers use. */
  public static MinimumStock getInstance() {
    return fromRegistry();
  }
}
