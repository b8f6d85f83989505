/*
 * Opens the treasury control screens the way their menus build them, checking which accounting
 * each one picks and what it lists. Setup creates a company, makes it the global installation and
 * gives it one accounting. Some tests swap in a company with no accounting, or clear the current
 * installation, and check that the screen shows an error and opens with nothing chosen, restoring
 * the previous value in a finally block. Others insert collections, invoices, ledger lines,
 * presence records or locations and compare the rows a screen shows after refresh.
 */
package com.taltetec.G4100.a.treasury;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.LocalizacionesAgente;
import com.taltetec.G4100.tables.PresenceRecordTable;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The control screens of a/treasury as the menus open them, on the tests' database. */
class ControlScreensTest {

	/**
	 * Both are set once in open and used by every test.
	 */
	static DatabaseSession session;
	static LongValue accounting;

	/**
	 * The new company's only accounting is the one each chooser is expected to open on.
	 */
	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDesktop.logIn();
		ThemeManager.applyTheme();
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa " + System.nanoTime()));
		CompanySelector.setGlobalInstallation(session.loadRecord(CompanyEntity.getInstance(), company));
		accounting = insert(AccountingTable.getInstance(), 0, company, 1, new TextValue("contabilidad"));
	}


	@Test
	void ledgerExtractOpensOnTheCompanysAccounting() {
		// Mode 1: the ledger extract (150802); every mode builds the same chooser.
		assertEquals(accounting.longValue(), new AccountBalancePanel(1).model.companySelector.getSelection().getKey().longValue());
	}

	@Test
	void ledgerExtractAndSiiOfACompanyWithNoAccountingSaySoAndOpenWithNone() throws Exception {
		// The global installation is swapped and restored in finally, so later tests still see the
		// company from open.
		com.taltetec.G4100.datetime.ReferenceValue before = CompanySelector.getGlobalInstallation();
		CompanySelector.setGlobalInstallation(session.loadRecord(CompanyEntity.getInstance(), insert(CompanyEntity.getInstance(), 0, new TextValue("sin contabilidad"))));
		// One-element arrays carry the panels out of the lambdas, which can only capture
		// effectively final locals.
		AccountBalancePanel[] extract = new AccountBalancePanel[1];
		IvaDeclarationModel[] sii = new IvaDeclarationModel[1];
		try {
			noDefaultAccounting();
			// 150802 and 250205: the message that there is no accounting, then the window with none chosen.
			assertEquals("Error", com.taltetec.G4100.TestDesktop.question(() -> extract[0] = new AccountBalancePanel(1)));
			assertEquals("Error", com.taltetec.G4100.TestDesktop.question(() -> sii[0] = new IvaDeclarationModel(4)));
		} finally {
			// Restored before the assertions, which only read the panels already built.
			CompanySelector.setGlobalInstallation(before);
		}
		// The panels are built even after the error message, and with nothing chosen.
		assertTrue(extract[0].model.companySelector.getSelection().isEmpty2());
		assertTrue(sii[0].accountChooser.getSelection().isEmpty2());
	}

	@Test
	void ledgerExtractWithNoCompanySaysThereIsNoAccountingAndOpensWithNone() throws Exception {
		// What CompanySelector leaves on a database with no company: none active.
		CompanySelector companies = DatabaseSession.getInstance().reader;
		// Saved and nulled directly on the selector, then restored in finally.
		com.taltetec.G4100.datetime.ReferenceValue before = companies.currentInstallation;
		companies.currentInstallation = null;
		AccountBalancePanel[] extract = new AccountBalancePanel[1];
		try {
			assertEquals("Error", TestDesktop.question(() -> extract[0] = new AccountBalancePanel(1)));
		} finally {
			companies.currentInstallation = before;
		}
		assertTrue(extract[0].model.companySelector.getSelection().isEmpty2());
	}

	@Test
	void taxControlWithNoDefaultAccountingForTheCompanyOpensOnItsFirstAccounting() {
		// With no default accounting set for the company, the chooser has to fall back to the
		// company's first accounting, the one made in open.
		noDefaultAccounting();
		// 2502xx: VAT returns.
		assertEquals(accounting.longValue(), new IvaDeclarationModel(0).accountChooser.getSelection().getKey().longValue());
	}

	/** The active company's own value of "contabilidad_por_defecto", stored as the settings window does: none. */
	static void noDefaultAccounting() {
		// Stores a four-element value whose third element is 0 and the rest null, then evicts the
		// setting from the cache so the next read sees it.
		com.taltetec.G4100.settings2.Setting setting = com.taltetec.G4100.cache.ValueCache.findDescriptor("contabilidad_por_defecto");
		Vector value = new Vector();
		value.add(null);
		value.add(null);
		value.add(new LongValue(0L));
		value.add(null);
		session.applyLookupDefault(setting, value);
		session.config.evictDescriptor(setting);
	}

	@Test
	void summarisedJournalOpensOnTheCompanysAccounting() {
		// Same setup as the ledger extract, on the summarised journal's account selector.
		assertEquals(accounting.longValue(), new AccountBalanceView().accountSelector.getSelection().getKey().longValue());
	}

	@Test
	void summarisedJournalOfACompanyWithNoAccountingSaysSoAndOpensWithNone() throws Exception {
		com.taltetec.G4100.datetime.ReferenceValue before = CompanySelector.getGlobalInstallation();
		CompanySelector.setGlobalInstallation(session.loadRecord(CompanyEntity.getInstance(), insert(CompanyEntity.getInstance(), 0, new TextValue("sin contabilidad"))));
		AccountBalanceView[] journal = new AccountBalanceView[1];
		try {
			noDefaultAccounting();
			assertEquals("Error", TestDesktop.question(() -> journal[0] = new AccountBalanceView()));
		} finally {
			CompanySelector.setGlobalInstallation(before);
		}
		assertTrue(journal[0].accountSelector.getSelection().isEmpty2());
	}

	@Test
	void rentalControlOpensWithItsIncomingOption() {
		// The entry model's first component must be the second component of the button panel.
		SearchResultsPanel rentals = new SearchResultsPanel();
		assertEquals(((com.taltetec.G4100.ui.panels.ComponentPanel) rentals.entryModel.getComponents().get(0)).getComponent(),
				rentals.buttonPanel.getComponent().getComponent(1));
	}

	@Test
	void treasuryForecastGroupsWhatIsStillToCollectByMonthWithItsRunningTotal() {
		// A year of its own, so that no other record falls in the range.
		int year = 2200 + (int) (System.nanoTime() % 700);
		// Series and customer of this run's year, so that only this run's documents match.
		LongValue series = insert(com.taltetec.G4100.tables.Series.getInstance(), 0, CompanySelector.getGlobalCompany(), 1, new TextValue("T" + year));
		LongValue customer = insert(com.taltetec.G4100.tables.PersonaTable.getPersonaTable(), 0, new TextValue("cliente " + year));
		// A pending collection of 150.00 due in March; an invoice of 121.00 (no VAT) of April, nothing collected.
		insert(com.taltetec.G4100.tables.CollectionsList.getInstance(), 0, series, 1, customer, 2, new CalendarDate("01-03-" + year), 4, new CalendarDate("15-03-" + year), 6,
				new DecimalValue(150000000L, 2), 8, new LongValue(2L));
		com.taltetec.G4100.tables.InvoiceListView invoices = com.taltetec.G4100.tables.InvoiceListView.getInvoiceView();
		LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate("10-04-" + year), 3, customer);
		insert(invoices.lineas, 0, invoice, 1, insert(com.taltetec.G4100.tables.Articles.getInstance(), 0, new TextValue("art")), 2, new DecimalValue(1000000L, 2), 3,
				new DecimalValue(121000000L, 2));
		// Runs recalculation with refresh 0, 1 and 2 so the invoice's totals are filled in before
		// the forecast reads them.
		for (int refresh = 0; refresh <= 2; refresh++)
			invoices.recalculate(session, invoice, refresh, 0);

		TreasuryReportPanel forecast = new TreasuryReportPanel(0);
		((com.taltetec.G4100.ui.field.BaseField) forecast.panel.dateFilter.getFields().get(0)).setValue(new CalendarDate("01-01-" + year));
		((com.taltetec.G4100.ui.field.BaseField) forecast.panel.dateFilter.getFields().get(1)).setValue(new CalendarDate("31-12-" + year));
		forecast.refresh();
		// Each row's cells as text in a list, compared with the expected strings.
		java.util.List<String> rows = forecast.panel.summaryTable.getRows().stream().map(row -> row.stream().map(v -> v.asText()).toList().toString()).toList();
		// Month, collections, payments, sales invoices, purchase invoices, sales and purchase forecasts, taxes, balance, running total.
		assertEquals(java.util.List.of("[" + year + "-03, 150.00, 0.00, 0.00, 0.00, 0.00, 0.00, 0.00, 150.00, 150.00]",
				"[" + year + "-04, 0.00, 0.00, 121.00, 0.00, 0.00, 0.00, 0.00, 121.00, 271.00]"), rows.subList(0, 2));
	}

	@Test
	void treasuryStatementOfABankListsItsAccountsLinesWithTheRunningBalance() {
		// 141004 on a bank (financial product) whose accounting account is 572009: a collection of 150.00 and a payment of 40.00.
		LongValue bank = insert(com.taltetec.G4100.tables.AccountTable.getInstance(), 0, accounting, com.taltetec.G4100.tables.AccountTable.getInstance().getCodeField(),
				new com.taltetec.G4100.datetime.NumericValue(572009), 1, new TextValue("banco"));
		com.taltetec.G4100.tables.FinancialProductTable products = com.taltetec.G4100.tables.FinancialProductTable.instance();
		LongValue product = insert(products, 0, new TextValue("banco"), 14, new TextValue("572009"));
		com.taltetec.G4100.tables.JournalEntries entries = com.taltetec.G4100.tables.JournalEntries.getInstance();
		Section lines = com.taltetec.G4100.tables.LedgerEntry.fromRegistry();
		// Each ledger line hangs off its own journal entry: 150.00 in on the 10th and -40.00 on
		// the 20th.
		insert(lines, 0, insert(entries, 0, accounting, 1, new CalendarDate("10-05-2030"), 5, new TextValue("cobro")), 1, bank, 4, new DecimalValue(150000000L, 2));
		insert(lines, 0, insert(entries, 0, accounting, 1, new CalendarDate("20-05-2030"), 5, new TextValue("pago")), 1, bank, 4, new DecimalValue(-40000000L, 2));
		// Reads the product's auxiliary field, which is passed to setPeriod.
		Vector code = new Vector();
		code.add(new com.taltetec.G4100.filter.FilterCondition(products.getAuxiliaryField()));

		TreasuryReportPanel statement = new TreasuryReportPanel(3);
		statement.panel.accountSelector.setSelection(session.loadRecord(AccountingTable.getInstance(), accounting));
		statement.setPeriod((com.taltetec.G4100.datetime.NumericValue) session.queryByAgent(products, code, product).get(0));
		// The first column of each row is dropped; the balance runs 150.00, then 150.00 - 40.00 =
		// 110.00.
		java.util.List<String> rows = statement.panel.movementsTable.getRows().stream().map(row -> row.subList(1, row.size()).stream().map(v -> v.asText()).toList().toString()).toList();
		// Date, -, description, comment, debit, credit, balance.
		assertEquals(java.util.List.of("[" + new CalendarDate("10-05-2030").asText() + ", , cobro, , 150.00, 0.00, 150.00]",
				"[" + new CalendarDate("20-05-2030").asText() + ", , pago, , 0.00, 40.00, 110.00]"), rows);
	}

	@Test
	void purchaseArticleSerialDepositAndSalesControlsOpen() {
		// Compras › Control (130601), Artículos › Control (110901), series (110908), depósito, Ventas › Control (120901).
		assertNotNull(new PurchaseControlPanel(1).getPanel());
		assertNotNull(new ArticleReportPanel(0).getPanel());
		assertNotNull(new TraceabilityPanel2().getPanel());
		assertNotNull(new ArticleStockPanel().getPanel());
		assertNotNull(new com.taltetec.G4100.app.treasury.SalesControlPanel(1).getPanel());
	}

	@Test
	void presenceControlShowsEachAgentsRecordsUnderTheAgent() {
		// Today, so the records fall in the screen's default range.
		String today = new CalendarDate(true).asText();
		for (String name : new String[] {"agente ana", "agente luis"}) {
			LongValue agent = insert(AgentTable.getInstance(), 0, new TextValue(name));
			insert(PresenceRecordTable.getInstance(), 0, agent, 1, new DateTime(today + " 08:00"), 2, new DateTime(today + " 14:00"));
		}
		AttendancePanel control = new AttendancePanel();
		control.refresh();
		// one header row of each agent over its own records
		java.util.List<String> agents = control.table.getRows().stream().map(row -> row.get(1).asText()).toList();
		assertTrue(agents.stream().anyMatch(a -> a.contains("agente ana")) && agents.stream().anyMatch(a -> a.contains("agente luis")), agents.toString());
		// There must be at least as many flat group rows as rows read.
		assertTrue(control.table.getGroupRowsFlat().size() >= agents.size());
	}

	@Test
	void locationControlListsTheLocationsOfTheAgentWhoseCodeIsTyped() {
		LongValue agent = insert(AgentTable.getInstance(), 0, new TextValue("agente localizado"));
		Vector code = new Vector();
		code.add(new FilterCondition(AgentTable.getInstance().getAuxiliaryField()));
		// The agent's code is read back from the record so it can be typed into the filter as a
		// user would.
		String typed = ((Value) session.readRecord(AgentTable.getInstance(), code, agent).get(0)).asText();
		String today = new CalendarDate(true).asText();
		// Two locations of the same agent on the same day, half an hour apart.
		insert(LocalizacionesAgente.getLocalizacionesAgente(), 0, agent, 1, new DateTime(today + " 09:00"), 2, new DecimalValue(40416775L, 6), 3, new DecimalValue(-3703790L, 6));
		insert(LocalizacionesAgente.getLocalizacionesAgente(), 0, agent, 1, new DateTime(today + " 09:30"), 2, new DecimalValue(40420000L, 6), 3, new DecimalValue(-3700000L, 6));
		PlaybackPanel control = new PlaybackPanel(null);
		((BaseField) control.view.fromDate.getFields().firstElement()).setValue(new TextValue(typed));
		control.refresh();
		// One row per location of the agent.
		assertEquals(2, control.view.clientsTable.getRows().size());
	}
}
