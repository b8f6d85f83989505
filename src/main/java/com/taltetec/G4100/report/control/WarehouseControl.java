package com.taltetec.G4100.report.control;

import com.taltetec.G4100.a.treasury.ActionWindow;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.chart.ChartPanel;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.schedule.Span;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.forms.panels.ListRangeFilter;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.stock.valuation.StockValuation;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.InventoryCountTable;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.MinimumStock;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.StockCountPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Compras y almacén › Control de almacén (130701-130708), and the valuation, stock and forecast
 * entries of the article record and the purchase and sales controls, which hand it a list of
 * article codes. The mode is the menu code's last two digits less one: 0 inventory valuation, 1
 * stock, 2 warehouse forecast, 3 article profitability, 4 counts, 5 rotations, 6 inventory with
 * lots, 7 inventory with finishes. The window is the StockCountPanel; the stock of each article,
 * warehouse, finish and lot comes from StockValuation, valued at the price the options choose.
 * Its toolbar prints the table in view or opens it as HTML, charts it and switches the mode.
 */
public class WarehouseControl extends ActionWindow {

	int mode;
	final StockCountPanel view;
	/** The article table's own columns, before a mode adds its figure. */
	final Vector<String> articleColumns;

	public WarehouseControl(int mode) {
		super(0);
		view = new StockCountPanel(this);
		owner = view.toolBar;
		articleColumns = (Vector<String>) view.articleItemsTable.getColumnNames().clone();
		showMode(mode);
		bindF5();
	}

	/** The mode's title, as its menu entry names it. */
	static String title(int mode) {
		String[] names = {"valoracionDeInventario", "existencias", "previsionDeAlmacen", "articulos", "recuentos", "rotaciones", "lotes", "acabados"};
		String[] formats = {null, "controlDe1", null, "rentabilidadDe1", "controlDe1", null, "inventarioCon1", "inventarioCon1"};
		return formats[mode] == null ? Messages.get(names[mode]) : Messages.format(formats[mode], new String[] {Messages.get(names[mode])});
	}

	/** Shows the options, columns and title of the mode. */
	void showMode(int mode) {
		this.mode = mode;
		view.toolBar.title.setText(title(mode));
		// The four date ranges share the options' third row: each mode shows its own.
		showRange(view.forecastDate, mode == 2);
		showRange(view.salesDate, mode == 3);
		showRange(view.date, mode == 5);
		showRange(view.expiryDate, mode == 6);
		view.inventoryDateField.getComponent().setVisible2(mode == 0);
		view.inventoryDateLabel.setVisible2(mode == 0);
		view.resultsPanel.setVisible2(mode == 4);
		// So do the checks of the fourth row: the stock increase for the forecast, the minimums for
		// the stock control.
		view.showStockIncrease.setVisible2(mode == 2);
		view.belowMinimumOnly.setVisible2(mode == 1);
		view.minimumStock.setVisible2(mode == 1);
		// The profitability and the rotations add their figure after the amount.
		Vector<String> columns = new Vector<>(articleColumns);
		if (mode == 3 || mode == 5)
			columns.add(Messages.get(mode == 3 ? "rentabilidad" : "rotacion"));
		for (DataTablePanel2 table : List.of(view.articleItemsTable, view.itemsByPriceTable)) {
			table.setData(columns, 2);
			table.setFixedColumn(0);
		}
	}

	static void showRange(ListRangeFilter range, boolean visible) {
		((ComponentPanel) range.getLabels().firstElement()).setVisible2(visible);
		((ComponentPanel) range.getComponents().firstElement()).setVisible2(visible);
	}

