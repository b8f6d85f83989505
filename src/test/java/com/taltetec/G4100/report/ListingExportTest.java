package com.taltetec.G4100.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.element.FieldElement;
import com.taltetec.G4100.element.PrintDocument;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.element.ReportLayout;
import com.taltetec.G4100.print.PrinterJobs;
import com.taltetec.G4100.tables.Markets;
import com.taltetec.G4100.ui.panels.CellPainter;
import com.taltetec.G4100.ui.panels.DataTablePanel2;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;

/**
 * A table's listing as the record window's print dialog makes it (views/ContextMenu): the list's
 * grid (every record, as nothing is ticked) laid out by ReportBuilder.buildLayout with the summed
 * columns' totals, and saved to PDF by ReportBuilder.saveToFile.
 */
class ListingExportTest {

	/** What the print settings dialog (createPrintSettings) answers with A4 upright, under this title. */
	static ReportLayout a4Upright(String title) {
		ReportLayout settings = new ReportLayout();
		settings.width = 2480;
		settings.height = 3508;
		settings.margin = 10;
		settings.title = title;
		settings.header = new CalendarDate(true);
		return settings;
	}

	@Test
	void listOfRecordsToPdfWithTotals() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		MysqlDatabase db = (MysqlDatabase) TestDesktop.logIn();
		Markets markets = Markets.getInstance();
		db.update("delete from " + markets.getTitle());
		Vector keys = new Vector();
		keys.add(markets.getField(0));
		keys.add(markets.getField(3));
		for (Object[] market : new Object[][] {{"Almeria", 1}, {"Burgos", 2}, {"Cadiz", 5}}) {
			Vector values = new Vector();
			values.add(new TextValue((String) market[0]));
			values.add(new IntValue((Integer) market[1]));
			db.insert(markets, keys, values, false);
		}
		SortableTable grid = new SortableTable(markets, true, (row, column) -> {}, false);
		grid.loadRecords(new Vector());
		assertEquals(3, grid.getAllRows().size(), "the list holds the table's records");

		ReportLayout settings = a4Upright("Listado de mercados");
		PrintLayout layout = ReportBuilder.buildLayout(new Vector(), new Vector(), grid, null, settings);
		Vector<String> rows = new Vector<>();
		for (Object row : layout.extraItems) {
			Vector<String> texts = new Vector<>();
			for (Object value : (Vector) row)
				texts.add(((Value) value).asText());
			rows.add(texts.toString());
		}
		assertEquals(4, rows.size());
		// In the list's order: the newest code first.
		assertTrue(rows.get(0).contains("Cadiz") && rows.get(1).contains("Burgos") && rows.get(2).contains("Almeria"), rows.toString());
		assertTrue(rows.get(3).contains("Total (3)") && rows.get(3).contains("8"), rows.get(3));

