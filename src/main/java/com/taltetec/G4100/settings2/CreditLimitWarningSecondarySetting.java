/*
 * Required boolean setting named aviso_riesgo_credito_inferior_a_b, false by default; it reuses
 * the creditoInferiorA label of CreditLimitWarningSetting, whose key lacks the _b suffix.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class CreditLimitWarningSecondarySetting extends Setting {

	public CreditLimitWarningSecondarySetting(DatabaseSession session) {
		super(0, "aviso_riesgo_credito_inferior_a_b", Messages.get("creditoInferiorA"), new BooleanValue(false));
		this.required = true;
	}

}
