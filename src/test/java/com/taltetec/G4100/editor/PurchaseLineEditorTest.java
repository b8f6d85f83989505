package com.taltetec.G4100.editor;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.Rates;
import com.taltetec.G4100.tables.TariffPaymentMethodTable;
import com.taltetec.G4100.views.DocumentDetailPanel;

import java.awt.GraphicsEnvironment;
import java.awt.event.FocusEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The purchase invoice window, as Compras › Facturas de compras opens it: a line entered in its line editor totals the invoice; a supplier brings its terms. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PurchaseLineEditorTest {

	static DatabaseSession session;

	@BeforeAll
	static void logIn() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDesktop.logIn();
	}

	/** The session's company before each test's own, and that company's series. */
	com.taltetec.G4100.company.CompanySelector before;
	LongValue series;

	/** Each test works in a company of its own, with a series, as the start picks it (on an empty database there is none). */
	@BeforeEach
	void ownCompany() {
		before = session.reader;
		series = TestDesktop.signedIn(insert(CompanyEntity.getInstance(), 0, new TextValue("empresa")), "C");
	}

	@AfterEach
	void formerCompany() {
		session.reader = before;
	}

	/** The text field beside the showing label of that title. */
	static JTextField fieldAfter(ChildWindow window, String title) {
		JLabel label = TestDesktop.find(window, JLabel.class, l -> title.equals(l.getText()) && l.isShowing());
		return TestDesktop.find(label.getParent().getComponent(List.of(label.getParent().getComponents()).indexOf(label) + 1), JTextField.class, f -> true);
	}

	@Test
	void lineEnteredInThePurchaseInvoiceWindowTotalsIt() throws Exception {
		LongValue person = insert(PersonaTable.getPersonaTable(), 0, new TextValue("proveedor " + System.nanoTime()));
		LongValue supplier = insert(ProveedorTable.getInstance(), 1, person);
		// 21 % among the valid rates (the editor refuses an article with another).
		TestDatabase.validGeneralVatRate();
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("compra"), 36, new CurrencyValue(2100L, 2));
		Vector codeField = new Vector();
		codeField.add(new FilterCondition(Articles.getInstance().getAuxiliaryField()));
		String code = ((Value) session.readRecord(Articles.getInstance(), codeField, article).get(0)).asText();
		PurchaseInvoice invoices = PurchaseInvoice.getInstance();
		LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate(true), 3, supplier);

		ChildWindow window = TestDesktop.open(1304);
		assertTrue(window.desktop instanceof DocumentDetailPanel, "opened " + window.desktop);
		DocumentDetailPanel panel = (DocumentDetailPanel) window.desktop;
		SwingUtilities.invokeAndWait(() -> panel.openRecord(invoice));
		SwingUtilities.invokeAndWait(() -> {
			PurchaseLineEditor editor = new PurchaseLineEditor(invoices.lines, panel);
			editor.loadLines(invoice, -1);
			editor.newLine();
			editor.formPanel.articleField.setText(code);
			// Leaving the code field loads the article, then quantity and price are typed.
			editor.loadArticle();
			editor.formPanel.amountField.setValue2(new DecimalValue(2000000L, 2));
			editor.formPanel.priceField.setValue2(new DecimalValue(50000000L, 2));
			assertTrue(editor.saveLine());
		});
		// the window's lines table lists the saved line, with its amount
		JTable lines = TestDesktop.find(window, JTable.class, JTable::isShowing);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(1, lines.getRowCount());
			// quantity, price and amount
			assertEquals(List.of("2", "50.00", "100.00"), java.util.stream.IntStream.of(4, 5, 9).mapToObj(c -> ((Value) lines.getModel().getValueAt(0, c)).asText()).toList());
		});

		Vector totals = new Vector();
		for (int i : new int[] { 19, 20, 21 })
			totals.add(new FilterCondition(invoices.getItem(i)));
		assertEquals(List.of("100.00", "21.00", "121.00"), session.readRecord(invoices, totals, invoice).stream().map(v -> ((Value) v).asText()).toList());
		TestDesktop.close(window);
	}

	/** A new invoice's supplier, its code typed and the field left as TAB leaves it: the invoice takes its payment method and rate, as a pick from the list does, and the rate's discount for that payment method. */
	@Test
	void supplierTypedByCodeBringsItsPaymentMethodAndRate() throws Exception {
		LongValue payment = insert(PaymentMethodTable.getInstance(), 0, new TextValue("Transferencia"));
		LongValue rate = insert(Rates.getInstance(), 0, new TextValue("Mayoristas"));
		LongValue supplier = insert(ProveedorTable.getInstance(), 1, insert(PersonaTable.getPersonaTable(), 0, new TextValue("proveedor")), 4, payment, 5, rate);
		// the rate's discount for that payment method, which the document's payment discount takes
		insert(TariffPaymentMethodTable.getInstance(), 0, rate, 1, payment, 2, new CurrencyValue(300L, 2));
		Vector codeField = new Vector();
		codeField.add(new FilterCondition(ProveedorTable.getInstance().getAuxiliaryField()));
		String code = ((Value) session.readRecord(ProveedorTable.getInstance(), codeField, supplier).get(0)).asText();
		ChildWindow window = TestDesktop.open(1304);
		try {
			SwingUtilities.invokeAndWait(TestDesktop.find(window, JButton.class, b -> "Nuevo (F8)".equals(b.getToolTipText()))::doClick);
			JTextField field = fieldAfter(window, "Proveedor");
			SwingUtilities.invokeAndWait(() -> {
				field.setText(code);
				for (java.awt.event.FocusListener leave : field.getFocusListeners())
					leave.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
			});
			JLabel terms = TestDesktop.find(window, JLabel.class, l -> "Forma de pago".equals(l.getText()) && l.isShowing());
			assertEquals("Transferencia", TestDesktop.find(terms.getParent().getComponent(List.of(terms.getParent().getComponents()).indexOf(terms) + 1), JLabel.class, l -> true).getText());
			SwingUtilities.invokeAndWait(TestDesktop.find(window, JButton.class, b -> "Guardar (F6)".equals(b.getToolTipText()))::doClick);
			Vector filter = new Vector();
			filter.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getItem(3)), supplier));
			Vector saved = session.findKeys(PurchaseInvoice.getInstance(), filter);
			assertEquals(1, saved.size());
			Vector columns = new Vector();
			columns.add(new FilterCondition(PurchaseInvoice.getInstance().getItem(6)));
			columns.add(new FilterCondition(PurchaseInvoice.getInstance().getItem(8)));
			assertEquals(List.of(payment, rate), session.readRecord(PurchaseInvoice.getInstance(), columns, (LongValue) saved.get(0)).stream().map(v -> ((ReferenceValue) v).getKey()).toList());
			columns.add(new FilterCondition(PurchaseInvoice.getInstance().getItem(15)));
			assertEquals("3.00", ((Value) session.readRecord(PurchaseInvoice.getInstance(), columns, (LongValue) saved.get(0)).get(2)).asText());
		} finally {
			// unasked: a document left unsaved would ask whether to keep it
			SwingUtilities.invokeAndWait(window::dispose);
		}
	}

	/** A new invoice's line form takes no typing until the line's Nuevo (F7), which saves the invoice first: the article is then priced from its supplier and the line written. */
	@Test
	void lineFormOfANewInvoiceOpensOnlyWithLineNew() throws Exception {
		LongValue supplier = insert(ProveedorTable.getInstance(), 1, insert(PersonaTable.getPersonaTable(), 0, new TextValue("proveedor")),
				4, insert(PaymentMethodTable.getInstance(), 0, new TextValue("Contado")), 5, insert(Rates.getInstance(), 0, new TextValue("General")));
		TestDatabase.validGeneralVatRate();
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("tornillo"), 36, new CurrencyValue(2100L, 2));
		// the supplier's price of the article, which a line on its documents takes
		insert(ArticleSupplierTable.getInstance(), 0, article, 1, supplier, 2, new DecimalValue(2000000L, 2));
		ChildWindow window = TestDesktop.open(1304);
		try {
			java.util.function.Consumer<JTextField> leave = f -> List.of(f.getFocusListeners()).forEach(l -> l.focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST)));
			SwingUtilities.invokeAndWait(TestDesktop.find(window, JButton.class, b -> "Nuevo (F8)".equals(b.getToolTipText()))::doClick);
			SwingUtilities.invokeAndWait(() -> {
				fieldAfter(window, "Proveedor").setText(((Value) session.readRecord(ProveedorTable.getInstance(), new Vector(List.of(new FilterCondition(ProveedorTable.getInstance().getAuxiliaryField()))), supplier).get(0)).asText());
				leave.accept(fieldAfter(window, "Proveedor"));
			});
			JTextField code = fieldAfter(window, "Articulo");
			assertFalse(code.isEnabled());
			SwingUtilities.invokeAndWait(() -> {
				TestDesktop.find(window, JButton.class, b -> "Nuevo (F7)".equals(b.getToolTipText())).doClick();
				code.setText(((Value) session.readRecord(Articles.getInstance(), new Vector(List.of(new FilterCondition(Articles.getInstance().getAuxiliaryField()))), article).get(0)).asText());
				leave.accept(code);
				fieldAfter(window, "Cantidad").setText("4");
				TestDesktop.find(code.getParent().getParent(), JButton.class, b -> "Guardar".equals(b.getToolTipText())).doClick();
			});
			PurchaseInvoice invoices = PurchaseInvoice.getInstance();
			Vector ofSupplier = new Vector();
			ofSupplier.add(new FilterNode(new FilterCondition(invoices.getItem(3)), supplier));
			Vector line = new Vector();
			for (int i : new int[] { 2, 3, 7 })
				line.add(new FilterCondition(invoices.lines.getItem(i)));
			Vector ofInvoice = new Vector();
			ofInvoice.add(new FilterNode(new FilterCondition(invoices.lines.getItem(0)), (LongValue) session.findKeys(invoices, ofSupplier).get(0)));
			assertEquals(List.of("[4, 2.00, 8.00]"), session.queryFromStart(invoices.lines, line, ofInvoice).stream()
					.map(row -> ((Vector<Value>) row).stream().map(Value::asText).toList().toString()).toList());
		} finally {
			SwingUtilities.invokeAndWait(window::dispose);
		}
	}

	/** Reordenar on a purchase invoice's lines, the first one selected: Cancelar leaves their positions, Aceptar numbers them 1, 2 in the order shown and moves none. */
	@Test
	void reorderLeavesThePositionsOnCancelAndNumbersTheLinesAsShownOnAccept() throws Exception {
		LongValue supplier = insert(ProveedorTable.getInstance(), 1, insert(PersonaTable.getPersonaTable(), 0, new TextValue("proveedor")));
		PurchaseInvoice invoices = PurchaseInvoice.getInstance();
		LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate(true), 3, supplier);
		insert(invoices.lines, 0, invoice);
		insert(invoices.lines, 0, invoice);
		Vector position = new Vector();
		position.add(new FilterCondition(invoices.lines.getFirstItem()));
		ChildWindow window = TestDesktop.open(1304);
		try {
			DocumentDetailPanel panel = (DocumentDetailPanel) window.desktop;
			SwingUtilities.invokeAndWait(() -> panel.openRecord(invoice));
			java.util.concurrent.atomic.AtomicReference<PurchaseLineEditor> made = new java.util.concurrent.atomic.AtomicReference<>();
			SwingUtilities.invokeAndWait(() -> {
				made.set(new PurchaseLineEditor(invoices.lines, panel));
				made.get().loadLines(invoice, -1);
			});
			PurchaseLineEditor editor = made.get();
			Vector<LongValue> shown = editor.getDisplayedLines();
			java.util.function.Supplier<List<String>> positions = () -> shown.stream().map(line -> ((Value) session.readRecord(invoices.lines, position, line).get(0)).asText()).toList();
			List<String> before = positions.get();
			// the line first by position selected, one a move down would move
			SwingUtilities.invokeAndWait(() -> editor.lineTable.selectRow(before.indexOf("1")));
			SwingUtilities.invokeAndWait(() -> {});
			javax.swing.JOptionPane question = TestDesktop.awaitDialog(javax.swing.JOptionPane.class, editor.actionBar.listView.sortButton.getButton()::doClick);
			SwingUtilities.invokeAndWait(() -> question.setValue(javax.swing.JOptionPane.CANCEL_OPTION));
			SwingUtilities.invokeAndWait(() -> {});
			assertEquals(before, positions.get());
			javax.swing.JOptionPane again = TestDesktop.awaitDialog(javax.swing.JOptionPane.class, editor.actionBar.listView.sortButton.getButton()::doClick);
			SwingUtilities.invokeAndWait(() -> again.setValue(javax.swing.JOptionPane.OK_OPTION));
			SwingUtilities.invokeAndWait(() -> {});
			assertEquals(List.of("1", "2"), positions.get());
		} finally {
			TestDesktop.close(window);
		}
	}
}
