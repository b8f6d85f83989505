/*
 * Creates a company of its own once and makes it the global installation. Each test then books a
 * 2030 accounting with the posting concepts the defaults name, so every test posts into a fresh
 * book. Tests insert invoices, collections, payments or a remittance and hand them to
 * InvoiceAccounting's posting methods, which report back through a callback; each test waits on a
 * latch before reading the result. postedLines is the shared check: it finds the single journal
 * entry linked to a record, sums its ledger lines per account code, checks each side's concept and
 * checks that debits and credits cancel. Other tests drive the posting control's counters, and one
 * cancels a question to check that nothing half-posted remains.
 */
package com.taltetec.G4100.a.invoicing;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.desktop.BaseFrame;
import com.taltetec.G4100.a.treasury.AccountBalancePanel;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.ExpensesTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.PaymentMethods;
import com.taltetec.G4100.tables.PaymentRemittance;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.VatLines;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Fiscal years and the posting of invoices and collections to the ledger, on the tests' database. */
class InvoiceAccountingTest {

	/**
	 * Shared by all tests, which read back through it what the posting methods wrote.
	 */
	static DatabaseSession session;
	/**
	 * Key of the company made for this run; every accounting booked here belongs to it.
	 */
	static LongValue company;

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDatabase.open();
		ThemeManager.applyTheme();
		// The company is named with the clock, so each run gets a company of its own.
		company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa " + System.nanoTime()));
		// Made the global installation from its loaded record, so the code under test works for
		// this company.
		CompanySelector.setGlobalInstallation(session.loadRecord(CompanyEntity.getInstance(), company));
		// An expense of its own, so the defaults copy none from the vendor's main database.
		insert(ExpensesTable.getInstance(), 0, new TextValue("gasto"));
	}


	/** The posting defaults written ("Crear contabilidad"); the same session reads them from then on. */
	static void initDefaults() {
		InvoiceAccounting.initDefaults();
	}

	/**
	 * Reads the given fields of the rows whose filterField equals filterValue, where each field is
	 * either a position in the table or a Field object. For example, rows(JournalEntries, 7,
	 * invoice, keyField) gives the keys of the entries linked to that invoice, one row each, with
	 * values in the order asked.
	 */
	static Vector<Vector> rows(Section table, int filterField, Value filterValue, Object... fields) {
		Vector columns = new Vector();
		for (Object field : fields)
			columns.add(new FilterCondition(field instanceof Integer ? table.getItem((Integer) field) : (Field) field));
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(table.getItem(filterField)), filterValue));
		return session.queryFromStart(table, columns, conditions);
	}

	/**
	 * The setting is set to 99 first, so the check after initDefaults shows an existing value
	 * being overwritten (99 becomes 15), not only empty values being filled.
	 */
	@Test
	void newFiscalYearGetsTheYearsDatesChartOfAccountsConceptsAndPostingDefaults() {
		insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente " + System.nanoTime()));
		TestDatabase.setSetting("cont_pago_concepto_debe", new IntValue(99));
		assertEquals(99, ((Integer) ValueCache.getByName("cont_pago_concepto_debe").getValue()).intValue());
		initDefaults();
		assertEquals(15, ((Integer) ValueCache.getByName("cont_pago_concepto_debe").getValue()).intValue());
		assertEquals(3, ((Integer) ValueCache.getByName("cont_fac_concepto_debe").getValue()).intValue());
		assertEquals(16, ((Integer) ValueCache.getByName("cont_pago_concepto_haber").getValue()).intValue());

		// A fiscal year created for 2031; fields 0, 6 and 7 of its record hold the company and the
		// year's first and last days.
		LongValue year = InvoiceAccounting.createFiscalYear(2031);
		Vector record = session.readRecord(AccountingTable.getInstance(), new Vector(List.of(new FilterCondition(AccountingTable.getInstance().getItem(0)),
				new FilterCondition(AccountingTable.getInstance().getItem(6)), new FilterCondition(AccountingTable.getInstance().getItem(7)))), year);
		assertEquals(company, ((ReferenceValue) record.get(0)).getKey());
		// Dates are compared as text, so only the day each one shows matters.
		assertEquals(new CalendarDate("01-01-2031").asText(), ((Value) record.get(1)).asText());
		assertEquals(new CalendarDate("31-12-2031").asText(), ((Value) record.get(2)).asText());
		Vector<Vector> accounts = rows(AccountTable.getInstance(), 0, year, AccountTable.getInstance().getCodeField());
		// Code 430 among the year's accounts shows that a chart of accounts was copied; the row
		// list serves as the failure message.
		assertTrue(accounts.stream().anyMatch(row -> ((Value) row.get(0)).asText().equals("430")), accounts.toString());
		Vector<Vector> concepts = rows(ConceptTable.getInstance(), 0, year, ConceptTable.getInstance().getCodeField());
		assertTrue(concepts.stream().anyMatch(row -> ((Value) row.get(0)).asText().equals("3")), concepts.toString());
	}

	/** An accounting of 2030 of the company, with the posting concepts of the defaults (3, 4 sales invoices; 7, 8 purchase invoices; 9, 10 collections; 15, 16 payments). */
	static LongValue book(Map<Integer, LongValue> concepts) {
		LongValue accounting = insert(AccountingTable.getInstance(), 0, company, 1, new TextValue("contabilidad"), 6, new CalendarDate("01-01-2030"), 7,
				new CalendarDate("31-12-2030"));
		// Written after the accounting exists; the concepts below use the codes that the defaults
		// refer to.
		initDefaults();
		for (int code : new int[] {3, 4, 7, 8, 9, 10, 15, 16})
			concepts.put(code, insert(ConceptTable.getInstance(), 0, accounting, ConceptTable.getInstance().getCodeField(), new NumericValue(code), 1, new TextValue("concepto " + code)));
		return accounting;
	}

	/** A customer whose code fits the last level of the accounts (3 digits): the first free code. */
	static int customerCode() {
		return freeCode(PersonaTable.getPersonaTable());
	}

	/**
	 * Collects every row's auxiliary code as text and returns the smallest positive number not
	 * among them; with codes 1, 2 and 4 in use, it returns 3.
	 */
	static int freeCode(AttachmentBaseTable table) {
		Set<String> used = new HashSet<>();
		Vector codes = new Vector();
		codes.add(new FilterCondition(table.getAuxiliaryField()));
		for (Vector row : (Vector<Vector>) session.queryFromStart(table, codes, new Vector()))
			used.add(((Value) row.get(0)).asText());
		int code = 1;
		while (used.contains(String.valueOf(code)))
			code++;
		return code;
	}

	static LongValue customer(int code) {
		// The code goes in the auxiliary field and becomes the last part of the customer's
		// account: 430 followed by the code padded to three digits.
		return insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente " + System.nanoTime()), PersonaTable.getPersonaTable().getAuxiliaryField(), new NumericValue(code));
	}

	/** A supplier whose code fits the last level of the accounts (the first free code), on a person of its own. */
	record Supplier(int code, LongValue person, LongValue key) {}

	static Supplier supplier() {
		ProveedorTable suppliers = ProveedorTable.getInstance();
		// The free code is looked for among suppliers, not among persons.
		int code = freeCode(suppliers);
		LongValue person = insert(PersonaTable.getPersonaTable(), 0, new TextValue("proveedor " + System.nanoTime()));
		// Field 1 links the supplier row to its new person; the payments below go to that person.
		return new Supplier(code, person, insert(suppliers, 1, person, suppliers.getAuxiliaryField(), new NumericValue(code)));
	}

	static LongValue series() {
		return insert(Series.getInstance(), 0, company, 1, new TextValue("F" + System.nanoTime() % 100000), 17, new BooleanValue(true));
	}

	/** The ledger lines of the entry the journal field links to the record, by account code, each checked for the concept its side takes. */
	static Map<String, Long> postedLines(int linkField, LongValue record, LongValue accounting, LongValue debit, LongValue credit) {
		// Selects the entries linked to the record through linkField, reading their key and
		// accounting; exactly one entry may exist.
		Vector<Vector> entries = rows(JournalEntries.getInstance(), linkField, record, JournalEntries.getInstance().getKeyField(), 0);
		assertEquals(1, entries.size());
		assertEquals(accounting, ((ReferenceValue) entries.get(0).get(1)).getKey());
		Map<String, Long> byAccount = new HashMap<>();
		long sum = 0;
		// The entry's ledger lines, read as fields 1, 2 and 4: account, concept and signed amount.
		for (Vector line : rows(LedgerEntry.fromRegistry(), 0, (LongValue) entries.get(0).get(0), 1, 2, 4)) {
			// The account's code is the text of the reference's range.
			String account = ((ReferenceValue) line.get(0)).getRange().asText();
			long amount = ((Long) ((Value) line.get(2)).getValue()).longValue();
			// Lines on the same account are added together, so the map holds one net amount per
			// code.
			byAccount.merge(account, amount, Long::sum);
			sum += amount;
			// A positive amount is a debit and must carry the debit concept; a zero or negative
			// amount must carry the credit concept.
			assertEquals(amount > 0 ? debit : credit, ((ReferenceValue) line.get(1)).getKey(), account);
		}
		// Balanced entry: for example, 121.00 against -100.00 and -21.00 sums to zero.
		assertEquals(0, sum);
		return byAccount;
	}

	/**
	 * 2 x 50.00 is a base of 100.00, and 21 % of it is 21.00, so the customer's account is debited
	 * 121.00 (121000000) and sales and VAT take the credits.
	 */
	@Test
	void salesInvoiceIsPostedAsOneBalancedEntryWithItsVatLine() throws Exception {
		Map<Integer, LongValue> concepts = new HashMap<>();
		LongValue accounting = book(concepts);
		int code = customerCode();
		LongValue customer = customer(code);
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("art " + System.nanoTime()));
		LongValue series = series();
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate("15-06-2030"), 3, customer);
		// 2 x 50.00 at 21 %.
		insert(invoices.lineas, 0, invoice, 1, article, 2, new DecimalValue(2000000L, 2), 3, new DecimalValue(50000000L, 2), 6,
				new CurrencyValue(2100L, 2));
		// The invoice is totalled from its line before it is posted.
		invoices.recalculate(session, invoice, 0, 0);

		CountDownLatch done = new CountDownLatch(1);
		// Posting reports back through the callback; the latch holds the test until then, and the
		// assertion fails if 20 seconds pass first.
		InvoiceAccounting.accountInvoices(new Vector(List.of(invoice)), e -> done.countDown(), accounting);
		assertTrue(done.await(20, TimeUnit.SECONDS));

		// The customer's account is the customers' prefix and its code; sales and VAT from the settings' defaults.
		assertEquals(Map.of(String.format("430%03d", code), 121000000L, "700001", -100000000L, "477001", -21000000L),
				postedLines(7, invoice, accounting, concepts.get(3), concepts.get(4)));
		LongValue entry = (LongValue) rows(JournalEntries.getInstance(), 7, invoice, JournalEntries.getInstance().getKeyField()).get(0).get(0);
		// The entry's VAT lines, read as fields 1, 2 and 3: 100.00, then 21.00 twice.
		Vector<Vector> vat = rows(VatLines.getInstance(), 0, entry, 1, 2, 3);
		assertEquals(1, vat.size());
		assertEquals(List.of(100000000L, 21000000L, 21000000L), vat.get(0).stream().map(v -> ((Value) v).getValue()).toList());
	}

	/**
	 * Signs are the reverse of a sale: purchases 100.00 and VAT 21.00 are debits, the supplier's
	 * 400 account is credited 121.00, and the entry is linked through field 10.
	 */
	@Test
	void purchaseInvoiceIsPostedToItsSupplierPurchasesAndVat() throws Exception {
		Map<Integer, LongValue> concepts = new HashMap<>();
		LongValue accounting = book(concepts);
		Supplier supplier = supplier();
		PurchaseInvoice invoices = PurchaseInvoice.getInstance();
		LongValue invoice = insert(invoices, 0, series(), 1, new CalendarDate("15-06-2030"), 3, supplier.key());
		// 2 x 50.00 at 21 %; writing the line totals the invoice.
		insert(invoices.lines, 0, invoice, 2, new DecimalValue(2000000L, 2), 3, new DecimalValue(50000000L, 2), 6,
				new CurrencyValue(2100L, 2));

		CountDownLatch done = new CountDownLatch(1);
		InvoiceAccounting.postPurchaseInvoices(new Vector(List.of(invoice)), e -> done.countDown(), accounting);
		assertTrue(done.await(20, TimeUnit.SECONDS));

		assertEquals(Map.of(String.format("400%03d", supplier.code()), -121000000L, "600001", 100000000L, "472001", 21000000L),
				postedLines(10, invoice, accounting, concepts.get(7), concepts.get(8)));
	}

	/**
	 * A collection of 121.00 by the cash method debits the method's account 570000 and credits the
	 * customer's account; the handler receives the entries posted, exactly one here.
	 */
	@Test
	void collectionIsPostedFromItsPaymentMethodsAccountAgainstTheCustomersAccount() throws Exception {
		Map<Integer, LongValue> concepts = new HashMap<>();
		LongValue accounting = book(concepts);
		int code = customerCode();
		LongValue customer = customer(code);
		// Posted to the method's own account (method 1).
		LongValue cash = insert(PaymentMethods.getInstance(), 0, new TextValue("efectivo " + System.nanoTime()), 2, new LongValue(1L), 4,
				new TextValue("570000"));
		LongValue collection = insert(CollectionsList.getInstance(), 0, series(), 1, customer, 2, new CalendarDate("20-06-2030"), 6,
				new DecimalValue(121000000L, 2), 7, cash);

		CountDownLatch done = new CountDownLatch(1);
		Vector posted = new Vector();
		InvoiceAccounting.postReceipts(new Vector(List.of(collection)), new PointHandler() {
			public void handle(Object entries, Point point) {
				// Collects what the posting passes before releasing the latch, so the size check
				// below sees it.
				posted.addAll((Vector) entries);
				done.countDown();
			}
		}, accounting);
		assertTrue(done.await(20, TimeUnit.SECONDS));

		assertEquals(1, posted.size());
		assertEquals(Map.of("570000", 121000000L, String.format("430%03d", code), -121000000L), postedLines(8, collection, accounting, concepts.get(9), concepts.get(10)));
	}

	/**
	 * A payment of 80.00 debits the supplier's 400 account and credits 572000, the account of its
	 * transfer method; entries link to payments through field 11.
	 */
	@Test
	void paymentToASupplierIsPostedAgainstItsPaymentMethodsAccount() throws Exception {
		Map<Integer, LongValue> concepts = new HashMap<>();
		LongValue accounting = book(concepts);
		Supplier supplier = supplier();
		LongValue payment = payment(supplier, 80000000L);

		CountDownLatch done = new CountDownLatch(1);
		InvoiceAccounting.postPayments(new Vector(List.of(payment)), new PointHandler() {
			public void handle(Object entries, Point point) {
				done.countDown();
			}
		}, accounting);
		assertTrue(done.await(20, TimeUnit.SECONDS));

		assertEquals(Map.of(String.format("400%03d", supplier.code()), 80000000L, "572000", -80000000L), postedLines(11, payment, accounting, concepts.get(15), concepts.get(16)));
	}

	/**
	 * The control for the accounting lists the unposted invoice, its counter shows that list's
	 * size, and posting from the counter gives the invoice its one entry and drops it from the
	 * list.
	 */
	@Test
	void postingControlCountsAnUnpostedInvoiceAndItsCounterPostsIt() throws Exception {
		LongValue accounting = book(new HashMap<>());
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		LongValue invoice = insert(invoices, 0, series(), 1, new CalendarDate("16-06-2030"), 3, customer(customerCode()));
		insert(invoices.lineas, 0, invoice, 1, insert(Articles.getInstance(), 0, new TextValue("art " + System.nanoTime())), 2,
				new DecimalValue(1000000L, 2), 3, new DecimalValue(50000000L, 2), 6, new CurrencyValue(2100L, 2));
		invoices.recalculate(session, invoice, 0, 0);
		// 150801: the posting tab of the accounting control, run (F5) on the accounting.
		AccountBalancePanel control = new AccountBalancePanel(0);
		// Choosing the accounting and then refreshing fills the groups read below.
		control.selectAccount(session.loadRecord(AccountingTable.getInstance(), accounting));
		control.refresh();
		assertTrue(control.accountRows2.contains(invoice));
		JButton counter = control.model.invoicesCreditTotal.getButton();
		// The counter's text is the size of its group.
		assertEquals(String.valueOf(control.accountRows2.size()), counter.getText());
		postFromCounter(control, counter, control.accountRows2, invoice);
		assertEquals(1, rows(JournalEntries.getInstance(), 7, invoice, JournalEntries.getInstance().getKeyField()).size());
		assertTrue(!control.accountRows2.contains(invoice));
	}

	/**
	 * Works as the invoice case does, but the payment of 24.20 sits in the payments row's group,
	 * creditRows, and is posted with the payment concepts 15 and 16.
	 */
	@Test
	void postingControlCountsAnUnpostedPaymentInThePaymentsRowAndItsCounterPostsIt() throws Exception {
		Map<Integer, LongValue> concepts = new HashMap<>();
		LongValue accounting = book(concepts);
		Supplier supplier = supplier();
		LongValue payment = payment(supplier, 24200000L);
		// 150801, row "Pagos", column "Pendiente".
		AccountBalancePanel control = new AccountBalancePanel(0);
		control.selectAccount(session.loadRecord(AccountingTable.getInstance(), accounting));
		control.refresh();
		assertTrue(control.creditRows.contains(payment));
		JButton counter = control.model.paymentsCreditTotal.getButton();
		assertEquals(String.valueOf(control.creditRows.size()), counter.getText());
		postFromCounter(control, counter, control.creditRows, payment);
		assertEquals(Map.of(String.format("400%03d", supplier.code()), 24200000L, "572000", -24200000L), postedLines(11, payment, accounting, concepts.get(15), concepts.get(16)));
		assertTrue(!control.creditRows.contains(payment));
	}

	/**
	 * The remittance's payment goes to a person who is neither supplier, creditor nor agent, so
	 * the user is asked. Cancelling there must leave no journal entry linked through field 12, and
	 * the session's logging must still be enabled.
	 */
	@Test
	void cancellingThePaymentTypeAskedForARemittancePaymentLeavesNoHalfPostedEntryAndLoggingOn() throws Exception {
		LongValue accounting = book(new HashMap<>());
		// The remittance's concepts: debit 15, credit 16 of the book.
		Value debit = TestDatabase.setSetting("cont_pag_debe_remesas", new IntValue(15));
		// setSetting returns the previous value, which is kept so the finally block can restore
		// both settings.
		Value credit = TestDatabase.setSetting("cont_pag_haber_remesas", new IntValue(16));
		// A main frame for the application, made only if the run has none yet.
		if (Aplicacion.databaseInfo == null) {
			Aplicacion.databaseInfo = new BaseFrame();
			Aplicacion.databaseInfo.setSize(1200, 900);
		}
		try {
			// Account 572001 is created in the book before the bank product refers to it in field
			// 14.
			InvoiceAccounting.createAccount("572001", "banco", accounting);
			LongValue bank = insert(FinancialProductTable.instance(), 0, new TextValue("banco " + System.nanoTime()), 14, new TextValue("572001"));
			// A remittance of 50.00 from the bank; the payment below joins it through field 11.
			LongValue remittance = insert(PaymentRemittance.findInstance(), 0, series(), 2, new CalendarDate("20-06-2030"), 6, bank, 8,
					new DecimalValue(50000000L, 2));
			// A transfer to a person who is no supplier, creditor nor agent: the user is asked which one.
			LongValue transfer = insert(PaymentMethods.getInstance(), 0, new TextValue("transferencia " + System.nanoTime()), 2, new LongValue(2L), 5,
					new TextValue("400"));
			LongValue nobody = insert(PersonaTable.getPersonaTable(), 0, new TextValue("nadie " + System.nanoTime()));
			insert(PaymentTable.getInstance(), 0, series(), 1, nobody, 2, new CalendarDate("20-06-2030"), 6, new DecimalValue(50000000L, 2), 7, transfer,
					11, remittance);

			// The posting runs inside awaitDialog, which returns the question that the posting
			// shows, waiting with a limit of 20.
			JOptionPane question = TestDesktop.awaitDialog(JOptionPane.class,
					() -> InvoiceAccounting.accountPaymentRemittances(new Vector(List.of(remittance)), null, accounting), 20);
			// Answers by setting the cancel label as the pane's value.
			question.setValue(Messages.get("cancelar"));
			// Polls up to 100 times at 100 ms while an entry linked to the remittance still
			// exists, before the final count.
			for (int i = 0; i < 100 && !rows(JournalEntries.getInstance(), 12, remittance, JournalEntries.getInstance().getKeyField()).isEmpty(); i++)
				Thread.sleep(100);
			assertEquals(0, rows(JournalEntries.getInstance(), 12, remittance, JournalEntries.getInstance().getKeyField()).size());
			// logEnabled is private, so it is read through reflection; it must be on after the
			// cancel.
			java.lang.reflect.Field logEnabled = DatabaseSession.class.getDeclaredField("logEnabled");
			logEnabled.setAccessible(true);
			assertTrue(logEnabled.getBoolean(session));
		} finally {
			// Restores the previous concepts even when an assertion fails.
			TestDatabase.setSetting("cont_pag_debe_remesas", debit);
			TestDatabase.setSetting("cont_pag_haber_remesas", credit);
		}
	}

	/** A payment to the supplier, dated 20-06-2030, by a transfer posted to account 572000. */
	static LongValue payment(Supplier supplier, long amount) {
		// Method type 1 with 572000 in field 5; each payment gets its own method, named with the
		// clock.
		LongValue transfer = insert(PaymentMethods.getInstance(), 0, new TextValue("transferencia " + System.nanoTime()), 2, new LongValue(1L), 5,
				new TextValue("572000"));
		return insert(PaymentTable.getInstance(), 0, series(), 1, supplier.person(), 2, new CalendarDate("20-06-2030"), 6,
				new DecimalValue(amount, 2), 7, transfer);
	}

	/** Clicks a counter of the posting tab, then its popup's "Contabilizar", and waits until the record leaves the counter's group. */
	static void postFromCounter(AccountBalancePanel control, JButton counter, Vector group, LongValue record) throws Exception {
		// The panel is shown in a frame of its own so the counter and its popup are on screen,
		// which the search for a showing menu item needs.
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			frame.add(control.getPanel().getComponent2());
			frame.pack();
			frame.setVisible(true);
			// A click at (2,2) with button 1 opens the counter's popup.
			counter.dispatchEvent(new MouseEvent(counter, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
		});
		JMenuItem post = null;
		// Looks through every window for a showing Contabilizar item and keeps the first one
		// found.
		for (Window window : Window.getWindows())
			if (post == null)
				post = TestDesktop.find(window, JMenuItem.class, item -> item.isShowing() && item.getText().equals("Contabilizar"));
		SwingUtilities.invokeAndWait(post::doClick);
		// Waits up to 200 times at 100 ms, 20 seconds in all, while the group still holds the
		// record; the caller's assertions then check the posting.
		for (int i = 0; i < 200 && group.contains(record); i++)
			Thread.sleep(100);
		frame.dispose();
	}
}
