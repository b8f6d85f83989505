/*
 * Defines setting 6, named albaranes_4_estrella with label (4). Its initial DecimalValue is built
 * from 0 and the count read from decimales_precios_totales in the session config, extra keeps that
 * same count, and maxLength is 16.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;

public class FourStarDeliveryNoteRow extends Setting {
    public FourStarDeliveryNoteRow (DatabaseSession session){
		super(6, "albaranes_4_estrella", "(4)", new DecimalValue(0L, ((IntValue) session.config.mapByName("decimales_precios_totales")).getInteger()));

		maxLength = 16;
		extra = ((IntValue) session.config.mapByName("decimales_precios_totales")).getInteger();
	}
}
