/*
 * Required decimal setting named aviso_riesgo_credito_inferior_a, default zero, with entries
 * capped at 16 characters.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class CreditLimitWarningSetting extends Setting {

	public CreditLimitWarningSetting(DatabaseSession session) {
		// The default's scale and the extra field both come from the decimales_precios_totales
		// config entry; an entry that is not an IntValue makes the cast throw during construction.
		super(6, "aviso_riesgo_credito_inferior_a", Messages.get("creditoInferiorA"), new DecimalValue(0L, ((IntValue) session.config.mapByName("decimales_precios_totales")).getInteger()));
		this.maxLength = 16;
		this.extra = ((IntValue) session.config.mapByName("decimales_precios_totales")).getInteger();//total prices
		this.required = true;
	}

}
