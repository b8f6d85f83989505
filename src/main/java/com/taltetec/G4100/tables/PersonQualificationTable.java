/*
 * Defines the personas_cualificaciones section, holding each qualification of a person with its
 * authorisation, issuer, audit date and observations. The constructor sets the visible flag, and
 * defineFields adds six fields and then flags them by index in add order.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

/**
* Contiene las cualificaciones de una persona.
*/
public class PersonQualificationTable extends Section {

  /**
  * Constructor.
  */
  public PersonQualificationTable(DatabaseSession db) {
    super(db, "personas_cualificaciones", Messages.get("personas") + " - " + Messages.get("especializaciones"), true, 338L);
    visible = true;
  }

  @Override
  public void defineFields() {
    addItem(new ListField(this, "persona", Messages.get("persona"), Tables.registry.getTable(57)));
    addItem(new ListField(this, "cualificacion", Messages.get("especializacion"), Tables.registry.getTable(336)));
    addItem(new LookupField(this, "autorizacion", Messages.get("autorizacion"), 20));
    // The issuer is another person, drawn from the same registry entry 57 as the persona field.
    addItem(new ListField(this, "expedido_por", Messages.get("expedidoPor"), Tables.registry.getTable(57)));
    addItem(new ImageField(this, "fecha_auditoria", Messages.get("fechaAuditoria"), new CalendarDate(false)));
    addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
    // Items 0, 1, 3, 4 and 5 are marked read-only; item 2, autorizacion, is not.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(3).setReadOnly(true);
    getItem(4).setReadOnly(true);
    getItem(5).setReadOnly(true);
  }

}
