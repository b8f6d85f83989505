/*
 * Declares boolean setting "minificha_en_tpv", default true, flagged required, hidden and voice,
 * with no apply() override attaching a panel.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class MiniCardInPosFlag extends Setting
{
	public MiniCardInPosFlag(DatabaseSession es)
	{
		super(0, "minificha_en_tpv", Messages.get("miniFichaEnTPV"), new BooleanValue(true));
		required = true;
		hidden = true;
		voice = true;
	}
}
