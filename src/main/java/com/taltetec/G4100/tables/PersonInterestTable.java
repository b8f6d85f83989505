/*
 * Defines the personas_intereses section, one row per interest of a person with priority, start
 * and end dates and observations. The constructor sets the visible flag, and defineFields adds six
 * fields and then marks every one of them read-only by its index in the add order.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
* Contiene los intereses que tiene una persona.
*/
public class PersonInterestTable extends Section {

  /**
  * Constructor.
  */
  public PersonInterestTable(DatabaseSession db) {
    super(db, "personas_intereses", Messages.get("personas") + " - " + Messages.get("intereses"), true, 335L);
    visible = true;
  }

  @Override
  public void defineFields() {
    addItem(new ListField(this, "persona", Messages.get("persona"), Tables.registry.getTable(57)));
    addItem(new ListField(this, "interes", Messages.get("interes"), Tables.registry.getTable(333)));
    // Prioridad reuses the RelationField type that other sections here use for posicion.
    addItem(new RelationField(this, "prioridad", Messages.get("prioridad"), 3));
    addItem(new ImageField(this, "fecha_alta", Messages.get("fechaDeAlta"), new CalendarDate(false)));
    addItem(new ImageField(this, "fecha_baja", Messages.get("fechaDeBaja"), new CalendarDate(false)));
    addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
    // Indices 0 through 5 cover all six fields added above, so each one gets the flag.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
    getItem(3).setReadOnly(true);
    getItem(4).setReadOnly(true);
    getItem(5).setReadOnly(true);
  }

}
