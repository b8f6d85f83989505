/*
 * Exercises DocumentGenerator and document recalculation on the tests' database. It covers an
 * order's totals and VAT breakdown, prices with VAT included, an order becoming a delivery note
 * and then an invoice, a delivery note built from articles, a rate's price table, and merging
 * orders. Each test inserts its own company, series, customer and articles, so the tests share
 * only the session opened once before them. The helpers read columns by index into Vectors of
 * Values and compare their text. order builds the same two-line order each time, so its figures
 * can be traced through the assertions.
 */
package com.taltetec.G4100.pricing;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.Rates;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.TariffFamilyTable;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sales documents priced, totalled and converted through the document generator, on the tests' database. */
class DocumentGeneratorTest {

	static DatabaseSession session;

	@BeforeAll
	static void open() {
		session = TestDatabase.open();
		// The change history of each visible record table, as the schema updater creates it.
		for (Object section : session.sessionHelper.getSections())
			if (section instanceof AttachmentBaseTable && ((Section) section).visible) {
				ChangeLog log = new ChangeLog((Section) section);
				// The isRegistered check keeps a table's change history from being registered
				// twice when the session already holds it.
				if (!session.isRegistered(log))
					session.registerSession(log);
			}
	}


	/**
	 * Finds a column by its label with a linear search. A missing label fails the test with that
	 * label rather than returning an index.
	 */
	static int indexOf(Section table, String column) {
		for (int i = 0; i < table.getItems().size(); i++)
			if (table.getItem(i).getLabel().equals(column))
				return i;
		throw new AssertionError(column);
	}

	/**
	 * Returns the chosen columns of one record, in the order the indexes are given.
	 */
	static Vector read(Section table, LongValue id, int... indexes) {
		Vector fields = new Vector();
		for (int i : indexes)
			fields.add(new FilterCondition(table.getItem(i)));
		return session.readRecord(table, fields, id);
	}

	/** An order of two articles, 2 x 50.00 at 21 % with 10 % off the line and 1 x 20.00 at 10 %, and 10 % off the whole order. */
	static LongValue order(DocumentoComercial order) {
		// Creates a new customer with a name unique to each call.
		return order(order, insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente " + System.nanoTime())));
	}

	static LongValue order(DocumentoComercial order, LongValue customer) {
		LongValue standard = insert(Articles.getInstance(), 0, new TextValue("art21"), 36, new CurrencyValue(2100L, 2));
		LongValue reduced = insert(Articles.getInstance(), 0, new TextValue("art10"), 36, new CurrencyValue(1000L, 2));
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		// Each order gets its own company and series, so documents from different tests never
		// share a series.
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("S" + System.nanoTime() % 100000));
		// The 10 % discount on the whole order is set on the header here, before any lines are
		// added.
		LongValue doc = insert(order, 0, series, 1, new CalendarDate(true), 3, customer, 13, new CurrencyValue(1000L, 2));
		// First line: 2 at 50.00 with a 10 % line discount and 21 % VAT, so 100.00 less 10.00 is
		// 90.00 before the header discount.
		insert(order.lineas, 0, doc, 1, standard, 2, new DecimalValue(2000000L, 2), 3, new DecimalValue(50000000L, 2), 4, new CurrencyValue(1000L, 2), 6, new CurrencyValue(2100L, 2), 12, new LongValue(1L));
		// Second line: 1 at 20.00 with no line discount and 10 % VAT, so 20.00 before the header
		// discount.
		insert(order.lineas, 0, doc, 1, reduced, 2, new DecimalValue(1000000L, 2), 3, new DecimalValue(20000000L, 2), 6, new CurrencyValue(1000L, 2), 12, new LongValue(2L));
		return doc;
	}

	static void assertTotals(DocumentoComercial table, LongValue doc, String net, String vat, String total) {
		// Columns 19, 20 and 21 are compared as the document's net, VAT and total.
		Vector totals = read(table, doc, 19, 20, 21);
		assertEquals(net, ((Value) totals.get(0)).asText());
		assertEquals(vat, ((Value) totals.get(1)).asText());
		assertEquals(total, ((Value) totals.get(2)).asText());
	}

