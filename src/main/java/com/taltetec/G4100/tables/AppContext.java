package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.model3.FieldRegistry;

/**
 * Static access to the current session's table registry (AppContext.tables.getTable(n)) and
 * settings cache (AppContext.settings.find(key)). Joined by DatabaseSession to the live session's
 * sessionHelper and config.
 */
public final class AppContext {

	/** The current session's FieldRegistry. */
	public static FieldRegistry tables;

	/** The current session's ValueCache. */
	public static ValueCache settings, config;

	private AppContext() {
	}

	/**
	 * Points the holders at the registry and settings cache of the given session.
	 */
	public static void join(DatabaseSession session) {
		tables = session.sessionHelper;
		settings = config = session.config;
	}
}
