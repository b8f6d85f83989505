/*
 * Describes the accesos_personas section: a person list from definition 57, a fecha value and a
 * version text. fromRegistry returns the section held by the session helper under 330, and
 * defineFields flags all three fields read-only.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.app.text.Messages;

public class PersonAccess
  extends Section
{
  public PersonAccess(DatabaseSession session)
  {
    super(session, "accesos_personas", Messages.get("accesos") + " - " + Messages.get("personas"), false, 331L);
  }
  
  public static PersonAccess fromRegistry()
  {
    // Uses entry 330, while the constructor passes 331L; the cast fails if another type is stored.
    return (PersonAccess)DatabaseSession.getInstance().sessionHelper.getDefinition(330);
  }
  
  @Override
  public void defineFields()
  {
    addItem(new ListField(this, "id_persona", Messages.get("persona"), Tables.DefinitionRegistry.getDefinition(57)));
    addItem(new CheckField(this, "fecha", Messages.get("fecha"), new DateTime(false)));
    addItem(new LookupField(this, "version", Messages.get("version"), 20));
    
    // All three fields are read-only, and none is required or locked.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
  }
  /** Same as {@link #fromRegistry()}, under the name its callers use. */
  public static PersonAccess getInstance() {
    return fromRegistry();
  }
}
