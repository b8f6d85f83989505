/*
 * Boolean setting "usar_dias_de_pago", false by default, labelled with the localized
 * "usarDiasDePago" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class UsePaymentDays extends Setting {
	public UsePaymentDays(DatabaseSession s) {
		super(0, "usar_dias_de_pago", Messages.get("usarDiasDePago"), new BooleanValue(false));
	}
}