	/** The articles with these codes only (the list the article record or a control hands on). */
	public void setFilter(Vector codes) {
		StringBuilder text = new StringBuilder();
		for (Object code : codes)
			text.append(text.length() > 0 ? "," : "").append(((Value) code).asText());
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(Articles.getInstance().getCodeField()), new TextValue(text.toString()), 5));
		view.listPanel.setFilters(filter);
		refresh();
	}

	/**
	 * The stock rows (up to the inventory date in mode 0) of the filtered articles in the chosen
	 * warehouses, shown by article, by lot and one row each in the breakdown, with the chosen price
	 * and stock × price.
	 */
	@Override
	public void refresh() {
		DatabaseSession session = DatabaseSession.getInstance();
		Vector filter = view.listPanel.getCurrentFilter();
		Vector articles = filter.isEmpty() ? null : session.findIds(Articles.getInstance(), filter);
		Vector warehouses = null;
		if (!view.warehouseCombo.commitAndGetText().isEmpty2()) {
			Vector codes = new Vector();
			codes.add(new FilterNode(new FilterCondition(Warehouse.getInstance().getCodeField()), view.warehouseCombo.commitAndGetText(), 5));
			warehouses = session.findIds(Warehouse.getInstance(), codes);
		}
		// The supplier option keeps the articles that supplier serves (key 0, none, if it serves none).
		if (view.supplierCombo.getSelection().getKeyValue() > 0) {
			Vector served = new Vector(List.of(new FilterNode(new FilterCondition(ArticleSupplierTable.getInstance().getItem(1)), view.supplierCombo.getSelection().getKey())));
			if (articles != null)
				served.add(new FilterNode(new FilterCondition(ArticleSupplierTable.getInstance().getItem(0)), articles));
			articles = new Vector(List.of(new LongValue(0L)));
			for (Vector row : (Vector<Vector>) session.queryFromStart(ArticleSupplierTable.getInstance(), new Vector(List.of(new FilterCondition(ArticleSupplierTable.getInstance().getItem(0)))), served))
				articles.add(new LongValue(key(row.get(0))));
		}
		Vector<Span> stock = StockValuation.collectStockRows(session, articles, warehouses, null, null,
				mode == 0 && !view.inventoryDateField.isEmpty() ? view.inventoryDateField.getDate() : null);
		HashMap<Long, ReferenceValue> articleNames = references(Articles.getInstance());
		HashMap<Long, ReferenceValue> warehouseNames = references(Warehouse.getInstance());
		HashMap<Long, ReferenceValue> finishNames = references(Acabados.find());
		HashMap<Long, Vector> lots = lotRecords();
		if (mode == 4) {
			showCounts(articles, warehouses, articleNames, warehouseNames, finishNames, lots);
			return;
		}
		HashMap<Long, DecimalValue> byArticle = totals(stock);
		HashMap<Long, DecimalValue> prices = prices(view.priceTable.getSelectedIndex(), articles);
		HashMap<Long, DecimalValue> minimums = new HashMap<>();
		HashMap<String, Value> locations = new HashMap<>();
		MinimumStock minimumRows = MinimumStock.fromRegistry();
		Vector minimumColumns = new Vector();
		minimumColumns.add(new FilterCondition(minimumRows.getItem(MinimumStock.articleIndex)));
		minimumColumns.add(new FilterCondition(minimumRows.getItem(MinimumStock.warehouseIndex)));
		minimumColumns.add(new FilterCondition(minimumRows.getItem(MinimumStock.minimumStockIndex)));
		minimumColumns.add(new FilterCondition(minimumRows.getItem(MinimumStock.locationTextIndex)));
		for (Vector row : (Vector<Vector>) session.queryFromStart(minimumRows, minimumColumns, new Vector())) {
			locations.put(key(row.get(0)) + "-" + key(row.get(1)), (Value) row.get(3));
			if (warehouses == null || warehouses.stream().anyMatch(warehouse -> key(warehouse).equals(key(row.get(1)))))
				sum(minimums, key(row.get(0)), (DecimalValue) row.get(2));
		}
		// The breakdown: one row each article, lot, finish and warehouse, or summed over the
		// warehouses without the breakdown by warehouse.
		HashMap<String, DecimalValue> byLot = new LinkedHashMap<>();
		HashMap<String, Span> cells = new LinkedHashMap<>();
		for (Span row : stock) {
			if (row.length > 0)
				sum(byLot, row.id + "-" + row.length, row.source);
			long warehouse = view.breakdownByWarehouse.isChecked() ? row.start : 0;
			cells.computeIfAbsent(row.id + "-" + row.length + "-" + row.end + "-" + warehouse,
					cell -> new Span(row.id, warehouse, row.end, row.length, new DecimalValue(0L, row.source.getDecimals()), null)).source.add(row.source);
		}
		Vector breakdown = new Vector();
		for (Span row : cells.values()) {
			Vector line = new Vector();
			line.add(name(articleNames, row.id));
			line.add(lots.containsKey(row.length) ? (Value) lots.get(row.length).get(1) : new TextValue(""));
			line.add(name(finishNames, row.end));
			Value location = locations.get(row.id + "-" + row.start);
			line.add(!view.breakdownByLocation.isChecked() || location == null || location.asText().isEmpty() ? name(warehouseNames, row.start)
					: new TextValue(name(warehouseNames, row.start).asText() + " (" + location.asText() + ")"));
			line.add(row.source);
			line.add(new TextValue(""));
			line.add(new TextValue(""));
			valued(line, row.source, prices.get(row.id));
			// No count behind these rows: no difference amount.
			line.insertElementAt(new TextValue(""), 8);
			breakdown.add(line);
		}
		// The quantity delivered in the period the profitability and rotations show, and its sales
		// amount; the articles moved since the dates the movement options give.
		ListRangeFilter salesPeriod = mode == 3 ? view.salesDate : view.date;
		Value from = rangeEnd(salesPeriod, 0), to = rangeEnd(salesPeriod, 1);
		HashMap<Long, DecimalValue> sales = mode == 3 || mode == 5 ? moved(95, from, to, 2) : new HashMap<>();
		HashMap<Long, DecimalValue> salesAmounts = mode == 3 ? moved(95, from, to, 7) : null;
		// The rotations' average stock: half the stock at the period's start and at its end.
		HashMap<Long, DecimalValue> opening = mode != 5 || from.isEmpty2() ? new HashMap<>() : totals(StockValuation.collectStockRows(session, articles, warehouses, null, null, (CalendarDate) from));
		HashMap<Long, DecimalValue> closing = mode != 5 || to.isEmpty2() ? byArticle : totals(StockValuation.collectStockRows(session, articles, warehouses, null, null, (CalendarDate) to));
		HashMap<Long, DecimalValue> movedSince = view.withMovementsFilter.isEmpty() ? null : moved(view.withMovementsFilter.getValue());
		HashMap<Long, DecimalValue> movedSinceNot = view.withoutMovementsFilter.isEmpty() ? null : moved(view.withoutMovementsFilter.getValue());
		HashMap<Long, Value> groups = new HashMap<>();
		Vector groupColumns = new Vector();
		groupColumns.add(new FilterCondition(Articles.getInstance().getKeyField()));
		groupColumns.add(view.articlePicker.getSelected());
		for (Vector row : (Vector<Vector>) session.queryOrderedFull(Articles.getInstance(), groupColumns, new Vector(), 0, null, null, false))
			groups.put(key(row.get(0)), (Value) row.get(1));
		if (mode == 2 && view.showStockIncrease.isChecked()) {
			// The forecast: the stock with what the pending supplier orders bring and the pending
			// customer orders take, expected in the forecast's period.
			from = rangeEnd(view.forecastDate, 0);
			to = rangeEnd(view.forecastDate, 1);
			HashMap<Long, DecimalValue> served = pending(PedidosLineasView.getInstance(), OrderDocument.getStandardInstance(), 20, articles, warehouses, from, to);
			for (Map.Entry<Long, DecimalValue> received : pending(PurchaseOrderLineTable.getInstance(), PurchaseOrderDocument.getInstance(), 15, articles, warehouses, from, to).entrySet())
				sum(byArticle, received.getKey(), received.getValue());
			for (Long article : served.keySet()) {
				served.get(article).negate();
				sum(byArticle, article, served.get(article));
			}
		}
		HashMap<String, Vector> byGroup = new LinkedHashMap<>();
		Vector articleRows = new Vector();
		for (Long article : byArticle.keySet()) {
			DecimalValue quantity = byArticle.get(article);
			DecimalValue minimum = minimums.get(article);
			long sign = Long.signum(quantity.getAmount());
			if (!(sign > 0 ? view.positiveStockCheck : sign < 0 ? view.negativeStockCheck : view.zeroStockCheck).isChecked()
					|| mode == 1 && view.belowMinimumOnly.isChecked() && (minimum == null || quantity.getAmount() >= minimum.getAmount())
					|| movedSince != null && !movedSince.containsKey(article) || movedSinceNot != null && movedSinceNot.containsKey(article))
				continue;
			Vector line = new Vector();
			line.add(new LongValue(article));
			line.add(code(articleNames, article));
			line.add(name(articleNames, article));
			line.add(minimum == null || !view.minimumStock.isChecked() ? new TextValue("") : minimum);
			line.add(quantity);
			line.add(sales.containsKey(article) ? sales.get(article) : new TextValue(""));
			valued(line, quantity, prices.get(article));
			if (mode == 3) {
				// Profitability: the sales amount less the cost of the quantity delivered.
				Value cost = sales.containsKey(article) ? amount(sales.get(article), prices.get(article)) : new DecimalValue(0L, 2);
				DecimalValue margin = new DecimalValue(salesAmounts.containsKey(article) ? salesAmounts.get(article).getAmount() : 0L, 2);
				if (cost instanceof DecimalValue value)
					margin.subtract(value);
				line.add(cost instanceof DecimalValue ? margin : new TextValue(""));
			} else if (mode == 5) {
				// Rotation: the quantity delivered over the average stock.
				long stockSum = (opening.containsKey(article) ? opening.get(article).getAmount() : 0L) + (closing.containsKey(article) ? closing.get(article).getAmount() : 0L);
				line.add(stockSum <= 0 || !sales.containsKey(article) ? new TextValue("")
						: FixedPointMath.fromMicros(FixedPointMath.divideToMicros(2 * sales.get(article).getAmount(), stockSum), 2));
			}
			articleRows.add(line);
			// The same columns summed by the value of the grouping field.
			Value group = groups.containsKey(article) ? groups.get(article) : new TextValue("");
			Vector sums = byGroup.computeIfAbsent(group.asText(), text -> new Vector(List.of(new TextValue(""), group, new TextValue(""), new TextValue(""),
					new DecimalValue(0L, quantity.getDecimals()), new DecimalValue(0L, quantity.getDecimals()), new TextValue(""), new DecimalValue(0L, 2),
					mode == 3 ? new DecimalValue(0L, 2) : new TextValue("")).subList(0, line.size())));
			for (int column : new int[] {4, 5, 7, 8})
				if (column < line.size() && line.get(column) instanceof DecimalValue value && sums.get(column) instanceof DecimalValue sum)
					sum.add(value);
		}
		Vector lotRows = new Vector();
		for (String key : byLot.keySet()) {
			long article = Long.parseLong(key.split("-")[0]);
			Vector lot = lots.get(Long.parseLong(key.split("-")[1]));
			if (lot != null && mode == 6 && (outside(lot.get(2), rangeEnd(view.expiryDate, 0), -1) || outside(lot.get(2), rangeEnd(view.expiryDate, 1), 1)))
				continue;
			Vector line = new Vector();
			line.add(new LongValue(article));
			line.add(code(articleNames, article));
			line.add(name(articleNames, article));
			line.add(lot == null ? new TextValue("") : lot.get(1));
			line.add(lot == null ? new TextValue("") : lot.get(2));
			line.add(byLot.get(key));
			valued(line, byLot.get(key), prices.get(article));
			lotRows.add(line);
		}
		view.articleItemsTable.setRows(articleRows);
		view.itemsByPriceTable.setRows(new Vector(byGroup.values()));
		view.lotItemsTable.setRows(lotRows);
		view.breakdownDetailTable.setRows(breakdown);
	}

	/**
	 * Mode 4: each line of the chosen counts beside the stock the movements give on the count's
	 * day without it, and the difference, valued at the price the count options choose; the
	 * shortages, excesses and lines that match as ticked, one row each and summed by article.
	 */
	void showCounts(Vector articles, Vector warehouses, HashMap<Long, ReferenceValue> articleNames, HashMap<Long, ReferenceValue> warehouseNames,
			HashMap<Long, ReferenceValue> finishNames, HashMap<Long, Vector> lots) {
		DatabaseSession session = DatabaseSession.getInstance();
		InventoryCountTable counts = InventoryCountTable.getInstance();
		Section countLines = session.schema.getTable(141);
		HashMap<Long, DecimalValue> prices = prices(view.valuationCombo.getSelectedIndex(), articles);
		Vector chosen = new Vector();
		chosen.add(new FilterNode(new FilterCondition(counts.getCodeField()), view.groupCombo.getSelectedValue(), 5));
		Vector countColumns = new Vector();
		countColumns.add(new FilterCondition(counts.getKeyField()));
		countColumns.add(new FilterCondition(counts.getItem(1)));
		Vector lineColumns = new Vector();
		for (int column : new int[] {1, 4, 3, 2, 5})
			lineColumns.add(new FilterCondition(countLines.getItem(column)));
		Vector breakdown = new Vector();
		HashMap<Long, Vector> byArticle = new LinkedHashMap<>();
		for (Vector count : (Vector<Vector>) session.queryFromStart(counts, countColumns, view.groupCombo.getSelectedValue().isEmpty2() ? new Vector() : chosen)) {
			Vector<Span> stock = StockValuation.buildStockRows(session, articles, warehouses, null, null, (CalendarDate) count.get(1));
			Vector filter = new Vector();
			filter.add(new FilterNode(new FilterCondition(countLines.getItem(0)), (Value) count.get(0)));
			if (articles != null)
				filter.add(new FilterNode(new FilterCondition(countLines.getItem(1)), articles));
			if (warehouses != null)
				filter.add(new FilterNode(new FilterCondition(countLines.getItem(4)), warehouses));
			for (Vector line : (Vector<Vector>) session.queryFromStart(countLines, lineColumns, filter)) {
				Span counted = new Span(key(line.get(0)), key(line.get(1)), key(line.get(2)), key(line.get(3)), (DecimalValue) line.get(4), null);
				int found = stock.indexOf(counted);
				DecimalValue theoretical = found < 0 ? new DecimalValue(0L, counted.source.getDecimals()) : stock.get(found).source;
				DecimalValue difference = new DecimalValue(counted.source.getAmount(), counted.source.getDecimals());
				difference.subtract(theoretical);
				long sign = Long.signum(difference.getAmount());
				if (!(sign < 0 ? view.shortagesCheck : sign > 0 ? view.excessesCheck : view.adjustedCheck).isChecked())
					continue;
				Vector row = new Vector();
				row.add(name(articleNames, counted.id));
				row.add(lots.containsKey(counted.length) ? (Value) lots.get(counted.length).get(1) : new TextValue(""));
				row.add(name(finishNames, counted.end));
				row.add(name(warehouseNames, counted.start));
				Vector sums = byArticle.computeIfAbsent(counted.id, article -> new Vector(List.of(name(articleNames, article),
						new DecimalValue(0L, counted.source.getDecimals()), new DecimalValue(0L, counted.source.getDecimals()), new DecimalValue(0L, counted.source.getDecimals()))));
				for (DecimalValue quantity : List.of(counted.source, theoretical, difference)) {
					((DecimalValue) sums.get(row.size() - 3)).add(quantity);
					row.add(quantity);
				}
				breakdown.add(valuedCount(row, 4, prices.get(counted.id)));
			}
		}
		Vector articleRows = new Vector();
		for (Long article : byArticle.keySet())
			articleRows.add(valuedCount(byArticle.get(article), 1, prices.get(article)));
		view.breakdownDetailTable.setRows(breakdown);
		view.breakdownByItemTable.setRows(articleRows);
	}

	/** Adds to a count row whose counted quantity stands at index counted: the price, difference × price and counted × price. */
	static Vector valuedCount(Vector row, int counted, DecimalValue price) {
		row.add(price == null ? new TextValue("") : price);
		row.add(amount((DecimalValue) row.get(counted + 2), price));
		row.add(amount((DecimalValue) row.get(counted), price));
		return row;
	}

	static Value rangeEnd(ListRangeFilter range, int end) {
		return ((BaseField) range.getControls().get(end)).getValue();
	}

	/** Whether the date falls beyond the bound (before it for side -1, after it for 1); never for an empty bound. */
	static boolean outside(Object date, Value bound, int side) {
		return !bound.isEmpty2() && Integer.signum(((CalendarDate) date).compareWith(bound)) == side;
	}

	/** The articles received or delivered on or after the date, by article. */
	HashMap<Long, DecimalValue> moved(Value since) {
		HashMap<Long, DecimalValue> articles = moved(126, since, null, 2);
		articles.putAll(moved(95, since, null, 2));
		return articles;
	}

	/**
	 * The quantity (field 2) or amount (field 7) of the receipts' (126) or delivery notes' (95)
	 * lines, by article, of the documents dated between from and to (an empty or null end leaves
	 * that side open) whose series is of the company the options choose.
	 */
	HashMap<Long, DecimalValue> moved(int lineTable, Value from, Value to, int field) {
		Section lines = DatabaseSession.getInstance().schema.getTable(lineTable);
		Section documents = DatabaseSession.getInstance().schema.getTable(lineTable + 1);
		Vector filter = new Vector();
		between(filter, new FilterCondition(documents.getItem(1), toDocument(lines)), from, to);
		ReferenceValue company = view.companyCombo.getSelection();
		if (company.getKeyValue() > 0) {
			FilterList toSeries = toDocument(lines);
			toSeries.addCriterion((ListField) documents.getItem(0), Boolean.TRUE);
			filter.add(new FilterNode(new FilterCondition(Series.getInstance().getItem(0), toSeries), company.getKey()));
		}
		return quantities(lines, filter, field);
	}

	/**
	 * The quantity of the lines still open (the closed field false) of the orders still pending
	 * (their situation above 2, as the article control reads them) expected between from and to,
	 * of the articles and warehouses given (all for null).
	 */
	static HashMap<Long, DecimalValue> pending(Section lines, Section orders, int closed, Vector articles, Vector warehouses, Value from, Value to) {
		Vector filter = new Vector();
		if (articles != null)
			filter.add(new FilterNode(new FilterCondition(lines.getItem(1)), articles));
		if (warehouses != null)
			filter.add(new FilterNode(new FilterCondition(orders.getItem(7), toDocument(lines)), warehouses));
		filter.add(new FilterNode(new FilterCondition(lines.getItem(closed)), new BooleanValue(false)));
		filter.add(new FilterNode(new FilterCondition(orders.getItem(16), toDocument(lines)), new LongValue(2L), 8));
		between(filter, new FilterCondition(orders.getItem(18), toDocument(lines)), from, to);
		return quantities(lines, filter, 2);
	}

	static FilterList toDocument(Section lines) {
		FilterList toDocument = new FilterList();
		toDocument.addCriterion((ListField) lines.getItem(0), Boolean.TRUE);
		return toDocument;
	}

	static void between(Vector filter, FilterCondition date, Value from, Value to) {
		if (from != null && !from.isEmpty2())
			filter.add(new FilterNode(date, from, 3));
		if (to != null && !to.isEmpty2())
			filter.add(new FilterNode(date, to, 4));
	}

	/** The sum of the lines' field given by article (field 1). */
	static HashMap<Long, DecimalValue> quantities(Section lines, Vector filter, int field) {
		Vector columns = new Vector();
		columns.add(new FilterCondition(lines.getItem(1)));
		columns.add(new FilterCondition(lines.getItem(field)));
		HashMap<Long, DecimalValue> quantities = new HashMap<>();
		for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryOrderedFull(lines, columns, filter, 0, null, null, false))
			sum(quantities, key(row.get(0)), (DecimalValue) row.get(1));
		return quantities;
	}

	/** Adds the price (empty when the article has none) and quantity × price. */
	static void valued(Vector line, DecimalValue quantity, DecimalValue price) {
		line.add(price == null ? new TextValue("") : price);
		line.add(amount(quantity, price));
	}

	static Value amount(DecimalValue quantity, DecimalValue price) {
		return price == null ? new TextValue("") : quantity.multiplyRounded(price, price.getDecimals());
	}

	static <K> void sum(HashMap<K, DecimalValue> sums, K key, DecimalValue quantity) {
		if (!sums.containsKey(key))
			sums.put(key, new DecimalValue(0L, quantity.getDecimals()));
		sums.get(key).add(quantity);
	}

	/** The quantity of the stock rows by article. */
	static HashMap<Long, DecimalValue> totals(Vector<Span> rows) {
		HashMap<Long, DecimalValue> totals = new LinkedHashMap<>();
		for (Span row : rows)
			sum(totals, row.id, row.source);
		return totals;
	}

	/** The id a key column or a list column (read as a reference) holds. */
	static Long key(Object value) {
		return value instanceof ReferenceValue reference ? reference.getKeyValue() : ((LongValue) value).getValue5();
	}

	static HashMap<Long, ReferenceValue> references(Section table) {
		HashMap<Long, ReferenceValue> references = new HashMap<>();
		for (ReferenceValue reference : (Vector<ReferenceValue>) DatabaseSession.getInstance().findReferences(table, new Vector()))
			references.put(reference.getKeyValue(), reference);
		return references;
	}

	static Value name(HashMap<Long, ReferenceValue> references, long id) {
		ReferenceValue reference = references.get(id);
		return reference == null ? new TextValue("") : reference.getName();
	}

	static Value code(HashMap<Long, ReferenceValue> references, long id) {
		ReferenceValue reference = references.get(id);
		return reference == null ? new TextValue("") : reference.getCode();
	}

	/** Each lot's id, reference and expiry date, by id. */
	static HashMap<Long, Vector> lotRecords() {
		Vector columns = new Vector();
		columns.add(new FilterCondition(Lot.getInstance().getKeyField()));
		columns.add(new FilterCondition(Lot.getInstance().getField(0)));
		columns.add(new FilterCondition(Lot.getInstance().getField(6)));
		HashMap<Long, Vector> records = new HashMap<>();
		for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(Lot.getInstance(), columns, new Vector()))
			records.put(key(row.get(0)), row);
		return records;
	}

	/**
	 * The valuation price of each article (of those given, all for null): the sale prices, then
	 * the points, net and gross last purchase, estimated cost and last purchase prices the article
	 * holds (the order of the price list of the options), then the average price of the purchase
	 * invoices' and served receipts' lines, their net amounts over their quantities. The warehouse
	 * average of the receipts is what the stock left by the movements cost, as StockValuation
	 * prices it layer by layer, over that stock; the warehouse average of the invoices stays the
	 * invoices' average, as no layers of theirs are kept.
	 */
	static HashMap<Long, DecimalValue> prices(int option, Vector articles) {
		int salePrices = (Integer) ValueCache.getByName("numero_de_precios_de_venta").getValue();
		HashMap<Long, DecimalValue> prices = new HashMap<>();
		if (option == salePrices + 8) {
			HashMap<Long, DecimalValue> stock = totals(StockValuation.collectStockRows(DatabaseSession.getInstance(), articles, null, null, null, null));
			for (Long article : stock.keySet())
				if (stock.get(article).getAmount() > 0) {
					DecimalValue cost = StockValuation.computeUnitCost(new LongValue(0L), new LongValue(article), stock.get(article));
					prices.put(article, FixedPointMath.fromMicros(FixedPointMath.divideToMicros(cost.getAmount(), stock.get(article).getAmount()), cost.getDecimals()));
				}
			return prices;
		}
		Vector columns = new Vector();
		if (option < salePrices + 5) {
			columns.add(new FilterCondition(Articles.getInstance().getKeyField()));
			columns.add(new FilterCondition(Articles.getInstance().getField(option < salePrices ? 16 + option : new int[] {26, 27, 28, 29, 86}[option - salePrices])));
			for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(Articles.getInstance(), columns, new Vector()))
				prices.put(key(row.get(0)), (DecimalValue) row.get(1));
			return prices;
		}
		boolean receipts = (option - salePrices) % 2 == 0;
		Section lines = DatabaseSession.getInstance().schema.getTable(receipts ? 126 : 128);
		columns.add(new FilterCondition(lines.getItem(1)));
		columns.add(new FilterCondition(lines.getItem(2)));
		columns.add(new FilterCondition(lines.getItem(7)));
		Vector filter = new Vector();
		if (receipts) {
			// The receipts served or finished (situations 5 to 7), as StockValuation counts them.
			FilterList header = new FilterList();
			header.addCriterion((ListField) lines.getItem(0), Boolean.TRUE);
			filter.add(new FilterNode(new FilterCondition(DatabaseSession.getInstance().schema.getTable(127).getColumn(16), header), new TextValue("5,6,7"), 5));
		}
		HashMap<Long, DecimalValue> quantities = new HashMap<>();
		for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(lines, columns, filter)) {
			sum(quantities, key(row.get(0)), (DecimalValue) row.get(1));
			sum(prices, key(row.get(0)), (DecimalValue) row.get(2));
		}
		for (Long article : quantities.keySet()) {
			DecimalValue amount = prices.get(article);
			long quantity = quantities.get(article).getAmount();
			prices.put(article, FixedPointMath.fromMicros(FixedPointMath.divide(amount.getAmount(), quantity), amount.getDecimals()));
		}
		return prices;
	}

	@Override
	public WatermarkedPanel getPanel() {
		return view;
	}

	@Override
	public void setEnabled(boolean enabled) {
		view.listPanel.getFilterView().setVisible2(enabled);
	}

	@Override
	public void setVisible(boolean hidden) {
		view.filterPanel.setVisible2(!hidden);
	}

	/** The mode menu: the modes of the warehouse control's menu entries the user may open. */
	@Override
	public void setSource(ComponentPanel source) {
		boolean[] allowed = {RolePermissions.inventoryValuation, RolePermissions.stockControl, RolePermissions.warehouseForecast, RolePermissions.profitability,
				RolePermissions.countControl, RolePermissions.rotations, RolePermissions.stockControl && (Boolean) ValueCache.getByName("usar_lotes").getValue(),
				RolePermissions.stockControl && (Long) ValueCache.getByName("uso_de_acabados").getValue() > 1};
		PopupMenuPanel menu = new PopupMenuPanel();
		for (int mode = 0; mode < allowed.length; mode++) {
			int chosen = mode;
			if (allowed[mode])
				menu.addChild(new SmallActionMenuItem(null, title(mode), event -> {
					showMode(chosen);
					refresh();
				}));
		}
		menu.showAt(source, 10, 10);
	}

	/** The table in view: the chosen count breakdown for the counts, else the chosen detail tab. */
	DataTablePanel2 shownTable() {
		if (mode == 4)
			return view.breakdownTabs.getSelectedTab() == 0 ? view.breakdownDetailTable : view.breakdownByItemTable;
		return new DataTablePanel2[] {view.articleItemsTable, view.itemsByPriceTable, view.lotItemsTable}[view.detailTabs.getSelectedTab()];
	}

	/** The chart (type -1, bars) of the last column of the table in view, by article or group. */
	@Override
	public void setMode(int type) {
		DataTablePanel2 table = shownTable();
		int label = mode == 4 ? 0 : table == view.itemsByPriceTable ? 1 : 2, column = table.getColumnNames().size() - 1;
		Vector labels = new Vector(), values = new Vector();
		for (Vector<Value> row : table.getRows())
			if (row.get(column) instanceof DecimalValue) {
				labels.add(row.get(label));
				values.add(row.get(column));
			}
		new ChartPanel(type < 0 ? 1 : type, view.toolBar.title.getText(), labels, new Vector(List.of(new TextValue(table.getColumnNames().get(column)))), new Vector(List.of(values)));
	}

	/**
	 * Printing: the table in view, with the article filter, through the print settings and
	 * preview; as HTML, the table in view in a page the browser opens.
	 */
	@Override
	public void setReadOnly(boolean html) {
		String title = view.toolBar.title.getText();
		if (html) {
			File file = FileDialogs.createTempExportable("tabla", ".html", new TextValue("<html><head><title>" + title + "</title>" + ThemeManager.htmlStyle
					+ "</head><body><h1>" + title + "</h1>" + shownTable().toHtml() + "</body></html>"));
			DeviceUtils.openFile(file);
			file.deleteOnExit();
			return;
		}
		Vector sections = new Vector(), rows = new Vector();
		Vector filter = view.listPanel.describe();
		if (!filter.isEmpty()) {
			sections.add(Messages.format("filtroDe1", new String[] {Messages.get("articulos")}));
			rows.add(filter);
		}
		PrintLayout layout = ReportBuilder.buildLayout(sections, rows, null, shownTable(), ReportBuilder.createPrintSettings(title, sections, rows));
		if (layout != null)
			ReportBuilder.showPreview(1, index -> layout);
	}
}
