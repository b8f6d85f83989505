/*
 * Tests the point-of-sale screen against the test database. Each test builds a PosScreen, feeds it
 * article codes or key actions, and waits with drain until the screen's queued database tasks
 * finish. It then checks the ticket lines, totals, payment results, settings-based input parsing
 * or printed output. Every test releases the screen with permitirCerrar(false) in a finally block,
 * and tests that change settings restore the previous values there too.
 */
package com.taltetec.G4100.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.print.PrinterJobs;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CajaTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.field.PrinterComboField;
import com.taltetec.G4100.ui.panels.SalePaymentPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The point of sale below its window: an article code read becomes a priced line of the open ticket. */
class PosScreenTest {

	/**
	 * Opened once and shared by every test, including the article helper.
	 */
	static DatabaseSession session;

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDatabase.open();
		ThemeManager.applyTheme();
		// Registers a change log for each visible AttachmentBaseTable section that has none yet.
		for (Object section : session.sessionHelper.getSections())
			if (section instanceof AttachmentBaseTable && ((Section) section).visible) {
				ChangeLog log = new ChangeLog((Section) section);
				if (!session.isRegistered(log))
					session.registerSession(log);
			}
	}

	/**
	 * Polls every 25 ms, at most 200 times (about 5 s), until no task is queued and the screen is
	 * not busy. It returns even on timeout, leaving the asserts to report what is missing.
	 */
	static void drain(PosScreen pos) throws InterruptedException {
		for (int i = 0; i < 200 && (!pos.pendingTasks.isEmpty() || pos.busyFlag); i++)
			Thread.sleep(25);
	}

	/** An article sold at 12.50 plus 21 % VAT; returns its code, as typed or scanned at the till. */
	static String article() {
		// Items 0, 16 and 36 hold the name, price and VAT. The nanoTime in the name keeps each
		// article distinct.
		Vector fields = new Vector();
		fields.add(Articles.getInstance().getItem(0));
		fields.add(Articles.getInstance().getItem(16));
		fields.add(Articles.getInstance().getItem(36));
		Vector values = new Vector();
		values.add(new TextValue("tpv " + System.nanoTime()));
		// A price of 12.50. The other tests show that amounts are kept in millionths, so 12.50 is
		// stored as 12 500 000.
		values.add(new DecimalValue(12500000L, 2));
		values.add(new CurrencyValue(2100L, 2));
		LongValue article = session.insertRecord(Articles.getInstance(), fields, values, false);
		Vector code = new Vector();
		code.add(new FilterCondition(Articles.getInstance().getAuxiliaryField()));
		// The code the till reads is the auxiliary field generated for the new record, not the
		// name.
		return ((Value) session.readRecord(Articles.getInstance(), code, article).get(0)).asText();
	}

	@Test
	void codeReadAddsAPricedLineAndTheTicketTotalIncludesVat() throws Exception {
		String code = article();
		PosScreen pos = new PosScreen();
		try {
			// Sets quantity 2 before reading the code, so the new line takes it.
			pos.quantityField.setValue2(new DecimalValue(2000000L, 2));
			pos.readCode(code);
			drain(pos);
			assertNotNull(pos.currentDocument);
			Vector lineFields = new Vector();
			// Line items 2, 3 and 6 are the quantity, price and VAT, as the expected text "2 12.50
			// 21" shows.
			for (int i : new int[] { 2, 3, 6 })
				lineFields.add(new FilterCondition(pos.documentType.lineas.getItem(i)));
			Vector filter = new Vector();
			// Item 0 of the lines links each line to its ticket. Filtering by the current document
			// keeps only this ticket's lines.
			filter.add(new FilterNode(new FilterCondition(pos.documentType.lineas.getItem(0)), pos.currentDocument));
			Vector lines = session.queryFromStart(pos.documentType.lineas, lineFields, filter);
			assertEquals(1, lines.size());
			Vector line = (Vector) lines.get(0);
			assertEquals("2 12.50 21", ((Value) line.get(0)).asText() + " " + ((Value) line.get(1)).asText() + " " + ((Value) line.get(2)).asText());
			// 2 × 12.50 = 25.00, plus 21 % (5.25), gives 30.25.
			assertEquals("30.25", pos.ticketTotal().asText());
			// The ticket on screen shows the line.
			SwingUtilities.invokeAndWait(() -> { });
			assertEquals(1, pos.ticketPanel.getAllRows().size());
		} finally {
			pos.permitirCerrar(false);
		}
	}

	@Test
	void scannedGs1CodeFindsTheArticleByItsBarcodeWithTheQuantityItCarries() throws Exception {
		// Builds a 14-digit GTIN from the clock, zero-padded, unique to this run.
		String gtin = String.format("%014d", System.nanoTime() % 100000000000000L);
		Vector fields = new Vector();
		fields.add(Articles.getInstance().getItem(0));
		// Item 3 holds the barcode that the GS1 read is matched against. Item 16 holds the price
		// 2.00.
		fields.add(Articles.getInstance().getItem(3));
		fields.add(Articles.getInstance().getItem(16));
		session.insertRecord(Articles.getInstance(), fields, new Vector(java.util.List.of(new TextValue("gs1"), new TextValue(gtin), new DecimalValue(2000000L, 2))), false);
		PosScreen pos = new PosScreen();
		try {
			// A GS1 read: the symbology prefix, identifier 01 with the GTIN, a lot under 10, and
			// after the ~ the count 5 under 30. The line must take quantity 5 and price 2.00.
			pos.readCode("]C101" + gtin + "10LOTE7~305");
			drain(pos);
			Vector lineFields = new Vector();
			lineFields.add(new FilterCondition(pos.documentType.lineas.getItem(2)));
			lineFields.add(new FilterCondition(pos.documentType.lineas.getItem(3)));
			Vector filter = new Vector();
			filter.add(new FilterNode(new FilterCondition(pos.documentType.lineas.getItem(0)), pos.currentDocument));
			Vector line = (Vector) session.queryFromStart(pos.documentType.lineas, lineFields, filter).get(0);
			assertEquals("5 2.00", ((Value) line.get(0)).asText() + " " + ((Value) line.get(1)).asText());
		} finally {
			pos.permitirCerrar(false);
		}
	}

	@Test
	void joiningLinesFoldsTheSameArticleIntoOneLine() throws Exception {
		String code = article();
		PosScreen pos = new PosScreen();
		try {
			pos.readCode(code);
			// Reading the same code twice first gives two separate lines. The joining happens only
			// in recalcLine.
			pos.readCode(code);
			drain(pos);
			Vector quantity = new Vector();
			quantity.add(new FilterCondition(pos.documentType.lineas.getItem(2)));
			Vector filter = new Vector();
			filter.add(new FilterNode(new FilterCondition(pos.documentType.lineas.getItem(0)), pos.currentDocument));
			assertEquals(2, session.queryFromStart(pos.documentType.lineas, quantity, filter).size());
			pos.recalcLine();
			drain(pos);
			Vector lines = session.queryFromStart(pos.documentType.lineas, quantity, filter);
			assertEquals(1, lines.size());
			// The two lines of 1 fold into one line of 2. The total stays 2 × 12.50 + 21 % =
			// 30.25.
			assertEquals("2", ((Value) ((Vector) lines.get(0)).get(0)).asText());
			assertEquals("30.25", pos.ticketTotal().asText());
		} finally {
			pos.permitirCerrar(false);
		}
	}

	@Test
	void chargingMoreThanTheTotalShowsTheChangeAndStartsANewTicket() throws Exception {
		// Inserts a payment method, which the charge at the end of this test works with.
		Vector fields = new Vector();
		fields.add(PaymentMethodTable.getInstance().getItem(0));
		Vector values = new Vector();
		values.add(new TextValue("contado"));
		session.insertRecord(PaymentMethodTable.getInstance(), fields, values, false);
		String code = article();
		PosScreen pos = new PosScreen();
		try {
			pos.readCode(code);
			drain(pos);
			// The F6 key, bound on the screen as the collect button (Cobrar, F6) says, opens the payment.
			JComponent screen = pos.getPanel().getPanel();
			// Looks up the action bound to F6 in the screen's map for when a child has focus. Runs
			// it on the event thread to open the payment panel.
			Object f6 = screen.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke("F6"));
			SwingUtilities.invokeAndWait(() -> screen.getActionMap().get(f6).actionPerformed(null));
			((DecimalEntryField) pos.paymentPanel.totalCells.firstElement()).setValue2(new DecimalValue(20000000L, 2));
			// Both are kept before charging, because chargeSale sets the screen's panel and
			// document to null.
			SalePaymentPanel payment = pos.paymentPanel;
			LongValue ticket = pos.currentDocument;
			pos.chargeSale(true);
			// Change: 20.00 − 15.13 = 4.87, where 15.13 is 12.50 plus 21 % (15.125, rounded).
			assertEquals("4.87", payment.pendingAmountLabel.getText().trim());
			assertNull(pos.paymentPanel);
			assertNull(pos.currentDocument);
			// The charged ticket stays, with its total.
			Vector total = new Vector();
			total.add(new FilterCondition(pos.documentType.getItem(21)));
			assertEquals("15.13", ((Value) session.readRecord(pos.documentType, total, ticket).get(0)).asText());
			// tpv_genera_cobros: the total, not the cash handed over, is collected, linked to the ticket, which is paid.
			Vector linked = PaymentAllocator.findMatches(pos.documentType, new Vector(java.util.List.of(ticket)), CollectionsList.getInstance());
			assertEquals(1, linked.size());
			Vector amount = new Vector();
			amount.add(new FilterCondition(CollectionsList.getInstance().getItem(6)));
			assertEquals("15.13", ((Value) session.readRecord(CollectionsList.getInstance(), amount, (LongValue) linked.get(0)).get(0)).asText());
			// The ticket (a delivery note, tpv_genera_albaranes) has its importe_cobrado at 67.
			total.set(0, new FilterCondition(pos.documentType.getItem(67)));
			assertEquals("15.13", ((Value) session.readRecord(pos.documentType, total, ticket).get(0)).asText());
		} finally {
			pos.permitirCerrar(false);
		}
	}

	/** A queued database task that fails is dropped: the work queued after it still runs. */
	@Test
	void aFailingQueuedTaskDoesNotBlockTheTasksAfterIt() throws Exception {
		PosScreen pos = new PosScreen();
		try {
			// An array, so the lambda can set the flag.
			boolean[] ran = { false };
			// This task throws. The next one must still run, and the queue must end empty.
			pos.enqueue(_ -> { throw new IllegalStateException("no database"); });
			pos.enqueue(_ -> ran[0] = true);
			drain(pos);
			assertTrue(ran[0]);
			assertTrue(pos.pendingTasks.isEmpty());
		} finally {
			pos.permitirCerrar(false);
		}
	}

	/** A price and a discount typed at the till with a decimal comma, under the screen number format 1000,00. */
	@Test
	void priceAndDiscountTypedWithADecimalCommaKeepTheirDecimals() {
		// setSetting returns the previous value, which the finally block restores so later tests
		// see the original format.
		Value format = TestDatabase.setSetting("formato_numerico_pantalla", new LongValue(2L));
		PosScreen pos = new PosScreen();
		try {
			pos.priceField.getInput().setText7("12,5");
			pos.discountField.getInput().setText7("10,5");
			// Under this format the comma is the decimal mark: 12,5 becomes 12.5 × 1 000 000 = 12
			// 500 000.
			assertEquals(12500000L, pos.priceField.getValue().getAmount().longValue());
			// The discount 10,5 is kept in cents: 10.5 × 100 = 1050.
			assertEquals(1050L, ((CurrencyValue) pos.discountField.getValue()).getCents().longValue());
		} finally {
			pos.permitirCerrar(false);
			TestDatabase.setSetting("formato_numerico_pantalla", format);
		}
	}

	/**
	 * The ticket printed (Imprimir) on the point of sale's printer chosen by name in the settings,
	 * among the printers found on this machine: its text is the printer's job, and the paper cut
	 * command of the settings follows it as one of its own.
	 */
	@Test
	void ticketPrintsOnThePrinterChosenInTheSettings() throws Throwable {
		// the desktop and its file dialogs, as the session's start makes them
		TestDesktop.logIn();
		// Sets up the file choosers that the print step offers before printing.
		FileDialogs.initChoosers();
		// The combo is built from the setting's own descriptor. Storing its value keeps the
		// setting in the form the screen reads back.
		PrinterComboField printers = (PrinterComboField) ElementFactory.createElementFromRecord(session.config.lookupDescriptor("impresora_defecto_tpv")).getControls().firstElement();
		printers.setValue2(new TextValue("Impresora"));
		Value printer = TestDatabase.setSetting("impresora_defecto_tpv", printers.getValue());
		// Each previous value is kept for the finally block.
		Value cut = TestDatabase.setSetting("caracteres_corte_papel", new TextValue("29 86 0"));
		String code = article();
		PosScreen pos = new PosScreen();
		try {
			pos.readCode(code);
			drain(pos);
			// Runs the print and returns two jobs as files, read below as PDFs: the ticket first,
			// then the cut command.
			List<File> jobs = PrinterJobs.print(2, () -> {
				// The ticket's text is offered to be saved first.
				JFileChooser save = TestDesktop.awaitDialog(JFileChooser.class, () -> pos.printDocument(false));
				// Cancelled later on the event thread, so printing goes on without saving the
				// ticket's text.
				SwingUtilities.invokeLater(save::cancelSelection);
			});
			try (PDDocument ticket = PDDocument.load(jobs.get(0)); PDDocument command = PDDocument.load(jobs.get(1))) {
				String text = new PDFTextStripper().getText(ticket);
				// A single article, so the total is 12.50 plus 21 %, which is 15.13.
				assertTrue(text.contains("Total:") && text.contains("15.13"), text);
				// The second job's text is the setting's cut characters in escaped form.
				assertEquals("\\035V\\000", new PDFTextStripper().getText(command).trim());
			}
		} finally {
			pos.permitirCerrar(false);
			// Restored even when an assertion fails, so other tests see the original printer and
			// cut settings.
			TestDatabase.setSetting("impresora_defecto_tpv", printer);
			TestDatabase.setSetting("caracteres_corte_papel", cut);
		}
	}
}
