/*
 * Describes the alquileres_recursos section, with six fields in this order: recurso, albaran and
 * codigo_ler lists, an entrante flag, observaciones and posicion. defineFields flags them by
 * position and makes the albaran list both summary and the sole referenced field. addRelations
 * runs the Section relations first, then restricts the recurso list's items with a filter on
 * definition 302.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

public class ResourceRental
  extends Section
{
  public ResourceRental(DatabaseSession session)
  {
    super(session, "alquileres_recursos", Messages.get("alquileres") + " - " + Messages.get("recursos"), false, 367L);
  }
  
  public static ResourceRental fromRegistry()
  {
    // Looks up entry 366, while the constructor passes 367L; the cast throws if the stored object
    // is another type.
    return (ResourceRental)DatabaseSession.getInstance().sessionHelper.getDefinition(366);
  }
  
  @Override
  public void defineFields()
  {
    addItem(new ListField(this, "recurso", Messages.get("recurso"), Tables.DefinitionRegistry.getDefinition(302)));
    addItem(new ListField(this, "albaran", Messages.get("albaran"), Tables.DefinitionRegistry.getDefinition(96)));
    addItem(new ListField(this, "codigo_ler", Messages.get("codigoLER"), Tables.DefinitionRegistry.getDefinition(287)));
    addItem(new ReferenceField(this, "entrante", Messages.get("entrante"), new BooleanValue(false)));
    addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 100));
    addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
    
    // Index 4 in the add order above is observaciones.
    this.selectedIndex = 4;
    
    // codigo_ler at index 2 is the one field not made read-only; posicion is locked and becomes
    // firstItem.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(3).setReadOnly(true);
    getItem(4).setReadOnly(true);
    getItem(5).setLocked(true);
    
    this.firstItem = getItem(5);
    this.summary = ((ListField)getItem(1));
  }
  
  @Override
  public Vector getReferencedFields()
  {
    // Returns a new Vector holding only the albaran list, not the recurso list.
    Vector vector = new Vector();
    vector.add((ListField)getItem(1));
    return vector;
  }
  
  @Override
  public void addRelations()
  {
    // The inherited relations are set up before setItems replaces the recurso list's items below.
    super.addRelations();
    // the resource list only offers resources whose field 16 is true
    Vector vector = new Vector();
    // getItem(16) reads the seventeenth field of definition 302, so that definition must already
    // hold at least that many fields.
    vector.add(new FilterNode(new FilterCondition(Tables.DefinitionRegistry.getDefinition(302).getItem(16)), new BooleanValue(true)));
    ((ListField)getItem(0)).setItems(vector);
  }
  /** Same as {@link #fromRegistry()}, under the name its callers use. */
  public static ResourceRental getInstance() {
    return fromRegistry();
  }
}
