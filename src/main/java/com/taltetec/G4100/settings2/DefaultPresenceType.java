/*
 * Required, hidden list setting for key "tipo_presencia_defecto", defaulting to 1, whose label
 * fills the "tipoDe1" template with the localized presence-register name.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.PresenceRegisterTypes;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class DefaultPresenceType extends AbstractListSetting {
	public DefaultPresenceType(DatabaseSession s) {
		super(s, "tipo_presencia_defecto", Messages.format("tipoDe1", new String[] { Messages.get(
			"registroDePresencia") }), new LongValue(1L));
		required = true;
		hidden = true;
	}
	@Override
	public void apply() {
		// The panel comes from PresenceRegisterTypes.getInstance() rather than from a numeric
		// Registry.tables lookup.
		panel = PresenceRegisterTypes.getInstance();
	}
}
