package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.model3.FieldRegistry;

/**
 * Static access to the current session's table registry, as the list settings read it
 * (SettingPanels.panels.get(133)). Joined by DatabaseSession to the live session's sessionHelper.
 */
public final class SettingPanels {

	/** The current session's FieldRegistry. */
	public static FieldRegistry panels;

	private SettingPanels() {
	}

	/**
	 * Points the holder at the registry of the given session.
	 */
	public static void join(DatabaseSession session) {
		panels = session.sessionHelper;
	}
}
