/*
 * Tests print formats both directly and through record windows, sharing one logged-in MySQL
 * session set up once. Some tests insert a stored format, build a PrintLayout from its key and add
 * label or field elements to its bands. ReportBuilder.saveToFile then writes a temporary PDF,
 * which PDFBox renders so the pages can be counted and their dark pixels measured. The other tests
 * click Imprimir in the persona and invoice windows and check the dialog shown, the sheet captured
 * by PrinterJobs, or the PostScript written to a stream printer offered only while the test runs.
 * The column helper finds fields by their column name; the static printer field is shared with the
 * print-service lookup.
 */
package com.taltetec.G4100.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.settings2.PrintFormatItem;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.Markets;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.StoredFormats;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ElementosFormatosAlmacenados;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.print.PrinterJobs;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A print format (Utilidades›Formatos, 2105) of markets, loaded from its record (PrintLayout) with
 * the elements the format designer places, and the records a record window prints with it
 * (ReportBuilder.saveToFile), on markets made through the session.
 */
class PrintFormatTest {

	/**
	 * Shared by every test; the cast relies on logIn returning a MySQL session.
	 */
	static MysqlDatabase db;
	static Markets markets;

	@BeforeAll
	static void session() {
		// An assumption in the BeforeAll hook skips every test in the class when there is no
		// display.
		assumeFalse(GraphicsEnvironment.isHeadless());
		db = (MysqlDatabase) TestDesktop.logIn();
		markets = Markets.getInstance();
	}

