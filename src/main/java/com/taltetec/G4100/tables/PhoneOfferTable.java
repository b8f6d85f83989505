/*
 * Defines the hidden ofertas_llamadas section, which stores for a person a number of minutes and
 * three prices. All three prices use the sales-price precision setting. Every field except the
 * monthly base price is read-only, and addRelations is overridden empty.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;

public class PhoneOfferTable extends Section
{
  public PhoneOfferTable(DatabaseSession db)
  {
    super(db, "ofertas_llamadas", Messages.get("ofertasLlamadas"), false, 355L);
    visible = false;
  }

  static public PhoneOfferTable getInstance()
  {
    return (PhoneOfferTable) DatabaseSession.getInstance().sections.getSection(354);
  }

  @Override
  public void defineFields()
  {
    addItem(new ListField(this,"id_persona", Messages.get("persona"), Tables.sections.getSection(57)));
    addItem(new RelationField(this,"minutos", Messages.get("minutos"), 5));
    // Each of the three prices reads decimales_precios_ventas separately. The value must be an
    // Integer or the cast throws ClassCastException.
    addItem(new DecimalField(this,"precio_base_mes", Messages.get("precioBaseMes"), ((Integer)Tables.settings.getSetting("decimales_precios_ventas").getValue()).intValue()));
    addItem(new DecimalField(this,"precio_minuto_en", Messages.get("precioMinutoEnHorario"), ((Integer)Tables.settings.getSetting("decimales_precios_ventas").getValue()).intValue()));
    addItem(new DecimalField(this,"precio_minuto_fuera", Messages.get("precioMinutoFueraHorario"), ((Integer)Tables.settings.getSetting("decimales_precios_ventas").getValue()).intValue()));
    
    // Index 2, the monthly base price, is skipped, so it is the only editable field.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(3).setReadOnly(true);
    getItem(4).setReadOnly(true);
  }

  /**
   * This empty override does not call super, so none of the inherited relation setup runs for this
   * table.
   */
  @Override
  public void addRelations()
  {
  }
}
