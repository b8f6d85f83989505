/*
 * Decimal setting named cantidad_por_omision_en_compras, default zero and capped at 16 characters;
 * extra comes from decimales_cantidades_compras, while the default's scale is the fixed 2,
 * independent of that entry.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class DefaultPurchaseQuantitySetting extends Setting {

	public DefaultPurchaseQuantitySetting(DatabaseSession session) {
		super(6, "cantidad_por_omision_en_compras", Messages.get("cantidadPorOmisionEnCompras"), new DecimalValue(0L, 2));
		this.maxLength = 16;
		this.extra = ((IntValue) session.config.mapByName("decimales_cantidades_compras")).getInteger();
	}

}
