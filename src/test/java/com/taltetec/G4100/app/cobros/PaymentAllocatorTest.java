/*
 * Builds an invoice for a new customer on the tests' database and opens the collection form
 * PaymentAllocator on it. It checks that the proposed amount equals what the invoice owes, then
 * saves. It then reads back the trace that links the invoice to its collection, and the
 * collection's customer and amount. The class is skipped without a display. Names and series codes
 * take part of System.nanoTime, so reruns on the same database do not collide.
 */
package com.taltetec.G4100.app.cobros;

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
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The collection form an invoice opens ("cobrar"), on the tests' database. */
class PaymentAllocatorTest {

	static DatabaseSession session;

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDatabase.open();
		ThemeManager.applyTheme();
	}


	@Test
	void invoicesCollectionIsProposedForWhatItOwesAndSavedTracedToIt() {
		// insert takes column index and value pairs and returns the new key; here it makes a
		// company, then a series for it with a code from the clock.
		LongValue series = insert(Series.getInstance(), 0, insert(CompanyEntity.getInstance(), 0, new TextValue("empresa")), 1, new TextValue("C" + System.nanoTime() % 100000));
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente " + System.nanoTime()));
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate("10-06-2030"), 3, customer);
		// The collection must later propose the same raw amount, 121000000, that is given here at
		// column 3.
		insert(invoices.lineas, 0, invoice, 1, insert(Articles.getInstance(), 0, new TextValue("art")), 2, new DecimalValue(1000000L, 2), 3, new DecimalValue(121000000L, 2));
		// Works out the invoice's totals from its line before the form reads them.
		invoices.recalculate(session, invoice, 0, 0);

		PaymentAllocator form = new PaymentAllocator(invoices, invoice);
		// The amount is the first control of the first panel on the form's second tab.
		BaseField amount = (BaseField) ((BasePanel) ((Vector) form.tabs.get(1)).get(0)).getControls().firstElement();
		assertEquals(121000000L, ((DecimalValue) amount.getValue()).getAmount());

		form.savePayment();

		// Reads columns 1 and 2 of the trace rows whose column 0 is the invoice: the collection
		// reference and the amount.
		Vector columns = new Vector();
		columns.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(1)));
		columns.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(2)));
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(0)), invoice));
		Vector<Vector> traces = session.queryFromStart(SalesInvoiceCollectionTrace.getInstance(), columns, conditions);
		assertEquals(1, traces.size());
		assertEquals(121000000L, ((Value) traces.get(0).get(1)).getValue());
		Vector collection = new Vector();
		collection.add(new FilterCondition(CollectionsList.getInstance().getItem(1)));
		collection.add(new FilterCondition(CollectionsList.getInstance().getItem(6)));
		// Follows the trace's reference to the collection record and reads its customer (item 1)
		// and amount (item 6).
		Vector saved = session.readRecord(CollectionsList.getInstance(), collection, ((ReferenceValue) traces.get(0).get(0)).getKey());
		assertEquals(List.of(customer.longValue(), 121000000L), List.of(((ReferenceValue) saved.get(0)).getKey().longValue(), ((Value) saved.get(1)).getValue()));
	}
}
