/*
 * Boolean setting named campo_contrato_en_compras, false by default; its label fills campo1en2
 * with the contrato and compras messages, as the sales and expense variants do.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class PurchaseContractFieldSetting extends Setting {

	public PurchaseContractFieldSetting(DatabaseSession session) {
		super(0, "campo_contrato_en_compras", Messages.format("campo1en2", new String[] { Messages.get("contrato"), Messages.get("compras") }), new BooleanValue(false));
	}

}
