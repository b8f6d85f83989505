/*
 * List setting keyed rol_por_defecto, with a default of 0, whose apply() points panel at session
 * table 27.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultRole extends AbstractListSetting {
	public DefaultRole(DatabaseSession session) {
		// The label formats 1PorDefecto with the rol message. No required, hidden or voice flag is
		// set, so all three keep their base-class values.
		super(session, "rol_por_defecto", Messages.format("1PorDefecto", new String[]{Messages.get("rol")}), new LongValue(0L));
	}

	@Override
	public void apply() {
		panel = session.tables.getTable(27);
	}
}
