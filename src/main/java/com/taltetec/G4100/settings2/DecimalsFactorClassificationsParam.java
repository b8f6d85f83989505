/*
 * Declares an integer setting under decimales_factor_clasificaciones whose default 6 sits at the
 * upper bound of its 0 to 6 range, entered in at most two characters.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class DecimalsFactorClassificationsParam extends Setting {

	public DecimalsFactorClassificationsParam(DatabaseSession session) {
		super(2, "decimales_factor_clasificaciones", Messages.get("decimalesEnFactores"), new IntValue(6));
		minimum = 0;
		maximum = 6;
		maxLength = 2;
	}

}
