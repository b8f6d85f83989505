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
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.ui.panels.DataTablePanel2;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The files and sendings of the tax control (2502xx), from its own buttons. */
class TaxControlFilesTest {

	static DatabaseSession session;
	static ReferenceValue company;
	static Value defaultAccounting;

	/** A company of its own, active, whose accounting the settings name as the default one (the control opens on it). */
	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDesktop.logIn();
		FileDialogs.initChoosers();
		company = CompanySelector.getGlobalInstallation();
		LongValue own = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa " + System.nanoTime()));
		CompanySelector.setGlobalInstallation(session.loadRecord(CompanyEntity.getInstance(), own));
		defaultAccounting = TestDatabase.setSetting("contabilidad_por_defecto", insert(AccountingTable.getInstance(), 0, own, 1, new TextValue("contabilidad")));
	}

	@AfterAll
	static void close() {
		TestDatabase.setSetting("contabilidad_por_defecto", defaultAccounting);
		CompanySelector.setGlobalInstallation(company);
	}

	/** A sales invoice of the year to a customer with this NIF: one line of the amount at 21 %. */
	static LongValue invoice(int year, String nif, long net) {
		LongValue series = insert(Series.getInstance(), 0, CompanySelector.getGlobalCompany(), 1, new TextValue("S" + System.nanoTime() % 100000));
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente " + year), 12, new TextValue(nif), 13, new TextValue("Cliente " + year + " SL"));
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate("10-11-" + year), 3, customer);
		insert(invoices.lineas, 0, invoice, 1, insert(Articles.getInstance(), 0, new TextValue("art")), 2, new DecimalValue(1000000L, 2), 3,
				new DecimalValue(net, 2), 6, new CurrencyValue(2100L, 2));
		invoices.recalculate(session, invoice, 0, 0);
		return invoice;
	}

	@Test
	void model347FileDeclaresTheCustomerAboveTheThresholdAsASale(@TempDir File folder) throws Exception {
		// A year of its own, so that no other invoice falls in the range: 4,000.00 net, 4,840.00 with VAT.
		int year = 2300 + (int) (System.nanoTime() % 600);
		invoice(year, "B7654321" + year % 10, 4000000000L);
		IvaDeclarationModel control = new IvaDeclarationModel(3);
		control.fromDate.setDate(new CalendarDate("01-01-" + year));
		control.toDate.setDate(new CalendarDate("31-12-" + year));
		control.refresh();
		JButton file = TestDesktop.find(control.getPanel().getComponent2(), JButton.class, button -> "Fichero 347".equals(button.getToolTipText()));
		JFileChooser chooser = TestDesktop.awaitDialog(JFileChooser.class, file::doClick);
		File written = new File(folder, "347.txt");
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(written);
			chooser.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> {});

		List<String> records = Files.readAllLines(written.toPath());
		assertEquals(2, records.size());
		assertTrue(records.get(0).startsWith("1347" + year), records.get(0));
		// One party, 4,840.00 in all.
		assertTrue(records.get(0).contains("000000001 000000000484000"), records.get(0));
		assertTrue(records.get(1).startsWith("2347" + year), records.get(1));
		assertTrue(records.get(1).contains("B7654321" + year % 10), records.get(1));
		assertTrue(records.get(1).contains("CLIENTE " + year + " SL"), records.get(1));
		assertTrue(records.get(1).contains("B 000000000484000"), records.get(1));
	}

	@Test
	void siiSendingOfTwoInvoicesToAnAbsentHostShowsTheErrorAndLeavesThemUnsent() throws Exception {
		int year = 2300 + (int) (System.nanoTime() % 600);
		List<LongValue> sent = List.of(invoice(year, "B1111111" + year % 10, 100000000L), invoice(year, "B2222222" + year % 10, 200000000L));
		// The self-signed certificate of stubs/, and the service's address on a port of this machine where nothing answers.
		System.setProperty("g4100.certificados", new File("stubs/certificado-prueba.p12").getAbsolutePath());
		System.setProperty("g4100.certificados.clave", "prueba");
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		System.setProperty("sii.emitidas.url", "http://localhost:" + port + "/sii/factemitidas");
		Certificates.load();
		try {
			IvaDeclarationModel control = new IvaDeclarationModel(4);
			control.refresh();
			DataTablePanel2 grid = control.salesInvoicesGrid.grid;
			for (int i = 0; i < 100 && grid.getRows().stream().filter(row -> sent.contains(row.get(0))).count() < 2; i++)
				Thread.sleep(100);
			// Both checked, in the grid's check column.
			SwingUtilities.invokeAndWait(() -> grid.getRows().stream().filter(row -> sent.contains(row.get(0))).forEach(row -> row.set(1, new BooleanValue(true))));
			JButton send = TestDesktop.find(control.getPanel().getComponent2(), JButton.class, button -> "SII Enviar".equals(button.getToolTipText()));
			assertEquals("Error", TestDesktop.question(() -> SwingUtilities.invokeLater(send::doClick)));
		} finally {
			System.clearProperty("g4100.certificados");
			System.clearProperty("sii.emitidas.url");
			Certificates.load();
		}
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		Vector columns = new Vector(List.of(new FilterCondition(invoices.getItem(69)), new FilterCondition(invoices.getItem(90))));
		for (LongValue invoice : sent)
			assertEquals("[, " + new BooleanValue(false).asText() + "]",
					session.readRecord(invoices, columns, invoice).stream().map(value -> ((Value) value).asText()).toList().toString());
	}
}
