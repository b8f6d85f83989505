/*
 * Defines the pedidosV_imagenes section, with the same layout as pedidosC_imagenes but taking its
 * documents from section 94. It has a document, a locked position and an image from section 3, all
 * read-only.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import java.util.Vector;

public class SalesOrderImageTable extends Section
{
  public SalesOrderImageTable(DatabaseSession db)
  {
    super(db, "pedidosV_imagenes", Messages.format("imagenesDe1", new String[]{Messages.get("pedidos")}), false, 373L);
  }

  static public SalesOrderImageTable getInstance()
  {
    return (SalesOrderImageTable) DatabaseSession.getInstance().sections.getSection(372);
  }

  @Override
  public void defineFields()
  {
    addItem(new ListField(this,"documento", Messages.get("pedido"), Tables.sections.getSection(94)));
    addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
    addItem(new ListField(this,"imagen", Messages.get("imagen"), Tables.sections.getSection(3)));

    getItem(1).setLocked(true);
    
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);

    // The position, not the document, is the first item, while the document drives the summary.
    // Both assignments rely on the addItem order above, and the cast needs item 0 to be a
    // ListField.
    firstItem = getItem(1);
    summary = (ListField)getItem(0);
  }

  @Override
  public Vector getReferencedFields()
  {
    // Only the document field is reported as referenced, in a new Vector on each call.
    Vector references = new Vector();

    references.add((ListField)getItem(0));

    return references;
  }      
}
