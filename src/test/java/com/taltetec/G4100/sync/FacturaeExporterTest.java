/*
 * Writes a purchase invoice out through FacturaeExporter and reads the file back in through
 * InvoiceImporter, both driven from the test thread. Records are inserted with
 * TestDatabase.insert. TestDesktop.awaitDialog starts each step and hands back the JOptionPane or
 * JFileChooser it opens, and the test answers it to move on. The written file is parsed with the
 * JDK's DOM parser and checked for its parties, its line and its totals. The import is then
 * confirmed, and the invoice key it returns is used to read back the new invoice's supplier.
 */
package com.taltetec.G4100.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.Series;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The Facturae file of a purchase invoice ("FacturaE" in the document's export menu), unsigned as the default setting asks, and imported back ("FacturaE" in its import menu). */
class FacturaeExporterTest {

	@Test
	void purchaseInvoiceIsWrittenAsAFacturaeFile(@TempDir File folder) throws Exception {
		// The test is skipped, not failed, on a machine with no display, since both the export and
		// the import open Swing dialogs.
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		// as SessionManager does at the start
		FileDialogs.initChoosers();
		LongValue company = TestDatabase.insert(CompanyEntity.getInstance(), 0, new TextValue("Empresa Facturae"), 10, new TextValue("B12345674"), 11,
				new TextValue("Empresa Facturae SL"), 1, new TextValue("Calle Mayor 1"), 3, new TextValue("Madrid"), 5, new TextValue("28001"));
		// A tax id of its own, so that the import back finds this supplier alone.
		String nif = "A" + (10000000 + System.nanoTime() % 90000000);
		// For a non-negative remainder the tax id is A plus eight digits: a remainder of 1234567
		// gives A11234567. The persona carries this id along with its name.
		LongValue person = TestDatabase.insert(PersonaTable.getPersonaTable(), 0, new TextValue("Proveedor"), 12, new TextValue(nif), 13,
				new TextValue("Proveedor SA"), 3, new TextValue("Calle Sol 2"), 5, new TextValue("Sevilla"), 7, new TextValue("41001"));
		// The supplier record is linked to the persona through the persona's key, passed under
		// index 1.
		LongValue supplier = TestDatabase.insert(ProveedorTable.getInstance(), 0, new TextValue("Proveedor"), 1, person);
		LongValue series = TestDatabase.insert(Series.getInstance(), 0, company, 1, new TextValue("FE" + System.nanoTime() % 100000));
		LongValue article = TestDatabase.insert(Articles.getInstance(), 0, new TextValue("Tornillo"));
		PurchaseInvoice invoices = PurchaseInvoice.getInstance();
		// The supplier's key goes under index 3, the same index the check at the end reads back
		// from the imported invoice.
		LongValue invoice = TestDatabase.insert(invoices, 0, series, 1, new CalendarDate(true), 3, supplier);
		// 2 x 50.00 at 21 %; writing the line totals the invoice.
		TestDatabase.insert(invoices.lines, 0, invoice, 1, article, 2, new DecimalValue(2000000L, 2), 3, new DecimalValue(50000000L, 2), 6, new CurrencyValue(2100L, 2));

		Vector selected = new Vector();
		selected.add(invoice);
		// As the document's export menu runs it: on the event thread, whose modal dialogs this answers.
		JOptionPane question = TestDesktop.awaitDialog(JOptionPane.class, () -> FacturaeExporter.export(invoices, selected));
		// OK on the exporter's first question is what opens the file chooser.
		JFileChooser chooser = TestDesktop.awaitDialog(JFileChooser.class, () -> question.setValue(JOptionPane.OK_OPTION));
		File file = new File(folder, "factura.xml");
		// Selecting and approving must run on the event thread, where the chooser's modal dialog
		// is shown.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// An empty task queued behind the approval. invokeAndWait returns only after the events
		// queued before it, so the export work that the approval set off is done before the file
		// is parsed.
		SwingUtilities.invokeAndWait(() -> {});

		// A default DocumentBuilderFactory is not namespace-aware, so elements are matched by
		// their names as written, prefix and all.
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		// endsWith, not equals, because the root's written name may carry a namespace prefix
		// before Facturae.
		assertTrue(xml.getDocumentElement().getTagName().endsWith("Facturae"), xml.getDocumentElement().getTagName());
		// A purchase invoice: the supplier sells, the company buys.
		assertEquals("ES" + nif, xml.getElementsByTagName("TaxIdentificationNumber").item(0).getTextContent());
		assertEquals("ESB12345674", xml.getElementsByTagName("TaxIdentificationNumber").item(1).getTextContent());
		Element line = (Element) xml.getElementsByTagName("InvoiceLine").item(0);
		assertEquals("Tornillo", line.getElementsByTagName("ItemDescription").item(0).getTextContent());
		// 2 x 50.00 gives the line's gross amount of 100.00.
		assertEquals("100.00", line.getElementsByTagName("GrossAmount").item(0).getTextContent());
		// TotalAmount appears in more than one element (TotalInvoicesAmount below has one too), so
		// it is looked up only inside the line's TaxAmount: 21 % of 100.00 is 21.00.
		assertEquals("21.00", ((Element) line.getElementsByTagName("TaxAmount").item(0)).getElementsByTagName("TotalAmount").item(0).getTextContent());
		// The invoice's totals, from the purchase invoice's own (base 100.00, VAT 21.00), and the batch's.
		Element totals = (Element) xml.getElementsByTagName("InvoiceTotals").item(0);
		assertEquals("100.00", totals.getElementsByTagName("TotalGrossAmountBeforeTaxes").item(0).getTextContent());
		assertEquals("21.00", totals.getElementsByTagName("TotalTaxOutputs").item(0).getTextContent());
		// 100.00 + 21.00 = 121.00. With a single invoice in the file, the batch total and the
		// first installment carry the same amount.
		assertEquals("121.00", totals.getElementsByTagName("InvoiceTotal").item(0).getTextContent());
		assertEquals("121.00", ((Element) xml.getElementsByTagName("TotalInvoicesAmount").item(0)).getElementsByTagName("TotalAmount").item(0).getTextContent());
		assertEquals("121.00", xml.getElementsByTagName("InstallmentAmount").item(0).getTextContent());

		// Imported back in the company's series: the program asks only to import 121.00, and the new invoice is the same supplier's.
		ReferenceValue seriesRef = new ReferenceValue(series, new NumericValue(0), new TextValue(""));
		// A lambda passed to awaitDialog cannot assign a local variable, so the key of the new
		// invoice comes out through this holder.
		AtomicReference<LongValue> imported = new AtomicReference<>();
		JOptionPane confirm = TestDesktop.awaitDialog(JOptionPane.class, () -> imported.set(InvoiceImporter.importDocument(invoices, file, seriesRef)));
		// The confirmation must name 121.00, the total read from the file, before anything is
		// imported.
		assertNotNull(TestDesktop.find(confirm, JLabel.class, l -> String.valueOf(l.getText()).contains("121.00")), "asked otherwise before the import");
		// Confirming runs the import, which ends with one more notice; that notice is answered OK
		// on the event thread.
		JOptionPane done = TestDesktop.awaitDialog(JOptionPane.class, () -> confirm.setValue(JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(() -> done.setValue(JOptionPane.OK_OPTION));
		// Flushes the event queue so the import's last queued steps have run before the record is
		// read.
		SwingUtilities.invokeAndWait(() -> {});
		Vector party = new Vector();
		// Only one column is read: index 3, the one the supplier was written to when the original
		// invoice was inserted.
		party.add(new FilterCondition(invoices.getItem(3)));
		// The imported invoice's column 3 must hold the existing supplier's key, so the import
		// matched the file's seller to that supplier rather than to a record of its own.
		assertEquals(supplier.getValue(), ((Value) TestDatabase.open().readRecord(invoices, party, imported.get()).get(0)).getValue());
	}
}
