/*
 * Defines the personas_precios_especiales section, one special price of an article for a person.
 * defineFields reads a price-decimals setting before building the price field, so settings must be
 * readable whenever fields are defined; the later flag calls address fields by index in add order.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
* Contiene los datos de los precios especiales para una persona.
*/
public class PersonSpecialPriceTable extends Section {

  /**
  * Constructor.
  */
  public PersonSpecialPriceTable(DatabaseSession db) {
    super(db, "personas_precios_especiales", Messages.get("preciosEspecialesPersonas"), false, 113L);
  }

  /**
  * Devuelve una instancia de si misma.
  */
  public static PersonSpecialPriceTable getInstance() {
    return (PersonSpecialPriceTable) DatabaseSession.getCurrent().tables.getTable(112);
  }

  @Override
  public void defineFields() {
    addItem(new ListField(this, "id_persona", Messages.get("persona"), Tables.registry.getTable(57)));
    addItem(new ListField(this, "id_articulo", Messages.get("articulo"), Tables.registry.getTable(64)));
    // The setting must be an IntValue holding a non-null Integer, or the cast throws
    // ClassCastException or intValue throws NullPointerException.
    addItem(new DecimalField(this, "precio", Messages.get("precio"), ((IntValue) Tables.settings.getValue("decimales_precios_ventas")).getInteger().intValue()));
    // The label is a percent sign plus the lowercased discount message, for example % descuento
    // when the message reads Descuento.
    addItem(new NumberField(this, "descuento", "% " + Messages.get("descuento").toLowerCase()));
    addItem(new LookupField(this, "referencia", Messages.get("referencia"), 40));
    addItem(new ImageField(this, "fecha_desde", Messages.get("desde"), new CalendarDate(true)));
    addItem(new ImageField(this, "fecha_hasta", Messages.get("hasta"), new CalendarDate(false)));
    addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 50));
    addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
    // Items 0 to 4 and 7 are marked read-only; the two dates, items 5 and 6, are not.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(4).setReadOnly(true);
    getItem(2).setReadOnly(true);
    getItem(3).setReadOnly(true);
    getItem(7).setReadOnly(true);
    // Position, item 8, is locked and made first, while selectedIndex 7 points at observaciones.
    getItem(8).setLocked(true);
    firstItem = getItem(8);
    summary = (ListField) getItem(0);
    selectedIndex = 7;
  }

}
