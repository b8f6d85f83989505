/*
 * Creates a supplier's purchase invoice of 242.00 and a payment of 100.00 for the same person. It
 * opens PaymentAllocationController on the payment, checks the one invoice and presses the assign
 * button on the Swing event thread. It then reads the invoice's situation, paid and pending fields
 * back from the database. The window's state and balance show whether any of the payment is left.
 */
package com.taltetec.G4100.a.cobros;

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
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Tesorería › Pagos (1403): a payment's "Asignar facturas" over its supplier's unpaid purchase invoices, on the tests' database. */
class PaymentAllocationControllerTest {

	@Test
	void theCheckedPurchaseInvoiceTakesThePaymentAndFollowsItsState() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession session = TestDatabase.open();
		ThemeManager.applyTheme();
		TestDatabase.validGeneralVatRate();
		LongValue series = insert(Series.getInstance(), 0, insert(CompanyEntity.getInstance(), 0, new TextValue("empresa")), 1, new TextValue("P" + System.nanoTime() % 100000));
		LongValue person = insert(PersonaTable.getPersonaTable(), 0, new TextValue("proveedor " + System.nanoTime()));
		PurchaseInvoice invoices = PurchaseInvoice.getInstance();
		// The invoice's field 3 is a new supplier record built on the same person that the payment
		// names in field 1.
		LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate(true), 3, insert(ProveedorTable.getInstance(), 1, person));
		// 2 x 100.00 at 21 %: 242.00, unpaid.
		insert(invoices.lines, 0, invoice, 2, new DecimalValue(2000000L, 2), 3, new DecimalValue(100000000L, 2), 6, new CurrencyValue(2100L, 2));
		// The payment is 100.00, less than the invoice's 242.00, so it runs out on this single
		// invoice.
		LongValue payment = insert(PaymentTable.getInstance(), 0, series, 1, person, 2, new CalendarDate(true), 6, new DecimalValue(100000000L, 2));

		// The payment's Asignar facturas: the window lists the unpaid invoice; checked, then Asignar.
		PaymentAllocationController window = new PaymentAllocationController(payment);
		// State 3 on opening, while the whole 100.00 is still unassigned.
		assertEquals(3, window.state);
		// partialIds holds only this invoice, because the person is new.
		assertEquals(List.of(invoice), window.partialIds);
		SwingUtilities.invokeAndWait(() -> window.purchaseInvoiceTable.grid.selectAll());
		assertEquals(List.of(invoice), window.purchaseInvoiceTable.getCheckedKeys());
		// The click runs on the event thread, and the test waits for it to finish before reading
		// the database.
		SwingUtilities.invokeAndWait(window.view.assignButton.getButton()::doClick);

		Vector state = new Vector();
		for (int i : new int[] { 40, 41, 51 })
			state.add(new FilterCondition(invoices.getItem(i)));
		// Situation, paid, pending; nothing is left of the payment, so the window shows what it was assigned to.
		assertEquals(List.of("[2] Pago parcial", "100.00", "142.00"), session.readRecord(invoices, state, invoice).stream().map(v -> ((Value) v).asText()).toList());
		// 242.00 - 100.00 = 142.00 is still pending, and the window moves to state 1 once the
		// balance reaches 0.
		assertEquals(1, window.state);
		assertEquals(0L, window.balance.getAmount());
	}
}
