/*
 * Exports a sales invoice as a signed Facturae file, then sends it twice through menu entry 2121:
 * first as written, then with its total edited, checking the answer each time. Records are written
 * with TestDatabase.insert. The file is signed through FacturaeExporter's own question and file
 * chooser. face.url is pointed at a local HTTP server started from TaxAgencyServer. send drives
 * the menu entry and returns the text of the label it waits for, and choose answers the export's
 * chooser. The system properties, the loaded certificates and the signing setting are shared by
 * the whole run, so the finally block puts each one back.
 */
package com.taltetec.G4100.sync;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.signature.Certificates;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Series;

import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.TaxAgencyServer;

/** FACe: a sales invoice's signed Facturae file sent from Utilidades › Enviar FACE (2121), as signed and once edited. */
class FaceSendTest {

	@Test
	void signedFacturaeIsRegisteredAndRefusedOnceEdited(@TempDir File folder) throws Exception {
		// The test is skipped rather than failed on a machine with no display, since every step
		// opens Swing dialogs.
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession db = TestDesktop.logIn();
		FileDialogs.initChoosers();
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("Taller Norte"), 10, new TextValue("B12345674"), 11,
				new TextValue("Taller Norte SL"), 1, new TextValue("Calle Mayor 1"), 3, new TextValue("Bilbao"), 5, new TextValue("48001"));
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("Ayuntamiento"), 12, new TextValue("P4802000B"), 13,
				new TextValue("Ayuntamiento de Getxo"), 3, new TextValue("Calle Sol 2"), 5, new TextValue("Getxo"), 7, new TextValue("48990"));
		// The series code gets up to five digits from nanoTime, so a rerun against the same
		// database writes a code of its own.
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("FA" + System.nanoTime() % 100000));
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate(true), 3, customer);
		// The scale is the one the purchase-invoice test spells out as 2 x 50.00 at 21 %. Here
		// each line is 2 x 25.00 at 21 %, so the two lines give a base of 100.00 and 121.00 in
		// all, the amount the first answer must show.
		for (String name : new String[] { "Tornillo", "Tuerca" })
			insert(invoices.lineas, 0, invoice, 1, insert(Articles.getInstance(), 0, new TextValue(name)), 2, new DecimalValue(2000000L, 2), 3,
					new DecimalValue(25000000L, 2), 6, new CurrencyValue(2100L, 2));
		invoices.recalculate(db, invoice, 0, 0);
		// The invoice's Facturae file, signed as its export menu signs it.
		System.setProperty("g4100.certificados", new File("stubs/certificado-prueba.p12").getAbsolutePath());
		System.setProperty("g4100.certificados.clave", "prueba");
		Certificates.load();
		// setSetting's result is kept and written back in finally, so the signing setting chosen
		// here does not carry over to later tests.
		Value signing = TestDatabase.setSetting("firma_factura_electronica", new LongValue(2L));
		Vector selected = new Vector();
		selected.add(invoice);
		File file = new File(folder, "factura.xsig");
		// The server is started on port 0, and the port it was actually bound to is read back from
		// its address to build face.url.
		HttpServer agencies = TaxAgencyServer.start(0);
		System.setProperty("face.url", "http://127.0.0.1:" + agencies.getAddress().getPort() + "/face/facturasspp");
		try {
			JOptionPane question = TestDesktop.awaitDialog(JOptionPane.class, () -> FacturaeExporter.export(invoices, selected));
			choose(TestDesktop.awaitDialog(JFileChooser.class, () -> question.setValue(JOptionPane.OK_OPTION)), file);
			// "registr" is the part of the text the answer's label must contain; send keeps
			// waiting until a dialog shows it.
			String text = send(file, "registr");
			// (?s) lets the dot cross line breaks, so the twelve-digit registration number and the
			// total may sit anywhere in a label text of several lines.
			assertTrue(text.matches("(?s).*Número de registro: \\d{12}.*") && text.contains("121.00"), text);
			// One amount edited after signing: the signature no longer holds.
			Files.writeString(file.toPath(), Files.readString(file.toPath()).replaceFirst("InvoiceTotal>", "InvoiceTotal>9"));
			// replaceFirst puts a 9 before the text of the first InvoiceTotal, so 121.00 there now
			// reads 9121.00.
			text = send(file, "firma");
			assertTrue(text.contains("La firma de la factura no es válida"), text);
		} finally {
			// The server is stopped with no delay whatever the outcome, then each global value the
			// test changed is reset.
			agencies.stop(0);
			System.clearProperty("face.url");
			System.clearProperty("g4100.certificados");
			Certificates.load();
			TestDatabase.setSetting("firma_factura_electronica", signing);
		}
	}

	/** Sends the file from Utilidades › Enviar FACE and returns the answer shown, which has this text. */
	static String send(File file, String shown) throws Exception {
		// mainMenuPlus builds the main menu, and findByCode takes from it the entry with code
		// 2121.
		MenuItem entry = MenuItem.findByCode(MenuBuilder.mainMenuPlus(), 2121);
		// Calling the entry's action with a null event opens the file chooser that the send starts
		// with.
		JFileChooser chooser = TestDesktop.awaitDialog(JFileChooser.class, () -> entry.action.actionPerformed(null));
		// The chooser is answered inside the step that awaitDialog starts. The wait ends once some
		// JDialog holds a JLabel whose text contains shown, with 30 as its limit.
		JDialog answer = TestDesktop.awaitDialog(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		}, d -> TestDesktop.find(d, JLabel.class, l -> l.getText() != null && l.getText().contains(shown)) != null, 30);
		String text = TestDesktop.find(answer, JLabel.class, l -> l.getText() != null && l.getText().contains(shown)).getText();
		// The answer is disposed of on the event thread, so it is closed before the caller's next
		// step.
		SwingUtilities.invokeAndWait(answer::dispose);
		return text;
	}

	/**
	 * Selects and approves the chooser on the event thread. The empty invokeAndWait after it
	 * returns only when the events queued before it have run, so whatever the approval queued is
	 * done when choose returns.
	 */
	static void choose(JFileChooser chooser, File file) {
		try {
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
			SwingUtilities.invokeAndWait(() -> {});
		} catch (Exception e) {
			// Checked exceptions from invokeAndWait are rethrown unchecked, so callers need no
			// throws clause.
			throw new RuntimeException(e);
		}
	}
}
