/*
 * Defines sinonimos_ayuda, which pairs a busca term with its reemplaza text. Both columns are
 * read-only and summaryPanel is set, and the table keeps the parent's relations unchanged.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.app.text.Messages;

public class HelpSynonyms extends AttachmentBaseTable
{
  public HelpSynonyms (DatabaseSession session)
  {
    // Unlike the other tables here, this passes false as the fourth argument. Its label joins two
    // message strings with a space, and 362L is one more than the index 361 that getInstance uses.
    super (session, "sinonimos_ayuda",
        Messages.get ("sinonimos") + " " + Messages.get ("ayuda"),
        false, 362L);
    summaryPanel = true;
  }

  public static HelpSynonyms getInstance ()
  {
    return ((HelpSynonyms) DatabaseSession.getInstance ().sessionHelper
        .getTable (361));
  }

  @Override
  public void defineFields ()
  {
    addItem (new LookupField (this, "busca", Messages.get ("buscar"), 50));
    addItem (new LookupField (this, "reemplaza",
        Messages.get ("reemplazar"), 50));
    selectedIndex = 0;
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
  }
}
