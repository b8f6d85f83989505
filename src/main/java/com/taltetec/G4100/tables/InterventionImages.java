package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Tabla de fotografías añadidas a las intervenciones, opcionalmente con una descripción
 */
public class InterventionImages extends Section {

  /**
   * Crea una nueva instancia de InterventionImages 
   *
   * @param dbSession Sesión de datos con la que está asociada esta tabla
   */
  public InterventionImages(DatabaseSession dbSession) {
    super(dbSession, "intervenciones_imagenes", Messages.format("imagenesDe1", new String[]{Messages.get("intervenciones")}), false, 294L);
  }

  /**
   * Devuelve la instancia única de esta tabla registrada en la sesión
   */
  public static InterventionImages getInstance() {
    // 293 is one less than the 294 given to the constructor.
    return (InterventionImages) DatabaseSession.getInstance().sessionHelper.getSection(293);
  }

  /**
   * Define los campos de la tabla
   */
  @Override
  public void defineFields () {
    addItem(new ListField(this, "intervencion", Messages.get("intervencion"), Tables.DefinitionRegistry.getSection(150)));
    addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
    addItem(new LookupField(this, "descripcion", Messages.get("descripcion"), 120));
    addItem(new ListField(this, "imagen", Messages.get("imagen"), Tables.DefinitionRegistry.getSection(3)));
    // Index 1 is posicion. Locking it and using it as firstItem both depend on it staying the
    // second field added.
    getItem(1).setLocked(true);

    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
    getItem(3).setReadOnly(true);
    // Campo inicial de la sección: la posición
    firstItem= getItem(1);
    // Field 0 must remain a ListField for this cast. It is the intervention reference.
    summary= (ListField)getItem(0);
  }

  /**
   * Devuelve un vector con los campos que referencian a una ficha de esta sección
   */
  @Override
  public Vector getReferencedFields() {
    Vector listFields= new Vector();
    // Only the intervention reference is listed, not the image at index 3.
    listFields.add((ListField)getItem(0));
    return listFields;
  }

}
