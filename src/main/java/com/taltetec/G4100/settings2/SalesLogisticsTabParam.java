/*
 * Boolean setting "pestanas_ventas_logistica", default true and hidden, labelled with the
 * localized "logistica" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesLogisticsTabParam extends Setting {

	public SalesLogisticsTabParam(
		DatabaseSession session
	) {
		super(
			0,
			"pestanas_ventas_logistica",
			Messages.get("logistica"),
			new BooleanValue(true)
		);

		hidden = true;
	}
}
