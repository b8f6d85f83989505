/*
 * Defines the personas_instalaciones_g4100 section linking a person to a program installation.
 * Unlike the other sections here, the constructor also sets the loaded flag. defineFields adds
 * seven fields that the flag calls address by index: 0 person, 1 installation, 2 external agent, 3
 * position, 4 licence, 5 last access, 6 version.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
* Contiene las personas vinculadas a cada instalación del programa.
*/
public class PersonInstallationTable extends Section {

  /**
  * Constructor.
  */
  public PersonInstallationTable(DatabaseSession db) {
    super(db, "personas_instalaciones_g4100", Messages.get("personas") + " - " + Messages.get("instalacionesIsbue"), false, 214L);
    loaded = true;
  }

  /**
  * Devuelve una instancia de si misma.
  */
  public static PersonInstallationTable getInstance() {
    return (PersonInstallationTable) DatabaseSession.getCurrent().tables.getTable(213);
  }

  @Override
    public void defineFields() {
      addItem(new ListField(this, "id_persona", Messages.get("persona"), Tables.registry.getTable(57)));
      addItem(new ListField(this, "id_instalacion_g4100", Messages.get("instalacionIsbue"), Tables.registry.getTable(212)));
      addItem(new RelationField(this, "id_agente_exerno", Messages.get("agenteExterno"), 9));
      addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
      addItem(new ReferenceField(this, "licencia", Messages.get("licencia"), new BooleanValue(true)));
      // The label comes from formatting the ultimo1 message with the acceso message as its single
      // argument.
      addItem(new CheckField(this, "ultimo_acceso", Messages.format("ultimo1", new String[]{Messages.get("acceso")}), new DateTime(false)));
      addItem(new LookupField(this, "version", Messages.get("version"), 20));
      // Items 0, 1, 2 and 4 are marked read-only; last access and version, items 5 and 6, are not.
      getItem(0).setReadOnly(true);
      getItem(1).setReadOnly(true);
      getItem(2).setReadOnly(true);
      getItem(4).setReadOnly(true);
      getItem(3).setLocked(true);
      // Position, item 3, is both locked and made first; the summary cast holds because item 0 was
      // added as a ListField.
      firstItem = getItem(3);
      summary = (ListField) getItem(0);
    }

}
