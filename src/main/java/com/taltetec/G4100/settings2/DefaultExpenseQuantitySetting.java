/*
 * Decimal setting named cantidad_por_omision_en_gastos, default zero at the fixed scale 2 and
 * capped at 16 characters; extra holds the decimales_cantidades_compras count, the same entry the
 * purchase quantity setting reads.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class DefaultExpenseQuantitySetting extends Setting {

	public DefaultExpenseQuantitySetting(DatabaseSession session) {
		super(6, "cantidad_por_omision_en_gastos", Messages.get("cantidadPorOmisionEnGastos"), new DecimalValue(0L, 2));
		this.maxLength = 16;
		this.extra = ((IntValue) session.config.mapByName("decimales_cantidades_compras")).getInteger();
	}

}
