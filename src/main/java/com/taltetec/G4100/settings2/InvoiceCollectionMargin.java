/*
 * Declares required decimal setting "margen_cobro_facturas" with default 0 and maxLength 16;
 * config entry "decimales_precios_totales" is read twice, once for the value's scale and once for
 * extra, so with 3 configured both become 3.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class InvoiceCollectionMargin extends Setting
{
	public InvoiceCollectionMargin(DatabaseSession es)
	{
		super(6, "margen_cobro_facturas", Messages.get("margenCobroFacturas"),
			new DecimalValue(0, ((IntValue) es.config.mapByName(
			"decimales_precios_totales")).getInteger()));
		maxLength = 16;
		extra = ((IntValue) es.config.mapByName(
			"decimales_precios_totales")).getInteger();
		required = true;
	}
}
