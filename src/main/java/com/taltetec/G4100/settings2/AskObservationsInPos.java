/*
 * Declares boolean setting "pedir_observaciones_tpv", default false, flagged required, hidden and
 * voice; it has no apply() override, so no panel is attached here.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class AskObservationsInPos extends Setting
{
	public AskObservationsInPos(DatabaseSession es)
	{
		super(0, "pedir_observaciones_tpv", Messages.get("pedirObservaciones"), 
			new BooleanValue(false));
		required = true;
		hidden = true;
		voice = true;
	}
}
