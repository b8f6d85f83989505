package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class SalesWithholdingUse extends Setting {
	public SalesWithholdingUse(DatabaseSession session) {
		// The key ends in v; the label is just the translated "ventas"; default false.
		super(0, "usar_retenciones_v", Messages.get("ventas"), new BooleanValue(false));
	}
}
