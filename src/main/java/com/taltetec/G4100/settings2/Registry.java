package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.model3.FieldRegistry;

/**
 * Static access to the current session's table registry, as the settings read it
 * (Registry.panels.get(133) for the table a list setting picks from). Joined by DatabaseSession
 * to the live session's sessionHelper; every field holds that same registry.
 */
public final class Registry {

	/** The current session's FieldRegistry. */
	public static FieldRegistry instance, AuditThread, panels, lists, tables, catalog;

	private Registry() {
	}

	/**
	 * Points the holders at the registry of the given session.
	 */
	public static void join(DatabaseSession session) {
		instance = AuditThread = panels = lists = tables = catalog = session.sessionHelper;
	}

	/** The current session's section at a registry index, for the *Param settings' pick lists. */
	public static com.taltetec.G4100.tables.Section get(int index) {
		return instance.getComponent(index);
	}
}
