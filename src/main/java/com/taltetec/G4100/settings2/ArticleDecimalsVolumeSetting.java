/*
 * Declares an integer setting for the number of decimals used in article volume, with a default of
 * 2.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class ArticleDecimalsVolumeSetting extends Setting {

	public ArticleDecimalsVolumeSetting(DatabaseSession session) {
		// Type 2 makes parseValue read stored text with Integer.parseInt. The default of 2 lies
		// inside the 0 to 6 range set below.
		super(2, "volumen_articulos_decimales", Messages.get("decimales"), new IntValue(2));
		minimum = 0;
		maximum = 6;
		// Two characters are enough for any value from 0 to 6.
		maxLength = 2;
	}

}
