package com.taltetec.G4100.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static com.taltetec.G4100.TestDatabase.insert;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.InventoryCountTable;
import com.taltetec.G4100.tables.TankCountTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.panels.ComponentPanel;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The record window of a master-data table, as the menu opens it, with a record entered and saved through it. */
class RecordWindowTest {

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDatabase.open();
		ThemeManager.applyTheme();
		// The installations the signed-in user may reach, as the login leaves them (here one).
		if (Aplicacion.openWindows == null)
			Aplicacion.openWindows = new Vector(java.util.List.of("test"));
	}

	/** Makes the company active and its accounting the default one, as the accounting's windows open on it; the action returned undoes it. */
	static Runnable activate(LongValue company, LongValue accounting) {
		ReferenceValue before = CompanySelector.getGlobalInstallation();
		CompanySelector.setGlobalInstallation(DatabaseSession.getInstance().loadRecord(CompanyEntity.getInstance(), company));
		Value setting = TestDatabase.setSetting("contabilidad_por_defecto", accounting);
		return () -> {
			TestDatabase.setSetting("contabilidad_por_defecto", setting);
			if (before != null)
				CompanySelector.setGlobalInstallation(before);
			else
				DatabaseSession.getInstance().reader.currentInstallation = null;
		};
	}

	static BaseField widgetOf(ContextMenu window, Object field) {
		for (BaseField widget : window.actions)
			if (widget.getContext().column == field)
				return widget;
		throw new AssertionError("no widget for " + field);
	}

	@Test
	void newFamilyEnteredAndSavedThenChanged() {
		FamilyTable families = FamilyTable.getInstance();
		ContextMenu window = MenuActions.createViewFor(families);
		assertNotNull(window);
		String name = "win-" + System.nanoTime() % 1000000000L;
		window.createNew();
		assertEquals(2, window.mode);
		// A text row's input is as wide as the column's characters (nombre: 50), not empty.
		assertTrue(((ComponentPanel) widgetOf(window, families.getItem(0)).getComponent()).getComponent().getPreferredSize().width
				> ((ComponentPanel) widgetOf(window, families.getItem(2)).getComponent()).getComponent().getPreferredSize().width);
		widgetOf(window, families.getItem(0)).setValue(new TextValue(name));
		widgetOf(window, families.getItem(2)).setValue(new TextValue(name + "A"));
		window.saveRecord(false);
		assertEquals(1, window.mode);

		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(families.getItem(0)), new TextValue(name)));
		Vector found = DatabaseSession.getInstance().findKeys(families, filter);
		assertEquals(1, found.size());
		LongValue id = (LongValue) found.get(0);
		assertEquals(id.getLong(), ((LongValue) window.selection.get(0)).getLong());

		widgetOf(window, families.getItem(2)).setValue(new TextValue(name + "B"));
		window.saveRecord(false);
		Vector columns = new Vector();
		columns.add(new FilterCondition(families.getItem(2)));
		assertEquals(name + "B", DatabaseSession.getInstance().readRecord(families, columns, id).get(0).toString());

		// The table view, filtered by the name, lists only this record.
		window.showTable(filter);
		assertEquals(3, window.mode);
		assertEquals(1, window.selection2.getDisplayed().size());
		Vector listed = window.selection2.getAllKeys();
		assertEquals(1, listed.size());
		assertEquals(id.getLong(), ((LongValue) listed.get(0)).getLong());
	}

	/** Recuentos de inventario (1305) and de deposito (1309): the count's own Lineas tab, and no generic one of its lines table beside it. */
	@Test
	void countWindowsShowOneLinesTab() {
		for (AttachmentBaseTable counts : new AttachmentBaseTable[] { InventoryCountTable.getInstance(), TankCountTable.getInstance() }) {
			JTabbedPane tabs = MenuActions.createViewFor(counts).getPanel().tabs.getTabbedPane();
			Vector<String> titles = new Vector<>();
			for (int i = 0; i < tabs.getTabCount(); i++)
				titles.add(tabs.getTitleAt(i));
			assertEquals(1, titles.stream().filter("Lineas"::equals).count(), titles.toString());
		}
	}

	/** Primero and Ultimo load the first and the last record, past which Anterior and Siguiente stay; Recargar keeps the record and the window closes. */
	@Test
	void firstAndLastLoadOneRecordEach() {
		FamilyTable families = FamilyTable.getInstance();
		ContextMenu window = MenuActions.createViewFor(families);
		for (String name : new String[] {"nav-a", "nav-b"}) {
			window.createNew();
			widgetOf(window, families.getItem(0)).setValue(new TextValue(name));
			window.saveRecord(false);
		}
		window.first();
		assertEquals(1, window.mode);
		long first = ((LongValue) window.selection.get(0)).getLong();
		window.previous();
		assertEquals(first, ((LongValue) window.selection.get(0)).getLong());
		window.last();
		long last = ((LongValue) window.selection.get(0)).getLong();
		assertTrue(last != first);
		window.next();
		window.refresh();
		assertEquals(last, ((LongValue) window.selection.get(0)).getLong());
		assertTrue(window.cancel2());
	}

	/** A person's country: the default shown (724, España) and a typed code past the number of countries (840) are both saved. */
	@Test
	void countryCodesAboveTheCountOfCountriesAreSaved() {
		PersonaTable people = PersonaTable.getInstance();
		ContextMenu window = MenuActions.createViewFor(people);
		Vector columns = new Vector();
		columns.add(new FilterCondition(people.getItem(6)));
		for (int country : new int[] {724, 840}) {
			window.createNew();
			widgetOf(window, people.getItem(0)).setValue(new TextValue("pais-" + country));
			if (country != 724)
				widgetOf(window, people.getItem(6)).setValue(new NumericValue(country));
			window.saveRecord(false);
			LongValue id = (LongValue) window.selection.get(0);
			assertEquals(country, ((ReferenceValue) DatabaseSession.getInstance().readRecord(people, columns, id).get(0)).getValue6());
		}
	}

	/** The toolbar's Buscar opens the search of the window's records, not the quick entry that makes one. */
	@Test
	void theSearchButtonOpensTheRecordSearch() throws Exception {
		ContextMenu window = MenuActions.createViewFor(FamilyTable.getInstance());
		String title = TestDesktop.question(() -> window.panel.getHeader().searchButton2.getButton().doClick());
		assertTrue(title.startsWith(Messages.format("buscarFichasDe1", new String[] {""})), title);
	}

	/** Editar on a view loaded by its key (as a lookup or a save leaves it) opens the view designer on the desktop. */
	@Test
	void editOnALoadedViewOpensTheDesigner() throws Exception {
		TestDesktop.logIn();
		LongValue view = TestDatabase.insert(TableView.getInstance(), 0, new LongValue(57), 1, new TextValue("vista-" + System.nanoTime() % 1000000L));
		ContextMenu window = MenuActions.createViewFor(TableView.getInstance());
		window.openRecord(view);
		javax.swing.JButton edit = TestDesktop.find(window.getPanelLayout().getToolBar(), javax.swing.JButton.class, b -> Messages.get("editar").equals(b.getToolTipText()));
		java.util.Set<javax.swing.JInternalFrame> before = new java.util.HashSet<>(java.util.Arrays.asList(TestDesktop.frames()));
		javax.swing.SwingUtilities.invokeAndWait(edit::doClick);
		com.taltetec.G4100.desktop.ChildWindow designer = TestDesktop.newWindow(before);
		assertNotNull(designer);
		assertEquals(Messages.format("editor1", new String[] {Messages.get("vistas")}), TestDesktop.title(designer));
		TestDesktop.close(designer);
	}

	/** Documentos (1801): its Firmas tab, left open from "+", is reopened with the next window as "+" opens it, with its Firma button. */
	@Test
	void aTabLeftOpenIsReopenedWithTheEditorItsMenuEntryOpens() throws Exception {
		TestDesktop.logIn();
		com.taltetec.G4100.desktop.ChildWindow window = TestDesktop.open(1801);
		JTabbedPane tabs = ((ContextMenu) window.desktop).getPanel().tabs.getTabbedPane();
		if (tabs.indexOfTab("Firmas") < 0)
			TestDesktop.openTab("Firmas", window, tabs);
		TestDesktop.close(window);
		com.taltetec.G4100.desktop.ChildWindow reopened = TestDesktop.open(1801);
		JTabbedPane again = ((ContextMenu) reopened.desktop).getPanel().tabs.getTabbedPane();
		try {
			assertNotNull(TestDesktop.find(again.getComponentAt(again.indexOfTab("Firmas")), javax.swing.AbstractButton.class, b -> "Firma".equals(b.getText())));
		} finally {
			TestDesktop.close(reopened);
		}
	}

	/** Articulos: a double click on the footer's read-only price brings the Prices tab to the front and keeps every tab. */
	@Test
	void aDoubleClickOnTheArticlesFooterPriceOpensThePricesTab() throws Exception {
		ArticuloPanel window = (ArticuloPanel) MenuActions.createViewFor(com.taltetec.G4100.tables.Articles.getInstance());
		javax.swing.JComponent price = TestDesktop.find(window.getPanel().getComponent(), javax.swing.JComponent.class,
				c -> java.util.Arrays.stream(c.getMouseListeners()).anyMatch(l -> l instanceof RowDoubleClickOpener));
		JTabbedPane tabs = window.getPanel().tabs.getTabbedPane();
		int count = tabs.getTabCount();
		java.awt.event.MouseEvent doubleClick = new java.awt.event.MouseEvent(price, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false, java.awt.event.MouseEvent.BUTTON1);
		SwingUtilities.invokeAndWait(() -> {
			for (java.awt.event.MouseListener listener : price.getMouseListeners())
				listener.mouseClicked(doubleClick);
		});
		assertEquals(count, tabs.getTabCount());
		assertEquals(Messages.get("precios"), tabs.getTitleAt(tabs.getSelectedIndex()));
	}

	/** The company form (the start-up wizard's first page opens it): its rows match their fields' types. */
	@Test
	void companyFormBuildsWithItsTaxRows() {
		CompanyEntity companies = CompanyEntity.getInstance();
		ContextMenu window = MenuActions.createViewFor(companies);
		assertNotNull(window);
		assertNotNull(widgetOf(window, companies.getItem(38)));
		assertNotNull(widgetOf(window, companies.getItem(17)));
	}

	/** The journal entry window (1502): a saved balanced entry shows its lines on their sides; leaving an unbalanced one asks first. */
	@Test
	void journalEntryShowsItsLinesAndLeavingAnUnbalancedOneAsks() throws Exception {
		TestDesktop.logIn();
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		LongValue accounting = insert(AccountingTable.getInstance(), 0, company, 1, new TextValue("contabilidad"));
		Runnable undo = activate(company, accounting);
		LongValue account = insert(AccountTable.getInstance(), 0, accounting, AccountTable.getInstance().getCodeField(), new NumericValue(572000), 1, new TextValue("bancos"));
		LongValue debit = insert(ConceptTable.getInstance(), 0, accounting, ConceptTable.getInstance().getCodeField(), new NumericValue(3), 1, new TextValue("debe"));
		LongValue credit = insert(ConceptTable.getInstance(), 0, accounting, ConceptTable.getInstance().getCodeField(), new NumericValue(4), 1, new TextValue("haber"));
		JournalEntries entries = JournalEntries.getInstance();
		LongValue balanced = insert(entries, 0, accounting, 1, new CalendarDate("10-06-2030"), 13, new DecimalValue(0L, 2));
		insert(LedgerEntry.fromRegistry(), 0, balanced, 1, account, 2, debit, 3, new TextValue("uno"), 4, new DecimalValue(100000000L, 2));
		insert(LedgerEntry.fromRegistry(), 0, balanced, 1, account, 2, credit, 3, new TextValue("dos"), 4, new DecimalValue(-100000000L, 2));
		LongValue unbalanced = insert(entries, 0, accounting, 1, new CalendarDate("11-06-2030"), 13, new DecimalValue(50000000L, 2));
		insert(LedgerEntry.fromRegistry(), 0, unbalanced, 1, account, 2, debit, 3, new TextValue("tres"), 4, new DecimalValue(50000000L, 2));

		ContextMenu window = MenuActions.createViewFor(entries);
		SwingUtilities.invokeAndWait(() -> window.openRecord(balanced));
		JTable lines = TestDesktop.find(window.getPanel().getComponent2(), JTable.class, table -> table.getRowCount() > 0
				&& String.valueOf(table.getModel().getValueAt(0, 4)).equals("uno"));
		// Each line on its side (the model's columns: key, check, account, concept, comment, debit, credit).
		assertEquals(2, lines.getRowCount());
		String hundred = new DecimalValue(100000000L, 2).asText();
		assertEquals(hundred, ((Value) lines.getModel().getValueAt(0, 5)).asText());
		assertEquals(hundred, ((Value) lines.getModel().getValueAt(1, 6)).asText());
		// A line picked for editing (Editar) comes into the line form with its account.
		java.awt.Container form = window.getPanel().getComponent2();
		javax.swing.JLabel accountLabel = TestDesktop.find(form, javax.swing.JLabel.class, label -> "Cuenta".equals(label.getText()));
		javax.swing.JTextField accountText = (javax.swing.JTextField) accountLabel.getParent().getComponent(java.util.Arrays.asList(accountLabel.getParent().getComponents()).indexOf(accountLabel) + 1);
		JButton newLine = TestDesktop.find(form, JButton.class, button -> "Nuevo (F7)".equals(button.getToolTipText()));
		SwingUtilities.invokeAndWait(() -> {
			lines.setRowSelectionInterval(0, 0);
			TestDesktop.find(newLine.getParent(), JButton.class, button -> "Editar".equals(button.getToolTipText())).doClick();
		});
		assertEquals("572000", accountText.getText());

		SwingUtilities.invokeAndWait(() -> window.openRecord(unbalanced));
		assertEquals("Confirmacion", TestDesktop.question(() -> SwingUtilities.invokeLater(() -> window.first())));
		assertEquals(unbalanced.getLong(), ((LongValue) window.selection.get(0)).getLong());

		// A second line entered in the line form, closed to typing until Nuevo: its account typed,
		// the rest taken from the last line as the form does (a credit of 50.00 with the credit
		// concept); the form is emptied and stays open for a third line.
		assertFalse(accountText.isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			newLine.doClick();
			accountText.setText("572000");
			TestDesktop.find(accountLabel.getParent(), JButton.class, button -> "Guardar".equals(button.getToolTipText())).doClick();
		});
		Vector columns = new Vector();
		columns.add(new FilterCondition(LedgerEntry.fromRegistry().getItem(2)));
		columns.add(new FilterCondition(LedgerEntry.fromRegistry().getItem(4)));
		Vector entryLines = new Vector();
		entryLines.add(new FilterNode(new FilterCondition(LedgerEntry.fromRegistry().getItem(0)), unbalanced));
		Vector<Vector> written = DatabaseSession.getInstance().queryFromStart(LedgerEntry.fromRegistry(), columns, entryLines);
		assertEquals(2, written.size());
		assertEquals(credit, ((ReferenceValue) written.get(1).get(0)).getKey());
		assertEquals(new DecimalValue(-50000000L, 2).asText(), ((Value) written.get(1).get(1)).asText());
		assertEquals("", accountText.getText());
		SwingUtilities.invokeAndWait(() -> {
			accountText.setText("572000");
			TestDesktop.find(accountLabel.getParent(), JButton.class, button -> "Guardar".equals(button.getToolTipText())).doClick();
		});
		assertEquals(3, DatabaseSession.getInstance().queryFromStart(LedgerEntry.fromRegistry(), columns, entryLines).size());
		undo.run();
	}

	/** 1502, a right click on the line form's Cuenta: the field's menu, whose Buscar leaves the account picked in Cuenta, not the lines' menu (Agregar...). */
	@Test
	void journalEntryAccountFieldsRightClickSearchesAnAccount() throws Exception {
		assertEquals("572000", accountPickedInJournalEntryLine(accountText -> {
			SwingUtilities.invokeAndWait(() -> accountText.dispatchEvent(new java.awt.event.MouseEvent(accountText, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false, java.awt.event.MouseEvent.BUTTON3)));
			javax.swing.AbstractButton search = TestDesktop.button(Messages.get("buscar"));
			assertNotNull(search, "the account field's menu shows");
			assertNull(TestDesktop.button(Messages.get("agregar")));
			return search::doClick;
		}));
	}

	/** 1502, F2 in the line form's Cuenta with 57 typed: the account search, whose pick lands in Cuenta. */
	@Test
	void journalEntryAccountFieldsF2SearchesAnAccount() throws Exception {
		assertEquals("572000", accountPickedInJournalEntryLine(accountText -> () -> {
			accountText.setText("57");
			accountText.dispatchEvent(new java.awt.event.KeyEvent(accountText, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_F2, java.awt.event.KeyEvent.CHAR_UNDEFINED));
		}));
	}

	/** What opens the account search, run on the event thread, once anything before it is done. */
	interface SearchOpener { Runnable open(javax.swing.JTextField accountText) throws Exception; }

	/** 1502 with an entry of a new accounting holding 572000 loaded, Nuevo (F7): opens the account search on the line form's Cuenta, picks the first account shown and gives back what Cuenta holds then. */
	static String accountPickedInJournalEntryLine(SearchOpener opener) throws Exception {
		TestDesktop.logIn();
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		LongValue accounting = insert(AccountingTable.getInstance(), 0, company, 1, new TextValue("contabilidad"));
		Runnable undo = activate(company, accounting);
		insert(AccountTable.getInstance(), 0, accounting, AccountTable.getInstance().getCodeField(), new NumericValue(572000), 1, new TextValue("bancos"));
		LongValue entry = insert(JournalEntries.getInstance(), 0, accounting, 1, new CalendarDate("10-06-2030"), 13, new DecimalValue(0L, 2));
		java.util.Set<javax.swing.JInternalFrame> before = new java.util.HashSet<>(java.util.Arrays.asList(TestDesktop.frames()));
		MenuActions.showRecordEditorWith(JournalEntries.getInstance(), entry, false);
		com.taltetec.G4100.desktop.ChildWindow window = TestDesktop.newWindow(before);
		try {
			javax.swing.JLabel accountLabel = TestDesktop.find(window, javax.swing.JLabel.class, label -> "Cuenta".equals(label.getText()));
			javax.swing.JTextField accountText = (javax.swing.JTextField) accountLabel.getParent().getComponent(java.util.Arrays.asList(accountLabel.getParent().getComponents()).indexOf(accountLabel) + 1);
			JButton newLine = TestDesktop.find(window, JButton.class, button -> "Nuevo (F7)".equals(button.getToolTipText()));
			SwingUtilities.invokeAndWait(newLine::doClick);
			javax.swing.JDialog dialog = TestDesktop.awaitDialog(opener.open(accountText), d -> d.getTitle().startsWith("Buscar"), 10);
			JTable accounts = null;
			for (int i = 0; i < 100 && accounts == null; i++, Thread.sleep(50))
				accounts = TestDesktop.find(dialog, JTable.class, t -> t.getRowCount() > 0);
			JTable found = accounts;
			SwingUtilities.invokeAndWait(() -> {
				java.awt.Rectangle cell = found.getCellRect(0, 1, true);
				for (int count = 1; count <= 2; count++)
					for (int id : new int[] { java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED, java.awt.event.MouseEvent.MOUSE_CLICKED })
						found.dispatchEvent(new java.awt.event.MouseEvent(found, id, System.currentTimeMillis(), id == java.awt.event.MouseEvent.MOUSE_PRESSED ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : 0,
								cell.x + 2, cell.y + 2, count, false, java.awt.event.MouseEvent.BUTTON1));
			});
			for (int i = 0; i < 100 && dialog.isShowing(); i++)
				Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {});
			return accountText.getText();
		} finally {
			// Closed with no question: the line typed in the form is not kept.
			SwingUtilities.invokeAndWait(window::dispose);
			undo.run();
		}
	}

	/** 1502 with no entry loaded: the line form's concept and comment lose the focus quietly, with nothing taken from a last line. */
	@Test
	void journalEntryLineFormLosesTheFocusWithNoEntryLoaded() throws Exception {
		TestDesktop.logIn();
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		Runnable undo = activate(company, insert(AccountingTable.getInstance(), 0, company, 1, new TextValue("contabilidad")));
		java.awt.Container form = MenuActions.createViewFor(JournalEntries.getInstance()).getPanel().getComponent2();
		for (String name : new String[] {"Concepto", "Comentario"}) {
			javax.swing.JLabel label = TestDesktop.find(form, javax.swing.JLabel.class, l -> name.equals(l.getText()));
			java.awt.Component widget = label.getParent().getComponent(java.util.Arrays.asList(label.getParent().getComponents()).indexOf(label) + 1);
			javax.swing.JTextField text = TestDesktop.find(widget, javax.swing.JTextField.class, t -> true);
			SwingUtilities.invokeAndWait(() -> {
				for (java.awt.event.FocusListener listener : text.getFocusListeners())
					listener.focusLost(new java.awt.event.FocusEvent(text, java.awt.event.FocusEvent.FOCUS_LOST));
			});
			assertEquals("", text.getText());
		}
		undo.run();
	}

	/** Accountings (1505) › Utilidades › Nuevo ejercicio: the next year's accounting, whose opening entry carries each balance-sheet account's balance. */
	@Test
	void newFiscalYearOpensWithTheBalanceSheetBalancesOfThePreviousOne() throws Exception {
		TestDesktop.logIn();
		int year = 2400 + (int) (System.nanoTime() % 500);
		AccountingTable accountings = AccountingTable.getInstance();
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		LongValue accounting = insert(accountings, 0, company, 1, new TextValue("contabilidad " + year), 3,
				new TextValue(String.valueOf(year)), 6, new CalendarDate("01-01-" + year), 7, new CalendarDate("31-12-" + year));
		Runnable undo = activate(company, accounting);
		Map<Integer, LongValue> accounts = new HashMap<>();
		for (int code : new int[] {100000, 572000, 629000})
			accounts.put(code, insert(AccountTable.getInstance(), 0, accounting, AccountTable.getInstance().getCodeField(), new NumericValue(code), 1, new TextValue("cuenta " + code)));
		// The opening's concepts ("Asiento de apertura" for debit balances, "Asiento de cierre" for credit ones), copied to the new year.
		TestDatabase.setSetting("apertura_debe", new com.taltetec.G4100.datetime.IntValue(1));
		TestDatabase.setSetting("apertura_haber", new com.taltetec.G4100.datetime.IntValue(2));
		for (int code : new int[] {1, 2})
			insert(ConceptTable.getInstance(), 0, accounting, ConceptTable.getInstance().getCodeField(), new NumericValue(code), 1, new TextValue("concepto " + code));
		LongValue entry = insert(JournalEntries.getInstance(), 0, accounting, 1, new CalendarDate("10-06-" + year));
		long[][] lines = {{572000, 500000000L}, {100000, -500000000L}, {629000, 100000000L}, {572000, -100000000L}};
		for (long[] line : lines)
			insert(LedgerEntry.fromRegistry(), 0, entry, 1, accounts.get((int) line[0]), 4, new DecimalValue(line[1], 2));

		ContextMenu window = MenuActions.createViewFor(accountings);
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			window.openRecord(accounting);
			frame.add(window.getPanel().getComponent2());
			frame.pack();
			frame.setVisible(true);
			TestDesktop.find(frame, JButton.class, button -> "Utilidades".equals(button.getToolTipText())).doClick();
		});
		JMenuItem newYear = null;
		for (Window popup : Window.getWindows())
			if (newYear == null)
				newYear = TestDesktop.find(popup, JMenuItem.class, item -> item.isShowing() && item.getText().equals("Nuevo ejercicio"));
		JMenuItem item = newYear;
		assertEquals("Informacion", TestDesktop.question(() -> SwingUtilities.invokeLater(item::doClick)));
		frame.dispose();

		Vector next = new Vector();
		next.add(new FilterCondition(accountings.getItem(5)));
		LongValue following = ((ReferenceValue) DatabaseSession.getInstance().readRecord(accountings, next, accounting).get(0)).getKey();
		Vector columns = new Vector();
		columns.add(new FilterCondition(LedgerEntry.fromRegistry().getItem(1)));
		columns.add(new FilterCondition(LedgerEntry.fromRegistry().getItem(4)));
		columns.add(new FilterCondition(LedgerEntry.fromRegistry().getItem(2)));
		Vector opening = new Vector();
		opening.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getItem(0), new FilterList((ListField) LedgerEntry.fromRegistry().getItem(0), true)), following));
		Map<String, String> carried = new HashMap<>();
		for (Vector line : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(LedgerEntry.fromRegistry(), columns, opening))
			carried.put(((ReferenceValue) line.get(0)).getRange().asText(), ((Value) line.get(1)).asText() + " " + ((ReferenceValue) line.get(2)).getRange().asText());
		// Each balance on its side: the debit one with the debit concept, the credit one with the credit concept.
		assertEquals(Map.of("100000", new DecimalValue(-500000000L, 2).asText() + " 2", "572000", new DecimalValue(400000000L, 2).asText() + " 1"), carried);

		// Apertura (1505 › Utilidades) on the new year: each account's previous balance, the one carried and no difference left.
		com.taltetec.G4100.a.treasury.AccountBalancePanel control = new com.taltetec.G4100.a.treasury.AccountBalancePanel(7);
		control.selectAccount(DatabaseSession.getInstance().loadRecord(accountings, following));
		control.refresh();
		Map<String, String> shown = new HashMap<>();
		for (Vector<Value> row : control.model.journalTable.getRows())
			shown.put(((ReferenceValue) row.get(1)).getRange().asText(), row.get(2).asText() + " " + row.get(3).asText() + " " + row.get(4).asText());
		String none = new DecimalValue(0L, 2).asText();
		assertEquals(Map.of("100000", new DecimalValue(-500000000L, 2).asText() + " " + new DecimalValue(-500000000L, 2).asText() + " " + none,
				"572000", new DecimalValue(400000000L, 2).asText() + " " + new DecimalValue(400000000L, 2).asText() + " " + none), shown);
		undo.run();
	}

	/** Accountings (1505), invoices (1204), SII (250205) and a dashboard's run with no company: the error that says so is all, no first accounting is offered and no window is built. */
	@Test
	void accountingsAndInvoicesWithNoCompanyOnlySaySo() throws Exception {
		TestDesktop.logIn();
		CompanySelector companies = DatabaseSession.getInstance().reader;
		ReferenceValue active = companies.currentInstallation;
		companies.currentInstallation = null;
		TestDatabase.open().executeUpdate("update empresas set borrado = 9 where borrado = 0", true);
		Object[] built = {"still running"};
		try {
			assertEquals("Error", TestDesktop.question(() -> built[0] = MenuActions.createViewFor(AccountingTable.getInstance())));
			assertNull(built[0]);
			built[0] = "still running";
			assertEquals("Error", TestDesktop.question(() -> built[0] = MenuActions.createViewFor(InvoiceListView.getInvoiceView())));
			int windows = TestDesktop.frames().length;
			for (Runnable run : new Runnable[] {() -> MenuActions.openTaxControl(4), () -> MenuActions.showAdvancedReports(new LongValue(1L))}) {
				JDialog said = TestDesktop.awaitDialog(run, d -> TestDesktop.find(d, JLabel.class, l -> l.getText() != null && l.getText().contains("ficha de empresa")) != null, 10);
				SwingUtilities.invokeAndWait(said::dispose);
			}
			assertEquals(windows, TestDesktop.frames().length);
		} finally {
			TestDatabase.open().executeUpdate("update empresas set borrado = 0 where borrado = 9", true);
			companies.currentInstallation = active;
		}
		assertNull(built[0]);
	}

	/** Journal entries (1502) of a company with no accounting, manufacturing (1703) with no series: the error that says so is all, no window is built. */
	@Test
	void journalEntriesWithNoAccountingOnlySaySo() throws Exception {
		TestDesktop.logIn();
		Runnable undo = activate(insert(CompanyEntity.getInstance(), 0, new TextValue("sin contabilidad")), new LongValue(0L));
		Object[] built = {"still running"};
		try {
			assertEquals("Error", TestDesktop.question(() -> built[0] = MenuActions.createViewFor(JournalEntries.getInstance())));
			assertNull(built[0]);
			built[0] = "still running";
			assertEquals("Error", TestDesktop.question(() -> built[0] = MenuActions.createViewFor(com.taltetec.G4100.tables.ManufacturingTable.getInstance())));
		} finally {
			undo.run();
		}
		assertNull(built[0]);
	}
}
