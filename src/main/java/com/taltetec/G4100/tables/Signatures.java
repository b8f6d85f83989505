package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

/** 
 * Definición de la tabla que contiene las firmas 
 */
public class Signatures extends Section {

  /**
   * Crea una nueva instancia de Signatures
   */
  public Signatures(DatabaseSession dbSession) {
    super(dbSession, "firmas", Messages.get("firmas"), false, 276L);
  }

  /**
   * Define los campos de la tabla
   */
  @Override
  public void defineFields () {
    addItem(new ListField(this, "id_documento" , Messages.get("documento"), Tables.DefinitionRegistry.getSection(70)));
    addItem(new LookupField(this, "nombre_firma", Messages.get("firma"), 100));
    addItem(new ListField(this, "id_imagen_firma", Messages.get("imagen"), Tables.DefinitionRegistry.getSection(3)));
    addItem(new TextField(this, "signature1", "Signature1"));
    addItem(new TextField(this, "signature2", "Signature2"));
    addItem(new TextField(this, "sign_data", "SignData"));
    addItem(new TextField(this, "certificado", "Certificate"));
    // Indices follow the addItem order. 0 to 2 are the document, name and image fields, and 3 to 6
    // are the four text fields.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
    // Only the four text fields are locked. The first three are read-only instead, and only the
    // document reference is marked required.
    getItem(3).setLocked(true);
    getItem(4).setLocked(true);
    getItem(5).setLocked(true);
    getItem(6).setLocked(true);
    getItem(0).setRequired(true);
  }

  /**
   * Devuelve la instancia única de esta tabla registrada en la sesión
   */
  public static Signatures getInstance() {
    // 275 is one less than the 276 given to the constructor.
    return (Signatures) DatabaseSession.getInstance().sessionHelper.getSection(275);
  }

}
