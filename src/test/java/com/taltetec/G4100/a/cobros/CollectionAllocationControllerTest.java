/*
 * Each test builds a fresh series, customer and article, two invoices whose lines are 1 x 121.00
 * and 1 x 50.00, and a collection of a given amount. It opens CollectionAllocationController on
 * the collection with both invoices checked, runs allocateCollection, and reads the trace rows
 * that tie the collection to invoices. Amounts are DecimalValue longs in which 1000000 is 1.00.
 * The helper returns the controller and passes its other results back through the map and vectors
 * the caller hands in.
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
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A collection handed out over the customer's pending invoices from its "assign invoices" window, on the tests' database. */
class CollectionAllocationControllerTest {

	static DatabaseSession session;

	@BeforeAll
	static void open() {
		// An assumption failing in @BeforeAll skips both tests when there is no display.
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDatabase.open();
		ThemeManager.applyTheme();
	}


	/**
	 * Turns the keys into a set of longs, so the comparison ignores order and duplicates.
	 */
	static java.util.Set<Long> ids(Vector keys) {
		return new java.util.HashSet<>(((Vector<LongValue>) keys).stream().map(LongValue::longValue).toList());
	}

	/** Two pending invoices of 121.00 and 50.00 of a new customer, a collection of the amount, and its "assign invoices" window with both invoices checked. */
	static CollectionAllocationController assignWindow(long collected, Map<Long, Long> pending, Vector checked, Vector<LongValue> collection) throws Exception {
		// A company and series made new on each call, with a code taken from the clock, keep each
		// test's invoices apart from those of other tests.
		LongValue series = insert(Series.getInstance(), 0, insert(CompanyEntity.getInstance(), 0, new TextValue("empresa")), 1, new TextValue("C" + System.nanoTime() % 100000));
		// Because the customer is new, the window can find no pending invoices except the two made
		// here.
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente " + System.nanoTime()));
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		LongValue article = insert(com.taltetec.G4100.tables.Articles.getInstance(), 0, new TextValue("art " + System.nanoTime()));
		for (long amount : new long[] {121000000L, 50000000L}) {
			LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate("10-06-2030"), 3, customer);
			// One line per invoice, with quantity 1000000 (1.00) at the given price, so each
			// invoice owes exactly amount; pending records that figure by invoice key.
			insert(invoices.lineas, 0, invoice, 1, article, 2, new DecimalValue(1000000L, 2), 3, new DecimalValue(amount, 2));
			// Its totals, then its collection situation (pending).
			invoices.recalculate(session, invoice, 0, 0);
			invoices.recalculate(session, invoice, 2, 0);
			pending.put(invoice.longValue(), amount);
		}
		// The collection gets the series, the customer, a date after the invoices' date and the
		// collected amount in field 6. Its key goes back to the caller through collection.
		collection.add(insert(CollectionsList.getInstance(), 0, series, 1, customer, 2, new CalendarDate("20-06-2030"), 6, new DecimalValue(collected, 2)));

		CollectionAllocationController controller = new CollectionAllocationController(collection.get(0));
		// State 2 is the state seen while part of the collection is still unassigned, and both
		// tests check it again after allocating.
		assertEquals(2, controller.state);
		assertEquals(pending.keySet(), ids(controller.openIds));
		// The grid is a Swing component, so the selection runs on the event thread and the test
		// waits for it to finish.
		SwingUtilities.invokeAndWait(() -> controller.invoiceTable.grid.selectAll());
		// The order of the checked keys is the order in which invoices take the collection in the
		// second test.
		checked.addAll(controller.invoiceTable.getCheckedKeys());
		assertEquals(2, checked.size());
		return controller;
	}

	/** What the collection was assigned to, by invoice. */
	static Map<Long, Long> traced(LongValue collection) {
		// Reads the trace rows of the collection, matched on item 1. Item 0 refers to the invoice
		// and item 2 holds the amount assigned, taken as its raw Long.
		Vector fields = new Vector();
		fields.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(0)));
		fields.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(2)));
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(1)), collection));
		Map<Long, Long> traced = new HashMap<>();
		for (Vector row : (Vector<Vector>) session.queryFromStart(SalesInvoiceCollectionTrace.getInstance(), fields, conditions))
			traced.put(((ReferenceValue) row.get(0)).getKey().longValue(), ((Long) ((Value) row.get(1)).getValue()));
		return traced;
	}

	@Test
	void checkedInvoicesTakeAllTheyOweAndTheRestStaysOnTheCollection() throws Exception {
		Map<Long, Long> pending = new HashMap<>();
		Vector<LongValue> collection = new Vector<>();
		CollectionAllocationController controller = assignWindow(200000000L, pending, new Vector(), collection);

		controller.allocateCollection();

		// Each checked invoice takes all it owes; 29.00 of the 200.00 is left to assign.
		assertEquals(pending, traced(collection.get(0)));
		assertEquals(2, controller.state);
		// 200.00 - 121.00 - 50.00 = 29.00, kept as 29000000.
		assertEquals(29000000L, controller.balance.getAmount());
	}

	@Test
	void whenTheCollectionRunsOutTheNextCheckedInvoiceTakesWhatIsLeft() throws Exception {
		Map<Long, Long> pending = new HashMap<>();
		Vector checked = new Vector();
		Vector<LongValue> collection = new Vector<>();
		CollectionAllocationController controller = assignWindow(150000000L, pending, checked, collection);

		controller.allocateCollection();

		// The first checked invoice takes all it owes, the second what is left of the 150.00.
		long first = pending.get(((LongValue) checked.get(0)).longValue());
		// If the 121.00 invoice is checked first, the other one gets 29.00; if the 50.00 invoice
		// is first, the other gets 100.00.
		assertEquals(Map.of(((LongValue) checked.get(0)).longValue(), first, ((LongValue) checked.get(1)).longValue(), 150000000L - first), traced(collection.get(0)));
		// Nothing is left to assign: the window shows the assigned invoices.
		assertEquals(1, controller.state);
		// All 150.00 went to invoices, so the balance is zero.
		assertEquals(0L, controller.balance.getAmount());
	}
}
