/*
 * Required text setting "texto_iva_incluido", empty by default with maxLength 30, labelled by
 * filling "texto1" with the VAT-included text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class VatIncludedText extends Setting {
	public VatIncludedText(DatabaseSession s) {
		super(4, "texto_iva_incluido",
			Messages.format("texto1", new String[] { Messages.get("IVAIncluido") }), new TextValue(""));
		maxLength = 30;
		required = true;
	}
}
