/*
 * Defines the conditions texts table with a name, notes and a free text field, each built with an
 * extra true argument; it keeps the relations of the base class, since it does not override
 * addRelations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;

public class TermsTexts extends AttachmentBaseTable
{
 public TermsTexts(DatabaseSession sessionHelper)
 {super(sessionHelper,"textos_condiciones",Messages.get("textosDeCondiciones"),true,271L);
  image="ficheros-generico.png";
 }//TermsTexts

 public static TermsTexts find()
 {
  // Returns the instance the session holds at slot 270; the cast throws if another class sits
  // there.
  return (TermsTexts)DatabaseSession.getInstance().sessionHelper.getModelConnection(270);
 }//find

 @Override
 public void defineFields()
 {
  addItem(new LookupField(this,"nombre",Messages.get("nombre"),50,true));
  addItem(new LookupField(this,"observaciones",Messages.get("observaciones"),80,true));
  addItem(new TextField(this,"texto",Messages.get("texto"),true));
 }//defineFields
 /** Same as {@link #find()}, under the name its callers use. */
 public static TermsTexts getInstance() {
  return find();
 }
}//TermsTexts
