/*
 * Checks the fixed-asset amortisation window against the tests' database. Each test inserts a
 * fresh asset through asset(), builds an AmortizationPanel on its key, and compares the schedule
 * table's rows with expected period ends and amounts. The rows are turned into text by schedule(),
 * and the expected values are built in the same form by row(). The first test also posts the
 * schedule with postEntries() and builds a second panel to see the posted years marked. The last
 * test posts one year through InvoiceAccounting and reads back the ledger lines it produced. All
 * database work goes through the one session opened in open().
 */
package com.taltetec.G4100.report.amortization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.FiscalAmortizationLineTable;
import com.taltetec.G4100.tables.FixedAssetModule;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The amortisation schedule of a fixed asset as its window computes and posts it, on the tests' database. */
class AmortizationPanelTest {

	/**
	 * Opened once before all tests and shared by the asset() helper and every test.
	 */
	static DatabaseSession session;

	@BeforeAll
	static void open() {
		// Without a display the class's tests are skipped rather than failed.
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDatabase.open();
		// Applied once, before any test builds a panel.
		ThemeManager.applyTheme();
	}

	/** A fixed asset of 1,200.00 bought on the date, fiscal amortisation by total over 4 years (the percentage left to the schedule), period 1 yearly or 2 monthly. */
	static LongValue asset(String bought, long period) {
		FixedAssetModule assets = FixedAssetModule.getInstance();
		Vector fields = new Vector();
		Vector values = new Vector();
		// These are field index and value pairs, read two at a time by the loop below. The
		// nanoTime suffix gives each asset a distinct name on a shared database. 1200000000 stands
		// for 1,200.00 (1200 × 1,000,000). The other decimal values in these tests use the same
		// factor.
		Object[] pairs = {0, new TextValue("activo " + System.nanoTime()), 5, new CalendarDate(bought), 9, new LongValue(1L), 10, new CurrencyValue(0L, 2), 11,
				new IntValue(4), 12, new DecimalValue(1200000000L, 2), 13, new DecimalValue(0L, 2), 19, new LongValue(period)};
		// Steps by two, so pairs[i] is always the field index and pairs[i + 1] its value, and
		// fields and values stay aligned entry for entry.
		for (int i = 0; i < pairs.length; i += 2) {
			fields.add(assets.getItem((Integer) pairs[i]));
			values.add(pairs[i + 1]);
		}
		// Returns the new asset's key, which each test wraps in a one-element Vector for the
		// panel.
		return session.insertRecord(assets, fields, values, false);
	}

	/** Each row of the schedule as flag, period end, amount, accumulated, rest. */
	static List<String> schedule(AmortizationPanel panel) {
		// Each row becomes the toString of its cell texts, for example [1, 31-12-2030, 300.00,
		// 300.00, 900.00]. This is the same shape row() builds, so the tests compare plain
		// strings.
		return panel.scheduleTable.getRows().stream().map(row -> row.stream().map(Value::asText).toList().toString()).toList();
	}

	@Test
	void yearlyScheduleSplitsTheValueEvenlyAndPostedYearsAreMarkedOnReopening() {
		// Bought on 1 January with a yearly period, so there is no proration. 1,200.00 over 4
		// years gives 300.00 a row, and the rest falls 900, 600, 300, 0.
		LongValue asset = asset("01-01-2030", 1);
		AmortizationPanel panel = new AmortizationPanel(new Vector(List.of(asset)));
		List<String> rows = schedule(panel);
		// The row list is the failure message, so a wrong count prints the whole schedule.
		assertEquals(4, rows.size(), rows.toString());
		assertEquals(List.of(row(1, "31-12-2030", "300.00", "300.00", "900.00"), row(1, "31-12-2033", "300.00", "1200.00", "0.00")),
				List.of(rows.get(0), rows.get(3)));

		// Before posting, the checked rows carry flag 1. A panel built afresh after postEntries()
		// shows flag 0 on the second year, with the same amounts.
		panel.postEntries();
		rows = schedule(new AmortizationPanel(new Vector(List.of(asset))));
		assertEquals(4, rows.size(), rows.toString());
		assertEquals(row(0, "31-12-2031", "300.00", "600.00", "600.00"), rows.get(1));
	}

	@Test
	void firstYearIsProratedByDaysAndTheLastRowTakesOnlyWhatIsLeft() {
		List<String> rows = schedule(new AmortizationPanel(new Vector(List.of(asset("01-07-2030", 1)))));
		// 184 of the 365 days of 2030 take 151.23 of the yearly 300.00; the fifth year ends the value.
		assertEquals(5, rows.size(), rows.toString());
		// 300.00 × 184 / 365 = 151.23 after rounding to cents. The rest is 1,200.00 − 151.23 =
		// 1,048.77.
		assertEquals(row(1, "31-12-2030", "151.23", "151.23", "1048.77"), rows.get(0));
		// After 151.23 + 3 × 300.00 = 1,051.23, only 148.77 is left. So the fifth row takes that,
		// not 300.00, and closes at 0.00.
		assertEquals(row(1, "31-12-2034", "148.77", "1200.00", "0.00"), rows.get(4));
	}

	@Test
	void monthlyScheduleHasTwelveRowsAYear() {
		// Period 2 gives 4 × 12 = 48 rows of 1,200.00 / 48 = 25.00 each. The first row ends on 31
		// January with 1,175.00 left.
		List<String> rows = schedule(new AmortizationPanel(new Vector(List.of(asset("01-01-2030", 2)))));
		assertEquals(48, rows.size());
		assertEquals(row(1, "31-01-2030", "25.00", "25.00", "1175.00"), rows.get(0));
		assertEquals(row(1, "31-12-2033", "25.00", "1200.00", "0.00"), rows.get(47));
	}

