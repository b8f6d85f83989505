/*
 * Writes a setting's default level the way the configuration screen does, then reads it back
 * through ValueCache.getByName. The tests check that a boolean round-trips both ways, that
 * registered names resolve, and that unknown names give null.
 */
package com.taltetec.G4100.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.settings2.Setting;

import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Settings written as the configuration screen writes them, and read back by name as the program reads them. */
class SettingsByNameTest {

	@BeforeAll
	static void open() {
		TestDatabase.open();
	}

	/** The four levels the configuration screen stores (0 local, 1 agent, 2 company, 3 default), only the default set. */
	static void writeDefault(String key, Object value) {
		Setting setting = DatabaseSession.getInstance().config.lookupDescriptor(key);
		Vector levels = new Vector();
		levels.add(null);
		levels.add(null);
		levels.add(null);
		// The vector's index is the level: three nulls leave local, agent and company unset, and
		// the fourth slot carries the default.
		levels.add(value);
		DatabaseSession.getInstance().applyLookupDefault(setting, levels);
		// Without this refresh, getByName could still serve the earlier value; that is why the
		// test writes true and then false to the same key.
		DatabaseSession.getInstance().config.refresh(setting);
	}

	@Test
	void booleanSettingWrittenThenReadBackByName() {
		writeDefault("vista_tabla", new BooleanValue(true));
		assertEquals(Boolean.TRUE, ValueCache.getByName("vista_tabla").getValue());
		writeDefault("vista_tabla", new BooleanValue(false));
		assertEquals(Boolean.FALSE, ValueCache.getByName("vista_tabla").getValue());
	}

	@Test
	void settingsTheStartReadsAreRegisteredAndUnknownNamesGiveNull() {
		assertNotNull(ValueCache.getByName("agente_servidor_local"));
		assertNotNull(ValueCache.getByName("g4100.tactil"));
		assertNotNull(ValueCache.getByName("uso_de_acabados"));
		// System.nanoTime makes the name unique per run, so it cannot match a registered setting.
		assertNull(ValueCache.getByName("no_such_setting_" + System.nanoTime()));
	}
}
