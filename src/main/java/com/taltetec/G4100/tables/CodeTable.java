package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.model3.FieldRegistry;

/**
 * Static access to the current session's table registry (CodeTable.tables.get(n)) and settings
 * cache. Joined by DatabaseSession to the live session's sessionHelper and config.
 */
public final class CodeTable {

	/** The current session's FieldRegistry. */
	public static FieldRegistry tables;

	/** The current session's ValueCache. */
	public static ValueCache settings;

	private CodeTable() {
	}

	/**
	 * Points the holders at the registry and settings cache of the given session.
	 */
	public static void join(DatabaseSession session) {
		tables = session.sessionHelper;
		settings = session.config;
	}
}
