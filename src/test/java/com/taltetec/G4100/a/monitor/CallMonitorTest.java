/*
 * Checks the call monitor panel against rows written straight into its table: one agent is stored
 * with a run-specific extension, then two monitor rows for that extension, one open and one
 * finished two minutes after it started. The panel is opened, its incoming and outgoing grids are
 * polled until a row for the extension appears, and each row's agent label, number and duration
 * are checked. The panel is released in a finally block so a failed assertion does not leave it
 * open.
 */
package com.taltetec.G4100.a.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.CallMonitorTable;
import com.taltetec.G4100.ui.panels.DataTablePanel2;

import java.awt.GraphicsEnvironment;
import java.util.Date;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The call monitor (menu 1615) as the telephony server's rows (monitor_llamadas) reach it: calls in
 * progress under the extensions, finished ones under the calls, with the agent of the extension
 * and the labels of their states.
 */
class CallMonitorTest {

	/**
	 * Reads the grid's private row list by reflection, since the panel keeps its data there and
	 * the test needs the Value objects, not the rendered cells.
	 */
	static Vector<Vector<Value>> rows(DataTablePanel2 table) throws Exception {
		java.lang.reflect.Field rows = DataTablePanel2.class.getDeclaredField("rows");
		rows.setAccessible(true);
		return (Vector<Vector<Value>>) rows.get(table);
	}

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 s), because the panel fills its grids after it
	 * is built; each pass copies the list first so a refill during the scan does not break the
	 * loop.
	 */
	static Vector<Value> line(DataTablePanel2 table, String extension) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Vector<Value> row : new Vector<>(rows(table)))
				if (row.elementAt(1).asText().startsWith(extension))
					return row;
			Thread.sleep(50);
		}
		// Null once the wait runs out; the callers turn that into a named assertion failure.
		return null;
	}

	@Test
	void callsInProgressAndFinishedCallsAreListedApartWithTheirAgentAndState() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession database = TestDesktop.logIn();
		// Changes from run to run, so the prefix match in line finds only this run's rows and not
		// those left by earlier runs.
		String extension = String.valueOf(100 + System.nanoTime() % 900);
		Vector columns = new Vector();
		Vector values = new Vector();
		columns.add(AgentTable.getInstance().getItem(0)); values.add(new TextValue("Ana Operadora"));
		columns.add(AgentTable.getInstance().getItem(11)); values.add(new TextValue(extension));
		database.insert(AgentTable.getInstance(), columns, values, false);

		CallMonitorTable monitor = CallMonitorTable.getInstance();
		// Rounded down to the whole minute, then three minutes back: 12:07:40 becomes 12:07:00 and
		// then 12:04:00, so the stored start equals the value sent.
		long start = System.currentTimeMillis() / 60000 * 60000 - 180000; // stored to the minute
		// Pass false writes the call in progress (state 3, no end time); pass true writes the
		// finished one (state 2, ending 120000 ms after start).
		for (boolean finished : new boolean[] { false, true }) {
			columns = new Vector();
			values = new Vector();
			columns.add(monitor.getItem(0)); values.add(new TextValue(extension));
			columns.add(monitor.getItem(1)); values.add(new TextValue(finished ? "600111222" : "600333444"));
			columns.add(monitor.getItem(2)); values.add(new TextValue(extension));
			columns.add(monitor.getItem(3)); values.add(new IntValue(finished ? 2 : 3));
			columns.add(monitor.getItem(4)); values.add(new DateTime(new Date(start)));
			columns.add(monitor.getItem(6)); values.add(new DateTime(finished ? new Date(start + 120000) : null));
			database.insert(monitor, columns, values, false);
		}

		CallMonitorPanel panel = new CallMonitorPanel();
		try {
			Vector<Value> inProgress = line(panel.incomingTable, extension);
			assertNotNull(inProgress, "call in progress");
			// The extension cell is shown with the agent's name from the agent row inserted above.
			assertEquals(extension + " (Ana Operadora)", inProgress.elementAt(1).asText());
			assertEquals("600333444", inProgress.elementAt(5).asText());
			Vector<Value> done = line(panel.outgoingTable, extension);
			assertNotNull(done, "finished call");
			assertEquals("600111222", done.elementAt(5).asText());
			// 120000 ms between start and end gives 0:02:00.
			assertEquals("0:02:00", done.elementAt(4).asText());
		} finally {
			// Runs even when an assertion fails.
			panel.permitirCerrar(false);
		}
	}
}
