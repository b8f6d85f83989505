/*
 * Describes the apuntes section, the only one here whose constructor passes true. defineFields
 * adds six fields in order: asiento, cuenta and concepto lists, comentario, importe and posicion.
 * It then flags them by those positions. addRelations registers two sources, one on the cuenta
 * definition and one on the asiento definition, each carrying importe and its own key field.
 * getReferencedFields reports the asiento list.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

public class LedgerEntry
  extends Section
{
  public LedgerEntry(DatabaseSession session)
  {
    super(session, "apuntes", Messages.get("apuntes"), true, 138L);
  }
  
  public static LedgerEntry fromRegistry()
  {
    // Fetches entry 137 from the session helper, while the constructor passes 138L.
    return (LedgerEntry)DatabaseSession.getInstance().sessionHelper.getDefinition(137);
  }
  
  @Override
  public void defineFields()
  {
    addItem(new ListField(this, "id_asiento", Messages.get("asiento"), Tables.DefinitionRegistry.getDefinition(136)));
    // Unlike id_asiento, the cuenta and concepto lists also receive LongValue(0L) and 2.
    addItem(new ListField(this, "id_cuenta", Messages.get("cuenta"), Tables.DefinitionRegistry.getDefinition(133), new LongValue(0L), 2));
    addItem(new ListField(this, "id_concepto", Messages.get("concepto"), Tables.DefinitionRegistry.getDefinition(135), new LongValue(0L), 2));
    addItem(new LookupField(this, "comentario", Messages.get("comentario"), 80));
    // Expects the decimales_precios_totales setting to be present with an Integer value by the
    // time defineFields runs; the cast throws otherwise.
    addItem(new DecimalField(this, "importe", Messages.get("importe"), ((Integer)Tables.settings.lookup("decimales_precios_totales").getValue()).intValue()));
    addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
    
    // Position 3 in the add order above is comentario.
    this.selectedIndex = 3;
    
    // Fields 0 to 4 are read-only, the three lists are required, and posicion alone is locked.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
    getItem(3).setReadOnly(true);
    getItem(4).setReadOnly(true);
    getItem(0).setRequired(true);
    getItem(1).setRequired(true);
    getItem(2).setRequired(true);
    getItem(5).setLocked(true);
    
    this.firstItem = getItem(5);
    this.summary = ((ListField)getItem(0));
    // importe is the field marked unique, not any of the key lists.
    getItem(4).setUnique(true);
    
    this.tabs.add((ListField)getItem(0));
  }
  
  @Override
  public Vector getReferencedFields()
  {
    Vector vector = new Vector();
    vector.add((ListField)getItem(0));
    return vector;
  }
  
  @Override
  public void addRelations()
  {
    Vector vector = new Vector();
    vector.add(getItem(4));
    vector.add(getItem(1));
    
    // The first source ties definition 133 to a filter on the cuenta field and carries importe and
    // cuenta.
    addSource(Tables.DefinitionRegistry.getDefinition(133), new FilterCondition(getItem(1)), 0, vector);
    
    // A new Vector is built rather than cleared, so the list already passed to the first addSource
    // is never changed afterwards.
    vector = new Vector();
    vector.add(getItem(4));
    vector.add(getItem(0));
    
    // The second source mirrors the first for definition 136, filtering on the asiento field.
    addSource(Tables.DefinitionRegistry.getDefinition(136), new FilterCondition(getItem(0)), 0, vector);
  }
  /** Same as {@link #fromRegistry()}, under the name its callers use. */
  public static LedgerEntry getInstance() {
    return fromRegistry();
  }

  /** Same as {@link #fromRegistry()}, under the name its callers use. */
  public static LedgerEntry getTableInstance() {
    return fromRegistry();
  }

  /** Same as {@link #fromRegistry()}, under the name its callers use. */
  public static LedgerEntry instance() {
    return fromRegistry();
  }
}
