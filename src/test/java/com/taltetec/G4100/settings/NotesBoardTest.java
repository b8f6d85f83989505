/*
 * Logs into the desktop, puts agent key 9401 in place as the connection state, and walks one note
 * with unique text through SettingsPanel's static calls. The note is saved, reloaded into the
 * global tab, moved to the agent's tab and back with createEntry, then deleted. noteOn finds the
 * note by its text in a tab's private notes vector, read by reflection.
 */
package com.taltetec.G4100.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.core.style.Style;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.ui.panels.AnnotationCanvas;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Utilidades › Tablón de notas: the global and the agent's own notes. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class NotesBoardTest {

	/** The note with this text on a tab of the board, or null. */
	static Style noteOn(AnnotationCanvas tab, String text) throws Exception {
		// notes is a declared field of AnnotationCanvas with no accessor the test uses, so
		// reflection reads it; the first note whose text equals the argument is returned, and a
		// note with null text never matches, because equals is called on the argument.
		java.lang.reflect.Field notes = AnnotationCanvas.class.getDeclaredField("notes");
		notes.setAccessible(true);
		for (Style note : (Vector<Style>) notes.get(tab))
			if (text.equals(note.text))
				return note;
		return null;
	}

	@Test
	void aNoteIsSavedMovedBetweenTheTabsAndDeleted() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		ReferenceValue agent = Aplicacion.connectionState;
		// The previous state is kept so the finally block puts it back for later tests in the same
		// JVM, whether or not the assertions pass.
		Aplicacion.connectionState = new ReferenceValue(new LongValue(9401L), new NumericValue(0L), new TextValue(""));
		try {
			Style note = new Style();
			note.text = "llamar " + System.nanoTime();
			note.left = 30;
			note.top = 40;
			note.background = Color.YELLOW;
			note.foreground = Color.BLACK;
			SettingsPanel.saveEntry(note);
			assertTrue(note.timestamp > 0);
			SettingsPanel.reloadTables();
			Style global = noteOn(SettingsPanel.globalCache, note.text);
			assertEquals(40, global.top);
			assertNull(noteOn(SettingsPanel.agentCache, note.text));

			// Called on the global note, createEntry takes it out of the global tab and into the
			// agent's, with the current agent's key 9401 in its deadline; called on that agent
			// note, it moves it back.
			SettingsPanel.createEntry(global);
			assertNull(noteOn(SettingsPanel.globalCache, note.text));
			Style own = noteOn(SettingsPanel.agentCache, note.text);
			assertEquals(9401L, own.deadline);
			SettingsPanel.createEntry(own);
			assertTrue(noteOn(SettingsPanel.globalCache, note.text) != null);

			SettingsPanel.deleteEntry(note);
			// Reloading makes the last check read the tabs as rebuilt after the delete, not as
			// createEntry left them.
			SettingsPanel.reloadTables();
			assertNull(noteOn(SettingsPanel.globalCache, note.text));
		} finally {
			Aplicacion.connectionState = agent;
		}
	}
}