	@Test
	void postedYearsArePostedToTheLedgerFromTheExpenseToTheAmortisationAccount() throws Exception {
		// A company and an accounting book of its own are created first. The concepts and the
		// posting below belong to this book.
		LongValue company = session.insertRecord(CompanyEntity.getInstance(), new Vector(List.of(CompanyEntity.getInstance().getItem(0))),
				new Vector(List.of(new TextValue("empresa"))), false);
		AccountingTable books = AccountingTable.getInstance();
		LongValue book = session.insertRecord(books, new Vector(List.of(books.getItem(0), books.getItem(1))), new Vector(List.of(company, new TextValue("contabilidad"))), false);
		// The amortisation concepts, set as the settings window stores them (17 debit, 18 credit), in the book.
		Vector<LongValue> concepts = new Vector<>();
		ConceptTable conceptTable = ConceptTable.getInstance();
		// Codes 17 and 18 go to the two settings in array order, code++ after each, so the debit
		// setting gets 17 and the credit setting 18.
		int code = 17;
		for (String side : new String[] {"cont_inmo_concepto_debe", "cont_inmo_concepto_haber"}) {
			// Only the fourth slot of the setting row is filled, with the code; the three nulls
			// keep it in that position.
			Vector setting = new java.util.Vector();
			setting.add(null);
			setting.add(null);
			setting.add(null);
			setting.add(new IntValue(code++));
			session.applyLookupDefault(ValueCache.findDescriptor(side), setting);
			// Evicted after storing, so the ValueCache.getByName read on the next line sees the
			// code just written.
			session.config.evictDescriptor(ValueCache.findDescriptor(side));
			// Each concept is stored in the book with the setting's code and the setting name as
			// text. So concepts.get(0) is the debit concept and concepts.get(1) the credit one.
			concepts.add(session.insertRecord(conceptTable, new Vector(List.of(conceptTable.getItem(0), conceptTable.getCodeField(), conceptTable.getItem(1))),
					new Vector(List.of(book, new NumericValue(((Integer) ValueCache.getByName(side).getValue()).intValue()),
							new TextValue(side))), false));
		}
		LongValue asset = asset("01-01-2030", 1);
		FixedAssetModule assets = FixedAssetModule.getInstance();
		// Fields 25 and 26 of the asset get 281000 and 681000. The final assertion finds 681000
		// debited and 281000 credited.
		session.updateLinks(assets, asset, new Vector(List.of(assets.getItem(25), assets.getItem(26))), new Vector(List.of(new TextValue("281000"), new TextValue("681000"))));
		new AmortizationPanel(new Vector(List.of(asset))).postEntries();
		FiscalAmortizationLineTable lines = FiscalAmortizationLineTable.getInstance();
		// The asset's lines, matched on field 0 by its key. There is one line per yearly row of
		// the 01-01-2030 schedule, four in all.
		Vector lineIds = session.findIds(lines, new Vector(List.of(new FilterNode(new FilterCondition(lines.getItem(0)), asset))), 0);
		assertEquals(4, lineIds.size());

		CountDownLatch done = new CountDownLatch(1);
		// Only the first year's line is posted; the callback releases the latch when posting
		// reports back.
		InvoiceAccounting.postAmortization(new Vector(List.of(lineIds.get(0))), e -> done.countDown(), book, true);
		// Waits up to 20 seconds for that callback before the lookups below.
		done.await(20, TimeUnit.SECONDS);

		JournalEntries entries = JournalEntries.getInstance();
		// The journal entry is found through field 16 holding the line's key, and there must be
		// exactly one.
		Vector entry = session.findIds(entries, new Vector(List.of(new FilterNode(new FilterCondition(entries.getItem(16)), (LongValue) lineIds.get(0)))), 0);
		assertEquals(1, entry.size());
		LedgerEntry ledger = LedgerEntry.fromRegistry();
		// Reads ledger fields 1, 2 and 4 (account, concept and amount) of that entry's lines.
		// Reverse sorting puts the 681000 line before the 281000 one. The amounts 300000000 and
		// -300000000 are ±300.00 at the factor of 1,000,000.
		Vector<Vector> posted = session.queryFromStart(ledger, new Vector(List.of(new FilterCondition(ledger.getItem(1)), new FilterCondition(ledger.getItem(2)),
				new FilterCondition(ledger.getItem(4)))), new Vector(List.of(new FilterNode(new FilterCondition(ledger.getItem(0)), (LongValue) entry.get(0)))));
		// Expense account debited and amortisation account credited with the year's 300.00, each with its concept.
		assertEquals(List.of("681000 " + concepts.get(0).longValue() + " 300000000", "281000 " + concepts.get(1).longValue() + " -300000000"),
				posted.stream().map(line -> ((ReferenceValue) line.get(0)).getRange().asText() + " "
						+ ((ReferenceValue) line.get(1)).getKey().longValue() + " " + ((Value) line.get(2)).getValue()).sorted(Comparator.reverseOrder()).toList());
	}

	/**
	 * row(1, "31-12-2030", "300.00", "300.00", "900.00") gives [1, 31-12-2030, 300.00, 300.00,
	 * 900.00], the text schedule() makes of a row.
	 */
	static String row(long flag, String end, String amount, String sum, String rest) {
		return List.of(String.valueOf(flag), end, amount, sum, rest).toString();
	}
}
