/*
 * Defines a hidden integer setting stored under color_tema, with leading argument 13 and default
 * 7460, captioned by the colores message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class ThemeColorField extends Setting {

	public ThemeColorField(DatabaseSession session) {
		super(13, "color_tema", Messages.get("colores"), new IntValue(7460));
		hidden = true;
	}
}
