/*
 * Boolean setting named campo_contrato_en_ventas, false by default; its label fills campo1en2 with
 * the contrato and ventas messages, matching the purchase and expense variants.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesContractFieldSetting extends Setting {

	public SalesContractFieldSetting(DatabaseSession session) {
		super(0, "campo_contrato_en_ventas", Messages.format("campo1en2", new String[] { Messages.get("contrato"), Messages.get("ventas") }), new BooleanValue(false));
	}

}
