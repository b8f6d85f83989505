/*
 * Opens the events board from its menu action, stores an event through the database session, and
 * polls the board's list until the event's text appears in it. The board is found as the internal
 * frame that was not there before the action, and it must hold EventPanelManager's panel. A
 * class-wide timeout of 60 seconds, run on a separate thread, bounds the whole test.
 */
package com.taltetec.G4100.tasks;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.EventTable;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The events board of the main desktop: an event sent to everyone shows up while it is open. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class EventBoardTest {

	@Test
	void aNewEventShowsOnTheOpenBoard() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		java.util.Set<javax.swing.JInternalFrame> before = new java.util.HashSet<>(java.util.Arrays.asList(TestDesktop.frames()));
		MenuActions.showEvents();
		ChildWindow board = TestDesktop.newWindow(before);
		// The board's content must be the same panel that EventPanelManager hands out, not a copy.
		assertSame(EventPanelManager.getPanel(), board.content);
		String text = "aviso " + System.nanoTime();
		EventTable table = EventTable.getEventTable();
		Vector fields = new Vector();
		Vector values = new Vector();
		fields.add(table.getField(0));
		// Field 0 takes the key of the current connection state, and field 3 takes 2.
		values.add(Aplicacion.connectionState.getKey());
		fields.add(table.getField(1));
		values.add(new LongValue(0L));
		fields.add(table.getField(2));
		values.add(new TextValue(text));
		fields.add(table.getField(3));
		values.add(new IntValue(2));
		DatabaseSession.getInstance().firstRecord(table, fields, values, false);
		boolean shown = false;
		// Up to 80 checks 100 ms apart, about 8 seconds, before the assertion fails.
		for (int i = 0; i < 80 && !shown; i++) {
			Thread.sleep(100);
			// Iterates a copy of the shared events list, which the board can change while the test
			// is reading it; element 4 of each row holds the text.
			for (Object row : new Vector(EventPanelManager.events))
				shown |= text.equals(((Value) ((Vector) row).elementAt(4)).asText());
		}
		assertTrue(shown);
		TestDesktop.close(board);
	}
}
