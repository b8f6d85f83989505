/*
 * Boolean setting named cambio_tarifa_tpv, true by default and marked required, hidden and voice,
 * labeled with the cambioDeTarifaEnTPV message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class TpvPriceListChangeSetting extends Setting {

	public TpvPriceListChangeSetting(DatabaseSession session) {
		super(0, "cambio_tarifa_tpv", Messages.get("cambioDeTarifaEnTPV"), new BooleanValue(true));
		this.required = true;
		this.hidden = true;
		this.voice = true;
	}

}
