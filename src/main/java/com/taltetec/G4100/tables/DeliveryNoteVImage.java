/*
 * Describes the albaranesV_imagenes section, which has the same shape as DeliveryNoteCImage but
 * whose document list draws on definition 96. fromRegistry fetches entry 373 from the session
 * helper, and defineFields must add the fields before flagging them by position.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

public class DeliveryNoteVImage
  extends Section
{
  public DeliveryNoteVImage(DatabaseSession session)
  {
    super(session, "albaranesV_imagenes", Messages.format("imagenesDe1", new String[] { Messages.get("albaranes") }), false, 374L);
  }
  
  public static DeliveryNoteVImage fromRegistry()
  {
    // Reads entry 373, not the 374L passed to the constructor; the cast throws if the stored
    // object is another type.
    return (DeliveryNoteVImage)DatabaseSession.getInstance().sessionHelper.getDefinition(373);
  }
  
  @Override
  public void defineFields()
  {
    addItem(new ListField(this, "documento", Messages.get("albaran"), Tables.DefinitionRegistry.getDefinition(96)));
    addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
    addItem(new ListField(this, "imagen", Messages.get("imagen"), Tables.DefinitionRegistry.getDefinition(3)));
    
    // The posicion field at index 1 is locked and becomes firstItem; summary points at the
    // document list at index 0.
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
    // Returns a fresh Vector holding only the document list.
    Vector vector = new Vector();
    vector.add((ListField)getItem(0));
    return vector;
  }
  /** Same as {@link #fromRegistry()}, under the name its callers use. */
  public static DeliveryNoteVImage getInstance() {
    return fromRegistry();
  }
}
