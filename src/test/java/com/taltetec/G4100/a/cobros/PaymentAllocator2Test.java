/*
 * Drives the payment form that a purchase order opens, built directly from PaymentAllocator2 on
 * the tests' database, and checks what it writes. Each test inserts its own series, supplier and
 * one-line order, then recalculates the order before opening the form, so the form finds the
 * order's total. The first test confirms the proposed payment and reads it back through the
 * order's payment trace. The second assigns the supplier's existing payments through the form's
 * table and sums the amounts that the invoice payment trace records.
 */
package com.taltetec.G4100.a.cobros;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.tables.PurchaseInvoicePaymentTrace;
import com.taltetec.G4100.tables.PurchaseOrderPaymentTrace;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The payment form a purchase document opens ("pago a cuenta"), on the tests' database. */
class PaymentAllocator2Test {

	/**
	 * Opened once for the class and shared by both tests, which query it for what the form saved.
	 */
	static DatabaseSession session;

	@BeforeAll
	static void open() {
		// Skips the class rather than failing it where there is no display, since the form builds
		// Swing components.
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDatabase.open();
		ThemeManager.applyTheme();
	}


	@Test
	void paymentOnAccountOfAPurchaseOrderIsProposedForItsTotalAndSavedTracedToIt() {
		// A series of a new company, with a code taken from the clock so that it differs between
		// runs on the same database.
		LongValue series = insert(Series.getInstance(), 0, insert(CompanyEntity.getInstance(), 0, new TextValue("empresa")), 1, new TextValue("P" + System.nanoTime() % 100000));
		LongValue person = insert(PersonaTable.getPersonaTable(), 0, new TextValue("proveedor " + System.nanoTime()));
		// The supplier row points at the person, and the payment is later expected to be made to
		// that person rather than to the supplier row.
		LongValue supplier = insert(ProveedorTable.getInstance(), 1, person);
		PurchaseOrderDocument orders = PurchaseOrderDocument.getInstance();
		LongValue order = insert(orders, 0, series, 1, new CalendarDate("10-06-2030"), 3, supplier);
		// At the scale the file's own comments use, where 30000000 reads as 30.00, this line is 2
		// x 40.00, which gives the 80.00 (80000000) the form must propose.
		insert(PurchaseOrderLineTable.getInstance(), 0, order, 1, insert(Articles.getInstance(), 0, new TextValue("art")), 2, new DecimalValue(2000000L, 2), 3,
				new DecimalValue(40000000L, 2));
		// Totals the order from its line; the form is opened only after this, so the total it
		// reads is already in place.
		orders.recalculate(session, order, 0, 0);

		PaymentAllocator2 form = new PaymentAllocator2(orders, order);
		// The amount field is the first control of the first row of the form's second section.
		BaseField amount = (BaseField) form.sections.elementAt(1).elementAt(0).getControls().firstElement();
		assertEquals(80000000L, ((DecimalValue) amount.getValue()).getAmount());

		// Saves the payment exactly as proposed, with no user input.
		form.confirm();

		Vector columns = new Vector(List.of(new FilterCondition(PurchaseOrderPaymentTrace.getInstance().getItem(1))));
		Vector conditions = new Vector(List.of(new FilterNode(new FilterCondition(PurchaseOrderPaymentTrace.getInstance().getItem(0)), order)));
		// Selects the traces whose field 0 is the order and reads their field 1, which holds the
		// payment's key.
		Vector<Vector> traces = session.queryFromStart(PurchaseOrderPaymentTrace.getInstance(), columns, conditions);
		assertEquals(1, traces.size());
		// Reads fields 1 and 6 of the traced payment, its person and its amount, by the key that
		// the trace holds.
		Vector payment = session.readRecord(PaymentTable.getInstance(), new Vector(List.of(new FilterCondition(PaymentTable.getInstance().getItem(1)),
				new FilterCondition(PaymentTable.getInstance().getItem(6)))), ((ReferenceValue) traces.get(0).get(0)).getKey());
		// Paid to the supplier's person, for the order's total.
		assertEquals(List.of(person.longValue(), 80000000L), List.of(((ReferenceValue) payment.get(0)).getKey().longValue(), ((Value) payment.get(1)).getValue()));
	}

	/**
	 * Payments of 30.00 and 60.00 make 90.00 available against an order of 80.00, so the sum
	 * assigned shows whether the form caps the assignment at the order's total.
	 */
	@Test
	void assigningUnassignedPaymentsToAPurchaseOrderTakesNoMoreThanItsTotal() throws Exception {
		LongValue series = insert(Series.getInstance(), 0, insert(CompanyEntity.getInstance(), 0, new TextValue("empresa")), 1, new TextValue("P" + System.nanoTime() % 100000));
		LongValue person = insert(PersonaTable.getPersonaTable(), 0, new TextValue("proveedor " + System.nanoTime()));
		PurchaseOrderDocument orders = PurchaseOrderDocument.getInstance();
		LongValue order = insert(orders, 0, series, 1, new CalendarDate("10-06-2030"), 3, insert(ProveedorTable.getInstance(), 1, person));
		insert(PurchaseOrderLineTable.getInstance(), 0, order, 1, insert(Articles.getInstance(), 0, new TextValue("art")), 2, new DecimalValue(2000000L, 2), 3,
				new DecimalValue(40000000L, 2));
		orders.recalculate(session, order, 0, 0);
		// Two payments of the supplier on account of nothing: 30.00 and 60.00, for an order of 80.00.
		Vector payments = new Vector();
		for (long amount : new long[] { 30000000L, 60000000L })
			payments.add(insert(PaymentTable.getInstance(), 0, series, 1, person, 2, new CalendarDate(true), 6, new DecimalValue(amount, 2)));

		// Pagos sin asignar, all checked, Asignar.
		PaymentAllocator2 form = new PaymentAllocator2(orders, order);
		// invokeAndWait returns only once the three steps have run on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			// Switches the form to the unassigned payments before selecting, so selectAll takes
			// those rows.
			form.view.pagosSinAsignarToggle.toggleButton().doClick();
			form.table.grid.selectAll();
			form.view.assignButton.getButton().doClick();
		});

		Vector columns = new Vector(List.of(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getItem(2))));
		// The condition is given the vector holding both payment keys, and field 2 of each
		// matching trace is the amount assigned from that payment.
		Vector conditions = new Vector(List.of(new FilterNode(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getItem(1)), payments)));
		long assigned = 0;
		for (Vector trace : (Vector<Vector>) session.queryFromStart(PurchaseInvoicePaymentTrace.getInstance(), columns, conditions))
			assigned += ((DecimalValue) trace.get(0)).getAmount();
		// With 90.00 on offer, the total of the traces must equal the order's 80.00.
		assertEquals(80000000L, assigned);
	}
}
