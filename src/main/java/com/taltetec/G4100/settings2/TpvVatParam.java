/*
 * Declares a boolean setting keyed anadir_iva_en_tpv, default true, with no length or range limits
 * and no apply override.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class TpvVatParam extends Setting
{
	public TpvVatParam(DatabaseSession session)
	{
		super(0,"anadir_iva_en_tpv",Messages.get("aniadirIvaEnTPV"),
			new BooleanValue(true));
	}
}
