/*
 * Boolean setting "tpv_genera_cobros", default true and hidden, labelled with the localized
 * "cobros" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class TpvGenerateCollectionsParam extends Setting {

	public TpvGenerateCollectionsParam(
		DatabaseSession session
	) {
		super(
			0,
			"tpv_genera_cobros",
			Messages.get("cobros"),
			new BooleanValue(true)
		);

		hidden = true;
	}
}
