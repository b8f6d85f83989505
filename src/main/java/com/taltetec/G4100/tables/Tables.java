package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.model3.FieldRegistry;

import java.util.Vector;

/**
 * Static access to the current session's table registry and settings cache, under the names the
 * table definitions read them by (Tables.registry.getTable(n), Tables.settings.getSetting(key)).
 * DatabaseSession joins these to the live session when it becomes current; they hold the same
 * objects as its sessionHelper and config, not copies.
 */
public final class Tables {

	/** The current session's FieldRegistry (DatabaseSession.sessionHelper). */
	public static FieldRegistry registry, DefinitionRegistry, definitions, sections, catalog;

	/** The current session's ValueCache (DatabaseSession.config). */
	public static ValueCache settings, Settings, config, configuration, subtotals;

	private Tables() {
	}

	/**
	 * Points the holders at the registry and settings cache of the given session.
	 */
	public static void join(DatabaseSession session) {
		registry = DefinitionRegistry = definitions = sections = catalog = session.sessionHelper;
		settings = Settings = config = configuration = subtotals = session.config;
	}

	/**
	 * Reads the fields columns of the rows of section that match criteria, through the session the
	 * section belongs to.
	 */
	public static Vector calculateRows(Section section, Vector fields, Vector criteria) {
		return section.context.queryFromStart(section, fields, criteria);
	}

	/**
	 * Writes values.get(i) into the fields of the row keys.get(i) of section, through the session
	 * the section belongs to.
	 */
	public static void updateRows(Section section, Vector keys, Vector fields, Vector values) {
		section.context.updateAll(section, keys, fields, values);
	}
}
