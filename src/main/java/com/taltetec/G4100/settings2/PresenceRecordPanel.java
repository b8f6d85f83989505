/*
 * Settings group for presence record defaults, linked to the presence exit type table and the
 * presence record table.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.PresenceExitTypes;
import com.taltetec.G4100.tables.PresenceRecordTable;

public class PresenceRecordPanel extends SettingsGroup {
	public PresenceRecordPanel(int firstId) {
		super(Messages.get("registroDePresencia"), firstId);
		// Default pause type comes before default presence type in keys.
		keys.add(ValueCache.findDescriptor("tipo_pausa_presencia_defecto"));
		keys.add(ValueCache.findDescriptor("tipo_presencia_defecto"));
		children.add(PresenceExitTypes.getInstance());
		children.add(PresenceRecordTable.getInstance());
	}
}
