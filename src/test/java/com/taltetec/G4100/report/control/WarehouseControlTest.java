/*
 * Drives the warehouse control window through its menu modes on the tests' database and checks the
 * figures it computes for one freshly inserted article. The first test builds a small history: 10
 * received and 3 delivered in one lot. It then opens each mode by its menu number, sets that
 * mode's company or date fields, applies the article-code filter with setFilter, and reads the
 * tables as text through rows(). Along the way it exports one mode's page as HTML. It also turns
 * the usar_lotes setting on for the lot mode inside try/finally, and restores it whatever happens.
 * The second test calls the static prices() directly, with no window.
 */
package com.taltetec.G4100.report.control;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.settings2.Setting;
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
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.panels.DataTablePanel2;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Compras y almacén › Control de almacén, opened from its menu entries, on the tests' database. */
@org.junit.jupiter.api.Timeout(value = 60, threadMode = org.junit.jupiter.api.Timeout.ThreadMode.SEPARATE_THREAD)
class WarehouseControlTest {

	/** The rows of a table of the window, from the column given on, as text. */
	static List<String> rows(DataTablePanel2 table, int from) {
		// Drops the first from cells of each row and renders the rest, for example [7, , 5.00,
		// 35.00]. An empty cell shows as nothing between two commas.
		return table.getRows().stream().map(row -> row.subList(from, row.size()).stream().map(Value::asText).toList().toString()).toList();
	}

