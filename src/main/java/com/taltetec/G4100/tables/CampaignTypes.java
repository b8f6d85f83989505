/*
 * Defines a table whose rows hold just a name, titled from the "tiposDe1" message; defineFields
 * adds that field, and addRelations links the table that points here before the base class adds
 * its own relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class CampaignTypes extends AttachmentBaseTable
{
 public CampaignTypes(DatabaseSession sessionHelper)
 {
  super(sessionHelper,"tipos_campania",Messages.format("tiposDe1",new String[]{Messages.get("campana")}),true,339L);
  image="ficheros-generico.png";
 }//CampaignTypes

 public static CampaignTypes find()
 {
  // Reuses the model the session already holds instead of building one; the cast throws if slot
  // 338 holds another class.
  return (CampaignTypes)DatabaseSession.getInstance().sessionHelper.getModelConnection(338);
 }//find

 @Override
 public void defineFields()
 {
  addItem(new LookupField(this,"nombre",Messages.get("nombre"),50));
 }//defineFields

 @Override
 public void addRelations()
 {
  addAction(new FilterColumn(context.sessionHelper.getModelConnection(62),(ListField)context.sessionHelper.getModelConnection(62).getItem(13),false));
  super.addRelations();
 }//addRelations
 /** Same as {@link #find()}, under the name its callers use. */
 public static CampaignTypes getInstance() {
  return find();
 }
}//CampaignTypes
