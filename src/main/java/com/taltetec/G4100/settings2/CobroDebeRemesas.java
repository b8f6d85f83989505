/*
 * Declares the required integer setting "cont_cob_debe_remesas", labelled by the "debe" text and
 * defaulting to 0. Its apply override takes Registry.panels entry 135.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class CobroDebeRemesas extends AbstractListSetting
{
	public CobroDebeRemesas(DatabaseSession session)
	{
		super(15, session, "cont_cob_debe_remesas", Messages.get("debe"),
				new IntValue(0));
		// Nine characters cover the largest allowed value, 999999999, which also fits in an int.
		maxLength = 9;
		minimum = 0;
		maximum = 999999999;
		required = true;
	}

	@Override
	public void apply()
	{
		panel = Registry.panels.get(135);
	}
}
