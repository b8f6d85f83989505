/*
 * Tests the distribution report against the test database and desktop. A one-time setup empties
 * the markets table and inserts three markets: two in north with values 1 and 2, and one in south
 * with 5. Each test builds a PivotReport grouped by field 1, sometimes adds a sum of field 3
 * through SumFieldsListener, and calls refresh. It then checks the computed rows, the chart
 * window, the saved and reopened settings, the save button's records, or the print and file
 * exports. The texts and rowTexts helpers turn Value vectors into bracketed text, so results
 * compare as plain strings.
 */
package com.taltetec.G4100.report2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.element.ReportLayout;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.tables.Markets;
import com.taltetec.G4100.tables.SavedDistributionTable;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.core.query.FilterNode;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import javafx.embed.swing.JFXPanel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A distribution report ("Distribución de mercados", MenuActions.open(Section)) over markets made
 * through the session: one row per value of the chosen field, the count and the chosen sums per
 * row and their totals; its chart, its saved form, its print and its exports.
 */
class PivotReportTest {

	/**
	 * Shared by every test and set once in the setup. The expected counts and sums hold only while
	 * the markets table keeps exactly the three rows inserted there.
	 */
	static Markets markets;

	/**
	 * Skipped on a headless machine, since the tests open windows. Logs in before opening the
	 * database so the desktop the later tests search exists.
	 */
	@BeforeAll
	static void marketsInTheCompany() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		MysqlDatabase db = TestDatabase.open();
		markets = Markets.getInstance();
		// Empties the table first, so each group counts only the rows below. Without this, earlier
		// data would change every expected number.
		db.update("delete from " + markets.getTitle());
		// Only fields 0, 1 and 3 are given: a code, the zone that becomes a row label, and the
		// integer that the sum tests add up.
		Vector keys = new Vector();
		keys.add(markets.getField(0));
		keys.add(markets.getField(1));
		keys.add(markets.getField(3));
		// Gives north two rows (1 and 2) and south one row (5). Hence the expected count column
		// [2, 1], sum column [3, 5] and totals [3, 8].
		for (Object[] market : new Object[][] {{"a", "north", 1}, {"b", "north", 2}, {"c", "south", 5}}) {
			Vector values = new Vector();
			values.add(new TextValue((String) market[0]));
			values.add(new TextValue((String) market[1]));
			values.add(new IntValue((Integer) market[2]));
			db.insert(markets, keys, values, false);
		}
	}

	@Test
	void rowsPerValueWithCountSumAndTotals() {
		// Groups by field 1. Rows come out in the order north, south, one per distinct value.
		PivotReport report = new PivotReport(markets, markets.getField(1));
		ReportPresenter group = report.groups.firstElement();
		// Adds a sum of field 3 to the group's columns next to the count, as the "Suma de
		// prioridad" series in the chart test shows. It must run before refresh, which computes
		// the columns.
		new SumFieldsListener(group).handle(new FilterItem(new FilterCondition(markets.getField(3))), null);
		report.refresh();

		assertEquals(2, report.rowLabels.size());
		assertEquals("north", ((Value) report.rowLabels.get(0)).asText());
		assertEquals("south", ((Value) report.rowLabels.get(1)).asText());
		// cellValues holds one vector per column, each with one value per row label. The count
		// column is north 2 and south 1. The sum column is 1+2 = 3 for north and 5 for south.
		assertEquals(2, report.cellValues.size());
		assertEquals("[2, 1]", texts((Vector) report.cellValues.get(0)));
		assertEquals("[3, 5]", texts((Vector) report.cellValues.get(1)));
		// The first cell of the totals row is skipped, leaving the column totals 2+1 = 3 and 3+5 =
		// 8.
		Vector<Value> totals = report.getWindow().getTable().getTotalsRow();
		assertEquals("[3, 8]", texts(new Vector(totals.subList(1, totals.size()))));
	}

	/** The toolbar's chart button: a bar chart of the shown columns, one series per column, on the desktop. */
	@Test
	void chartOfTheResults() throws Exception {
		PivotReport report = new PivotReport(markets, markets.getField(1));
		new SumFieldsListener(report.groups.firstElement()).handle(new FilterItem(new FilterCondition(markets.getField(3))), null);
		report.refresh();
		// Snapshot of the desktop's frames before the click, so newWindow can single out the frame
		// the chart button opened.
		Set<JInternalFrame> before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		report.getWindow().toolbar.chartButton.getButton().doClick();
		ChildWindow window = TestDesktop.newWindow(before);
		assertEquals("Grafica", TestDesktop.title(window));
		JFXPanel panel = find(window.content.getComponent());
		// One bar per column and row value, with the count and sum read back as doubles. The order
		// puts each column's rows together.
		assertEquals("[Contar north 2.0, Contar south 1.0, Suma de prioridad north 3.0, Suma de prioridad south 5.0]", TestDesktop.bars(panel, true));
	}

	/**
	 * Depth-first search of the component tree. Returns the first JFXPanel met, or null when the
	 * tree holds none.
	 */
	static JFXPanel find(Component component) {
		if (component instanceof JFXPanel panel)
			return panel;
		if (component instanceof Container container)
			for (Component child : container.getComponents()) {
				JFXPanel found = find(child);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A distribution saved (the save button, below its dialog) and opened again from its record. */
	@Test
	void savedDistributionOpensWithItsLayoutAndResults() {
		// Same report as the first test, so the reopened copy can be compared against known
		// values.
		PivotReport report = new PivotReport(markets, markets.getField(1));
		new SumFieldsListener(report.groups.firstElement()).handle(new FilterItem(new FilterCondition(markets.getField(3))), null);
		report.refresh();
		// Creates the saved-distribution record by its field 0 alone. Its id is what saveSettings
		// writes into and what the reopening constructor reads.
		Vector keys = new Vector();
		keys.add(SavedDistributionTable.getInstance().getField(0));
		Vector values = new Vector();
		values.add(new TextValue("Mercados por zona"));
		LongValue saved = DatabaseSession.getInstance().insert(SavedDistributionTable.getInstance(), keys, values, false);
		// The settings are stored in the loaded record, with the other texts empty and the number
		// 0.
		report.groups.firstElement().saveSettings(DatabaseSession.getInstance().loadRecord(SavedDistributionTable.getInstance(), saved),
				new TextValue(""), new TextValue(""), new TextValue(""), new IntValue(0));

		// Rebuilt only from the record id. Matching labels and cells show that both the grouping
		// field and the added sum come back from the saved settings.
		PivotReport reopened = new PivotReport(DatabaseSession.getInstance(), saved, true, null);
		assertEquals(texts(report.rowLabels), texts(reopened.rowLabels));
		assertEquals(texts((Vector) report.cellValues.get(0)), texts((Vector) reopened.cellValues.get(0)));
		assertEquals("[3, 5]", texts((Vector) reopened.cellValues.get(1)));
	}

	/** A saved distribution offered again in its table's record window (Opciones, Distribuciones guardadas) and run from there. */
	@Test
	void savedDistributionRunsFromTheRecordWindowMenu() throws Exception {
		// A name unique to this run, so the menu entry matched by exact text below is the one
		// saved here, not an older one.
		String name = "Mercados " + System.nanoTime() % 1000000000L;
		Vector keys = new Vector();
		keys.add(SavedDistributionTable.getInstance().getField(0));
		LongValue saved = DatabaseSession.getInstance().insert(SavedDistributionTable.getInstance(), keys, new Vector(List.of(new TextValue(name))), false);
		// Saves a distribution grouped by field 1 without refreshing it first. Only the stored
		// settings matter for the menu.
		new PivotReport(markets, markets.getField(1)).groups.firstElement().saveSettings(DatabaseSession.getInstance().loadRecord(SavedDistributionTable.getInstance(), saved),
				new TextValue(""), new TextValue(""), new TextValue(""), new IntValue(0));
		// Opens the record window where the saved distribution should be offered.
		ChildWindow window = TestDesktop.open(1602);
		JButton options = TestDesktop.find(window, JButton.class, b -> "Opciones".equals(b.getToolTipText()));
		// Clicking on the event thread and waiting makes the options popup exist before the
		// windows are searched.
		SwingUtilities.invokeAndWait(options::doClick);
		JMenu savedMenu = null;
		// The popup can live in any top-level window, so all of them are searched. The first
		// window holding the menu wins.
		for (Window shown : Window.getWindows())
			if (savedMenu == null)
				savedMenu = TestDesktop.find(shown, JMenu.class, m -> "Distribuciones guardadas".equals(m.getText()));
		assertTrue(savedMenu != null, "the saved distributions' menu");
		JMenuItem entry = null;
		// Exact text match on the menu's items. If two items match, the last one is kept.
		for (Component item : savedMenu.getMenuComponents())
			if (item instanceof JMenuItem menuItem && name.equals(menuItem.getText()))
				entry = menuItem;
		assertTrue(entry != null, "the saved distribution's entry");
		Set<JInternalFrame> before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		SwingUtilities.invokeAndWait(entry::doClick);
		// The frame that appeared after the click is the distribution that ran. Its title is the
		// saved name.
		ChildWindow run = TestDesktop.newWindow(before);
		assertEquals(name, TestDesktop.title(run));
		TestDesktop.close(run);
		TestDesktop.close(window);
	}

	/** The toolbar's save button: a saved distribution's record typed in its dialog, the settings, a change-log entry and the success notice. */
	@Test
	void saveButtonWritesTheSettingsAndTheChangeLog() throws Exception {
		// The record whose code is typed into the save dialog further down.
		Vector keys = new Vector();
		keys.add(SavedDistributionTable.getInstance().getField(0));
		LongValue saved = DatabaseSession.getInstance().insert(SavedDistributionTable.getInstance(), keys, new Vector(List.of(new TextValue("Mercados guardados"))), false);
		// the change log's table, as the installation's schema holds it
		ChangeLog log = new ChangeLog(SavedDistributionTable.getInstance());
		// Registered only when missing, so a second run does not register the same log twice.
		if (!DatabaseSession.getInstance().isRegistered(log))
			DatabaseSession.getInstance().registerSession(log);
		PivotReport report = new PivotReport(markets, markets.getField(1));
		// No sum is added, so the saved settings hold only the grouping.
		report.refresh();
		JButton save = TestDesktop.find(report.getPanel().getComponent(), JButton.class, b -> "Guardar".equals(b.getToolTipText()));
		// Clicks the save button and waits at most 10 for the dialog titled Guardar.
		JDialog asked = TestDesktop.awaitDialog(save::doClick, d -> "Guardar".equals(d.getTitle()), 10);
		// The dialog's one editable text field takes the code of the record to save into.
		JTextField code = TestDesktop.find(asked, JTextField.class, JTextField::isEditable);
		// The record's own range text is used, so the dialog resolves to the record created above.
		String typed = DatabaseSession.getInstance().loadRecord(SavedDistributionTable.getInstance(), saved).getRange().getText();
		SwingUtilities.invokeAndWait(() -> code.setText(typed));
		JButton accept = TestDesktop.find(asked, JButton.class, b -> "Aceptar".equals(b.getText()));
		// Accepting writes the settings and shows a notice. The test waits for the notice that
		// carries the success text.
		JDialog notice = TestDesktop.awaitDialog(accept::doClick, d -> TestDesktop.find(d, JLabel.class, l -> l.getText().contains("Completado con exito")) != null, 10);
		SwingUtilities.invokeAndWait(notice::dispose);
		// Reads field 3 of the log entries whose field 0 is the saved record's id. The
		// modified-report message must be among them.
		Vector entries = DatabaseSession.getInstance().queryFromStart(log, new Vector(List.of(new FilterCondition(log.getField(3)))),
				new Vector(List.of(new FilterNode(new FilterCondition(log.getField(0)), saved))));
		assertTrue(rowTexts(entries).contains("[Ficha de informes modificada]"), rowTexts(entries));
		// Field 1 of the saved record must now hold the caption of the table the report was built
		// on.
		Vector table = DatabaseSession.getInstance().queryFromStart(SavedDistributionTable.getInstance(), new Vector(List.of(new FilterCondition(SavedDistributionTable.getInstance().getField(1)))),
				new Vector(List.of(new FilterNode(new FilterCondition(SavedDistributionTable.getInstance().getIdField()), saved))));
		assertEquals("[" + markets.getCaption() + "]", texts((Vector) table.firstElement()));
	}

	/** The toolbar's print (preview's PDF), CSV and spreadsheet exports of the shown results. */
	@Test
	void resultsPrintedToPdfAndExportedToCsvAndSpreadsheet() throws Exception {
		// Without an added sum, the layout and files hold only the count column.
		PivotReport report = new PivotReport(markets, markets.getField(1));
		report.refresh();

		File pdf = Files.createTempFile("distribution", ".pdf").toFile();
		// The print settings dialog (ReportBuilder.createPrintSettings) answered with A4 upright.
		ReportLayout settings = new ReportLayout();
		settings.width = 2480;
		settings.height = 3508;
		settings.margin = 10;
		settings.title = report.getTitle();
		settings.header = new CalendarDate(true);
		PrintLayout layout = report.buildLayout(settings);
		// Two data rows and then the totals row. The totals row's label carries 2, and its count
		// is 2 + 1 = 3.
		assertEquals("[[north, 2], [south, 1], [Total (2), 3]]", rowTexts(layout.extraItems));
		ReportBuilder.saveToFile(DatabaseSession.getInstance(), markets, layout, new Vector(), pdf);
		try (PDDocument document = PDDocument.load(pdf)) {
			assertEquals(1, document.getNumberOfPages());
			// Converts the page width from points to millimetres: points / 72 × 25.4 must round to
			// 210.
			assertEquals(210, Math.round(document.getPage(0).getMediaBox().getWidth() / 72 * 25.4));
			// A page with more than 1000 dark pixels is taken as showing the rendered listing
			// rather than a blank page.
			int dark = TestDesktop.darkPixels(new PDFRenderer(document).renderImage(0));
			assertTrue(dark > 1000, "the page shows the listing");
		}

		File csv = Files.createTempFile("distribution", ".csv").toFile();
		FileDialogs.writeCsv(csv, report.getWindow().getTable().getRows());
		// The file is read with ';' as separator. Two lines only means no header and no totals row
		// are written.
		try (CSVReader reader = new CSVReaderBuilder(new FileReader(csv)).withCSVParser(new CSVParserBuilder().withSeparator(';').build()).build()) {
			List<String[]> lines = reader.readAll();
			assertEquals(2, lines.size());
			assertEquals("[north, 2]", Arrays.toString(lines.get(0)));
			assertEquals("[south, 1]", Arrays.toString(lines.get(1)));
		}

		File xls = Files.createTempFile("distribution", ".xls").toFile();
		FileDialogs.writeSpreadsheetFile(xls, report.getWindow().getTable().getRows());
		try (Workbook book = WorkbookFactory.create(xls)) {
			Sheet sheet = book.getSheetAt(0);
			// The last row index is 1, so the sheet holds just rows 0 and 1, with the counts as
			// numeric cells.
			assertEquals(1, sheet.getLastRowNum());
			assertEquals("north", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals(2, sheet.getRow(0).getCell(1).getNumericCellValue());
			assertEquals("south", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals(1, sheet.getRow(1).getCell(1).getNumericCellValue());
		}
	}

	/**
	 * Each element must itself be a Vector of Value. The result is a list of bracketed rows, such
	 * as [[north, 2], [south, 1]].
	 */
	static String rowTexts(Vector rows) {
		Vector<String> texts = new Vector<>();
		for (Object row : rows)
			texts.add(texts((Vector) row));
		return texts.toString();
	}

	/**
	 * Each element must be a Value. Its asText forms are joined as in Vector.toString, such as [3,
	 * 5].
	 */
	static String texts(Vector values) {
		Vector<String> texts = new Vector<>();
		for (Object value : values)
			texts.add(((Value) value).asText());
		return texts.toString();
	}
}
