/*
 * Boolean setting keyed usar_retenciones_c that defaults to false, labelled only with the compras
 * message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class PurchaseWithholdingUse extends Setting {
	public PurchaseWithholdingUse(DatabaseSession session) {
		super(0, "usar_retenciones_c", Messages.get("compras"), new BooleanValue(false));
	}
}
