/*
 * Describes the albaranesC_imagenes section, which pairs a document list (definition 127) with an
 * image list (definition 3) at a posicion. fromRegistry returns the section the session helper
 * holds under 378. defineFields flags the fields by position, and getReferencedFields exposes the
 * document list.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

public class DeliveryNoteCImage
  extends Section
{
  public DeliveryNoteCImage(DatabaseSession session)
  {
    super(session, "albaranesC_imagenes", Messages.format("imagenesDe1", new String[] { Messages.get("entradas") }), false, 379L);
  }
  
  public static DeliveryNoteCImage fromRegistry()
  {
    // Entry 378 differs from the 379L the constructor passes; the cast fails if another type is
    // stored there.
    return (DeliveryNoteCImage)DatabaseSession.getInstance().sessionHelper.getDefinition(378);
  }
  
  @Override
  public void defineFields()
  {
    addItem(new ListField(this, "documento", Messages.get("entrada"), Tables.DefinitionRegistry.getDefinition(127)));
    addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
    addItem(new ListField(this, "imagen", Messages.get("imagen"), Tables.DefinitionRegistry.getDefinition(3)));
    
    // posicion is locked and made firstItem, and the document list becomes summary; all three
    // fields are read-only.
    getItem(1).setLocked(true);
    
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
    
    this.firstItem = getItem(1);
    this.summary = ((ListField)getItem(0));
  }
  
  @Override
  public Vector getReferencedFields()
  {
    // A new Vector per call, containing only the document list.
    Vector vector = new Vector();
    vector.add((ListField)getItem(0));
    return vector;
  }
  /** Same as {@link #fromRegistry()}, under the name its callers use. */
  public static DeliveryNoteCImage getInstance() {
    return fromRegistry();
  }
}
