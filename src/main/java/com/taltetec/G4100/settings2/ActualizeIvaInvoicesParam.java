/*
 * Declares a required boolean setting stored under actualizar_iva_facturas_c that defaults to
 * true, with a label built by nesting the facturas message inside ivaDe1 and that inside
 * actualizar1.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class ActualizeIvaInvoicesParam extends Setting {

	public ActualizeIvaInvoicesParam(DatabaseSession session) {
		super(0, "actualizar_iva_facturas_c", Messages.format("actualizar1", new String[] { Messages.format("ivaDe1", new String[] { Messages.get("facturas") }) }), new BooleanValue(true));
		required = true;
	}

}
