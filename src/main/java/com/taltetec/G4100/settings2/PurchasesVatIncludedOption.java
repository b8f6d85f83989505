/*
 * Defines the boolean setting iva_incluido_en_compras with a default of false and the caption
 * IVAIncluidoEnCompras. It sets no flags, so it keeps whatever the superclass constructor assigns.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class PurchasesVatIncludedOption extends Setting {
	
	public PurchasesVatIncludedOption(DatabaseSession session) {
		super(
				0,
				"iva_incluido_en_compras",
				Messages.get("IVAIncluidoEnCompras"),
				new BooleanValue(false)
		);
	}

}