	/** The VAT breakdown of a document: rate in hundredths -> base and VAT as text. */
	static Map<Long, String> breakdown(DocumentoComercial table, LongValue doc) {
		Vector fields = new Vector();
		// Items 1 to 3 of the breakdown are read as rate, base and VAT. Item 0 links each
		// breakdown row to its document.
		for (int i = 1; i <= 3; i++)
			fields.add(new FilterCondition(table.desgloseIva.getItem(i)));
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(table.desgloseIva.getItem(0)), doc));
		Map<Long, String> rates = new TreeMap<>();
		// Keyed by the rate in hundredths, so 21 % is 2100; the TreeMap keeps the rates sorted.
		for (Vector row : (Vector<Vector>) session.queryFromStart(table.desgloseIva, fields, filter))
			rates.put(((CurrencyValue) row.get(0)).getCents(), ((Value) row.get(1)).asText() + " " + ((Value) row.get(2)).asText());
		return rates;
	}

	@Test
	void orderTotalsAddVatPerRateAfterLineAndHeaderDiscounts() {
		DocumentoComercial order = OrderDocument.getStandardInstance();
		LongValue doc = order(order);
		// The line amounts 90.00 and 20.00 lose the 10 % header discount, leaving 81.00 at 21 %
		// and 18.00 at 10 %. That gives net 99.00, VAT 17.01 + 1.80 = 18.81, and total 117.81.
		order.recalculate(session, doc, 0, 0);
		assertTotals(order, doc, "99.00", "18.81", "117.81");
		assertEquals(Map.of(1000L, "18.00 1.80", 2100L, "81.00 17.01"), breakdown(order, doc));
		// Recalculating again replaces the breakdown instead of adding to it.
		order.recalculate(session, doc, 0, 0);
		assertEquals(2, breakdown(order, doc).size());
	}

	@Test
	void pricesWithVatIncludedAreSplitIntoBaseAndVat() {
		// iva_incluido_en_ventas set as the configuration window stores it, put back after.
		Setting vatIncluded = ValueCache.findDescriptor("iva_incluido_en_ventas");
		// The value in force before the test, which finally puts back.
		Value before = ValueCache.getByName("iva_incluido_en_ventas");
		// The new value goes at index 3; finally reuses this vector and replaces only that entry.
		Vector levels = new Vector(java.util.Arrays.asList(null, null, null, new BooleanValue(true)));
		session.applyLookup(vatIncluded, levels, true);
		// Drops the cached value so recalculate reads the new one.
		session.config.invalidate(vatIncluded);
		try {
			DocumentoComercial order = OrderDocument.getStandardInstance();
			LongValue doc = order(order);
			// The bases add up to 66.94 + 16.36 = 83.30 and the VAT to 14.06 + 1.64 = 15.70. The
			// total is the old net of 99.00, since the prices already contained the VAT.
			order.recalculate(session, doc, 0, 0);
			// The same order, its prices now with VAT: 81.00 at 21 % is 66.94 + 14.06, 18.00 at 10 % is 16.36 + 1.64.
			assertTotals(order, doc, "83.30", "15.70", "99.00");
			assertEquals(Map.of(1000L, "16.36 1.64", 2100L, "66.94 14.06"), breakdown(order, doc));
		} finally {
			// Restores the saved value at the same level even after a failed assertion, then drops
			// the cache again.
			levels.set(3, before);
			session.applyLookup(vatIncluded, levels, true);
			session.config.invalidate(vatIncluded);
		}
	}

	@Test
	void orderBecomesDeliveryNoteThenInvoiceWithItsLinesMarkedAsServed() {
		DocumentoComercial order = OrderDocument.getStandardInstance();
		LongValue doc = order(order);
		order.recalculate(session, doc, 0, 0);

		// createDocument returns the keys it made; the first one is the delivery note.
		LongValue note = (LongValue) DocumentGenerator.createDocument(order, doc, AlbaranView.getAlbaran(), true, false, null, null, null).firstElement();
		// Column 3 holds the customer, as order sets it, and the note must carry the same
		// customer.
		assertEquals(read(order, doc, 3).get(0), read(AlbaranView.getAlbaran(), note, 3).get(0));
		assertTotals(AlbaranView.getAlbaran(), note, "99.00", "18.81", "117.81");
		Vector pending = new Vector();
		pending.add(new FilterNode(new FilterCondition(order.lineas.getItem(0)), doc));
		pending.add(new FilterNode(new FilterCondition(order.lineas.getItem(20)), new BooleanValue(false)));
		// Counts the order's lines whose item 20 is still false; after the note is made, none may
		// remain.
		assertEquals(0, session.findKeys(order.lineas, pending).size());

		// The invoice is made from the note, not from the order, and must keep the same totals and
		// breakdown.
		LongValue invoice = (LongValue) DocumentGenerator.createDocument(AlbaranView.getAlbaran(), note, InvoiceListView.getInvoiceView(), true, false, null, null, null).firstElement();
		assertTotals(InvoiceListView.getInvoiceView(), invoice, "99.00", "18.81", "117.81");
		assertEquals(Map.of(1000L, "18.00 1.80", 2100L, "81.00 17.01"), breakdown(InvoiceListView.getInvoiceView(), invoice));
	}

	@Test
	void documentMadeFromArticlesTakesTheirPriceAndVatForTheCustomer() {
		// A rate priced on the first sales price, the customer's.
		LongValue rate = insert(Rates.getInstance(), 0, new TextValue("tarifa"), 3, new LongValue(1L));
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente " + System.nanoTime()),
				indexOf(PersonaTable.getPersonaTable(), "id_tarifa"), rate);
		// The article has a price of 12.50 in column 16 and 21 % VAT.
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("pvp"), 16, new DecimalValue(12500000L, 2), 36, new CurrencyValue(2100L, 2));
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("A" + System.nanoTime() % 100000));
		DocumentoComercial notes = AlbaranView.getAlbaran();
		// Builds a note for one article with quantity 2. The result is the new note's key, or null
		// without a customer, as the end of the test shows.
		LongValue note = DocumentGenerator.createSalesDocument(session, new LongValue(0L), notes, new Vector(java.util.List.of(article)),
				new Vector(java.util.List.of(new LongValue(0L))), new Vector(java.util.List.of(new LongValue(0L))), new Vector(java.util.List.of(new TextValue(""))),
				new Vector(java.util.List.of(new DecimalValue(2000000L, 0))), null, null, null, customer, series, new LongValue(0L), new TextValue("desde la ficha"), null);
		// Column 3 reads back as a reference whose key is the customer.
		assertEquals(customer.getLong(), ((com.taltetec.G4100.datetime.ReferenceValue) read(notes, note, 3).get(0)).getKey().getLong());
		Vector fields = new Vector();
		for (int i : new int[] { 2, 3, 6 })
			fields.add(new FilterCondition(notes.lineas.getItem(i)));
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(notes.lineas.getItem(0)), note));
		Vector lines = session.queryFromStart(notes.lineas, fields, filter);
		assertEquals(1, lines.size());
		Vector line = (Vector) lines.get(0);
		// Quantity, price and VAT rate of the single line: 2, the rate's 12.50, and 21. That gives
		// 25.00 net, 5.25 VAT and 30.25 total.
		assertEquals("2 12.50 21", ((Value) line.get(0)).asText() + " " + ((Value) line.get(1)).asText() + " " + ((Value) line.get(2)).asText());
		// Writing the lines totals the document.
		assertTotals(notes, note, "25.00", "5.25", "30.25");
		// No customer, no document.
		assertEquals(null, DocumentGenerator.createSalesDocument(session, new LongValue(0L), notes, new Vector(), new Vector(), new Vector(), new Vector(),
				new Vector(), null, null, null, new LongValue(0L), series, new LongValue(0L), new TextValue(""), null));
	}

	@Test
	void priceTableOfARateLeavesUnpricedAnArticleNoLongerInTheArticleTable() {
		// A rate priced on the first sales price, also for the family of the article.
		LongValue rate = insert(Rates.getInstance(), 0, new TextValue("tarifa"), 3, new LongValue(1L));
		LongValue family = insert(FamilyTable.getInstance(), 0, new TextValue("familia"));
		insert(TariffFamilyTable.getInstance(), 0, rate, 1, family, 2, new LongValue(1L));
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("pvp"), 15, family, 16, new DecimalValue(12500000L, 2), 36, new CurrencyValue(2100L, 2));
		// A key one million past the new article, taken as absent from the article table.
		LongValue gone = new LongValue(article.getLong() + 1000000L);
		// The table is keyed by article id and then by rate id. Each entry is an AccountRecord
		// whose bank field holds the price.
		HashMap table = DocumentGenerator.buildPriceTable(new Vector(java.util.List.of(article, gone)), null, new Vector(java.util.List.of(rate)), false);
		assertEquals("12.50", ((AccountRecord) ((HashMap) table.get(article.getLong())).get(rate.getLong())).bank.asText());
		// The absent article still gets an entry, holding a null price rather than leaving the key
		// missing.
		assertEquals(null, ((AccountRecord) ((HashMap) table.get(gone.getLong())).get(rate.getLong())).bank);
	}

	@Test
	void ordersOfOneCustomerMergeIntoTheFirstWithAllTheirLines() {
		DocumentoComercial order = OrderDocument.getStandardInstance();
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente " + System.nanoTime()));
		LongValue first = order(order, customer);
		LongValue second = order(order, customer);
		order.recalculate(session, first, 0, 0);
		order.recalculate(session, second, 0, 0);

		// The list gives the second order first, yet the first order is the one kept.
		LongValue kept = DocumentGenerator.mergeDocuments(order, new Vector(java.util.List.of(second, first)));
		assertEquals(first.getLong(), kept.getLong());
		Vector lines = new Vector();
		lines.add(new FilterNode(new FilterCondition(order.lineas.getItem(0)), first));
		// Two lines from each order.
		assertEquals(4, session.findKeys(order.lineas, lines).size());
		Vector gone = new Vector();
		gone.add(new FilterNode(new FilterCondition(order.getHelper()), second));
		// The order that was merged away no longer exists.
		assertEquals(0, session.findKeys(order, gone).size());
		// Twice one order's figures: 2 x 99.00 = 198.00, 2 x 18.81 = 37.62, 2 x 117.81 = 235.62.
		assertTotals(order, first, "198.00", "37.62", "235.62");
	}
}
