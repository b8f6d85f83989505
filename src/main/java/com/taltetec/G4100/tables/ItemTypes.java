/*
 * Defines a table of named types, titled through "tiposDe1" with the "articulo" text; defineFields
 * adds the name as its only field, so it is item 0.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class ItemTypes extends AttachmentBaseTable
{
 public ItemTypes(DatabaseSession sessionHelper)
 {super(sessionHelper,"tipos_articulos",Messages.format("tiposDe1",new String[]{Messages.get("articulo")}),true,307L);
  image="ficheros-generico.png";
 }//ItemTypes

 public static ItemTypes find()
 {
  return (ItemTypes)DatabaseSession.getInstance().sessionHelper.getModelConnection(306);
 }//find

 @Override
 public void defineFields()
 {
  addItem(new LookupField(this,"nombre",Messages.get("nombre"),50));
 }//defineFields

 @Override
 public void addRelations()
 {
  // Unlike CampaignTypes and ClassTypes, this uses the two-argument FilterColumn constructor; item
  // 109 of model 64 must be a ListField or the cast throws.
  addAction(new FilterColumn(context.sessionHelper.getModelConnection(64),(ListField)context.sessionHelper.getModelConnection(64).getItem(109)));
  super.addRelations();
 }//addRelations
 /** Same as {@link #find()}, under the name its callers use. */
 public static ItemTypes getInstance() {
  return find();
 }
}//ItemTypes