	@Test
	void formatPrintsOnePagePerRecord() throws Exception {
		Vector keys = new Vector();
		keys.add(StoredFormats.getInstance().getField(0));
		keys.add(StoredFormats.getInstance().getField(2));
		Vector values = new Vector();
		values.add(new TextValue("Ficha de mercado"));
		values.add(new TextValue(markets.getCaption()));
		// The format stores the markets' caption as its parent table, which is how PrintLayout
		// resolves primaryForm to the Markets instance asserted just below.
		LongValue format = db.insert(StoredFormats.getInstance(), keys, values, false);

		PrintLayout layout = new PrintLayout(db, format);
		assertSame(markets, layout.primaryForm);
		LabelElement title = new LabelElement(layout.headerBand);
		title.text = "MERCADO";
		title.width = 800;
		title.height = 100;
		layout.headerBand.items.add(title);
		FieldElement name = new FieldElement(layout.headerBand);
		name.content = new FilterCondition(markets.getField(0));
		// Placed at y = 120, just below the 100-high title, so the two elements do not overlap.
		name.y = 120;
		name.width = 1200;
		name.height = 100;
		layout.headerBand.items.add(name);
		Vector records = new Vector();
		keys = new Vector();
		keys.add(markets.getField(0));
		keys.add(markets.getField(3));
		for (String market : new String[] {"Huelva", "Jaen"}) {
			values = new Vector();
			values.add(new TextValue(market));
			values.add(new IntValue(1));
			// Each market inserted here becomes one record to print, so two keys should give two
			// pages.
			records.add(db.insert(markets, keys, values, false));
		}
		File pdf = Files.createTempFile("format", ".pdf").toFile();
		ReportBuilder.saveToFile(db, markets, layout, records, pdf);
		try (PDDocument document = PDDocument.load(pdf)) {
			assertEquals(2, document.getNumberOfPages());
			BufferedImage first = new PDFRenderer(document).renderImage(0);
			BufferedImage second = new PDFRenderer(document).renderImage(1);
			// dark counts first-page pixels whose lowest byte (blue) is under 128. different
			// counts pixels that change between the two pages; only the market name should change.
			int dark = 0, different = 0;
			for (int y = 0; y < first.getHeight(); y++)
				for (int x = 0; x < first.getWidth(); x++) {
					if ((first.getRGB(x, y) & 0xff) < 128)
						dark++;
					if (first.getRGB(x, y) != second.getRGB(x, y))
						different++;
				}
			assertTrue(dark > 100, "the page shows the format");
			assertTrue(different > 20, "each page shows its own record");
		}
	}
	/**
	 * An invoice format (parent invoices, child their lines) chosen as the invoices' print format
	 * in the configuration (Formatos por defecto de facturas), with a field in its lines band (footerBand, the designer's "Lineas"),
	 * printed for an invoice of two lines: one page showing them.
	 */
	@Test
	void invoiceFormatIsOfferedAndPrintsTheInvoiceLines() throws Exception {
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		Section lines = db.sessionHelper.getTable(97);
		LongValue format = TestDatabase.insert(StoredFormats.getInstance(), 0, new TextValue("Factura con lineas"), 2, new TextValue(invoices.getCaption()),
				3, new TextValue(lines.getCaption()), 4, new TextValue("id_documento"));
		CodeSearchPanel printFormat = new CodeSearchPanel(ValueCache.getGridFor(invoices));
		// Typing the format's text into a search over the invoices' setting must select that
		// format, which shows the setting lists it.
		printFormat.searchField.setText7(db.loadRecord(StoredFormats.getInstance(), format).getRange().getText());
		assertEquals(format.getLong(), printFormat.getSelection().getKey().getLong(), "the setting offers the invoice format");

		LongValue series = TestDatabase.insert(Series.getInstance(), 0, TestDatabase.insert(CompanyEntity.getInstance(), 0, new TextValue("empresa")), 1, new TextValue("L" + System.nanoTime() % 100000));
		LongValue invoice = TestDatabase.insert(invoices, column(invoices, "cod"), new NumericValue("9001"), column(invoices, "id_serie"), series,
				column(invoices, "fecha"), new CalendarDate(true));
		// Each row is {quantity, price, position}; the quantity is scaled by a million, while the
		// amount is the raw product, 10 × 3500000 = 35000000 for the first line.
		for (long[] line : new long[][] { { 10, 3500000, 1 }, { 25, 800000, 2 } })
			TestDatabase.insert(lines, column(lines, "id_documento"), invoice, column(lines, "cantidad"), new DecimalValue(line[0] * 1000000, 0),
					column(lines, "precio"), new DecimalValue(line[1], 0), column(lines, "importe"), new DecimalValue(line[0] * line[1], 0),
					column(lines, "posicion"), new IntValue((int) line[2]));
		PrintLayout layout = new PrintLayout(db, format);
		assertEquals(lines.getCaption(), layout.secondaryForm.getCaption());
		FieldElement quantity = new FieldElement(layout.footerBand);
		// Field 2 of the lines table, placed in the band that repeats per line.
		quantity.content = new FilterCondition(layout.secondaryForm.getField(2));
		quantity.width = 600;
		quantity.height = 80;
		layout.footerBand.items.add(quantity);
		File pdf = Files.createTempFile("invoice", ".pdf").toFile();
		// A single invoice key, so one page is expected however many lines it has.
		ReportBuilder.saveToFile(db, invoices, layout, new Vector(List.of(invoice)), pdf);
		try (PDDocument document = PDDocument.load(pdf)) {
			assertEquals(1, document.getNumberOfPages());
			int dark = TestDesktop.darkPixels(new PDFRenderer(document).renderImage(0));
			assertTrue(dark > 50, "the page shows the lines");
		}
	}

	/**
	 * Imprimir (a left click) in the personas' window (1001) on a persona shown, with no print format
	 * chosen for personas: the format chooser of the right click opens.
	 */
	@Test
	void recordWindowWithoutDefaultFormatOpensTheChooser() throws Exception {
		// A new persona with a unique name, so the record opened is this run's own.
		LongValue persona = TestDatabase.insert(PersonaTable.getPersonaTable(), 0, new TextValue("sin formato " + System.nanoTime()));
		ChildWindow window = TestDesktop.open(1001);
		try {
			SwingUtilities.invokeAndWait(() -> ((ContextMenu) window.desktop).openRecord(persona));
			JButton print = TestDesktop.find(window, JButton.class, b -> "Imprimir".equals(b.getToolTipText()));
			JDialog chooser = TestDesktop.awaitDialog(print::doClick, shown -> "Imprimir".equals(shown.getTitle()), 10);
			// Cancelar closes the chooser without printing, so nothing is left open for the
			// finally block.
			SwingUtilities.invokeAndWait(TestDesktop.find(chooser, JButton.class, b -> "Cancelar".equals(b.getText()))::doClick);
		} finally {
			TestDesktop.close(window);
		}
	}

