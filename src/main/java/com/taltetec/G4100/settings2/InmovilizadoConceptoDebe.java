/*
 * Declares the required integer setting "cont_inmo_concepto_debe", labelled by "conceptoDebe" and
 * defaulting to 0. Its apply override takes Registry.panels entry 135.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class InmovilizadoConceptoDebe extends AbstractListSetting
{
	public InmovilizadoConceptoDebe(DatabaseSession session)
	{
		super(15, session, "cont_inmo_concepto_debe", Messages
				.get("conceptoDebe"), new IntValue(0));
		// Nine characters match the nine digits of the maximum, 999999999, so any allowed value
		// can be typed in full.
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
