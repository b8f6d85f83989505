/*
 * Describes the actividad_isbue section: an instalacion list from definition 212, a fecha_hora
 * value and a conexiones count. Its constructor clears visible, and fromRegistry returns the
 * section stored in the session helper under 367. All three fields are read-only.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

public class IsbueActivity
  extends Section
{
  public IsbueActivity(DatabaseSession session)
  {
    super(session, "actividad_isbue", Messages.get("actividad") + " Isbue", false, 368L);
    // Set after super returns, so it overrides whatever visible value the Section constructor
    // left; no other section here changes it.
    this.visible = false;
  }
  
  public static IsbueActivity fromRegistry()
  {
    // Looks up 367, while the constructor passes 368L; a ClassCastException follows if a different
    // type is stored there.
    return (IsbueActivity)DatabaseSession.getInstance().sessionHelper.getDefinition(367);
  }
  
  @Override
  public void defineFields()
  {
    addItem(new ListField(this, "instalacion", Messages.get("instalacion"), Tables.DefinitionRegistry.getDefinition(212)));
    addItem(new CheckField(this, "fecha_hora", Messages.get("fechaHora"), new DateTime(false)));
    addItem(new RelationField(this, "conexiones", Messages.get("conexiones"), 3));
    
    // All three fields are read-only, and none is required or locked.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
  }
  /** Same as {@link #fromRegistry()}, under the name its callers use. */
  public static IsbueActivity getInstance() {
    return fromRegistry();
  }

  /** Same as {@link #fromRegistry()}, under the name its callers use. */
  public static IsbueActivity getTableInstance() {
    return fromRegistry();
  }
}