	/**
	 * An invoice format as Formatos (2105) makes it, its paper size left at 0, designed wider than
	 * tall (3508 x 2480) with the lines field that the designer saves moved to x = 3000: the invoice
	 * window's Imprimir, in its print dialog with Imprimir and the printer Impresora chosen, prints
	 * the invoice of two lines on the printer's own page, the whole page across the sheet (a format
	 * without a paper size used to send the printer nothing, and a wide one a paper 297 mm wide and
	 * 209 tall, which the printer cut to its own portrait sheet, the field missing).
	 */
	@Test
	void invoiceFormatWithoutPaperSizePrintsToThePrinter() throws Throwable {
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		Section lines = db.sessionHelper.getTable(97);
		String name = "Factura sin papel " + System.nanoTime();
		// The format leaves the paper size unset, while its designed width is greater than its
		// height.
		LongValue format = TestDatabase.insert(StoredFormats.getInstance(), 0, new TextValue(name), 2, new TextValue(invoices.getCaption()),
				3, new TextValue(lines.getCaption()), 4, new TextValue("id_documento"), 5, new IntValue(3508), 6, new IntValue(2480),
				13, new IntValue(100), 16, new IntValue(3400));
		Section elements = ElementosFormatosAlmacenados.getInstance();
		// The element's text names the lines' descripcion column, which the lines below fill, so
		// the sheet has text to show at x = 3000.
		TestDatabase.insert(elements, column(elements, "id_formato_guardado"), format, column(elements, "zona"), new IntValue(2),
				column(elements, "x"), new IntValue(3000), column(elements, "y"), new IntValue(20), column(elements, "ancho"), new IntValue(400),
				column(elements, "alto"), new IntValue(60), column(elements, "tipo"), new IntValue(1), column(elements, "texto"), new TextValue("descripcion"),
				column(elements, "fuente"), new TextValue("Dialog##12##0##0"), column(elements, "color_frente"), new IntValue(0xFF000000));
		LongValue series = TestDatabase.insert(Series.getInstance(), 0, TestDatabase.insert(CompanyEntity.getInstance(), 0, new TextValue("empresa")), 1, new TextValue("P" + System.nanoTime() % 100000));
		LongValue invoice = TestDatabase.insert(invoices, column(invoices, "cod"), new NumericValue("9201"), column(invoices, "id_serie"), series,
				column(invoices, "fecha"), new CalendarDate(true));
		for (String line : new String[] {"Tornillo inox", "Tuerca laton"})
			TestDatabase.insert(lines, column(lines, "id_documento"), invoice, column(lines, "descripcion"), new TextValue(line));
		ChildWindow window = invoiceWindow();
		try {
			SwingUtilities.invokeAndWait(() -> ((ContextMenu) window.desktop).openRecord(invoice));
			JButton print = TestDesktop.find(window, JButton.class, b -> "Imprimir".equals(b.getToolTipText()));
			JDialog dialog = TestDesktop.awaitDialog(print::doClick, d -> "Imprimir".equals(d.getTitle()), 10);
			SwingUtilities.invokeAndWait(() -> {
				TestDesktop.find(dialog, JRadioButton.class, b -> "Imprimir".equals(b.getText())).doClick();
				// Each combo box is found by the option it offers, not by its position in the
				// dialog.
				TestDesktop.find(dialog, JComboBox.class, c -> ((DefaultComboBoxModel) c.getModel()).getIndexOf(name) >= 0).setSelectedItem(name);
				TestDesktop.find(dialog, JComboBox.class, c -> ((DefaultComboBoxModel) c.getModel()).getIndexOf("Impresora") >= 0).setSelectedItem("Impresora");
			});
			// Aceptar is queued with invokeLater, which returns at once, so this thread is not
			// blocked while the click's handler runs. The first captured job is then read as a
			// PDF.
			List<File> jobs = PrinterJobs.print(1, () -> SwingUtilities.invokeLater(TestDesktop.find(dialog, JButton.class, b -> "Aceptar".equals(b.getText()))::doClick));
			try (PDDocument document = PDDocument.load(jobs.get(0))) {
				assertEquals(1, document.getNumberOfPages());
				assertTrue(TestDesktop.darkPixels(new PDFRenderer(document).renderImage(0)) > 50, "the sheet shows the lines at x = 3000");
			}
		} finally {
			TestDesktop.close(window);
		}
	}

