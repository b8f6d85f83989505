/*
 * Required text setting "texto_iva_no_incluido", empty by default with maxLength 30, labelled by
 * filling "texto1" with the VAT-not-included text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class VatNotIncludedText extends Setting {
	public VatNotIncludedText(DatabaseSession s) {
		super(4, "texto_iva_no_incluido",
			Messages.format("texto1", new String[] { Messages.get("IVANoIncluido") }), new TextValue(""));
		maxLength = 30;
		required = true;
	}
}
