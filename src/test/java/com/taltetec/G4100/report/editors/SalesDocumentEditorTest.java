/*
 * Drives the sales documents' editor windows, opened by menu numbers 1201 to 1204, through their
 * buttons and menus, and checks what reaches the database or disk. TestDesktop finds the
 * components and waits for the dialogs each click raises, and all Swing calls go through
 * SwingUtilities.invokeAndWait. The helpers convert(), answer() and export() each open a document
 * in a window, pick a menu entry and deal with the dialogs that follow. read(), code() and field()
 * fetch a stored value, a record's typed code or a form's text field. open() keeps the session's
 * reader and the verifactuEnabled flag so that signOut() can restore them after all tests. Each
 * test signs in to a company of its own.
 */
package com.taltetec.G4100.report.editors;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Rates;
import com.taltetec.G4100.tables.TariffPaymentMethodTable;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.views.ContextMenu;

import java.awt.GraphicsEnvironment;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The sales documents' window (Ventas › Presupuestos...), as the menu opens it. */
class SalesDocumentEditorTest {

	/**
	 * The reader logIn left on the session, put back by signOut after the tests have signed in
	 * elsewhere.
	 */
	static com.taltetec.G4100.company.CompanySelector before;
	/**
	 * verifactuEnabled as found at the start, restored by signOut.
	 */
	static boolean keptBefore;