	@Test
	void modesShowTheStockItsProfitabilityAndRotationAndExportToHtml() throws Exception {
		// The display assumption sits in this test only, so the second test still runs without a
		// display.
		org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		DatabaseSession session = TestDesktop.logIn();
		LongValue company = insert(com.taltetec.G4100.tables.CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		// The series code is W followed by the last five digits of nanoTime, short but varying
		// between runs.
		LongValue series = insert(com.taltetec.G4100.tables.Series.getInstance(), 0, company, 1, new TextValue("W" + System.nanoTime() % 100000));
		String warehouseName = "almacen " + System.nanoTime();
		LongValue warehouse = insert(Warehouse.getInstance(), 0, new TextValue(warehouseName));
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("art " + System.nanoTime()));
		LongValue lot = insert(Lot.getInstance(), 0, new TextValue("L" + System.nanoTime()));
		// Sections fetched from the schema by number and paired as the variable names say:
		// receipts with their lines, delivery notes with theirs.
		Section receipts = (Section) session.schema.getTable(127), receiptLines = (Section) session.schema.getTable(126);
		Section notes = (Section) session.schema.getTable(96), noteLines = (Section) session.schema.getTable(95);
		// 10 received at 5.00 in the lot, 3 of them delivered at 8.00.
		LongValue receipt = insert(receipts, 0, series, 1, new CalendarDate("01-03-2030"), 7, warehouse);
		// Quantity 10000000 and price 5000000 are 10 and 5.00 at the factor of 1,000,000, recorded
		// in the lot.
		insert(receiptLines, 0, receipt, 1, article, 2, new DecimalValue(10000000L, 2), 3, new DecimalValue(5000000L, 2), 9, lot);
		LongValue note = insert(notes, 0, series, 1, new CalendarDate("05-03-2030"), 7, warehouse);
		insert(noteLines, 0, note, 1, article, 2, new DecimalValue(3000000L, 2), 3, new DecimalValue(8000000L, 2), 9, lot);
		// Holds a single filter node; set(0, …) below swaps it for each new key lookup.
		Vector byKey = new Vector();
		byKey.add(new FilterNode(new FilterCondition(Articles.getInstance().getKeyField()), new Vector(List.of(article))));
		// The article's code found from its key. Every mode below filters on this one-code Vector.
		Vector codes = new Vector(List.of(((ReferenceValue) session.findReferences(Articles.getInstance(), byKey).get(0)).getCode()));

		// Valoración de inventario (130701), at the average price of the receipts: stock 7 × 5.00.
		ChildWindow valuation = TestDesktop.open(130701);
		// The window's desktop is the WarehouseControl, whose view holds the tables and fields
		// each mode uses.
		WarehouseControl control = (WarehouseControl) valuation.desktop;
		control.setFilter(codes);
		// From column 4 on: stock 7 (10 − 3), an empty cell, price 5.00 and 7 × 5.00 = 35.00.
		assertEquals(List.of("[7, , 5.00, 35.00]"), rows(control.view.articleItemsTable, 4));
		valuation.dispose();
		// Rentabilidad de artículos (130704) in March, of the company's sales: the 24.00 the 3
		// delivered sold for less their cost at 5.00; then its page as HTML (the print button's entry).
		byKey.set(0, new FilterNode(new FilterCondition(com.taltetec.G4100.tables.CompanyEntity.getInstance().getKeyField()), new Vector(List.of(company))));
		// The company's code, looked up from its key, which the profitability and rotation modes
		// set in companyCombo.
		Value companyCode = (Value) session.findReferences(com.taltetec.G4100.tables.CompanyEntity.getInstance(), byKey).get(0);
		ChildWindow profitability = TestDesktop.open(130704);
		control = (WarehouseControl) profitability.desktop;
		control.view.companyCombo.setValue2(companyCode);
		((BaseField) control.view.salesDate.getControls().get(0)).setValue2(new CalendarDate("01-03-2030"));
		((BaseField) control.view.salesDate.getControls().get(1)).setValue2(new CalendarDate("31-03-2030"));
		control.setFilter(codes);
		// The last column 9.00 is 3 × 8.00 − 3 × 5.00 = 24.00 − 15.00. The 3 is the quantity sold
		// within the March range.
		assertEquals(List.of("[7, 3, 5.00, 35.00, 9.00]"), rows(control.view.articleItemsTable, 4));
		// The temp folder's files before the export, so the page written next can be told from
		// files already there.
		List<File> files = List.of(new File(System.getProperty("java.io.tmpdir")).listFiles());
		// In this mode the page is written by setReadOnly(true); the file is then searched for,
		// not returned.
		control.setReadOnly(true);
		// The first new file whose name starts with tabla. orElseThrow fails the test if no such
		// file appeared.
		File page = Arrays.stream(new File(System.getProperty("java.io.tmpdir")).listFiles()).filter(file -> file.getName().startsWith("tabla") && !files.contains(file)).findFirst().orElseThrow();
		String html = Files.readString(page.toPath());
		// The page must carry title(3) as its heading and the 9.00 profit; the whole page is the
		// failure message.
		assertTrue(html.contains("<h1>" + WarehouseControl.title(3) + "</h1>") && html.contains("9.00"), html);
		profitability.dispose();
		// Rotaciones (130706) from 2 March: the 3 delivered over the average of the 10 in stock then
		// and the 7 at the end.
		ChildWindow rotations = TestDesktop.open(130706);
		control = (WarehouseControl) rotations.desktop;
		control.view.companyCombo.setValue2(companyCode);
		((BaseField) control.view.date.getControls().get(0)).setValue2(new CalendarDate("02-03-2030"));
		((BaseField) control.view.date.getControls().get(1)).setValue2(new CalendarDate("31-03-2030"));
		control.setFilter(codes);
		// 0.35 is 3 delivered over the average of 10 and 7, so 3 / 8.5 = 0.3529, shown to two
		// places.
		assertEquals(List.of("[7, 3, 5.00, 35.00, 0.35]"), rows(control.view.articleItemsTable, 4));
		rotations.dispose();
		// Previsión de almacén (130703): with 4 more expected in March from a pending supplier order.
		com.taltetec.G4100.tables.PurchaseOrderDocument orders = com.taltetec.G4100.tables.PurchaseOrderDocument.getInstance();
		// The order's two dates, 1 and 10 March, both fall within the forecast range set below.
		LongValue order = insert(orders, 0, series, 1, new CalendarDate("01-03-2030"), 7, warehouse, 16, new LongValue(3L), 18, new CalendarDate("10-03-2030"));
		insert(orders.lines, 0, order, 1, article, 2, new DecimalValue(4000000L, 2));
		ChildWindow forecast = TestDesktop.open(130703);
		control = (WarehouseControl) forecast.desktop;
		((BaseField) control.view.forecastDate.getControls().get(0)).setValue2(new CalendarDate("01-03-2030"));
		((BaseField) control.view.forecastDate.getControls().get(1)).setValue2(new CalendarDate("31-03-2030"));
		control.setFilter(codes);
		// 7 in stock plus the 4 expected gives 11; valued at 5.00 that is 55.00.
		assertEquals(List.of("[11, , 5.00, 55.00]"), rows(control.view.articleItemsTable, 4));
		forecast.dispose();
		// Control de existencias (130702): the stock in the warehouse, in the breakdown.
		ChildWindow stock = TestDesktop.open(130702);
		control = (WarehouseControl) stock.desktop;
		control.setFilter(codes);
		// Cells 3 and 4 of each breakdown row are the warehouse name and its stock; one row is
		// expected.
		assertEquals(List.of(warehouseName + " 7"), control.view.breakdownDetailTable.getRows().stream().map(row -> row.get(3).asText() + " " + row.get(4).asText()).toList());
		stock.dispose();
		// Control de recuentos (130705): 6 counted on 6 March against the 7 the movements leave.
		LongValue count = insert(session.schema.getTable(140), 0, new TextValue("recuento"), 1, new CalendarDate("06-03-2030"), 3, new com.taltetec.G4100.datetime.BooleanValue(false));
		insert(session.schema.getTable(141), 0, count, 1, article, 4, warehouse, 2, lot, 5, new DecimalValue(6000000L, 2));
		ChildWindow counts = TestDesktop.open(130705);
		control = (WarehouseControl) counts.desktop;
		byKey.set(0, new FilterNode(new FilterCondition(session.schema.getTable(140).getKeyField()), new Vector(List.of(count))));
		control.view.groupCombo.setValue2(((ReferenceValue) session.findReferences(session.schema.getTable(140), byKey).get(0)).getCode());
		// Valued at the receipts' average price (the list's last entry).
		control.view.valuationCombo.setSelectedIndex2(control.view.valuationCombo.getCombo().getItemCount() - 1);
		control.setFilter(codes);
		// From column 1: counted 6, 7 by movements, difference −1, price 5.00, −1 × 5.00 = −5.00
		// and 6 × 5.00 = 30.00.
		assertEquals(List.of("[6, 7, -1, 5.00, -5.00, 30.00]"), rows(control.view.breakdownByItemTable, 1));
		counts.dispose();
		// Inventario con lotes (130707), there with lots in use: the lot's stock, as counted since.
		Setting lotsInUse = ValueCache.findDescriptor("usar_lotes");
		// The prior value is kept so the finally block can put it back even if an assertion fails.
		Value before = ValueCache.getByName("usar_lotes");
		session.applyLookup(lotsInUse, new Vector(Arrays.asList(null, null, null, new BooleanValue(true))), true);
		// Invalidated after each change, so later reads of usar_lotes see the value just applied.
		session.config.invalidate(lotsInUse);
		try {
			// Menu caches are cleared so the lot mode's entry is built with lots in use.
			com.taltetec.G4100.menu.MenuBuilder.clearAllMenuCaches();
			ChildWindow lots = TestDesktop.open(130707);
			control = (WarehouseControl) lots.desktop;
			control.setFilter(codes);
			// Cell 5 of the lot row is the lot's stock, 6 as counted, not the 7 the movements
			// alone leave.
			assertEquals(List.of("6"), control.view.lotItemsTable.getRows().stream().map(row -> row.get(5).asText()).toList());
			lots.dispose();
		} finally {
			// Restores the earlier value and invalidates it again, leaving the setting as found
			// for other tests.
			session.applyLookup(lotsInUse, new Vector(Arrays.asList(null, null, null, before)), true);
			session.config.invalidate(lotsInUse);
		}
	}