		File pdf = Files.createTempFile("listing", ".pdf").toFile();
		ReportBuilder.saveToFile(db, markets, layout, grid.getPageKeys(), pdf);
		try (PDDocument document = PDDocument.load(pdf)) {
			assertEquals(1, document.getNumberOfPages());
			int dark = TestDesktop.darkPixels(new PDFRenderer(document).renderImage(0));
			assertFalse(dark < 1000, "the page shows the listing");
		}
		// With "Expandir lineas" ticked, as it starts, each row grows to its text: the page shows
		// the date, the title over the column titles, the three markets, the total and the page
		// number each on a line of its own.
		settings.landscape = true;
		layout = ReportBuilder.buildLayout(new Vector(), new Vector(), grid, null, settings);
		ReportBuilder.saveToFile(db, markets, layout, grid.getPageKeys(), pdf);
		try (PDDocument document = PDDocument.load(pdf)) {
			BufferedImage page = new PDFRenderer(document).renderImageWithDPI(0, 300);
			Vector<String> lines = new Vector<>();
			int top = -1;
			for (int y = 0; y < page.getHeight(); y++) {
				boolean dark = TestDesktop.darkPixels(page.getSubimage(0, y, page.getWidth(), 1)) > 0;
				if (dark && top < 0)
					top = y;
				// a run of dark rows taller than a ruled line is a line of text
				if (!dark && top >= 0 && y - top > 10)
					lines.add(top + "-" + y);
				if (!dark)
					top = -1;
			}
			assertEquals(7, lines.size(), lines.toString());
			// the title and the column titles print light on their dark bar, as tall as their
			// text, under the date
			int barTop = -1, barRows = 0, light = 0;
			for (int y = 0; y < page.getHeight(); y++) {
				BufferedImage row = page.getSubimage(200, y, page.getWidth() - 400, 1);
				if (TestDesktop.darkPixels(row) > row.getWidth() / 2) {
					barTop = barTop < 0 ? y : barTop;
					barRows++;
					light += row.getWidth() - TestDesktop.darkPixels(row);
				}
			}
			assertTrue(barRows > 100 && light > 10000, barRows + " rows of bar with " + light + " light pixels");
			assertTrue(Integer.parseInt(lines.get(0).split("-")[1]) < barTop, lines.get(0) + " over a bar from " + barTop);
		}
	}

	/**
	 * A report's table printed as an automatic listing (the calls report's Imprimir): the column it
	 * sums, highlighted in the layout, prints its values as they are, the same as a column it does
	 * not sum, with no "##" around them.
	 */
	@Test
	void summedColumnPrintsItsValuesAsTheyAre() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		MysqlDatabase db = (MysqlDatabase) TestDesktop.logIn();
		DataTablePanel2 calls = new DataTablePanel2(new Vector(Arrays.asList("Tipo", "Duracion")), 0);
		calls.setTotals(0, new Integer[] {1});
		Vector rows = new Vector();
		rows.add(new Vector(Arrays.asList(new TextValue("Entrante"), new IntValue(95))));
		rows.add(new Vector(Arrays.asList(new TextValue("Saliente"), new IntValue(40))));
		calls.setRows(rows);
		PrintLayout layout = ReportBuilder.buildLayout(new Vector(), new Vector(), null, calls, a4Upright("SUTIL"));
		File pdf = Files.createTempFile("listing", ".pdf").toFile();
		BufferedImage[] pages = new BufferedImage[2];
		for (int print = 0; print < 2; print++) {
			ReportBuilder.saveToFile(db, null, layout, new Vector(), pdf);
			try (PDDocument document = PDDocument.load(pdf)) {
				pages[print] = new PDFRenderer(document).renderImage(0);
			}
			// the same listing with no column highlighted
			boolean highlighted = false;
			for (Object element : layout.footerBand.items)
				if (element instanceof FieldElement && ((FieldElement) element).selected) {
					highlighted = true;
					((FieldElement) element).selected = false;
				}
			assertEquals(print == 0, highlighted, "the summed column is highlighted");
		}
		int differing = 0;
		for (int y = 0; y < pages[0].getHeight(); y++)
			for (int x = 0; x < pages[0].getWidth(); x++)
				if (pages[0].getRGB(x, y) != pages[1].getRGB(x, y))
					differing++;
		assertEquals(0, differing, "pixels that differ from the plain print");
	}

	/**
	 * A listing saved into a folder that is no longer there: the save fails to its caller, which
	 * then neither opens, mails nor stores the file as saved.
	 */
	@Test
	void listingThatCannotBeSavedFailsToItsCaller() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		MysqlDatabase db = (MysqlDatabase) TestDesktop.logIn();
		DataTablePanel2 calls = new DataTablePanel2(new Vector(Arrays.asList("Tipo")), 0);
		calls.setRows(new Vector(List.of(new Vector(List.of(new TextValue("Entrante"))))));
		PrintLayout layout = ReportBuilder.buildLayout(new Vector(), new Vector(), null, calls, a4Upright("SUTIL"));
		File pdf = new File(Files.createTempDirectory("listado").toFile(), "borrada/listado.pdf");
		assertThrows(RuntimeException.class, () -> ReportBuilder.saveToFile(db, null, layout, new Vector(), pdf));
	}

	/**
	 * A report's grid narrowed by a column filter, with a column dragged to the front: its print
	 * holds the rows shown, and its export with captions puts each caption over its own values.
	 */
	@Test
	void filteredGridWithAMovedColumnPrintsAndExportsWhatItShows() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		DataTablePanel2 calls = new DataTablePanel2(new Vector(Arrays.asList("Tipo", "Duracion")), 0);
		Vector rows = new Vector();
		rows.add(new Vector(Arrays.asList(new TextValue("Entrante"), new IntValue(95))));
		rows.add(new Vector(Arrays.asList(new TextValue("Saliente"), new IntValue(40))));
		rows.add(new Vector(Arrays.asList(new TextValue("Entrante"), new IntValue(12))));
		calls.setRows(rows);
		calls.enableFilters(null, null);
		// the user types in the filter over Tipo
		JTextField tipo = TestDesktop.find(calls.getPanel(), JTextField.class, field -> true);
		tipo.setText("Saliente");
		for (KeyListener listener : tipo.getKeyListeners())
			listener.keyReleased(new KeyEvent(tipo, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_E, 'e'));
		assertEquals(1, calls.getTable().getRowCount());
		String html = calls.toHtml();
		assertTrue(html.contains("Saliente") && !html.contains("Entrante"), html);
		assertEquals(1, calls.getDisplayedRows().size());

		calls.getTable().moveColumn(1, 0);
		Vector<Vector<Value>> export = calls.getExportRows();
		assertEquals("Duracion Tipo", export.get(0).get(0).asText() + " " + export.get(0).get(1).asText());
		assertEquals("40 Saliente", export.get(1).get(0).asText() + " " + export.get(1).get(1).asText());
	}

	/**
	 * A listing sent to print with no printer named (the record window's print dialog, Imprimir,
	 * automatic printing): the printer dialog lists this machine's printer, and its Imprimir prints
	 * the listing's page on it.
	 */
	@Test
	void listingPrintsOnThePrinterOfThePrinterDialog() throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless());
		MysqlDatabase db = (MysqlDatabase) TestDesktop.logIn();
		Markets markets = Markets.getInstance();
		Vector keys = new Vector();
		keys.add(markets.getField(0));
		for (String market : new String[] {"Norte", "Sur"}) {
			Vector values = new Vector();
			values.add(new TextValue(market));
			db.insert(markets, keys, values, false);
		}
		SortableTable grid = new SortableTable(markets, true, (row, column) -> {}, false);
		grid.loadRecords(new Vector());
		// The pages as views/ContextMenu lays them out to print them.
		PrintLayout report = ReportBuilder.buildLayout(new Vector(), new Vector(), grid, null, a4Upright("Listado de mercados"));
		PrintDocument pages = new CellPainter(report).buildLayout(report.items, report.extraItems, new Vector(), new Vector(), new Vector(), new Vector(), 0, "", 1, null);
		while (pages.printerSettings != null && pages.printerSettings.getPageCount() != pages.elements.size())
			pages.elements.add(pages.printerSettings.getPage(pages.elements.size()));
		List<File> jobs = PrinterJobs.print(1, () -> {
			JOptionPane dialog = TestDesktop.awaitDialog(JOptionPane.class, () -> ReportBuilder.printPdf(pages.elements, report.pageWidthMm, report.pageHeightMm, report.printAutomatically, "", false, null));
			assertEquals("Impresora", TestDesktop.find(dialog, JComboBox.class, combo -> true).getItemAt(0));
			SwingUtilities.invokeLater(() -> dialog.setValue(dialog.getOptions()[0]));
		});
		try (PDDocument document = PDDocument.load(jobs.get(0))) {
			assertEquals(1, document.getNumberOfPages());
			assertEquals(595, Math.round(document.getPage(0).getMediaBox().getWidth()), "an A4 page");
			int dark = TestDesktop.darkPixels(new PDFRenderer(document).renderImage(0));
			assertFalse(dark < 1000, "the page shows the listing");
		}
		// The same listing on A4 landscape paper, printed straight to the printer chosen in the
		// print dialog: one A4 sheet with the whole landscape page on it, so the bar of its column
		// titles is longer than a portrait page is wide (on the portrait sheet, it runs along it).
		ReportLayout across = a4Upright("Listado de mercados");
		across.width = 3508;
		across.height = 2480;
		PrintLayout wide = ReportBuilder.buildLayout(new Vector(), new Vector(), grid, null, across);
		PrintDocument widePages = new CellPainter(wide).buildLayout(wide.items, wide.extraItems, new Vector(), new Vector(), new Vector(), new Vector(), 0, "", 1, null);
		jobs = PrinterJobs.print(1, () -> ReportBuilder.printPdf(widePages.elements, wide.pageWidthMm, wide.pageHeightMm, wide.printAutomatically, "Impresora", true, null));
		try (PDDocument document = PDDocument.load(jobs.get(0))) {
			assertEquals(1, document.getNumberOfPages());
			BufferedImage sheet = new PDFRenderer(document).renderImage(0);
			int bar = 0;
			for (int x = 0; x < sheet.getWidth(); x++)
				bar = Math.max(bar, TestDesktop.darkPixels(sheet.getSubimage(x, 0, 1, sheet.getHeight())));
			for (int y = 0; y < sheet.getHeight(); y++)
				bar = Math.max(bar, TestDesktop.darkPixels(sheet.getSubimage(0, y, sheet.getWidth(), 1)));
			assertTrue(bar > 650, "a bar of " + bar + " points on a sheet of " + sheet.getWidth() + "x" + sheet.getHeight());
		}
	}
}
