package com.taltetec.G4100;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.model.RateTable;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.ValidVatTable;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

/**
 * The tests' company database: the local MariaDB of stubs/local-db.sh, database db.name + "_test"
 * (or the system property g4100.testDatabase), reached over the verified TLS connection the
 * program builds. open() connects the program's session to it once and creates the tables that
 * are missing (the registry's tables and its union tables), as the first start does, and has
 * stubs/local-db.sh make the vendor's database from them.
 */
public class TestDatabase {

	static MysqlDatabase database;

	public static Properties settings() {
		try {
			return standin.SignInServer.settings(new String[0]);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The connection text SessionManager.connectSession builds, for the tests' database. */
	public static String url() {
		Properties settings = settings();
		return settings.getProperty("db.host") + ":" + settings.getProperty("db.port") + "/"
				+ System.getProperty("g4100.testDatabase", settings.getProperty("db.name") + "_test") + "?user="
				+ settings.getProperty("db.user") + "&password=" + settings.getProperty("db.password")
				+ "&verifyServerCertificate=true&useSSL=true&useLegacyDatetimeCode=false&serverTimezone=Europe/Madrid&useUnicode=yes&characterEncoding=UTF-8";
	}

	/**
	 * A Firebird database file made on the source applications' server (stubs/firebird-db.sh, at
	 * the address and with the user the program uses), with these statements run in it.
	 */
	public static File firebird(File file, String... statements) throws SQLException {
		try (Connection source = DriverManager.getConnection("jdbc:firebirdsql://localhost:3050/" + file.getAbsolutePath() + "?createDatabaseIfNotExist=true",
				"sysdba", "masterkey"); Statement statement = source.createStatement()) {
			for (String sql : statements)
				statement.execute(sql);
		}
		return file;
	}

	/** The program's session on the tests' database, with every table of the registry in it. */
	public static synchronized MysqlDatabase open() {
		if (database == null) {
			database = new MysqlDatabase(url());
			DatabaseSession.setInstance(database);
			database.initialize(true);
		}
		DatabaseSession.setInstance(database);
		for (Vector tables : new Vector[] { database.sessionHelper.getSections(), database.sessionHelper.getUnionIncidencias(),
				database.sessionHelper.getCustomLinks(), database.sessionHelper.getCustomViews() })
			for (Object section : tables)
				if (section != null && !database.isRegistered((Section) section))
					database.registerSession((Section) section);
		if (!vendorDatabase) {
			// The vendor's central database and its sector models are copies of the company's
			// tables (stubs/local-db.sh), which exist from here on.
			vendorDatabase = true;
			try {
				new ProcessBuilder("stubs/local-db.sh").inheritIO().start().waitFor();
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return database;
	}

	static boolean vendorDatabase;

	/**
	 * Inserts a record through the program's session from pairs of a field (its index in the table,
	 * or the field itself) and its value; returns the new record's id.
	 */
	public static LongValue insert(Section table, Object... pairs) {
		Vector fields = new Vector();
		Vector values = new Vector();
		for (int i = 0; i < pairs.length; i += 2) {
			fields.add(pairs[i] instanceof Integer ? table.getItem((Integer) pairs[i]) : pairs[i]);
			values.add(pairs[i + 1]);
		}
		return database.insertRecord(table, fields, values, false);
	}

	/** Sets a setting as the configuration window stores it, read afresh from then on; returns the value it had. */
	public static Value setSetting(String name, Value value) {
		Setting setting = database.config.lookupDescriptor(name);
		Value before = database.config.getValueByName(name);
		database.applyLookup(setting, new Vector(Arrays.asList(null, null, null, value)), true);
		database.config.invalidate(setting);
		return before;
	}

	/**
	 * The valid VAT rate of 21 % with its 5.20 % surcharge (purchase lines are refused a rate that is
	 * not valid): written into the valid rates when they lack it, then read as on the next start.
	 */
	public static void validGeneralVatRate() {
		CurrencyValue rate = new CurrencyValue(2100L, 2);
		if (!database.validVatRates.loadAll().contains(rate)) {
			insert(ValidVatTable.getInstance(), 0, new TextValue("general"), 1, rate, 2, new DecimalValue(5200000L, 2));
			database.validVatRates = new RateTable(database);
		}
	}
}
