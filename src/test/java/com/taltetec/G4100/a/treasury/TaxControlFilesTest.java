package com.taltetec.G4100.a.treasury;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.signature.Certificates;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.ui.panels.DataTablePanel2;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.TaxAgencyServer;

/** The files and sendings of the tax control (2502xx), from its own buttons. */
class TaxControlFilesTest {

	static DatabaseSession session;
	/**
	 * The installation that was active before the class ran. It may be null, in which case close()
	 * leaves the active one as it is.
	 */
	static ReferenceValue company;
	/**
	 * Holds the setting's previous value, taken from setSetting's result, so that close() can
	 * write it back.
	 */
	static Value defaultAccounting;

	/** A company of its own, active, whose accounting the settings name as the default one (the control opens on it). */
	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDesktop.logIn();
		// Chooser setup is done before any test clicks a file button that opens a JFileChooser.
		FileDialogs.initChoosers();
		company = CompanySelector.getGlobalInstallation();
		LongValue own = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa " + System.nanoTime()));
		CompanySelector.setGlobalInstallation(session.loadRecord(CompanyEntity.getInstance(), own));
		// The setting is given a new accounting of the new company, which the class comment says
		// the control opens on.
		defaultAccounting = TestDatabase.setSetting("contabilidad_por_defecto", insert(AccountingTable.getInstance(), 0, own, 1, new TextValue("contabilidad")));
	}

	@AfterAll
	static void close() {
		TestDatabase.setSetting("contabilidad_por_defecto", defaultAccounting);
		// Only restored when an installation existed at start, so a null is never set as the
		// active one.
		if (company != null)
			CompanySelector.setGlobalInstallation(company);
	}

	/** A sales invoice of the year to a customer with this NIF: one line of the amount at 21 %. */
	static LongValue invoice(int year, String nif, long net) {
		// Each invoice gets a series of its own with a nanoTime-suffixed code, so several calls in
		// one test do not collide.
		LongValue series = insert(Series.getInstance(), 0, CompanySelector.getGlobalCompany(), 1, new TextValue("S" + System.nanoTime() % 100000));
		// Fields 12 and 13 take the NIF and the name. The 347 and SII tests look for these values
		// in the file and in the service's answer.
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente " + year), 12, new TextValue(nif), 13, new TextValue("Cliente " + year + " SL"));
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		// Dates are written day-month-year, so every invoice is dated 10 November of the given
		// year.
		LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate("10-11-" + year), 3, customer);
		insert(invoices.lineas, 0, invoice, 1, insert(Articles.getInstance(), 0, new TextValue("art")), 2, new DecimalValue(1000000L, 2), 3,
				new DecimalValue(net, 2), 6, new CurrencyValue(2100L, 2));
		// Run after the line is inserted, so the recalculation sees that line.
		invoices.recalculate(session, invoice, 0, 0);
		return invoice;
	}

	@Test
	void model347FileDeclaresTheCustomerAboveTheThresholdAsASale(@TempDir File folder) throws Exception {
		// A year of its own, so that no other invoice falls in the range: 4,000.00 net, 4,840.00 with VAT.
		int year = 2300 + (int) (System.nanoTime() % 600);
		// The NIF's last character is the year's last digit, for example B76543217 for 2317. The
		// later assertions rebuild it the same way.
		invoice(year, "B7654321" + year % 10, 4000000000L);
		IvaDeclarationModel control = new IvaDeclarationModel(3);
		// The range covers the whole year, 01-01 to 31-12, so the single invoice of 10 November
		// falls inside it.
		control.fromDate.setDate(new CalendarDate("01-01-" + year));
		control.toDate.setDate(new CalendarDate("31-12-" + year));
		control.refresh();
		JButton file = TestDesktop.find(control.getPanel().getComponent2(), JButton.class, button -> "Fichero 347".equals(button.getToolTipText()));
		// Waits for the chooser that the "Fichero 347" button opens. The file is then chosen by
		// setting and approving it on the event thread.
		JFileChooser chooser = TestDesktop.awaitDialog(JFileChooser.class, file::doClick);
		File written = new File(folder, "347.txt");
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(written);
			chooser.approveSelection();
		});
		// An empty task on the event thread returns only after the events queued before it have
		// run, including those triggered by approving the chooser, so the file is read afterwards.
		SwingUtilities.invokeAndWait(() -> {});

		List<String> records = Files.readAllLines(written.toPath());
		// One header record starting with "1347" and the year, then one party record starting with
		// "2347".
		assertEquals(2, records.size());
		assertTrue(records.get(0).startsWith("1347" + year), records.get(0));
		// One party, 4,840.00 in all.
		assertTrue(records.get(0).contains("000000001 000000000484000"), records.get(0));
		assertTrue(records.get(1).startsWith("2347" + year), records.get(1));
		assertTrue(records.get(1).contains("B7654321" + year % 10), records.get(1));
		// The name is compared in upper case, as the record holds it.
		assertTrue(records.get(1).contains("CLIENTE " + year + " SL"), records.get(1));
		assertTrue(records.get(1).contains("B 000000000484000"), records.get(1));
	}

	@Test
	void siiSendingOfTwoInvoicesMarksTheAcceptedOneWithItsCsvAndTheQueryListsIt() throws Exception {
		int year = 2300 + (int) (System.nanoTime() % 600);
		// The holder's tax id, which the service checks as it checks the customers'.
		session.update(CompanyEntity.getInstance(), CompanySelector.getGlobalCompany(), new Vector(List.of(CompanyEntity.getInstance().getItem(10), CompanyEntity.getInstance().getItem(11))),
				new Vector(List.of(new TextValue("B12345674"), new TextValue("Taller Norte SL"))));
		LongValue accepted = invoice(year, "A58818501", 100000000L);
		LongValue refused = invoice(year, "B22222220", 200000000L);
		List<LongValue> sent = List.of(accepted, refused);
		// The self-signed certificate of stubs/, and the tax agencies' stand-in on a port of its own.
		System.setProperty("g4100.certificados", new File("stubs/certificado-prueba.p12").getAbsolutePath());
		System.setProperty("g4100.certificados.clave", "prueba");
		// Port 0 lets the system choose a free port. The actual port is read back to build the
		// service URLs.
		HttpServer agencies = TaxAgencyServer.start(0);
		System.setProperty("sii.emitidas.url", "http://127.0.0.1:" + agencies.getAddress().getPort() + "/sii/factemitidas");
		System.setProperty("sii.recibidas.url", "http://127.0.0.1:" + agencies.getAddress().getPort() + "/sii/factrecibidas");
		// Reloaded after the properties are set, so the sending uses the test certificate. The
		// finally block reloads again once they are cleared.
		Certificates.load();
		try {
			IvaDeclarationModel control = new IvaDeclarationModel(4);
			control.refresh();
			DataTablePanel2 grid = control.salesInvoicesGrid.grid;
			// The grid may fill after refresh returns, so this polls every 100 ms, up to 100
			// times, until both invoice ids appear in column 0.
			for (int i = 0; i < 100 && grid.getRows().stream().filter(row -> sent.contains(row.get(0))).count() < 2; i++)
				Thread.sleep(100);
			// Both checked, in the grid's check column.
			SwingUtilities.invokeAndWait(() -> grid.getRows().stream().filter(row -> sent.contains(row.get(0))).forEach(row -> row.set(1, new BooleanValue(true))));
			JButton send = TestDesktop.find(control.getPanel().getComponent2(), JButton.class, button -> "SII Enviar".equals(button.getToolTipText()));
			// Waits, with a limit of 30, for the answer dialog whose label mentions "Incorrecto".
			// The same label must also report "Correcto" and the counterpart error for B22222220.
			JDialog answer = TestDesktop.awaitDialog(send::doClick, d -> TestDesktop.find(d, JLabel.class, l -> l.getText() != null && l.getText().contains("Incorrecto")) != null, 30);
			String text = TestDesktop.find(answer, JLabel.class, l -> l.getText() != null && l.getText().contains("Incorrecto")).getText();
			SwingUtilities.invokeAndWait(answer::dispose);
			assertTrue(text.contains("Correcto") && text.contains("Contraparte: el NIF B22222220 no está identificado"), text);

			InvoiceListView invoices = InvoiceListView.getInvoiceView();
			Vector columns = new Vector(List.of(new FilterCondition(invoices.getItem(69)), new FilterCondition(invoices.getItem(90))));
			// Items 69 and 90 are read together. On the accepted invoice they hold a 16-character
			// CSV and true.
			Vector marked = session.readRecord(invoices, columns, accepted);
			String csv = ((Value) marked.get(0)).asText();
			assertEquals(16, csv.length(), csv);
			assertEquals(new BooleanValue(true).asText(), ((Value) marked.get(1)).asText());
			// The refused invoice keeps an empty first field and false in the second.
			assertEquals("[, " + new BooleanValue(false).asText() + "]",
					session.readRecord(invoices, columns, refused).stream().map(value -> ((Value) value).asText()).toList().toString());

			// The query of the period (SII Consulta) lists the accepted invoice with its CSV, tied to it.
			IvaDeclarationModel query = new IvaDeclarationModel(5);
			// The query period is the test's year and month 11, the month every helper invoice is
			// dated in.
			query.yearField.setValue2(new IntValue(year));
			query.monthField.setValue2(new IntValue(11));
			SwingUtilities.invokeAndWait(query::refresh);
			List<Vector<Value>> rows = query.expeditedTable.getRows();
			assertEquals(1, rows.size());
			assertTrue(rows.get(0).stream().anyMatch(value -> csv.equals(value.asText())), rows.toString());
			// Column 2 of the row references the invoice, so the listed entry is tied to the
			// accepted invoice and not only to its CSV text.
			assertEquals(accepted.getLong(), ((ReferenceValue) rows.get(0).get(2)).getLongValue());
		} finally {
			// Stopped with no delay, and the URL and certificate properties are cleared even if an
			// assertion above failed.
			agencies.stop(0);
			System.clearProperty("g4100.certificados");
			System.clearProperty("sii.emitidas.url");
			System.clearProperty("sii.recibidas.url");
			Certificates.load();
		}
	}

	@Test
	void siiSendingOfTwoPurchaseInvoicesMarksThemWithTheirCsv() throws Exception {
		int year = 2300 + (int) (System.nanoTime() % 600);
		session.update(CompanyEntity.getInstance(), CompanySelector.getGlobalCompany(), new Vector(List.of(CompanyEntity.getInstance().getItem(10), CompanyEntity.getInstance().getItem(11))),
				new Vector(List.of(new TextValue("B12345674"), new TextValue("Taller Norte SL"))));
		LongValue person = insert(PersonaTable.getPersonaTable(), 0, new TextValue("proveedor " + year), 12, new TextValue("A58818501"), 13, new TextValue("Proveedor SA"));
		LongValue supplier = insert(ProveedorTable.getInstance(), 0, new TextValue("proveedor " + year), 1, person);
		LongValue series = insert(Series.getInstance(), 0, CompanySelector.getGlobalCompany(), 1, new TextValue("C" + System.nanoTime() % 100000));
		PurchaseInvoice purchases = PurchaseInvoice.getInstance();
		List<LongValue> sent = new java.util.ArrayList<>();
		// Two purchase invoices of 2 units each, at net prices of 50.00 and 80.00, both dated 10
		// November of the year.
		for (long net : new long[] { 50000000L, 80000000L }) {
			LongValue purchase = insert(purchases, 0, series, 1, new CalendarDate("10-11-" + year), 3, supplier);
			insert(purchases.lines, 0, purchase, 1, insert(Articles.getInstance(), 0, new TextValue("art")), 2, new DecimalValue(2000000L, 2), 3, new DecimalValue(net, 2), 6,
					new CurrencyValue(2100L, 2));
			sent.add(purchase);
		}
		System.setProperty("g4100.certificados", new File("stubs/certificado-prueba.p12").getAbsolutePath());
		System.setProperty("g4100.certificados.clave", "prueba");
		HttpServer agencies = TaxAgencyServer.start(0);
		// Only the received-invoices URL is set, since this test sends purchase invoices only.
		System.setProperty("sii.recibidas.url", "http://127.0.0.1:" + agencies.getAddress().getPort() + "/sii/factrecibidas");
		Certificates.load();
		try {
			IvaDeclarationModel control = new IvaDeclarationModel(4);
			control.refresh();
			DataTablePanel2 grid = control.purchaseInvoicesGrid.grid;
			for (int i = 0; i < 100 && grid.getRows().stream().filter(row -> sent.contains(row.get(0))).count() < 2; i++)
				Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> grid.getRows().stream().filter(row -> sent.contains(row.get(0))).forEach(row -> row.set(1, new BooleanValue(true))));
			// On the purchase invoices' tab.
			SwingUtilities.invokeAndWait(() -> control.siiTabs.selectTab(1));
			JButton send = TestDesktop.find(control.getPanel().getComponent2(), JButton.class, button -> "SII Enviar".equals(button.getToolTipText()));
			JDialog answer = TestDesktop.awaitDialog(send::doClick, d -> TestDesktop.find(d, JLabel.class, l -> l.getText() != null && l.getText().contains("Correcto")) != null, 30);
			String text = TestDesktop.find(answer, JLabel.class, l -> l.getText() != null && l.getText().contains("Correcto")).getText();
			SwingUtilities.invokeAndWait(answer::dispose);
			// The dialog is found by "Correcto", and the absence of "Incorrecto" means neither
			// invoice was refused.
			assertTrue(!text.contains("Incorrecto"), text);
		} finally {
			agencies.stop(0);
			System.clearProperty("g4100.certificados");
			System.clearProperty("sii.recibidas.url");
			Certificates.load();
		}
		// Items 44 and 57 of the purchase invoice are read after the finally block. Each sent
		// invoice must have a 16-character CSV and true.
		Vector columns = new Vector(List.of(new FilterCondition(purchases.getItem(44)), new FilterCondition(purchases.getItem(57))));
		for (LongValue purchase : sent) {
			Vector marked = session.readRecord(purchases, columns, purchase);
			assertEquals(16, ((Value) marked.get(0)).asText().length(), marked.toString());
			assertEquals(new BooleanValue(true).asText(), ((Value) marked.get(1)).asText());
		}
	}
}
