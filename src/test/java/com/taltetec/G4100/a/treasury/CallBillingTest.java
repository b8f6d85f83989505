/*
 * Runs the two call billing windows on freshly inserted calls. Each test inserts two calls, opens
 * its window, refreshes it on the Swing thread, selects just those calls and clicks Gestionar,
 * then reads the count from the final dialog and declines to open the documents. The first test
 * bills the calls to the customer tied to their line and checks that a second run bills nothing;
 * the second charges their cost to the agent tied to their extension and checks the amount. Both
 * then read back the invoice or expense key stored on each call.
 */
package com.taltetec.G4100.a.treasury;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.Call;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.GeographicsTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.ui.panels.DataTablePanel2;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Calls billed to the customer of their line (120905) and their cost charged to the agent of their extension (240502), each once. */
class CallBillingTest {

	/**
	 * Shared session; column reads the calls' stored fields through it.
	 */
	static DatabaseSession session;

	@BeforeAll
	static void logIn() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDesktop.logIn();
	}

	/** Two calls of 90 and 30 s from this line and extension. */
	static Vector<LongValue> twoCalls(String line, String extension) {
		// Field 1 is the current time, fields 2 and 4 the seconds, field 5 the line and field 7
		// the extension; the other field is left blank by each test.
		Vector<LongValue> calls = new Vector<>();
		for (int seconds : new int[] { 90, 30 })
			calls.add(insert(Call.getInstance(), 1, new DateTime(true), 2, new IntValue(seconds), 4, new IntValue(seconds), 5, new TextValue(line), 7,
					new TextValue(extension)));
		return calls;
	}

	/** Refreshes the window's unbilled calls, picks these among them and runs its Gestionar: the closing question's text, answered no. */
	static String run(ChildWindow window, DataTablePanel2 grid, Vector<LongValue> calls, boolean asksFirst) throws Exception {
		// Refresh and selection run on the Swing thread and finish before Gestionar is clicked.
		SwingUtilities.invokeAndWait(() -> {
			((RefreshablePanel) window.desktop).refresh();
			JTable table = grid.getTable();
			table.clearSelection();
			// Rows are mapped to the model before reading column 0, since a sorted view can show
			// them in another order; a row is selected when its key is one of the given calls.
			for (int row = 0; row < table.getRowCount(); row++)
				if (calls.contains(table.getModel().getValueAt(table.convertRowIndexToModel(row), 0)))
					table.addRowSelectionInterval(row, row);
		});
		JButton manage = TestDesktop.find(window, JButton.class, b -> "Gestionar".equals(b.getToolTipText()));
		JOptionPane done;
		// The customer billing window first asks a question, which is accepted before waiting for
		// the result dialog; the agent window goes straight to the result.
		if (asksFirst) {
			JOptionPane options = TestDesktop.awaitDialog(JOptionPane.class, manage::doClick);
			done = TestDesktop.awaitDialog(JOptionPane.class, () -> options.setValue(JOptionPane.OK_OPTION), 20);
		} else
			done = TestDesktop.awaitDialog(JOptionPane.class, manage::doClick, 20);
		// The result dialog is answered "no" before the assertion, so it is closed even when the
		// label is missing.
		JLabel text = TestDesktop.find(done, JLabel.class, l -> String.valueOf(l.getText()).contains("generado"));
		SwingUtilities.invokeAndWait(() -> done.setValue(JOptionPane.CANCEL_OPTION));
		assertNotNull(text);
		return text.getText();
	}

	/**
	 * Reads one field of each call, in the order of the keys given.
	 */
	static Vector<Value> column(Vector<LongValue> calls, int field) {
		Vector<Value> values = new Vector<>();
		Vector columns = new Vector();
		columns.add(new FilterCondition(Call.getInstance().getField(field)));
		for (LongValue call : calls)
			values.add((Value) session.readRecord(Call.getInstance(), columns, call).get(0));
		return values;
	}

	@Test
	void twoCallsAreInvoicedOnceToTheirLinesCustomer() throws Exception {
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa llamadas"));
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("L" + System.nanoTime() % 100000));
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente llamadas"));
		String line = "9" + System.nanoTime() % 100000000;
		// 0.50 a call and 0.10 a minute
		insert(GeographicsTable.getInstance(), 0, new TextValue(line), 1, customer, 3, series, 8, new DecimalValue(500000L, 2), 9, new DecimalValue(100000L, 2),
				10, new DecimalValue(500000L, 2), 11, new DecimalValue(100000L, 2));
		// Blank extension: the calls are tied only to the line.
		Vector<LongValue> calls = twoCalls(line, "");

		ChildWindow window = TestDesktop.open(120905);
		InvoiceBillingPanel panel = (InvoiceBillingPanel) window.desktop;
		// Both calls go into one invoice.
		assertEquals("<html>Se han generado 1 facturas<br/>Deseas abrir los documentos generados</html>", run(window, panel.invoiceTable.grid, calls, true));
		// Field 12 of a call holds its invoice; both hold the same nonzero key.
		Vector<Value> invoices = column(calls, 12);
		assertNotEquals(0L, invoices.get(0).getValue());
		assertEquals(invoices.get(0).getValue(), invoices.get(1).getValue());
		// billed once: a second run finds nothing to bill
		assertEquals("<html>Se han generado 0 facturas<br/>Deseas abrir los documentos generados</html>", run(window, panel.invoiceTable.grid, calls, true));
		TestDesktop.close(window);
	}

	@Test
	void twoCallsBecomeAnExpenseOfTheirExtensionsAgent() throws Exception {
		// A different extension on each run, so only this run's agent matches it.
		String extension = "E" + System.nanoTime() % 100000;
		// 0.05 a minute in schedule, 0.08 out of it; the agent has no schedule, so both calls are out of it.
		LongValue agent = insert(AgentTable.getInstance(), 0, new TextValue("agente llamadas"), 11, new TextValue(extension), 35, new DecimalValue(50000L, 2), 36,
				new DecimalValue(80000L, 2));
		// Blank line: the calls are tied only to the extension.
		Vector<LongValue> calls = twoCalls("", extension);

		ChildWindow window = TestDesktop.open(240502);
		BillingPanel panel = (BillingPanel) window.desktop;
		assertEquals("<html>Se han generado 1 gastos<br/>Deseas abrir los documentos generados</html>", run(window, panel.resultTable.grid, calls, false));
		// Field 11 of each call now holds the agent tied to the extension.
		assertEquals(agent.getValue(), column(calls, 11).get(0).getValue());
		// Field 13 holds the expense; both calls share one nonzero key.
		Vector<Value> expenses = column(calls, 13);
		assertNotEquals(0L, expenses.get(0).getValue());
		assertEquals(expenses.get(0).getValue(), expenses.get(1).getValue());
		// 120 s out of schedule: 2 minutes at 0.08
		Vector total = new Vector();
		total.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(9)));
		// 0.16 rather than 0.24 shows that the 90 s call is not rounded up to two whole minutes.
		assertEquals("0.16", ((Value) session.readRecord(ExpenseInvoiceTable.getInstance(), total, new LongValue((Long) expenses.get(0).getValue())).get(0)).asText());
		TestDesktop.close(window);
	}
}
