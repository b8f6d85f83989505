/*
 * Required, hidden list setting for key "tipo_pausa_presencia_defecto", defaulting to 0, whose
 * label fills the "tipoDe1" template with the localized break name.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class DefaultPresenceBreakType extends AbstractListSetting {
	public DefaultPresenceBreakType(DatabaseSession s) {
		super(s, "tipo_pausa_presencia_defecto", Messages.format("tipoDe1",
			new String[] { Messages.get("pausaPresencia") }), new LongValue(0L));
		required = true;
		hidden = true;
	}
	@Override
	public void apply() {
		// Each apply() call reassigns panel from the Registry.tables lookup for 380.
		panel = Registry.tables.find(380);
	}
}
