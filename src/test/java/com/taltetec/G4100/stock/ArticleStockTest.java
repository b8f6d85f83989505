/*
 * Writes stock-moving records straight through the database session and checks the article's
 * global stock and its row for one shared warehouse, both rendered as text by the stock helper.
 * open creates the company, series and warehouse every test reuses and turns the per-warehouse
 * stock setting on, keeping its previous value for close to restore. The tests skipped when
 * headless read the same figures through the article control report and the stock adjustment
 * dialogs instead. Each test makes a new article, so its stock starts from nothing.
 */
package com.taltetec.G4100.stock;

import static com.taltetec.G4100.TestDatabase.insert;
import static com.taltetec.G4100.TestDatabase.setSetting;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.a.treasury.ArticleReportPanel;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.pricing.DocumentConversion;
import com.taltetec.G4100.stock.valuation.StockValuation;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.MinimumStock;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The stock an article's record and its warehouse rows hold follows the lines written on receipts, delivery notes and counts. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ArticleStockTest {

	static DatabaseSession session;
	/**
	 * Created once in open and shared by every test; the tests never remove them.
	 */
	static LongValue series, warehouse;
	/**
	 * The value the setting held before open changed it, put back by close.
	 */
	static Value stockByWarehouse;
	/**
	 * Unique per run, so the report test can pick this warehouse's row by its name.
	 */
	static String warehouseName = "almacen " + System.nanoTime();

	@BeforeAll
	static void open() {
		session = TestDatabase.open();
		// insert takes the table followed by pairs of field index and value, and returns the new
		// record's key.
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		// The series code is M followed by the last five decimal digits of nanoTime.
		series = insert(Series.getInstance(), 0, company, 1, new TextValue("M" + System.nanoTime() % 100000));
		warehouse = insert(Warehouse.getInstance(), 0, new TextValue(warehouseName));
		stockByWarehouse = setSetting("calcular_existencias_por_almacen", new BooleanValue(true));
	}

	@AfterAll
	static void close() {
		setSetting("calcular_existencias_por_almacen", stockByWarehouse);
	}

	static Section table(int number) {
		// The cast gives access to getItem, which picks a line's field for the update test.
		return (Section) session.schema.getTable(number);
	}

	/** The article's global stock and its stock in the warehouse, in units. */
	static String stock(LongValue article) {
		Vector global = new Vector();
		global.add(new FilterCondition(Articles.getInstance().getItem(50)));
		MinimumStock rows = MinimumStock.fromRegistry();
		Vector column = new Vector();
		column.add(new FilterCondition(rows.getItem(MinimumStock.calculatedStockIndex)));
		Vector filter = new Vector();
		// Only rows of this article in the shared warehouse are read, so other tests' articles
		// cannot leak in.
		filter.add(new FilterNode(new FilterCondition(rows.getItem(MinimumStock.articleIndex)), article));
		filter.add(new FilterNode(new FilterCondition(rows.getItem(MinimumStock.warehouseIndex)), warehouse));
		// A global stock of 10 with one warehouse row of 10 gives "10 [10]"; the brackets come
		// from the list's toString, so with no warehouse row it would read "10 []".
		return units((Value) session.readRecord(Articles.getInstance(), global, article).get(0)) + " "
				+ session.queryFromStart(rows, column, filter).stream().map(row -> units((Value) ((Vector) row).get(0))).toList();
	}

	static long units(Value quantity) {
		// Quantities are stored scaled by 1,000,000; integer division drops any fraction, so
		// 10000000 gives 10.
		return ((DecimalValue) quantity).getAmount() / 1000000;
	}

	static LongValue receive(LongValue article, String date, long units) {
		// A header record in table 127 on the given date, tied to the shared warehouse, then one
		// line on it with the article and units scaled by 1,000,000.
		LongValue receipt = insert(table(127), 0, series, 1, new CalendarDate(date), 7, warehouse);
		return insert(table(126), 0, receipt, 1, article, 2, new DecimalValue(units * 1000000L, 2), 3, new DecimalValue(5000000L, 2));
	}

	/** A new article with 10 received on 01-03-2030 and 3 delivered on 05-03-2030 in the warehouse. */
	static LongValue receivedTenDeliveredThree() {
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("art " + System.nanoTime()));
		receive(article, "01-03-2030", 10);
		LongValue note = insert(table(96), 0, series, 1, new CalendarDate("05-03-2030"), 7, warehouse);
		insert(table(95), 0, note, 1, article, 2, new DecimalValue(3000000L, 2));
		return article;
	}

	@Test
	void aReceiptLineRaisesTheStockAndADeliveryNoteLineLowersIt() {
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("art " + System.nanoTime()));
		receive(article, "01-03-2030", 10);
		assertEquals("10 [10]", stock(article));

		LongValue note = insert(table(96), 0, series, 1, new CalendarDate("05-03-2030"), 7, warehouse);
		LongValue line = insert(table(95), 0, note, 1, article, 2, new DecimalValue(3000000L, 2));
		// 10 received less the 3 on the note line gives 7, both globally and in the warehouse.
		assertEquals("7 [7]", stock(article));
		// The quantity changed on the line moves the stock with it.
		Vector quantity = new Vector();
		quantity.add(table(95).getItem(2));
		// The line now holds 4, so the stock becomes 10 - 4 = 6 and not 7 - 4 = 3: the old
		// quantity is taken back before the new one counts.
		session.update(table(95), line, quantity, new Vector(Arrays.asList(new DecimalValue(4000000L, 2))));
		assertEquals("6 [6]", stock(article));
		// Deleted, as the line editors delete a line, it no longer counts.
		session.removeRecord(table(95), line, true);
		assertEquals("10 [10]", stock(article));
	}

	@Test
	void aCountLineSetsTheStock() {
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("art " + System.nanoTime()));
		receive(article, "01-03-2030", 10);
		LongValue count = insert(table(140), 0, new TextValue("recuento"), 1, new CalendarDate("04-03-2030"), 3, new BooleanValue(false));
		// Counted at 4 three days after the 10 arrived, the stock reads 4, not 10 + 4: the count
		// line replaces the stock.
		insert(table(141), 0, count, 1, article, 4, warehouse, 5, new DecimalValue(4000000L, 2));
		assertEquals("4 [4]", stock(article));
	}

	@Test
	void aSupplierOrderReceivedRaisesTheStock() {
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("art " + System.nanoTime()));
		PurchaseOrderDocument orders = PurchaseOrderDocument.getInstance();
		LongValue order = insert(orders, 0, series, 1, new CalendarDate(true), 7, warehouse);
		// The order line holds 6, and stock is checked only after convertDocument has turned the
		// order into a DeliveryNotes document.
		insert(orders.lines, 0, order, 1, article, 2, new DecimalValue(6000000L, 2), 3, new DecimalValue(5000000L, 2));
		DocumentConversion.convertDocument(orders, order, DeliveryNotes.getInstance(), true, false);
		assertEquals("6 [6]", stock(article));
	}

	@Test
	void theArticleControlShowsTheArticlesMovementsAndStockInItsWarehouse() {
		// Skipped on headless systems, as these tests build the Swing report panels.
		assumeFalse(GraphicsEnvironment.isHeadless());
		ThemeManager.applyTheme();
		LongValue article = receivedTenDeliveredThree();

		// Artículos › Control › desglose por almacén (110901) on the article.
		ArticleReportPanel control = new ArticleReportPanel(0);
		// selectArticle fills the report table; the row is picked by column 1 holding the unique
		// warehouse name, and its columns 2 to 8 are compared as text.
		control.selectArticle(article);
		// Its row of the warehouse: entries, exits, stock before them, stock, pending to receive and to serve, available.
		assertEquals(List.of("10", "3", "0", "7", "0", "0", "7"), control.getTable().getRows().stream()
				.filter(row -> row.get(1).asText().equals(warehouseName)).findFirst().orElseThrow()
				.subList(2, 9).stream().map(Value::asText).toList());
	}

	@Test
	void theFinishBreakdownSplitByWarehouseKeepsPendingAndAvailableBeforeTheWarehouseColumn() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		ThemeManager.applyTheme();
		LongValue article = receivedTenDeliveredThree();

		// Desglose por acabado with "separar almacenes" ticked: the row of no finish.
		ArticleReportPanel control = new ArticleReportPanel(1);
		((com.taltetec.G4100.ui.panels.ArticlePricePanel) control.getPanel()).byWarehouseCheck.setChecked(true);
		// The check is ticked before the article is chosen so its rows are built split by
		// warehouse; the last row's columns 2 to 9 are compared, the eighth being the warehouse's
		// stock of 7.
		control.selectArticle(article);
		// Entries, exits, stock before them, stock, pending to receive and to serve, available, then the warehouse's stock.
		assertEquals(List.of("10", "3", "0", "7", "0", "0", "7", "7"), control.getTable().getRows().lastElement()
				.subList(2, 10).stream().map(Value::asText).toList());
	}

	@Test
	void aStockAdjustmentBringsTheWarehousesStockToTheQuantityGiven() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("art " + System.nanoTime()));
		receive(article, "01-03-2030", 10);
		// The adjustments' customer and series, and the warehouse the dialog starts on.
		Value customer = setSetting("ajuste_existencias_cliente", insert(PersonaTable.getPersonaTable(), 0, new TextValue("ajustes")));
		Value adjustmentSeries = setSetting("ajuste_existencias_serie", series);
		Value defaultWarehouse = setSetting("almacen_por_defecto", warehouse);
		// setSetting returned the previous values, which the finally block puts back whether or
		// not the dialogs succeed.
		try {
			// The article record's "ajuste de existencias", accepted with its wanted stock of 0.
			JOptionPane adjustment = TestDesktop.awaitDialog(JOptionPane.class, () -> StockValuation.showStockAdjustment(article));
			// Choosing the first option goes ahead with the adjustment and brings up a second
			// message, awaited the same way.
			JOptionPane done = TestDesktop.awaitDialog(JOptionPane.class, () -> adjustment.setValue(adjustment.getOptions()[0]));
			// The closing OK is set on the Swing event thread, and invokeAndWait returns only once
			// that has run.
			SwingUtilities.invokeAndWait(() -> done.setValue(JOptionPane.OK_OPTION));
			// 10 received and adjusted to 0: the global figure and the warehouse row both read 0.
			assertEquals("0 [0]", stock(article));
		} finally {
			setSetting("ajuste_existencias_cliente", customer);
			setSetting("ajuste_existencias_serie", adjustmentSeries);
			setSetting("almacen_por_defecto", defaultWarehouse);
		}
	}
}
