package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Información de la mercancía, en diferentes idiomas
 */
public class ArticleLanguageInfo extends Section {

  /**
   * Crea una nueva instancia de ArticleLanguageInfo
   * @param dbSession Sesión de datos con la que está asociada esta tabla
   */
  public ArticleLanguageInfo (DatabaseSession dbSession) {
    // The fourth argument is true here, in FamilyLanguageInfo and in CommandReports, and false in
    // the other tables.
    super(dbSession, "informacion_aticulos_idiomas", Messages.get("descripcionEnIdiomas"), true, 114L);
  }

  /**
   * Define los campos de la tabla 
   */
  @Override
  public void defineFields () {
    addItem(new ListField(this, "id_articulo", Messages.get("articulo"), Tables.DefinitionRegistry.getSection(64)));
    addItem(new ListField(this, "id_idioma", Messages.get("idioma"), Languages.create()));
    addItem(new LookupField(this, "descripcion", Messages.get("descripcion"), 50));
    addItem(new TextField(this, "descripcion_detallada", Messages.get("descripcionDetallada")));
    // Index 2 is descripcion, the first text field after the article and language references.
    selectedIndex= 2;
  }

}
