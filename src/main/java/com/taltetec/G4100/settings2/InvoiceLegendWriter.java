/*
 * Required boolean setting under key cont_fac_esc_leyenda, defaulting to true, labelled with the
 * escribir1 message filled with the localized leyenda text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class InvoiceLegendWriter extends Setting {

	public InvoiceLegendWriter(DatabaseSession session) {
		super(
			0,
			"cont_fac_esc_leyenda",
			Messages.format("escribir1", new String[]{Messages.get("leyenda")}),
			new BooleanValue(true)
		);
		required = true;
	}

}
