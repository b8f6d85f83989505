/*
 * Logs into the desktop, starts the local book server from BookServer on a free port and points
 * the record and cover host properties at it. It then inserts an article whose code is an ISBN and
 * has BookImporter.importBook fill it in. The test reads back the title fields, author, another
 * text field, the linked cover and the dimensions, then stops the server and clears the properties
 * even when an assertion fails.
 */
package com.taltetec.G4100.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Articles;

import java.awt.GraphicsEnvironment;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.BookServer;

/** An article whose code is an ISBN gets the book's data and cover from the book trade's record service and cover hosts (their stand-in), as a purchase line or a catalogue import has BookImporter do. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class BookImporterTest {

	@Test
	void anArticleWithAnIsbnGetsTheBooksDataAndCover() throws Exception {
		// Skipped without a display, since the login opens the desktop.
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession db = TestDesktop.logIn();
		Properties settings = TestDatabase.settings();
		// Port 0 lets the server bind any free port; the real one is read back from the server's
		// address below.
		settings.setProperty("books.port", "0");
		HttpServer server = BookServer.start(settings);
		// All four hosts are pointed at the one local server, so no request leaves the machine.
		String[] addresses = {"g4100.bookServer", "g4100.coverServer", "g4100.coverServer2", "g4100.coverServer3"};
		for (String address : addresses)
			System.setProperty(address, "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			// Field 3 holds the article's code, here an ISBN-13.
			LongValue id = TestDatabase.insert(Articles.getInstance(), 3, new TextValue("9788490000021"));
			BookImporter.importBook(id);
			// The read waits until the session is idle, so the assertions see what the import
			// stored.
			db.waitUntilIdle();
			Vector columns = new Vector();
			// These field numbers map in order to indexes 0 to 6 of the record read below.
			for (int field : new int[] {0, 69, 70, 72, 8, 62, 60})
				columns.add(new FilterCondition(Articles.getInstance().getItem(field)));
			Vector values = db.readRecord(Articles.getInstance(), columns, id);
			assertEquals("Fortunata y Jacinta", ((Value) values.get(0)).asText());
			assertEquals("Fortunata y Jacinta", ((Value) values.get(1)).asText());
			assertEquals("Perez Galdos, Benito", ((Value) values.get(2)).asText());
			assertEquals("1104", ((Value) values.get(3)).asText());
			assertTrue((Long) ((Value) values.get(4)).getValue() > 0, "no cover linked");
			// the record's height and width, in Alto and Fondo
			assertEquals("220.00 150.00", ((Value) values.get(5)).asText() + " " + ((Value) values.get(6)).asText());
		} finally {
			// Stopping the server and clearing the properties in finally keeps later tests from
			// reaching a stopped port.
			server.stop(0);
			for (String address : addresses)
				System.clearProperty(address);
		}
	}
}
