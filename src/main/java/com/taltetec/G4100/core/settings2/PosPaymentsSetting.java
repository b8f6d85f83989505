/*
 * Declares the boolean setting pagos_en_tpv, false by default and marked required, hidden and
 * voice. The default POS screen setting sets the same three flags.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;

public class PosPaymentsSetting extends Setting
{
	public PosPaymentsSetting(DatabaseSession session)
	{
		super(0,"pagos_en_tpv",Messages.get("pagosEnTPV"),new BooleanValue(false));
		required=true;
		hidden=true;
		voice=true;
	}
}
