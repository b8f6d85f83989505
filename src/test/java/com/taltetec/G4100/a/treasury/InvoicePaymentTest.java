/*
 * Creates a fresh company with an accounting, a series, a supplier and one purchase invoice, then
 * uses the payment window to pay that invoice. The first row of the window's grid is checked for
 * the invoice's amounts, and its check cell is set directly. The "Generar pagos" button then opens
 * an options dialog, which is accepted. The invoice record is polled from the database until the
 * field read through item 51 shows 0.00.
 */
package com.taltetec.G4100.a.treasury;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.Series;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Tesorería › Control › Pago de facturas (141005): it lists what the purchase invoices lack and pays the ones checked. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class InvoicePaymentTest {

	@Test
	void theCheckedPurchaseInvoiceIsPaid() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession session = TestDesktop.logIn();
		TestDatabase.validGeneralVatRate();
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa " + System.nanoTime()));
		// The new company is made the active installation before the payment panel is built, so
		// the panel is constructed on this company, which holds only the invoice below.
		CompanySelector.setGlobalInstallation(session.loadRecord(CompanyEntity.getInstance(), company));
		insert(AccountingTable.getInstance(), 0, company, 1, new TextValue("contabilidad"));
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("F" + System.nanoTime() % 100000));
		LongValue supplier = insert(ProveedorTable.getInstance(), 1, insert(PersonaTable.getPersonaTable(), 0, new TextValue("proveedor " + System.nanoTime())));
		PurchaseInvoice invoices = PurchaseInvoice.getInstance();
		LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate(true), 3, supplier);
		// One line: quantity 1 at 100.00 with a 21.00 VAT rate. That totals 100.00 + 21.00 =
		// 121.00, the amount the grid must show.
		insert(invoices.lines, 0, invoice, 2, new DecimalValue(1000000L, 2), 3, new DecimalValue(100000000L, 2), 6, new CurrencyValue(2100L, 2));

		TreasuryReportPanel payment = new TreasuryReportPanel(4);
		// Amount, paid and what is left, beside the column of checks.
		Vector<Value> row = payment.panel.payablesTable.getRows().get(0);
		// Row 0 can be taken without searching because the fresh company has no other invoice.
		// Columns 2, 8, 9 and 10 hold the unset check, the amount, the paid part and what is left.
		assertEquals(List.of("No", "121.00", "0.00", "121.00"), List.of(row.get(2), row.get(8), row.get(9), row.get(10)).stream().map(Value::asText).toList());
		// Ticks the invoice by replacing the check cell's value in the grid row itself, not
		// through a click.
		row.set(2, new BooleanValue(true));
		JButton pay = TestDesktop.find(payment.getPanel().getComponent(), JButton.class, b -> "Generar pagos".equals(b.getToolTipText()));
		// The predicate accepts the first dialog that appears after the click, with a limit of 10.
		JDialog options = TestDesktop.awaitDialog(pay::doClick, shown -> true, 10);
		SwingUtilities.invokeAndWait(TestDesktop.find(options, JButton.class, b -> "Aceptar".equals(b.getText()))::doClick);

		Vector state = new Vector();
		state.add(new FilterCondition(invoices.getItem(51)));
		String pending = "";
		// Polls every 50 ms, up to 200 times (about 10 seconds), and stops as soon as the field
		// reads 0.00. Because pending starts empty, at least one read always happens.
		for (int i = 0; i < 200 && !pending.equals("0.00"); i++) {
			Thread.sleep(50);
			pending = ((Value) session.readRecord(invoices, state, invoice).get(0)).asText();
		}
		assertEquals("0.00", pending);
	}
}
