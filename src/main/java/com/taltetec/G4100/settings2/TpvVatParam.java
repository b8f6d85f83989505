package com.taltetec.G4100.settings2;

import com.taltetec.G4100.app.datetime.BooleanValue;
import com.taltetec.G4100.base.data.DatabaseSession;
import com.taltetec.G4100.base.text.Messages;

public class TpvVatParam extends Setting
{
	public TpvVatParam(DatabaseSession session)
	{
		// Kind 0 boolean setting, true unless changed.
		super(0,"anadir_iva_en_tpv",Messages.get("aniadirIvaEnTPV"),
			new BooleanValue(true));
	}
}
