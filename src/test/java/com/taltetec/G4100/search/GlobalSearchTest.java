/*
 * Logs into the desktop, gets the key of a persona record whose field 0 holds a fresh random word
 * plus two fixed words, and runs a SearchWindow's search twice on it. The first search text holds
 * only words of that name and must find the key. The second adds a word the name lacks and must
 * not find it. The found helper drives the window one search at a time: it waits on the window's
 * search lock, then reads the person keys from its result rows.
 */
package com.taltetec.G4100.search;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.tables.PersonaTable;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The main window's search button: every word typed must appear in a person's text fields. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class GlobalSearchTest {

	static LongValue person(String name) {
		Vector fields = new Vector();
		fields.add(PersonaTable.getPersonaTable().getField(0));
		Vector values = new Vector();
		values.add(new TextValue(name));
		return DatabaseSession.getInstance().firstRecord(PersonaTable.getPersonaTable(), fields, values, true);
	}

	static Vector<Long> found(SearchWindow search, String text) throws Exception {
		search.searchField.setValue4(new TextValue(text));
		search.startSearch();
		// The pause gives the search thread time to take searchLock first; without it the acquire
		// below could succeed before the search starts, and the rows read would still be those of
		// the previous search.
		Thread.sleep(300);
		// the search is over when its thread gives the lock back
		search.searchLock.acquire();
		search.searchLock.release();
		// Column 3 of each result row holds a ReferenceValue, and its key's long value is what
		// gets compared with the looked-up person's key.
		Vector<Long> keys = new Vector<>();
		for (Object row : search.personTable.getRows())
			keys.add(((ReferenceValue) ((Vector) row).get(3)).getKey().getValue5());
		return keys;
	}

	@Test
	void aPersonIsFoundByAllTheWordsOfItsName() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		// Base-36 nanoTime after a fixed prefix gives a word no other stored name holds, so only
		// this person can match both searches, and the extra word decides the second.
		String word = "Qx" + Long.toString(System.nanoTime(), 36);
		LongValue id = person(word + " Ferreteria Sol");
		SearchWindow search = new SearchWindow();
		assertTrue(found(search, "sol " + word).contains(id.getValue5()));
		assertTrue(!found(search, "luna " + word).contains(id.getValue5()));
	}
}
