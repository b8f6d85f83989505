package com.taltetec.G4100.a.treasury;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Series;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The files and sendings of the tax control (2502xx), from its own buttons. */
class TaxControlFilesTest {

	static DatabaseSession session;

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDesktop.logIn();
		FileDialogs.initChoosers();
	}

	/** A sales invoice of the year to a customer with this NIF: one line of the amount at 21 %. */
	static LongValue invoice(int year, String nif, long net) {
		LongValue series = insert(Series.getInstance(), 0, CompanySelector.getGlobalCompany(), 1, new TextValue("S" + year));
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
}
