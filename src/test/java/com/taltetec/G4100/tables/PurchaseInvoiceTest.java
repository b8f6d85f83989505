/*
 * Tests that a purchase invoice's computed columns follow from the lines stored against it, on the
 * database that TestDatabase opens. Each test builds its own chain of rows with the static insert
 * helper, which takes field index and value pairs: a company, a series under it, a person, a
 * supplier for that person, the invoice on series, date and supplier, and then its lines. The
 * computed items are read back with readRecord, which returns one Value per requested
 * FilterCondition in request order, and are compared as text. The second test also stores a
 * payment and applies part of it to the invoice, then reads the payment state again.
 */
package com.taltetec.G4100.tables;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** A purchase invoice totalled from its lines, on the tests' database. */
class PurchaseInvoiceTest {

	@Test
	void linesTotalTheInvoiceWithSurchargeAndSpecialVat() {
		// The session is used only to read the invoice back; every row is written through the
		// static insert helper.
		DatabaseSession session = TestDatabase.open();
		// The 21 % rate with its 5.20 % surcharge.
		TestDatabase.validGeneralVatRate();
		// A company under the surcharge regime (2) buys.
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa"), 38, new LongValue(2L));
		// The series code takes a time-derived suffix, so a nanoTime ending in 12345 gives C12345
		// and repeated runs on one database use different codes.
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("C" + System.nanoTime() % 100000));
		LongValue person = insert(PersonaTable.getPersonaTable(), 0, new TextValue("proveedor " + System.nanoTime()));
		LongValue supplier = insert(ProveedorTable.getInstance(), 1, person);
		PurchaseInvoice invoices = PurchaseInvoice.getInstance();
		// Field 1 takes new CalendarDate(true), and field 3 takes the key of the supplier row
		// inserted just above.
		LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate(true), 3, supplier);
		// 2 x 50.00 at 21 %, and 1 x 20.00 without VAT under the 12 % special rate (field 15), as the line editor writes them.
		insert(invoices.lines, 0, invoice, 2, new DecimalValue(2000000L, 2), 3, new DecimalValue(50000000L, 2), 6, new CurrencyValue(2100L, 2),
				15, new CurrencyValue(0L, 2), 12, new LongValue(1L));
		// Expected figures: 2 x 50.00 gives 100.00 of base, so 21.00 of VAT at 21 % and 5.20 of
		// surcharge; 1 x 20.00 brings the base to 120.00, and 12 % of that 20.00 is the 2.40
		// special VAT.
		insert(invoices.lines, 0, invoice, 2, new DecimalValue(1000000L, 2), 3, new DecimalValue(20000000L, 2), 6, new CurrencyValue(0L, 2),
				15, new CurrencyValue(1200L, 2), 12, new LongValue(2L));

		// The order of the item numbers here is the order of the values in totals, and the
		// expected list below depends on it.
		Vector fields = new Vector();
		for (int i : new int[] { 19, 20, 35, 21, 54 })
			fields.add(new FilterCondition(invoices.getItem(i)));
		// Since 146.20 = 120.00 + 21.00 + 5.20, the total that is asserted does not include the
		// 2.40 of special VAT.
		Vector totals = session.readRecord(invoices, fields, invoice);
		// Base, VAT, surcharge, total and special VAT.
		assertEquals(List.of("120.00", "21.00", "5.20", "146.20", "2.40"), totals.stream().map(v -> ((Value) v).asText()).toList());
	}

	@Test
	void aNewInvoiceIsUnpaidWithItsTotalPendingUntilAPaymentIsAssignedToIt() {
		DatabaseSession session = TestDatabase.open();
		TestDatabase.validGeneralVatRate();
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("C" + System.nanoTime() % 100000));
		LongValue person = insert(PersonaTable.getPersonaTable(), 0, new TextValue("proveedor " + System.nanoTime()));
		LongValue supplier = insert(ProveedorTable.getInstance(), 1, person);
		PurchaseInvoice invoices = PurchaseInvoice.getInstance();
		LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate(true), 3, supplier);
		// 2 x 100.00 at 21 %: 242.00.
		insert(invoices.lines, 0, invoice, 2, new DecimalValue(2000000L, 2), 3, new DecimalValue(100000000L, 2), 6, new CurrencyValue(2100L, 2));

		// Items 40, 41 and 51 are read back as situation, amount paid and amount pending, and the
		// state Vector is reused for both reads.
		Vector state = new Vector();
		for (int i : new int[] { 40, 41, 51 })
			state.add(new FilterCondition(invoices.getItem(i)));
		// Situation, paid, pending.
		assertEquals(List.of("[1] Sin pago", "0.00", "242.00"), session.readRecord(invoices, state, invoice).stream().map(v -> ((Value) v).asText()).toList());
		// 100.00 of a payment assigned to it, as the payment's Asignar facturas writes it.
		LongValue payment = insert(PaymentTable.getInstance(), 0, series, 1, person, 2, new CalendarDate(true), 6, new DecimalValue(100000000L, 2));
		// The trace row links the invoice (field 0) to the payment (field 1) with the 100.00
		// applied (field 2), and the invoice's paid and pending items reflect it on the next read.
		insert(PurchaseInvoicePaymentTrace.getInstance(), 0, invoice, 1, payment, 2, new DecimalValue(100000000L, 2));
		// With 100.00 of 242.00 paid, 142.00 is still pending and the situation becomes entry [2].
		assertEquals(List.of("[2] Pago parcial", "100.00", "142.00"), session.readRecord(invoices, state, invoice).stream().map(v -> ((Value) v).asText()).toList());
	}
}
