/*
 * Defines a table of named types, titled through the "tiposDe1" message with the "clase" text; its
 * one field is the name, and addRelations registers model 121 as a related table keyed by that
 * model's item 14 before the base class adds its relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class ClassTypes extends AttachmentBaseTable
{
 public ClassTypes(DatabaseSession sessionHelper)
 {
  super(sessionHelper,"tipos_clase",Messages.format("tiposDe1",new String[]{Messages.get("clase")}),true,347L);
  image="ficheros-generico.png";
 }//ClassTypes

 public static ClassTypes find()
 {
  // Fetches the shared instance the session holds at slot 346; a different class there makes the
  // cast throw.
  return (ClassTypes)DatabaseSession.getInstance().sessionHelper.getModelConnection(346);
 }//find

 @Override
 public void defineFields()
 {
  addItem(new LookupField(this,"nombre",Messages.get("nombre"),50));
 }//defineFields

 @Override
 public void addRelations()
 {
  addAction(new FilterColumn(context.sessionHelper.getModelConnection(121),(ListField)context.sessionHelper.getModelConnection(121).getItem(14),false));
  super.addRelations();
 }//addRelations
 /** Same as {@link #find()}, under the name its callers use. */
 public static ClassTypes getInstance() {
  return find();
 }
}//ClassTypes
