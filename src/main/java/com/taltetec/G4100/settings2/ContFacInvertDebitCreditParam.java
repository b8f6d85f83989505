/*
 * Declares a required boolean setting under cont_fac_invertir_dh that starts false, labelled by
 * the invertirDebeHaberEnRectificativas message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class ContFacInvertDebitCreditParam extends Setting {

	public ContFacInvertDebitCreditParam(DatabaseSession session) {
		super(0, "cont_fac_invertir_dh", Messages.get("invertirDebeHaberEnRectificativas"), new BooleanValue(false));
		required = true;
	}

}
