package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.EmptyField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Segunda tabla de imágenes de los registros de la base de datos, con un único campo de imagen
 */
public class ImagesAlt extends Section {

  /**
   * Crea una nueva instancia de ImagesAlt
   * @param dbSession Sesión de datos con la que está asociada esta tabla
   */
  public ImagesAlt(DatabaseSession dbSession) {
    // Passes -1 where the other tables pass a positive number. This class defines no getInstance,
    // so it is not fetched that way.
    super(dbSession, "imagenes2", Messages.get("imagenes"), false, -1L);
    checked= true;
  }

  /**
   * Define los campos de la tabla
   */
  @Override
  public void defineFields () {
  	addItem(new EmptyField(this, "imagen", Messages.get("imagen")));
  }

}
