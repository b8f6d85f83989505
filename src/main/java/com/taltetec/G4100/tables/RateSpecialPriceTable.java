/*
 * Defines the fields of the tarifas_precios_especiales table, whose rows tie a rate to an article
 * with a price, a percentage discount, a date range, remarks and a position. defineFields adds
 * eight fields in a fixed order, and every later getItem index depends on that order. The static
 * getters fetch the instance held by the session's helper rather than building a new one.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Tabla tarifas_precios_especiales
 * Detalles de la clase tarifas_precios_especiales (precios especiales de tarifas).
 */
public class RateSpecialPriceTable extends Section {

/**
 * Constructor.
 */
public RateSpecialPriceTable(DatabaseSession session) {
	super(session, "tarifas_precios_especiales", Messages.get("preciosEspecialesTarifas"), false, 110);
}

/**
 * Returns the registered instance of this table.
 */
public static RateSpecialPriceTable getRateSpecialPriceTable() {

	return (RateSpecialPriceTable) DatabaseSession.getInstance().sessionHelper.get(109);
}

@Override
public void defineFields() {

	// It generates the list of fields.
	addItem(new ListField(this, "id_tarifa", Messages.get("tarifa"), Tables.DefinitionRegistry.get(54)));
	addItem(new ListField(this, "id_articulo", Messages.get("articulo"), Tables.DefinitionRegistry.get(64)));
	// The price's decimal count comes from the decimales_precios_ventas setting, which must be an
	// IntValue or this cast throws ClassCastException.
	addItem(new DecimalField(this, "precio", Messages.get("precio"), ((IntValue) Tables.config.mapByName("decimales_precios_ventas")).getInteger().intValue()));
	addItem(new NumberField(this, "descuento", "% " + Messages.get("descuento").toLowerCase()));
	addItem(new ImageField(this, "fecha_desde", Messages.get("desde"), new CalendarDate(false)));
	addItem(new ImageField(this, "fecha_hasta", Messages.get("hasta"), new CalendarDate(false)));
	addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 50));
	addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));

	// Non-editable fields.
	getItem(0).setReadOnly(true);
	getItem(1).setReadOnly(true);
	getItem(2).setReadOnly(true);
	getItem(3).setReadOnly(true);
	// The two date fields (items 4 and 5) and the position (item 7) are left out of these
	// setReadOnly calls.
	getItem(6).setReadOnly(true);

	getItem(7).setLocked(true);

	// Index 7 is the position field, locked just above; adding or reordering fields would shift
	// it.
	firstItem = getItem(7);
	summary = (ListField) getItem(0);
	// Index 6 is the observaciones field.
	selectedIndex = 6;
}

	/** Same as {@link #getRateSpecialPriceTable()}, under the name its callers use. */
	public static RateSpecialPriceTable getInstance() {
		return getRateSpecialPriceTable();
	}
}
