package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.EmptyField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Contiene las imágenes de los diferentes registros de la base de datos
 */
public class Images extends Section {

  /**
   * Crea una nueva instancia de Images
   * @param dbSession Sesión de datos con la que está asociada esta tabla
   */
  public Images(DatabaseSession dbSession) {
    super(dbSession, "imagenes", Messages.get("imagenes"), false, 4L);
    checked= true;
  }

  /**
   * Devuelve la instancia única de esta tabla registrada en la sesión
   */
  public static Images getInstance() {
    // 3 is one less than the 4 given to the constructor. Image references in other tables use
    // getSection(3) of the definition registry.
    return (Images) DatabaseSession.getInstance().sessionHelper.getSection(3);
  }

  /**
   * Define los campos de la tabla
   */
  @Override
  public void defineFields () {
    addItem(new EmptyField(this, "imagen", Messages.get("imagen")));
  }

  /** Same as {@link #getInstance()}, under the name its callers use. */
  public static Images instance() {
    return getInstance();
  }
}
