package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Clase que define la tabla filtros_roles
 */
public class RoleFilters extends Section {

  /**
   * Crea una nueva instancia de RoleFilters
   * @param dbSession Sesión de datos con la que está asociada esta tabla  
   */
  public RoleFilters(DatabaseSession dbSession) {
    super(dbSession, "filtros_roles", Messages.get("filtros") +" - " + Messages.get("roles"), false, 310L);
    visible= false;
  }

  /**
   * Devuelve la instancia única de esta tabla registrada en la sesión
   */
  public static RoleFilters getInstance() {
    // Index 309 is one less than the 310 passed to the constructor, the same offset every table
    // here uses.
    return (RoleFilters) DatabaseSession.getInstance().sessionHelper.getSection(309);
  }

  /**
   * Define los campos de la tabla 
   */
  @Override
  public void defineFields () {
    addItem(new ListField(this, "id_rol", Messages.get("rol"), Tables.DefinitionRegistry.getSection(27)));
    addItem(new ListField(this, "filtro", Messages.get("filtro"), Tables.DefinitionRegistry.getSection(40)));
    // getItem indices follow the addItem order: 0 is id_rol and 1 is filtro.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
  }

}
