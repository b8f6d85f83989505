/*
 * Defines the pedidosC_imagenes section, which links a purchase order from section 125 to an image
 * from section 3 at a locked position. The order field is both the summary and the only referenced
 * field, and the position field is placed first.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import java.util.Vector;

public class PurchaseOrderImageTable extends Section
{
  public PurchaseOrderImageTable(DatabaseSession db)
  {
    super(db, "pedidosC_imagenes", Messages.format("imagenesDe1", new String[]{Messages.get("pedidosAProveedor")}), false, 378L);
  }

  static public PurchaseOrderImageTable getInstance()
  {
    return (PurchaseOrderImageTable) DatabaseSession.getInstance().sections.getSection(377);
  }

  @Override
  public void defineFields()
  {
    addItem(new ListField(this,"documento", Messages.get("pedidoAProveedor"), Tables.sections.getSection(125)));
    addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
    addItem(new ListField(this,"imagen", Messages.get("imagen"), Tables.sections.getSection(3)));

    // The position is locked as well as read-only, and it becomes firstItem below.
    getItem(1).setLocked(true);
    
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);

    firstItem = getItem(1);
    // The cast needs item 0 to stay a ListField, or it throws ClassCastException.
    summary = (ListField)getItem(0);
  }

  @Override
  public Vector getReferencedFields()
  {
    // A new Vector is built on each call, so each caller gets its own list holding just the order
    // field.
    Vector references = new Vector();

    references.add((ListField)getItem(0));

    return references;
  }      
}
