/*
 * Checks that double-clicking a touch-mode code field, after loadRecords narrows it with a parent
 * filter, opens a search dialog that lists only the records that filter admits. Two persons are
 * inserted but the criteria name only the first, so a second row in the dialog would mean the
 * restriction was lost. The touch setting is switched on for the test and its earlier value put
 * back afterwards.
 */
package com.taltetec.G4100.ui.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.PersonaTable;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A code field in touch mode, kept by loadRecords to the records under a parent. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SearchPanelTest {

	@Test
	void aDoubleClickSearchesOnlyTheFieldsRecords() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		PersonaTable persons = PersonaTable.getPersonaTable();
		LongValue one = TestDatabase.insert(persons, 0, new TextValue("Doble clic uno"));
		TestDatabase.insert(persons, 0, new TextValue("Doble clic dos"));
		// setSetting hands back the previous value, which the finally block writes back.
		Value touch = TestDatabase.setSetting("g4100.tactil", new BooleanValue(true));
		try {
			SearchPanel field = new SearchPanel(new FilterCondition(new ListField(persons, "persona", "persona", persons)));
			Vector criteria = new Vector();
			criteria.add(new FilterNode(new FilterCondition(persons.getHelper()), one));
			field.loadRecords(criteria);
			MouseListener click = null;
			for (MouseListener l : field.codeField.textField().getMouseListeners())
				if (l instanceof SearchDoubleClickListener)
					click = l;
			// The loop reassigns click, so the lambda below needs this final copy.
			MouseListener doubleClick = click;
			// A press with a click count of 2 at 1,1 serves as the double click, and awaitDialog
			// returns the dialog it opens.
			JDialog search = TestDesktop.awaitDialog(() -> doubleClick.mousePressed(new MouseEvent(field.codeField.textField(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 2, false)), d -> true, 10);
			JTable rows = TestDesktop.find(search, JTable.class, t -> true);
			// Polls up to 100 times, 50 ms apart, for the first row, then waits 500 ms more so
			// that rows loaded late are still counted.
			for (int i = 0; i < 100 && rows.getRowCount() == 0; i++)
				Thread.sleep(50);
			Thread.sleep(500);
			int shown = rows.getRowCount();
			SwingUtilities.invokeAndWait(search::dispose);
			assertEquals(1, shown);
		} finally {
			TestDatabase.setSetting("g4100.tactil", touch);
		}
	}
}
