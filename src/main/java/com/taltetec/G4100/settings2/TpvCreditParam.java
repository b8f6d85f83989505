/*
 * Boolean setting "tpv_credito", default false, flagged required, hidden and voice, labelled with
 * the localized "credito" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class TpvCreditParam extends Setting {

	public TpvCreditParam(
		DatabaseSession session
	) {
		super(
			0,
			"tpv_credito",
			Messages.get("credito"),
			new BooleanValue(false)
		);

		required = true;
		hidden = true;
		voice = true;
	}
}
