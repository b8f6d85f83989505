/*
 * Defines the boolean setting iva_incluido_en_ventas with a default of false and the caption
 * IVAIncluidoEnVentas. It sets no flags, leaving the superclass constructor's values in place.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesVatIncludedOption extends Setting {
	
	public SalesVatIncludedOption(DatabaseSession session) {
		super(
				0,
				"iva_incluido_en_ventas",
				Messages.get("IVAIncluidoEnVentas"),
				new BooleanValue(false)
		);
	}

}
