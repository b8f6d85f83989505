/*
 * Defines the visible precios_envio section, which prices shipping per shipping method and zone.
 * Two weight fields take their precision from peso_articulos_decimales, and three money fields
 * take theirs from decimales_precios_totales. All seven fields are read-only, and the shipping
 * method is both required and the only referenced field.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import java.util.Vector;

public class ShippingPriceTable extends Section
{
  public ShippingPriceTable(DatabaseSession db)
  {
    super(db, "precios_envio", Messages.get("preciosEnvio"), false, 227L);

    visible = true;
  }

  static public ShippingPriceTable getInstance()
  {
    return (ShippingPriceTable) DatabaseSession.getInstance().sections.getSection(226);
  }

  @Override
  public void defineFields()
  {
    addItem(new ListField(this,"id_forma_envio", Messages.get("formaDeEnvio"), Tables.sections.getSection(175)));
    addItem(new ListField(this, "id_zona", Messages.get("zona"), Tables.sections.getSection(52)));
    // The weight limits use the article weight precision. Each setting value must be an Integer or
    // the cast throws ClassCastException.
    addItem(new DecimalField(this, "hasta_peso", Messages.get("hastaPeso"), ((Integer)Tables.settings.getSetting("peso_articulos_decimales").getValue()).intValue()));
    addItem(new DecimalField(this, "peso_base", Messages.get("pesoBase"), ((Integer)Tables.settings.getSetting("peso_articulos_decimales").getValue()).intValue()));
    // Base price, price per weight and free amount share the total-price precision. For example,
    // if that setting holds 2, all three fields get 2 decimals.
    addItem(new DecimalField(this, "precio_base", Messages.get("precioBase"), ((Integer)Tables.settings.getSetting("decimales_precios_totales").getValue()).intValue()));
    addItem(new DecimalField(this, "precio_peso", Messages.get("precioPorPeso"), ((Integer)Tables.settings.getSetting("decimales_precios_totales").getValue()).intValue()));
    addItem(new DecimalField(this, "importe_gratis", Messages.get("importeGratis"), ((Integer)Tables.settings.getSetting("decimales_precios_totales").getValue()).intValue()));

    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
    getItem(3).setReadOnly(true);
    getItem(4).setReadOnly(true);
    getItem(5).setReadOnly(true);
    getItem(6).setReadOnly(true);

    // Only the shipping method at index 0 is marked required; the zone is not.
    getItem(0).setRequired(true);
  }

  @Override
  public Vector getReferencedFields()
  {
    // Returns a fresh Vector holding only the shipping method field.
    Vector references = new Vector();

    references.add((ListField)getItem(0));

    return references;
  }      
}