	/** The invoice window (Ventas › Facturas, 1204), which takes longer than other windows to build. */
	static ChildWindow invoiceWindow() throws Exception {
		Set<JInternalFrame> shown = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		// The menu entry's action is fired directly, the same way a menu click starts it.
		MenuItem.findByCode(MenuBuilder.mainMenuPlus(), 1204).action.actionPerformed(null);
		// The window is found as the frame missing from the earlier snapshot; the longer wait
		// suits this slow window.
		return TestDesktop.newWindow(shown, 600);
	}

	/**
	 * Static, so the anonymous lookup below reads its current value; setting it to null withdraws
	 * the printer from every later lookup.
	 */
	static StreamPrintService printer;

	/** A table's field by its column name (the code, cod, is the table's auxiliary field). */
	static Field column(Section table, String name) {
		// "cod" is not found by label and comes from the auxiliary field; every other name is
		// looked up by scanning the items from 0 and returning the first whose label matches.
		if (name.equals("cod"))
			return ((AttachmentBaseTable) table).getAuxiliaryField();
		for (int i = 0; ; i++)
			if (table.getItem(i).getLabel().equals(name))
				return table.getItem(i);
	}

	/**
	 * The invoice window's Imprimir (a left click) on the second of two invoices prints that invoice
	 * alone with the invoices' print format, straight to the format's printer: here a PostScript
	 * printer, offered only while the test runs.
	 */
	@Test
	void invoiceWindowPrintsTheInvoiceShown() throws Exception {
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A PostScript stream service writes every job into the in-memory out buffer, which the
		// test reads back below.
		printer = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(out);
		// The registered lookup offers the stream printer only while printer is non-null, and
		// never as the default.
		PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
			public PrintService getDefaultPrintService() { return null; }
			public PrintService[] getPrintServices() { return printer == null ? new PrintService[0] : new PrintService[] {printer}; }
			public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) { return getPrintServices(); }
			public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) { return new MultiDocPrintService[0]; }
		});
		LongValue format = TestDatabase.insert(StoredFormats.getInstance(), 0, new TextValue("Factura directa"), 2, new TextValue(invoices.getCaption()),
				26, new TextValue(printer.getName()), 33, new IntValue(210), 34, new IntValue(297));
		Section elements = ElementosFormatosAlmacenados.getInstance();
		TestDatabase.insert(elements, column(elements, "id_formato_guardado"), format, column(elements, "zona"), new IntValue(0),
				column(elements, "x"), new IntValue(100), column(elements, "y"), new IntValue(100), column(elements, "ancho"), new IntValue(600),
				column(elements, "alto"), new IntValue(100), column(elements, "tipo"), new IntValue(1), column(elements, "texto"), new TextValue("cod"),
				column(elements, "fuente"), new TextValue("SansSerif##10##0##0"));
		// the invoices' print format (Formatos por defecto de facturas), stored as the configuration window stores it
		PrintFormatItem setting = ValueCache.getGridFor(invoices);
		Value before = ValueCache.getValueOf(setting);
		// The format key is stored as the fourth value, the way the configuration window stores
		// it.
		db.applyLookup(setting, new Vector(Arrays.asList(null, null, null, format)), true);
		// The cached setting is dropped, so the invoice window reads the new format.
		db.config.invalidate(setting);
		LongValue series = TestDatabase.insert(Series.getInstance(), 0, TestDatabase.insert(CompanyEntity.getInstance(), 0, new TextValue("empresa")), 1, new TextValue("F" + System.nanoTime() % 100000));
		LongValue[] inserted = new LongValue[2];
		for (int i = 0; i < 2; i++)
			inserted[i] = TestDatabase.insert(invoices, column(invoices, "cod"), new NumericValue(String.valueOf(9101 + i)), column(invoices, "id_serie"), series,
					column(invoices, "fecha"), new CalendarDate(true));
		// The second of two invoices, so a page count of one shows that only the invoice shown was
		// printed.
		LongValue invoice = inserted[1];
		ChildWindow window = invoiceWindow();
		try {
			SwingUtilities.invokeAndWait(() -> ((ContextMenu) window.desktop).openRecord(invoice));
			JButton print = TestDesktop.find(window, JButton.class, b -> "Imprimir".equals(b.getToolTipText()));
			SwingUtilities.invokeAndWait(print::doClick);
			// Printing may end after the click returns, so the buffer is polled up to 200 × 50 ms
			// for the PostScript end marker.
			for (int i = 0; i < 200 && !out.toString().contains("%%EOF"); i++)
				Thread.sleep(50);
			// Splitting on the page marker gives one more part than there are markers; one page
			// gives two parts, which counts as 1.
			assertEquals(1, out.toString().split("%%Page:").length - 1, "one page, for the invoice shown");
		} finally {
			// Withdrawn first, so no later lookup finds the stream printer. The setting is then
			// stored back and its cache dropped, which undoes the change made above.
			printer = null;
			db.applyLookup(setting, new Vector(Arrays.asList(null, null, null, before)), true);
			db.config.invalidate(setting);
			TestDesktop.close(window);
		}
	}

	/**
	 * A lot format saved and opened again: a label bound to a field with no text of its own keeps
	 * its field, and a field reached through the lot's article and the article's family is read
	 * from the family, not from the article.
	 */
	@Test
	void elementsBoundToFieldsAreReopenedAsSaved() throws Exception {
		Section lots = Lot.getInstance();
		Field toArticle = column(lots, "id_articulo");
		// Each link is a ListField whose source is the next table: lot to article, then article to
		// family.
		Field toFamily = column((Section) ((ListField) toArticle).getSource(), "id_familia");
		Field familyName = column((Section) ((ListField) toFamily).getSource(), "nombre");
		LongValue format = TestDatabase.insert(StoredFormats.getInstance(), 0, new TextValue("Etiqueta de lote"), 2, new TextValue(lots.getCaption()));
		PrintLayout layout = new PrintLayout(db, format);
		LabelElement label = new LabelElement(layout.headerBand);
		label.text = "";
		label.source = new FilterCondition(column(lots, "referencia"));
		layout.headerBand.items.add(label);
		FieldElement family = new FieldElement(layout.headerBand);
		// The family name is reached through a path of two links, article and then family; the
		// test expects the path to survive the save.
		family.content = new FilterCondition(familyName, new FilterList(new Vector(List.of(toArticle, toFamily)), new Vector(List.of(true, true))));
		layout.headerBand.items.add(family);
		TestDesktop.question(layout::saveSettings);

		// A fresh PrintLayout reads the saved elements back from the database, not from the layout
		// built above.
		Vector items = new PrintLayout(db, format).headerBand.items;
		LabelElement reopenedLabel = (LabelElement) items.stream().filter(e -> e instanceof LabelElement).findFirst().get();
		assertEquals("", reopenedLabel.text);
		assertSame(column(lots, "referencia"), reopenedLabel.source.column);
		FieldElement reopenedField = (FieldElement) items.stream().filter(e -> e instanceof FieldElement).findFirst().get();
		// Checked by identity: the reopened field must be the family's name field itself, not a
		// field of the article.
		assertSame(familyName, reopenedField.content.column);
	}
}
