/*
 * Defines the rates table, whose fields carry a name, two discounts, two links to the price base
 * items, a point value, notes and an inactive flag; addRelations registers the tables that refer
 * to a rate, and find returns the instance the session already holds at slot 54.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.IntValue;

public class Rates extends AttachmentBaseTable
{
 public Rates(DatabaseSession sessionHelper)
 {
  super(sessionHelper,"tarifas",Messages.get("tarifas"),true,55L);
  image="tarifas.png";
 }//Rates

 public static Rates find()
 {
  return (Rates)DatabaseSession.getInstance().sessionHelper.getModelConnection(54);
 }//find

 @Override
 public void defineFields()
 {
  addItem(new LookupField(this,"nombre",Messages.get("nombre"),50));
  addItem(new NumberField(this,"descuento_base",Messages.get("descuentoGlobal")));
  addItem(new NumberField(this,"descuento_articulos",Messages.get("descuentoArticulos")));
  // Both price base links draw their choices from the same PriceBaseItems instance; the second
  // differs only by its column and by " 2" appended to the label.
  addItem(new ListField(this,"id_precio_base",Messages.get("precioBase"),PriceBaseItems.getInstance()));
  addItem(new ListField(this,"id_precio_base_2",Messages.get("precioBase")+" 2",PriceBaseItems.getInstance()));
  // The decimal places of the point value come from the "decimales_precios_ventas" setting, which
  // must be an IntValue or the cast throws.
  addItem(new DecimalField(this,"valor_punto",Messages.get("valorPunto"),((IntValue)context.config.mapByName("decimales_precios_ventas")).getInteger().intValue()));
  addItem(new LookupField(this,"observaciones",Messages.get("observaciones"),80));
  addItem(new ReferenceField(this,"no_activo",Messages.get("noActivo"),new BooleanValue(false)));

  // Index 7 counts from "nombre" at 0, so it is the "no_activo" flag, which the search fields read
  // as the inactive marker; inserting a field before it shifts this index.
  defaultItem=getItem(7);
 }//defineFields

 @Override
 public void addRelations()
 {
  // The first three related tables are shown under their own message titles and keyed by their
  // item 0; the five after them get no title and are keyed by items 25 and 8.
  addAction(new FilterColumn(context.sessionHelper.getModelConnection(89),(ListField)context.sessionHelper.getModelConnection(89).getItem(0),Messages.get("familias")));
  addAction(new FilterColumn(context.sessionHelper.getModelConnection(90),(ListField)context.sessionHelper.getModelConnection(90).getItem(0),Messages.get("formasDePago")));
  addAction(new FilterColumn(context.sessionHelper.getModelConnection(109),(ListField)context.sessionHelper.getModelConnection(109).getItem(0),Messages.get("preciosEspeciales")));
  addAction(new FilterColumn(context.sessionHelper.getModelConnection(57),(ListField)context.sessionHelper.getModelConnection(57).getItem(25)));
  addAction(new FilterColumn(context.sessionHelper.getModelConnection(92),(ListField)context.sessionHelper.getModelConnection(92).getItem(8)));
  addAction(new FilterColumn(context.sessionHelper.getModelConnection(94),(ListField)context.sessionHelper.getModelConnection(94).getItem(8)));
  addAction(new FilterColumn(context.sessionHelper.getModelConnection(96),(ListField)context.sessionHelper.getModelConnection(96).getItem(8)));
  addAction(new FilterColumn(context.sessionHelper.getModelConnection(98),(ListField)context.sessionHelper.getModelConnection(98).getItem(8)));

  // These three pass false as a last argument, as CampaignTypes and ClassTypes do.
  addAction(new FilterColumn(context.sessionHelper.getModelConnection(256),(ListField)context.sessionHelper.getModelConnection(256).getItem(2),false));
  addAction(new FilterColumn(context.sessionHelper.getModelConnection(277),(ListField)context.sessionHelper.getModelConnection(277).getItem(0),false));
  addAction(new FilterColumn(context.sessionHelper.getModelConnection(88),(ListField)context.sessionHelper.getModelConnection(88).getItem(25),false));

  // Runs after the rate's own relations, so any the base class adds come last in the action list.
  super.addRelations();
 }//addRelations
 /** Same as {@link #find()}, under the name its callers use. */
 public static Rates getInstance() {
  return find();
 }
}//Rates
