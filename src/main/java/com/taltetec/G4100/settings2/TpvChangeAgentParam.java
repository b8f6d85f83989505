/*
 * Boolean setting "tpv_cambiar_agente", default false, flagged required, hidden and voice; its
 * label puts the agent text into the "cambiar1" message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class TpvChangeAgentParam extends Setting {

	public TpvChangeAgentParam(
		DatabaseSession session
	) {
		super(
			0,
			"tpv_cambiar_agente",
			Messages.format(
				"cambiar1",
				new String[] {
					Messages.get("agente")
				}
			),
			new BooleanValue(false)
		);

		required = true;
		hidden = true;
		voice = true;
	}
}
