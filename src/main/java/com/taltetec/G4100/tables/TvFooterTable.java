/*
 * Defines the visible pieTV section, the footer entries of a virtual store. Each entry has a text,
 * a type from FooterTypes defaulting to 1, a publication, a link, a group and a locked position.
 * Fields 0 to 5 are read-only. The store field is required, drives the summary and is the only
 * referenced field, and the position is placed first.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import java.util.Vector;

public class TvFooterTable extends Section
{
  public TvFooterTable(DatabaseSession db)
  {
    super(db, "pieTV", Messages.get("pie"), false, 225L);

    visible = true;
  }

  static public TvFooterTable getInstance()
  {
    return (TvFooterTable) DatabaseSession.getInstance().sections.getSection(224);
  }

  @Override
  public void defineFields()
  {
    addItem(new ListField(this,"id_tienda_virtual", Messages.get("tiendaVirtual"), Tables.sections.getSection(142)));
    addItem(new LookupField(this, "texto", Messages.get("texto"), 50, true));
    // Options come from FooterTypes.getTypes(), and new rows start at type 1.
    addItem(new ListField(this, "id_tipo", Messages.get("tipo"), FooterTypes.getTypes(), new LongValue(1L)));
    addItem(new ListField(this, "id_publicacion", Messages.get("publicacion"), Tables.sections.getSection(174)));
    addItem(new LookupField(this, "enlace", Messages.get("enlace"), 500, 1));
    addItem(new RelationField(this, "grupo", Messages.get("grupo"), 1));
    addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));

    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
    getItem(3).setReadOnly(true);
    getItem(4).setReadOnly(true);
    // The position at index 6 is not made read-only here; it is locked below instead.
    getItem(5).setReadOnly(true);

    getItem(0).setRequired(true);
    getItem(6).setLocked(true);

    // Both firstItem and summary depend on the addItem order, and the cast needs item 0 to stay a
    // ListField.
    firstItem = getItem(6);
    summary = (ListField)getItem(0);
  }

  @Override
  public Vector getReferencedFields()
  {
    // Returns a new Vector on each call, containing only the store field.
    Vector references = new Vector();

    references.add((ListField)getItem(0));

    return references;
  }      
}
