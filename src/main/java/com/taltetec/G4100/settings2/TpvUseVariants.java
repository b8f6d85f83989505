/*
 * Required, hidden boolean setting "tpv_usar_variantes", default false, labelled by filling
 * "usar1" with the variants text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class TpvUseVariants extends Setting {
	public TpvUseVariants(DatabaseSession s) {
		super(0, "tpv_usar_variantes", Messages.format("usar1",
			new String[] { Messages.get("variantes") }), new BooleanValue(false));
		required = true;
		hidden = true;
		// voice is the only flag set here besides required and hidden.
		voice = true;
	}
}
