package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

/**
* Contiene los datos de lugares de Internet dedicados a las redes sociales en
* los que una persona está presente.
*/
public class PersonNetworkTable extends Section {

  /**
  * Constructor.
  */
  public PersonNetworkTable(DatabaseSession db) {
    // getInstance reads index 61, one below the 62L passed here.
    super(db, "personas_redes", Messages.get("personas") + " - " + Messages.get("redes"), true, 62L);
  }

  /**
  * Devuelve una instancia de si misma.
  */
  public static PersonNetworkTable getInstance() {
    return (PersonNetworkTable) DatabaseSession.getCurrent().tables.getTable(61);
  }

  @Override
  public void defineFields() {
    addItem(new ListField(this, "id_persona", Messages.get("persona"), Tables.registry.getTable(57)));
    // The network list comes from SocialNetworkTypes rather than from the registry.
    addItem(new ListField(this, "id_red", Messages.get("red"), SocialNetworkTypes.getInstance()));
    addItem(new LookupField(this, "url", Messages.get("url"), 150, 1));
    // Index 2 is the URL field. Every field is read-only, including the selected one.
    selectedIndex = 2;
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
  }

}
