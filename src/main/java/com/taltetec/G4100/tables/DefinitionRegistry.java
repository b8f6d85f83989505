package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.model3.FieldRegistry;

/**
 * Static access to the current session's table registry and settings cache, as the table
 * definitions read it (DefinitionRegistry.tables.getTable(n)). Joined by DatabaseSession to the
 * live session's sessionHelper and config.
 */
public final class DefinitionRegistry {

	/** The current session's FieldRegistry. */
	public static FieldRegistry tables, definitions, instance;

	/** The current session's ValueCache; also read as variables.getVariable(key). */
	public static ValueCache settings, variables;

	private DefinitionRegistry() {
	}

	/**
	 * Points the holders at the registry and settings cache of the given session.
	 */
	public static void join(DatabaseSession session) {
		tables = definitions = instance = session.sessionHelper;
		settings = variables = session.config;
	}
}
