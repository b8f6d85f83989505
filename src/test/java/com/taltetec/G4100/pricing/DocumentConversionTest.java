/*
 * Turns one purchase invoice into an expense invoice through DocumentConversion and checks the
 * result in the database. The test inserts a company, a series, a supplier and a two-line invoice.
 * It then answers the confirmation dialog that the conversion opens and waits on a latch that the
 * completion callback releases. Finally it finds the new expense invoice by its series, checks its
 * totals and lines, and checks that the purchase invoice was removed. A display is required.
 */
package com.taltetec.G4100.pricing;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceExpenseLines;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.Series;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** A purchase invoice turned into an expense invoice (Opciones › Convertir en factura de gasto in the purchase invoice window). */
class DocumentConversionTest {

	@Test
	void purchaseInvoiceBecomesAnExpenseInvoiceWithItsLinesAndTotals() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession session = TestDesktop.logIn();
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa gastos"));
		// The series code varies with the clock, so repeated runs are unlikely to reuse one.
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("G" + System.nanoTime() % 100000));
		LongValue person = insert(PersonaTable.getPersonaTable(), 0, new TextValue("proveedor gastos " + System.nanoTime()));
		LongValue supplier = insert(ProveedorTable.getInstance(), 0, new TextValue("proveedor gastos"), 1, person);
		PurchaseInvoice invoices = PurchaseInvoice.getInstance();
		// The series is what later finds the expense invoice, since only this test's invoice uses
		// it.
		LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate(true), 3, supplier);
		// 3 x 20.00 and 5 x 8.00 at 21 %: 100.00 + 21.00.
		insert(invoices.lines, 0, invoice, 1, insert(Articles.getInstance(), 0, new TextValue("Tornillo")), 2, new DecimalValue(3000000L, 2), 3,
				new DecimalValue(20000000L, 2), 6, new CurrencyValue(2100L, 2));
		insert(invoices.lines, 0, invoice, 1, insert(Articles.getInstance(), 0, new TextValue("Tuerca")), 2, new DecimalValue(5000000L, 2), 3,
				new DecimalValue(8000000L, 2), 6, new CurrencyValue(2100L, 2));

		// The conversion takes a list of keys; here it holds only one invoice.
		Vector selected = new Vector();
		selected.add(invoice);
		CountDownLatch converted = new CountDownLatch(1);
		// Captures the question the conversion shows before doing its work, so the test can answer
		// it.
		JOptionPane question = TestDesktop.awaitDialog(JOptionPane.class,
				() -> DocumentConversion.convertToExpenseInvoice(selected, done -> converted.countDown()));
		// Setting OK as the option pane's value answers the question as the button would.
		question.setValue(JOptionPane.OK_OPTION);
		// The callback counts down when the conversion ends; the wait is capped at 20 seconds.
		converted.await(20, TimeUnit.SECONDS);

		ExpenseInvoiceTable expenses = ExpenseInvoiceTable.getInstance();
		Vector ofSeries = new Vector();
		ofSeries.add(new FilterNode(new FilterCondition(expenses.getItem(0)), series));
		// Exactly one expense invoice must carry the new series.
		Vector made = session.queryUnsorted(expenses, ofSeries);
		assertEquals(1, made.size());
		Vector totals = new Vector();
		// Items 9, 10 and 12 are compared as net, VAT and total. The lines give 60.00 + 40.00 =
		// 100.00, 21 % of that is 21.00, and the total is 121.00.
		for (int i : new int[] { 9, 10, 12 })
			totals.add(new FilterCondition(expenses.getItem(i)));
		assertEquals(List.of("100.00", "21.00", "121.00"),
				session.readRecord(expenses, totals, (LongValue) made.get(0)).stream().map(v -> ((Value) v).asText()).toList());
		Vector line = new Vector();
		line.add(new FilterCondition(InvoiceExpenseLines.getInstance().getItem(2)));
		line.add(new FilterCondition(InvoiceExpenseLines.getInstance().getItem(3)));
		Vector ofExpense = new Vector();
		ofExpense.add(new FilterNode(new FilterCondition(InvoiceExpenseLines.getInstance().getItem(0)), (LongValue) made.get(0)));
		// Each line is shown as its article and quantity, sorted so the order in which the lines
		// were written does not matter.
		assertEquals(List.of("[Tornillo, 3]", "[Tuerca, 5]"), session.queryFromStart(InvoiceExpenseLines.getInstance(), line, ofExpense).stream()
				.map(row -> ((Vector<Value>) row).stream().map(Value::asText).toList().toString()).sorted().toList());
		// and the purchase invoice is gone
		Vector itself = new Vector();
		// Counts rows with the invoice's own key; zero means the conversion deleted the source
		// invoice.
		itself.add(new FilterNode(new FilterCondition(invoices.getIdField()), invoice));
		assertEquals(0, session.countFor(invoices, itself));
	}
}
