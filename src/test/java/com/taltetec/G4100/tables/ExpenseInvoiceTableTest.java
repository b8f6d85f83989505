/*
 * Checks that an expense invoice recalculation cancelled through its progress dialog still writes
 * the line price and the invoice total. The test writes one line, changes its quantity without the
 * usual recalculation, and runs refreshWith with a dialog that always reports cancelled. It then
 * reads both stored values.
 */
package com.taltetec.G4100.tables;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Expense invoices totalled from their lines, on the tests' database. */
class ExpenseInvoiceTableTest {

	static DatabaseSession session;

	@BeforeAll
	static void open() {
		// The session is shared by the class; the theme is applied once before any dialog is
		// built.
		session = TestDatabase.open();
		ThemeManager.applyTheme();
	}

	@Test
	void cancellingTheRecalculationStillWritesTheLinePricesOfTheInvoicesItTotalled() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// A valid general VAT rate is set up, because the line below carries a 21 % rate.
		TestDatabase.validGeneralVatRate();
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("G" + System.nanoTime() % 100000));
		ExpenseInvoiceTable expenses = ExpenseInvoiceTable.getInstance();
		InvoiceExpenseLines lines = InvoiceExpenseLines.getInstance();
		LongValue invoice = insert(expenses, 0, series, 1, new CalendarDate(true));
		// 2 x 50.00 at 21 %, then 3 of them, written as the bulk updates write, without the recalculation a change starts.
		LongValue line = insert(lines, 0, invoice, 3, new DecimalValue(2000000L, 2), 4, new DecimalValue(50000000L, 2), 7, new CurrencyValue(2100L, 2));
		// Verbose is switched back on right after, so only this one update skips the
		// recalculation.
		session.setVerbose(false);
		session.updateLinks(lines, line, new Vector(List.of(lines.getItem(3))), new Vector(List.of(new DecimalValue(3000000L, 2))));
		session.setVerbose(true);

		// The user cancels the progress dialog during the first (and only) batch.
		ProgressDialog cancelled = new ProgressDialog("", false, true) {
			@Override
			public boolean isCancelled() {
				// Reports cancelled at every check, so the recalculation stops in its first batch.
				return true;
			}
		};
		expenses.refreshWith(session, new Vector(List.of(invoice)), 0, 0, cancelled, null);
		cancelled.dispose();

		// 3 × 50.00 = 150.00 on both the invoice (item 9) and the line (item 6); the line still
		// holding its old value would make the second check fail.
		assertEquals("150.00", ((Value) session.readRecord(expenses, new Vector(List.of(new FilterCondition(expenses.getItem(9)))), invoice).get(0)).asText());
		assertEquals("150.00", ((Value) session.readRecord(lines, new Vector(List.of(new FilterCondition(lines.getItem(6)))), line).get(0)).asText());
	}
}