	@Test
	void receiptsAveragePriceTakesTheLinesNetAmountOfServedReceipts() {
		// Needs only the session; no window is opened.
		DatabaseSession session = TestDatabase.open();
		LongValue company = insert(com.taltetec.G4100.tables.CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		LongValue series = insert(com.taltetec.G4100.tables.Series.getInstance(), 0, company, 1, new TextValue("P" + System.nanoTime() % 100000));
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("art " + System.nanoTime()));
		Section receipts = (Section) session.schema.getTable(127), receiptLines = (Section) session.schema.getTable(126);
		// 4 at 10.00 less 25 % on a served receipt, and 4 at 1.00 on a pending one (situation 1).
		LongValue served = insert(receipts, 0, series, 1, new CalendarDate("01-03-2030"));
		insert(receiptLines, 0, served, 1, article, 2, new DecimalValue(4000000L, 2), 3, new DecimalValue(10000000L, 2), 4, new CurrencyValue(2500L, 2));
		// The pending receipt is marked by field 16 = 1, the situation named in the comment above;
		// its 1.00 price is not averaged in.
		LongValue pending = insert(receipts, 0, series, 1, new CalendarDate("01-03-2030"), 16, new LongValue(1L));
		insert(receiptLines, 0, pending, 1, article, 2, new DecimalValue(4000000L, 2), 3, new DecimalValue(1000000L, 2));
		// The option for the receipts' average sits 6 past the number of sale prices set in
		// numero_de_precios_de_venta.
		int receiptsAverage = (Integer) ValueCache.getByName("numero_de_precios_de_venta").getValue() + 6;
		// 4 × 10.00 less 25 % is 30.00 net over 4 units, so 7.50. Counting the pending receipt as
		// well would give (30.00 + 4.00) / 8 = 4.25.
		assertEquals("7.50", WarehouseControl.prices(receiptsAverage, null).get(article.getValue5()).asText());
	}
}