	/**
	 * Runs once before all tests; the headless assumption skips the whole class without a display.
	 */
	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// logIn returns the session, whose reader is saved before any test signs in to its own
		// company.
		before = TestDesktop.logIn().reader;
		keptBefore = com.taltetec.G4100.Aplicacion.verifactuEnabled;
		// as SessionManager does at the start
		com.taltetec.G4100.report.FileDialogs.initChoosers();
	}

	@org.junit.jupiter.api.AfterAll
	static void signOut() {
		// Restores the session's reader and the flag saved in open(), so later test classes see
		// them as before.
		DatabaseSession.getInstance().reader = before;
		com.taltetec.G4100.Aplicacion.verifactuEnabled = keptBefore;
	}

	@Test
	void linesPickedFromThePlusTabWithTheMouseAreThereWhenTheWindowIsOpenedAgain() throws Exception {
		// Signs in to a fresh company; the key it returns is not needed here.
		TestDesktop.signedIn(insert(CompanyEntity.getInstance(), 0, new TextValue("empresa")), "T");
		ChildWindow window = TestDesktop.open(1201);
		ContextMenu editor = (ContextMenu) window.desktop;
		JTabbedPane tabs = editor.getPanel().tabs.getTabbedPane();
		try {
			// The form's sections folded with the arrow under them, so the tab strip is in sight.
			SwingUtilities.invokeAndWait(() -> {
				// The view's first scroll pane holds the form's grid, and its last component holds
				// the folding arrow button clicked here.
				JScrollPane sections = TestDesktop.find(editor.getPanel().getView(), JScrollPane.class, p -> true);
				java.awt.Container grid = (java.awt.Container) sections.getViewport().getView();
				((JButton) TestDesktop.find(grid.getComponent(grid.getComponentCount() - 1), JButton.class, b -> true)).doClick();
			});
			// A fixed pause so the folding settles before the tab is opened.
			Thread.sleep(300);
			TestDesktop.openTab("Lineas", window, tabs);
		} finally {
			// Closed in finally, so a failed tab lookup does not leave the window open for the
			// next open(1201).
			TestDesktop.close(window);
		}
		// Opened again from the menu: the document's lines and its VAT, the tabs the window always shows.
		ChildWindow again = TestDesktop.open(1201);
		try {
			JTabbedPane shown = ((ContextMenu) again.desktop).getPanel().tabs.getTabbedPane();
			Vector<String> titles = new Vector<>();
			// Titles are read on the event thread into a Vector that the test thread reads once
			// invokeAndWait returns.
			SwingUtilities.invokeAndWait(() -> {
				for (int i = 0; i < shown.getTabCount(); i++)
					titles.add(shown.getTitleAt(i));
			});
			// The Lineas tab opened before closing comes first on reopening; the titles are the
			// failure message.
			assertEquals("Lineas", titles.get(0), titles.toString());
			assertTrue(titles.contains(Messages.get("IVA")), titles.toString());
		} finally {
			TestDesktop.close(again);
		}
	}

	/**
	 * Reads one field of a document by item index; readRecord returns a row whose only cell is
	 * that field.
	 */
	static Value read(DocumentoComercial table, LongValue doc, int item) {
		Vector fields = new Vector();
		fields.add(new FilterCondition(table.getItem(item)));
		return (Value) DatabaseSession.getInstance().readRecord(table, fields, doc).get(0);
	}

	/**
	 * Opens the document in the window of its menu entry, picks the entry of the Gestionar menu,
	 * accepts the creation dialog and declines to open what was made; returns the one document of
	 * target for the customer.
	 */
	static LongValue convert(int menu, LongValue doc, String entry, DocumentoComercial target, LongValue customer) throws Exception {
		// Each call opens a fresh window for the menu entry and closes it in finally before
		// polling the target table.
		ChildWindow window = TestDesktop.open(menu);
		try {
			ContextMenu editor = (ContextMenu) window.desktop;
			SwingUtilities.invokeAndWait(() -> editor.openRecord(doc));
			SwingUtilities.invokeAndWait(() -> TestDesktop.button(Messages.get("gestionar")).doClick());
			AbstractButton action = TestDesktop.button(entry);
			assertNotNull(action, entry);
			// The entry's click must raise the dialog titled crearDocumentos, within the limit of
			// 10 given to awaitDialog.
			JDialog create = TestDesktop.awaitDialog(action::doClick, d -> Messages.get("crearDocumentos").equals(d.getTitle()), 10);
			// Accepting creates the documents. The next dialog is recognised by the label asking
			// whether to open them, with a limit of 30.
			JDialog done = TestDesktop.awaitDialog(() -> TestDesktop.find(create, JButton.class, b -> Messages.get("aceptar").equals(b.getText())).doClick(),
					d -> TestDesktop.find(d, javax.swing.JLabel.class, l -> l.getText() != null && l.getText().contains(Messages.get("deseasAbrirLosDocumentosGenerados"))) != null, 30);
			// Cancel declines opening what was created, so no extra window is left open.
			SwingUtilities.invokeAndWait(() -> TestDesktop.find(done, JButton.class, b -> Messages.get("cancelar").equals(b.getText())).doClick());
			// The window shows the document's new state at once, as reading it again does.
			javax.swing.JTextField state = field(window, Messages.get("situacion"));
			// The state shown before reloading must equal the state after openRecord reads the
			// document again.
			AtomicReference<String> shown = new AtomicReference<>();
			SwingUtilities.invokeAndWait(() -> shown.set(state.getText()));
			SwingUtilities.invokeAndWait(() -> editor.openRecord(doc));
			assertEquals(state.getText(), shown.get());
		} finally {
			TestDesktop.close(window);
		}
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(target.getItem(3)), customer));
		Vector made = new Vector();
		// The target table is polled up to 100 times, 50 ms apart (about 5 seconds), until a
		// document of this customer appears.
		for (int i = 0; i < 100 && made.isEmpty(); i++) {
			Thread.sleep(50);
			made = DatabaseSession.getInstance().findKeys(target, filter);
		}
		// Exactly one document is expected, so each test's customer must have no earlier documents
		// in the target table.
		assertEquals(1, made.size());
		return (LongValue) made.get(0);
	}

	/** The code of a record, as a user types it. */
	static String code(com.taltetec.G4100.tables.AttachmentBaseTable table, LongValue record) {
		// The code a user types to pick the record is in the table's auxiliary field.
		Vector code = new Vector();
		code.add(new FilterCondition(table.getAuxiliaryField()));
		return ((Value) DatabaseSession.getInstance().readRecord(table, code, record).get(0)).asText();
	}

	/** The text field of the form's row with this label. */
	static javax.swing.JTextField field(ChildWindow window, String label) {
		// Only a label that is showing matches, so hidden rows with the same text are skipped.
		javax.swing.JLabel shown = TestDesktop.find(window, javax.swing.JLabel.class, l -> label.equals(l.getText()) && l.isShowing());
		// The field is searched in the component that follows the label in its parent, so each
		// label must come directly before its field.
		return TestDesktop.find(shown.getParent().getComponent(java.util.Arrays.asList(shown.getParent().getComponents()).indexOf(shown) + 1), javax.swing.JTextField.class, f -> true);
	}

	/**
	 * New invoices (Nuevo), each customer's code typed and the field left as TAB leaves it, saved
	 * (Guardar): each takes its customer's tariff and payment method, and the customer's agent, or
	 * with none the signed-in user's (usar_agente_activo_cv); the first its usual discount too, and
	 * the tariff's discount for its payment method (tarifas_formas_pago), which the second's has not.
	 */
	@Test
	void newInvoiceTakesItsCustomersTariffPaymentMethodAndAgent() throws Exception {
		TestDesktop.signedIn(insert(CompanyEntity.getInstance(), 0, new TextValue("empresa")), "C");
		LongValue rate = insert(Rates.getInstance(), 0, new TextValue("Mayoristas"));
		LongValue payment = insert(PaymentMethodTable.getInstance(), 0, new TextValue("Transferencia"));
		LongValue cash = insert(PaymentMethodTable.getInstance(), 0, new TextValue("Contado"));
		// The rate and transfer pair carries a 3.00 discount. Cash has no row here, so the second
		// customer gets 0.00.
		insert(TariffPaymentMethodTable.getInstance(), 0, rate, 1, payment, 2, new CurrencyValue(300L, 2));
		AgentTable agents = AgentTable.getInstance();
		LongValue agent = insert(agents, 0, new TextValue("Agente Dos"));
		PersonaTable people = PersonaTable.getPersonaTable();
		// The first customer has a rate, the transfer payment, a 10.00 usual discount and an
		// agent; the second has only the rate and cash.
		LongValue[] customers = { insert(people, 0, new TextValue("con agente"), 25, rate, 26, payment, 27, new CurrencyValue(1000L, 2), 28, agent), insert(people, 0, new TextValue("sin agente"), 25, rate, 26, cash) };
		// the user signed in is an agent of the company, as StartupTask finds it at the start
		ReferenceValue user = Aplicacion.connectionState;
		// The current user becomes a new agent record, restored from user in finally.
		Aplicacion.connectionState = new ReferenceValue(insert(agents, 0, new TextValue("usuario")), new NumericValue(0L), new TextValue("usuario"));
		// setSetting returns the previous value, kept so finally can restore both settings.
		Value byCustomer = TestDatabase.setSetting("usar_agente_cliente_cv", new BooleanValue(true));
		Value byUser = TestDatabase.setSetting("usar_agente_activo_cv", new BooleanValue(true));
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		ChildWindow window = TestDesktop.open(1204);
		try {
			for (LongValue customer : customers) {
				// The Nuevo button, found by its tooltip, starts a new invoice for each customer.
				SwingUtilities.invokeAndWait(TestDesktop.find(window, JButton.class, b -> "Nuevo (F8)".equals(b.getToolTipText()))::doClick);
				javax.swing.JTextField field = field(window, Messages.get("cliente"));
				// The code is typed and every focus listener is told of a focus loss, as leaving
				// the field with TAB would do.
				SwingUtilities.invokeAndWait(() -> {
					field.setText(code(people, customer));
					for (java.awt.event.FocusListener leave : field.getFocusListeners())
						leave.focusLost(new java.awt.event.FocusEvent(field, java.awt.event.FocusEvent.FOCUS_LOST));
				});
				// The tariff field must already show the customer's rate code before saving.
				assertEquals(code(Rates.getInstance(), rate), field(window, Messages.get("tarifa")).getText());
				SwingUtilities.invokeAndWait(TestDesktop.find(window, JButton.class, b -> "Guardar (F6)".equals(b.getToolTipText()))::doClick);
				Vector filter = new Vector();
				filter.add(new FilterNode(new FilterCondition(invoices.getItem(3)), customer));
				// The saved invoice is found by its customer in field 3; with new customers, the
				// one match is this invoice.
				Vector saved = DatabaseSession.getInstance().findKeys(invoices, filter);
				assertEquals(1, saved.size());
				LongValue invoice = (LongValue) saved.get(0);
				// The rate must match for both customers. Field 6 holds the payment method, field
				// 4 the agent, field 13 the 10.00 usual discount and field 15 the 3.00
				// tariff-payment discount. The second customer falls back to the user's agent and
				// to zero discounts.
				assertEquals(rate, ((ReferenceValue) read(invoices, invoice, 8)).getKey());
				assertEquals(customer == customers[0] ? payment : cash, ((ReferenceValue) read(invoices, invoice, 6)).getKey());
				assertEquals(customer == customers[0] ? agent : Aplicacion.connectionState.getKey(), ((ReferenceValue) read(invoices, invoice, 4)).getKey());
				assertEquals(customer == customers[0] ? "10.00" : "0.00", read(invoices, invoice, 13).asText());
				assertEquals(customer == customers[0] ? "3.00" : "0.00", read(invoices, invoice, 15).asText());
			}
		} finally {
			// unasked: a document left unsaved would ask whether to keep it
			SwingUtilities.invokeAndWait(window::dispose);
			// Put back before the settings, whether or not the assertions passed.
			Aplicacion.connectionState = user;
			TestDatabase.setSetting("usar_agente_cliente_cv", byCustomer);
			TestDatabase.setSetting("usar_agente_activo_cv", byUser);
		}
	}

	@Test
	void quoteBecomesOrderDeliveryNoteAndInvoiceThroughTheWindowsActions() throws Exception {
		// A customer priced on rate "General", as the quote's header takes it.
		LongValue rate = insert(Rates.getInstance(), 0, new TextValue("General"), 3, new LongValue(1L));
		PersonaTable people = PersonaTable.getPersonaTable();
		// The rate field is found by its label id_tarifa rather than by a fixed index, so one item
		// must have that label.
		int rateField = 0;
		while (!people.getItem(rateField).getLabel().equals("id_tarifa"))
			rateField++;
		LongValue customer = insert(people, 0, new TextValue("cliente " + System.nanoTime()), rateField, rate);
		LongValue screw = insert(Articles.getInstance(), 0, new TextValue("tornillo"), 36, new CurrencyValue(2100L, 2));
		LongValue nut = insert(Articles.getInstance(), 0, new TextValue("tuerca"), 36, new CurrencyValue(2100L, 2));
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		LongValue series = TestDesktop.signedIn(company, "Q");
		BudgetDocument quotes = BudgetDocument.getStandardInstance();
		LongValue quote = insert(quotes, 0, series, 1, new CalendarDate(true), 3, customer, 8, rate);
		// 2 screws at 12.50 and 4 nuts at 3.00, both at 21.00 tax: a base of 25.00 + 12.00 =
		// 37.00.
		insert(quotes.lineas, 0, quote, 1, screw, 2, new DecimalValue(2000000L, 2), 3, new DecimalValue(12500000L, 2), 6, new CurrencyValue(2100L, 2));
		insert(quotes.lineas, 0, quote, 1, nut, 2, new DecimalValue(4000000L, 2), 3, new DecimalValue(3000000L, 2), 6, new CurrencyValue(2100L, 2));
		// Recalculates the quote's totals before the chain starts, so the total in field 21 exists
		// to be carried along.
		quotes.recalculate(DatabaseSession.getInstance(), quote, 0, 0);

		// Each conversion feeds the next, and after each one the source's field 16 key is checked:
		// 4 for the quote, 5 for the order.
		LongValue order = convert(1201, quote, Messages.get("enCurso"), OrderDocument.getStandardInstance(), customer);
		assertEquals(4L, ((ReferenceValue) read(quotes, quote, 16)).getKey().getLong());
		LongValue note = convert(1202, order, Messages.get("servir"), AlbaranView.getAlbaran(), customer);
		assertEquals(5L, ((ReferenceValue) read(OrderDocument.getStandardInstance(), order, 16)).getKey().getLong());
		// The loop below expects 37.00 × 1.21 = 44.77 in field 21 of all four documents.
		LongValue invoice = convert(1203, note, Messages.get("facturar"), InvoiceListView.getInvoiceView(), customer);
		// 2 x 12.50 + 4 x 3.00 at 21 %, carried along the chain.
		for (DocumentoComercial table : new DocumentoComercial[] { quotes, OrderDocument.getStandardInstance(), AlbaranView.getAlbaran(), InvoiceListView.getInvoiceView() })
			assertEquals("44.77", read(table, table == quotes ? quote : table instanceof OrderDocument ? order : table instanceof AlbaranView ? note : invoice, 21).asText());
	}

	/** Picks the entry of the Gestionar menu of the window and returns the text of the dialog it opens, closing it. */
	static String answer(ContextMenu editor, String entry) throws Exception {
		SwingUtilities.invokeAndWait(() -> TestDesktop.button(Messages.get("gestionar")).doClick());
		AbstractButton action = TestDesktop.button(entry);
		assertNotNull(action, entry);
		// The dialog is recognised by a label whose text starts with <html>. That text is
		// returned, and the dialog is disposed without pressing any of its buttons.
		JDialog dialog = TestDesktop.awaitDialog(action::doClick, d -> TestDesktop.find(d, javax.swing.JLabel.class, l -> l.getText() != null && l.getText().startsWith("<html>")) != null, 10);
		String text = TestDesktop.find(dialog, javax.swing.JLabel.class, l -> l.getText() != null && l.getText().startsWith("<html>")).getText();
		SwingUtilities.invokeAndWait(dialog::dispose);
		return text;
	}

	@Test
	void invoiceIsIssuedToTicketBaiAndRegisteredForVerifactuFromItsWindow() throws Exception {
		DatabaseSession db = DatabaseSession.getInstance();
		// The company gets a tax number and legal name, which the registration uses along with the
		// customer's.
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("Taller Norte"), 10, new TextValue("B12345674"), 11, new TextValue("Taller Norte SL"), 43, new LongValue(2L));
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("Cliente"), 12, new TextValue("A58818501"), 13, new TextValue("Cliente Uno SA"));
		LongValue series = TestDesktop.signedIn(company, "V");
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate(true), 3, customer);
		insert(invoices.lineas, 0, invoice, 1, insert(Articles.getInstance(), 0, new TextValue("tornillo")), 2, new DecimalValue(2000000L, 2), 3, new DecimalValue(12500000L, 2), 6, new CurrencyValue(2100L, 2));
		// Recalculated so the invoice has its totals before the window opens it.
		invoices.recalculate(db, invoice, 0, 0);
		ChildWindow window = TestDesktop.open(1204);
		try {
			ContextMenu editor = (ContextMenu) window.desktop;
			SwingUtilities.invokeAndWait(() -> editor.openRecord(invoice));
			// TicketBAI off (tbai_activo below 2): its own message, whose settings button opens the TicketBAI group.
			SwingUtilities.invokeAndWait(() -> TestDesktop.button(Messages.get("gestionar")).doClick());
			// The message must match noDisponible exactly, wrapped in html tags.
			JDialog off = TestDesktop.awaitDialog(TestDesktop.button("TicketBAI")::doClick, d -> TestDesktop.find(d, javax.swing.JLabel.class, l -> ("<html>" + Messages.get("noDisponible") + "</html>").equals(l.getText())) != null, 10);
			// The frames open before the click, so newWindow can single out the one the settings
			// button adds.
			java.util.Set<javax.swing.JInternalFrame> before = new java.util.HashSet<>(java.util.Arrays.asList(TestDesktop.frames()));
			SwingUtilities.invokeAndWait(TestDesktop.find(off, JButton.class, b -> Messages.get("configuracion").equals(b.getToolTipText()))::doClick);
			ChildWindow settings = TestDesktop.newWindow(before);
			// The opened settings window must show the TBAI (131) label.
			assertNotNull(TestDesktop.find(settings, javax.swing.JLabel.class, l -> "TBAI (131)".equals(l.getText())));
			SwingUtilities.invokeAndWait(settings::dispose);
			assertTrue(answer(editor, "VERI*FACTU").contains(Messages.get("completadoConExito")));
			// Registered again: the invoice keeps its one registration record.
			assertTrue(answer(editor, "VERI*FACTU").contains(Messages.get("completadoConExito")));
			// Table 392 holds the registration records; its field 4 links them to the invoice, and
			// a single record must remain after two registrations.
			com.taltetec.G4100.tables.InvoiceRecord records = (com.taltetec.G4100.tables.InvoiceRecord) db.sessionHelper.getTable(392);
			Vector filter = new Vector();
			filter.add(new FilterNode(new FilterCondition(records.getField(4)), invoice));
			assertEquals(1, db.findKeys(records, filter).size());
		} finally {
			TestDesktop.close(window);
		}
	}

	/** Opens the document in the window of its menu entry, picks the export menu's entry and saves the file it offers; returns its text. */
	static String export(int menu, LongValue doc, String entry, java.io.File file) throws Exception {
		ChildWindow window = TestDesktop.open(menu);
		try {
			ContextMenu editor = (ContextMenu) window.desktop;
			SwingUtilities.invokeAndWait(() -> editor.openRecord(doc));
			SwingUtilities.invokeAndWait(() -> TestDesktop.find(window, JButton.class, b -> Messages.get("exportar").equals(b.getToolTipText())).doClick());
			AbstractButton action = TestDesktop.button(entry);
			assertNotNull(action, entry);
			// The entry opens a file chooser, whose file is then set and approved on the event
			// thread.
			javax.swing.JFileChooser chooser = TestDesktop.awaitDialog(javax.swing.JFileChooser.class, action::doClick);
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
			// An empty task, so that events queued by the approval have run before the window is
			// closed.
			SwingUtilities.invokeAndWait(() -> {});
		} finally {
			TestDesktop.close(window);
		}
		// The file is read after the window is closed, and must exist by then.
		return java.nio.file.Files.readString(file.toPath());
	}

	@Test
	void invoiceEdiFileAndDeliveryNoteDespatchAdviceAreWrittenFromTheirWindows(@org.junit.jupiter.api.io.TempDir java.io.File folder) throws Exception {
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("Taller Norte"), 10, new TextValue("B12345674"), 11, new TextValue("Taller Norte SL"));
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("Cliente Uno"), 12, new TextValue("A58818501"), 13, new TextValue("Cliente Uno SA"));
		LongValue series = TestDesktop.signedIn(company, "E");
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("Tornillo"));
		String[] texts = new String[2];
		int i = 0;
		for (DocumentoComercial table : new DocumentoComercial[] { InvoiceListView.getInvoiceView(), AlbaranView.getAlbaran() }) {
			LongValue doc = insert(table, 0, series, 1, new CalendarDate(true), 3, customer);
			insert(table.lineas, 0, doc, 1, article, 2, new DecimalValue(2000000L, 2), 3, new DecimalValue(12500000L, 2), 6, new CurrencyValue(2100L, 2));
			table.recalculate(DatabaseSession.getInstance(), doc, 0, 0);
			// The invoice is exported as EDI from entry 1204 and the delivery note as DESADV from
			// 1203, each to its own file in the temp folder.
			texts[i] = export(i == 0 ? 1204 : 1203, doc, i == 0 ? "EDI" : "DESADV", new java.io.File(folder, i + ".txt"));
			i++;
		}
		// The EDI invoice: header, the parties, one line and the VAT breakdown (21 % of 25.00).
		assertTrue(texts[0].startsWith("RECTL INVOIC"), texts[0]);
		assertTrue(texts[0].contains("Cliente Uno SA") && texts[0].contains("Taller Norte SL"), texts[0]);
		assertTrue(texts[0].matches("(?s).*SINCL 000001 +Tornillo.*"), texts[0]);
		// The tax line is 21 % of the 2 × 12.50 = 25.00 base, that is 5.25.
		assertTrue(texts[0].contains("SINCI 01VAT   021.00") && texts[0].contains("5.25") && texts[0].contains("25.00"), texts[0]);
		// The despatch advice of the delivery note, with its line.
		assertTrue(texts[1].startsWith("RECTL DESADV"), texts[1]);
		assertTrue(texts[1].contains("Cliente Uno SA") && texts[1].matches("(?s).*SEH1L 000001 +Tornillo.*"), texts[1]);
	}

	/** The Facturae file of a sales invoice, from the export menu of the invoices' window (Ventas › Facturas). */
	@Test
	void salesInvoiceFacturaeIsWrittenFromItsWindowsExportMenu(@org.junit.jupiter.api.io.TempDir java.io.File folder) throws Exception {
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("Taller Norte"), 10, new TextValue("B12345674"), 11,
				new TextValue("Taller Norte SL"), 1, new TextValue("Calle Mayor 1"), 3, new TextValue("Bilbao"), 5, new TextValue("48001"));
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("Cliente"), 12, new TextValue("A58818501"), 13,
				new TextValue("Cliente Uno SA"), 3, new TextValue("Calle Sol 2"), 5, new TextValue("Getxo"), 7, new TextValue("48990"));
		LongValue series = TestDesktop.signedIn(company, "FV");
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate(true), 3, customer);
		// Two lines of 2 × 25.00 at 21 % each: a base of 100.00, 21.00 of tax and a total of
		// 121.00.
		for (String name : new String[] { "Tornillo", "Tuerca" })
			insert(invoices.lineas, 0, invoice, 1, insert(Articles.getInstance(), 0, new TextValue(name)), 2, new DecimalValue(2000000L, 2),
					3, new DecimalValue(25000000L, 2), 6, new CurrencyValue(2100L, 2));
		invoices.recalculate(DatabaseSession.getInstance(), invoice, 0, 0);

		ChildWindow window = TestDesktop.open(1204);
		java.io.File file = new java.io.File(folder, "venta.xml");
		try {
			ContextMenu editor = (ContextMenu) window.desktop;
			SwingUtilities.invokeAndWait(() -> editor.openRecord(invoice));
			SwingUtilities.invokeAndWait(() -> TestDesktop.find(window, JButton.class, b -> Messages.get("exportar").equals(b.getToolTipText())).doClick());
			AbstractButton entry = TestDesktop.button("FacturaE");
			assertNotNull(entry);
			// FacturaE first asks a question. Setting OK on it is what brings up the file chooser.
			javax.swing.JOptionPane question = TestDesktop.awaitDialog(javax.swing.JOptionPane.class, entry::doClick);
			javax.swing.JFileChooser chooser = TestDesktop.awaitDialog(javax.swing.JFileChooser.class, () -> question.setValue(javax.swing.JOptionPane.OK_OPTION));
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
			// Lets events queued by the approval run before the window closes and the file is
			// parsed.
			SwingUtilities.invokeAndWait(() -> {});
		} finally {
			TestDesktop.close(window);
		}
		org.w3c.dom.Document xml = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		// A sales invoice: the company sells, the customer buys.
		assertEquals("ESB12345674", xml.getElementsByTagName("TaxIdentificationNumber").item(0).getTextContent());
		// The tax numbers come out with an ES prefix: the seller's first, the buyer's second.
		assertEquals("ESA58818501", xml.getElementsByTagName("TaxIdentificationNumber").item(1).getTextContent());
		assertEquals(2, xml.getElementsByTagName("InvoiceLine").getLength());
		// Lines keep insertion order, so Tuerca is the second InvoiceLine.
		assertEquals("Tuerca", ((org.w3c.dom.Element) xml.getElementsByTagName("InvoiceLine").item(1)).getElementsByTagName("ItemDescription").item(0).getTextContent());
		org.w3c.dom.Element totals = (org.w3c.dom.Element) xml.getElementsByTagName("InvoiceTotals").item(0);
		assertEquals("100.00", totals.getElementsByTagName("TotalGrossAmountBeforeTaxes").item(0).getTextContent());
		// The 121.00 total checks the 21 % tax on the 100.00 base.
		assertEquals("121.00", totals.getElementsByTagName("InvoiceTotal").item(0).getTextContent());
	}
}
