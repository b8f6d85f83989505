/*
 * Logs into the desktop and exports a purchase invoice with two lines as EI1 XML. The export's
 * reference search dialog is answered by a simulated double click, and the file is imported back
 * into the same series by confirming the import's dialogs. The test then finds the new invoice,
 * checks that it points at the same supplier and that its lines have the same quantities. A second
 * test imports a handmade EI1 file whose line lacks its notes element and expects an error dialog.
 */
package com.taltetec.G4100.sync;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.Series;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A purchase invoice exported as EI1 (the document's export menu) and imported back (its import menu): the same supplier, its lines. */
class DocumentImporterTest {

	/**
	 * Needs a display, since both the export and the import open dialogs.
	 */
	@Test
	void purchaseInvoiceExportedAsEi1ImportsBackOntoItsSupplier(@TempDir File folder) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession session = TestDesktop.logIn();
		// the installation's database id, which the login keeps and the EI1 file names
		if (Aplicacion.serverStatus == null)
			Aplicacion.serverStatus = new LongValue(1L);
		// The company's tax id is in field 10.
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("Empresa EI1"), 10, new TextValue("B12345674"));
		// A series code that varies per run keeps the invoice query below to this test's invoices.
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("E" + System.nanoTime() % 100000));
		// Another party first, so that the supplier's id and its person's differ.
		insert(PersonaTable.getPersonaTable(), 0, new TextValue("otra persona"));
		LongValue person = insert(PersonaTable.getPersonaTable(), 0, new TextValue("Proveedor EI1"), 12, new TextValue("A58818501"));
		LongValue supplier = insert(ProveedorTable.getInstance(), 0, new TextValue("Proveedor EI1"), 1, person);
		PurchaseInvoice invoices = PurchaseInvoice.getInstance();
		// The invoice is dated by CalendarDate(true) and points at the supplier in field 3.
		LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate(true), 3, supplier);
		for (long units : new long[] { 2, 5 })
			insert(invoices.lines, 0, invoice, 1, insert(Articles.getInstance(), 0, new TextValue("pieza " + units)), 2, new DecimalValue(units * 1000000L, 2), 3,
					new DecimalValue(10000000L, 2), 6, new CurrencyValue(2100L, 2));

		// The export asks which article reference to write: the code, the list's first row, picked by a double click.
		Vector selected = new Vector();
		// generate takes a vector of invoice ids, here just the one.
		selected.add(invoice);
		AtomicReference<String> xml = new AtomicReference<>();
		// generate blocks until a reference is picked, so it runs inside awaitDialog, which
		// returns once a dialog titled "Buscar" shows; the result is caught in xml.
		JDialog search = TestDesktop.awaitDialog(() -> xml.set(InvoiceXmlExporter.generate(invoices, selected)), d -> d.getTitle().startsWith("Buscar"), 10);
		JTable references = null;
		// Polls for up to 100 × 50 ms for the list to fill, since its rows can load after the
		// dialog opens.
		for (int i = 0; i < 100 && references == null; i++, Thread.sleep(50))
			references = TestDesktop.find(search, JTable.class, t -> t.getRowCount() > 0);
		JTable table = references;
		// The events are sent on the event thread, as Swing requires.
		SwingUtilities.invokeAndWait(() -> {
			Rectangle cell = table.getCellRect(0, 1, true);
			// Press, release and click are sent with click count 1, then again with count 2, the
			// order a real double click produces.
			for (int count = 1; count <= 2; count++)
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
					table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
							cell.x + 2, cell.y + 2, count, false, MouseEvent.BUTTON1));
		});
		// The export finishes after the pick, so the test waits up to five seconds for the text.
		for (int i = 0; i < 100 && xml.get() == null; i++)
			Thread.sleep(50);
		File file = new File(folder, "compra.xml");
		// Written as ISO-8859-1, the encoding the file is then read back in.
		Files.writeString(file.toPath(), xml.get(), StandardCharsets.ISO_8859_1);

		ReferenceValue seriesRef = new ReferenceValue(series, new NumericValue(0), new TextValue(""));
		// The import first asks for confirmation, then reports when it is done; each answer lets
		// the next step run.
		JOptionPane confirm = TestDesktop.awaitDialog(JOptionPane.class, () -> DocumentImporter.importXml(invoices, file, seriesRef));
		JOptionPane done = TestDesktop.awaitDialog(JOptionPane.class, () -> confirm.setValue(JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(() -> done.setValue(JOptionPane.OK_OPTION));
		// An empty task on the event thread runs after everything queued before it, so the
		// import's pending event-thread work is done before the queries.
		SwingUtilities.invokeAndWait(() -> {});

		Vector ofSeries = new Vector();
		ofSeries.add(new FilterNode(new FilterCondition(invoices.getItem(0)), series));
		Vector keys = session.queryUnsorted(invoices, ofSeries);
		// Removing the original invoice leaves only the imported one in the series.
		keys.remove(invoice);
		assertEquals(1, keys.size());
		LongValue imported = (LongValue) keys.get(0);
		Vector party = new Vector();
		party.add(new FilterCondition(invoices.getItem(3)));
		// The imported invoice must name the supplier's id, not its person's id.
		assertEquals(supplier.getValue(), ((Value) session.readRecord(invoices, party, imported).get(0)).getValue());
		Vector quantity = new Vector();
		quantity.add(new FilterCondition(invoices.lines.getItem(2)));
		Vector ofInvoice = new Vector();
		ofInvoice.add(new FilterNode(new FilterCondition(invoices.lines.getItem(0)), imported));
		// Sorted, since the line order of the query is not fixed.
		assertEquals(List.of("2", "5"), session.queryFromStart(invoices.lines, quantity, ofInvoice).stream()
				.map(row -> ((Value) ((Vector) row).get(0)).asText()).sorted().toList());
	}

	@Test
	void ei1LineWithoutItsNotesEndsTheImportWithAnError(@TempDir File folder) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		if (Aplicacion.serverStatus == null)
			Aplicacion.serverStatus = new LongValue(1L);
		// A file of this database whose one line lacks its notas element.
		File file = new File(folder, "sin-notas.xml");
		// The BD attribute carries this installation's id, so the file is taken as one of this
		// database.
		Files.writeString(file.toPath(), "<ei1 tipo=\"1\" clase=\"3\" BD=\"" + Aplicacion.serverStatus.asText() + "\"><documento><cabecera/><lineas>"
				+ "<linea cantidad=\"1\" precio=\"1\" iva=\"21\" descuento=\"0\"><articulo id=\"1\"/></linea></lineas></documento></ei1>");
		// A series id of 0 is passed; the import fails on the line before any series is used.
		ReferenceValue noSeries = new ReferenceValue(new LongValue(0L), new NumericValue(0), new TextValue(""));
		JOptionPane confirm = TestDesktop.awaitDialog(JOptionPane.class, () -> DocumentImporter.importXml(PurchaseInvoice.getInstance(), file, noSeries));
		JOptionPane error = TestDesktop.awaitDialog(JOptionPane.class, () -> confirm.setValue(JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(() -> error.setValue(JOptionPane.OK_OPTION));
		// The second dialog is the error, not a completion notice.
		assertEquals(JOptionPane.ERROR_MESSAGE, error.getMessageType());
	}
}
