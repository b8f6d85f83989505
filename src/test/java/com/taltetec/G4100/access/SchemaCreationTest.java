/*
 * Empties the tests' MySQL database, then lets MysqlDatabase create its schema. It checks that
 * every section registers, that a dropped column comes back, that a code with a quote is stored as
 * typed, and that the write queue survives a failing write. Checks use new JDBC connections rather
 * than the session under test.
 */
package com.taltetec.G4100.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.tables.ReadCodeTable;
import com.taltetec.G4100.tables.Section;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The company schema as the first start creates it and a later start upgrades it, against the
 * tests' database (TestDatabase), emptied first.
 */
class SchemaCreationTest {

	static String url = TestDatabase.url();
	static MysqlDatabase database;

	@BeforeAll
	static void emptyTestDatabase() throws Exception {
		// Names are gathered first and dropped afterwards, because running another statement on
		// the same Statement closes the open show tables result.
		try (Connection connection = DriverManager.getConnection("jdbc:mysql://" + url); Statement statement = connection.createStatement()) {
			Vector<String> tables = new Vector<>();
			ResultSet names = statement.executeQuery("show tables");
			while (names.next())
				tables.add(names.getString(1));
			for (String table : tables)
				statement.execute("drop table `" + table + "`");
		}
		database = new MysqlDatabase(url);
		// Made the shared instance before initialize, so code that reaches the session through
		// DatabaseSession finds this one.
		DatabaseSession.setInstance(database);
		database.initialize(true);
	}

	@Test
	void everyTableIsCreatedThenFoundAndItsMissingColumnsAdded() throws Exception {
		assertTrue(database.isActive());
		Vector<Section> sections = new Vector<>();
		// getSections may hold nulls and repeats; both are skipped so each section is registered
		// once.
		for (Object section : database.sessionHelper.getSections())
			if (section != null && !sections.contains(section))
				sections.add((Section) section);
		for (Section section : sections)
			if (!database.isRegistered(section))
				database.registerSession(section);
		for (Section section : sections)
			assertTrue(database.isRegistered(section), section.getTitle());

		Section articles = sections.stream().filter(s -> s.getTitle().equals("articulos")).findFirst().orElseThrow();
		try (Connection connection = DriverManager.getConnection("jdbc:mysql://" + url); Statement statement = connection.createStatement()) {
			int columns = columnCount(statement, articles.getTitle());
			// Drops the column of the section's second item; unregisterSession must add it back,
			// so the count matches the one taken before.
			statement.execute("alter table articulos drop column `" + articles.getItem(1).getLabel() + "`");
			database.unregisterSession(articles);
			assertEquals(columns, columnCount(statement, articles.getTitle()));
		}
	}

	@Test
	void anAlphanumericCodeWithAQuoteIsStoredAsTyped() throws Exception {
		ReadCodeTable codes = ReadCodeTable.getInstance();
		if (!database.isRegistered(codes))
			database.registerSession(codes);
		// A leading quote plus up to five digits from the clock gives a code that rarely repeats
		// across runs and puts a quote through the insert.
		String code = "'" + System.nanoTime() % 100000;
		database.firstRecord(codes, new Vector(List.of(codes.getAuxiliaryField(), codes.getField(0))), new Vector(List.of(new NumericValue(code), new TextValue("Residuos"))), false);
		// The quote is doubled so the SQL literal matches the stored code.
		assertEquals(1, count("codigos_ler where cod = '" + code.replace("'", "''") + "'"));
	}

	@Test
	void aQueuedWriteThatFailsLeavesTheQueueWorking() throws Exception {
		ReadCodeTable codes = ReadCodeTable.getInstance();
		if (!database.isRegistered(codes))
			database.registerSession(codes);
		Vector keys = new Vector(List.of(codes.getAuxiliaryField(), codes.getField(0)));
		Vector missing = new Vector();
		missing.add(new NumericValue("0301"));
		// The null description makes this write fail; waitUntilIdle must still return within 20
		// seconds.
		missing.add(null);
		database.enqueueSorted(codes, keys, missing);
		assertTimeoutPreemptively(Duration.ofSeconds(20), database::waitUntilIdle);
		String code = String.valueOf(System.nanoTime() % 1000000);
		// A later write through the same queue must still reach the table.
		database.enqueueSorted(codes, keys, new Vector(List.of(new NumericValue(code), new TextValue("Envases"))));
		assertTimeoutPreemptively(Duration.ofSeconds(20), database::waitUntilIdle);
		assertEquals(1, count("codigos_ler where cod = '" + code + "'"));
	}

	/**
	 * The table name and where clause are pasted into the SQL as given.
	 */
	static int count(String from) throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:mysql://" + url); Statement statement = connection.createStatement()) {
			ResultSet count = statement.executeQuery("select count(*) from " + from);
			count.next();
			return count.getInt(1);
		}
	}

	static int columnCount(Statement statement, String table) throws Exception {
		// Counts the table's columns in the connection's current schema.
		ResultSet count = statement.executeQuery("select count(*) from information_schema.columns where table_schema = database() and table_name = '" + table + "'");
		count.next();
		return count.getInt(1);
	}
}
