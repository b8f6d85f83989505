/*
 * Turns a dashboard command-report record into a chart and prepares the data points that chart
 * draws. `create` reads the record's nine fields, picks a concrete subclass from the type code,
 * and copies grid placement and axis labels onto it. Subclasses build their row lists and pass
 * them to `loadRows` or `loadRowsGrouped`, which clear and refill the dashboard cache rows tagged
 * with the current company and this chart's key. `transpose`, `fillMissingMonths` and `rollingSum`
 * reshape row tables. `buildStylesheet` writes chart CSS from the theme and a series palette to a
 * temporary file and caches its URL per palette.
 */
package com.taltetec.G4100.a.reports;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.CommandReports;
import com.taltetec.G4100.tables.DashboardCache;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;

public abstract class Chart {
	/**
	 * Identifies the chart's command-report record; it becomes column 1 of every cache row the
	 * chart writes, and `ChartBrowser` matches cache rows back to charts by it.
	 */
	LongValue key;
	/**
	 * Cell position and span in the dashboard grid, filled by `create` from fields 4 to 7 of the
	 * record and handed to `grid.addComponent`.
	 */
	public int gridX, gridY, gridWidth, gridHeight;
	public int flags = 0;
	/**
	 * Set by `ChartBrowser.populate` only when the chart leads to a lower dashboard level; a
	 * non-null value makes the panel title clickable.
	 */
	public ActionListener drillAction = null;
	/**
	 * `create` does not assign this; `ChartBrowser` reads it as the panel heading.
	 */
	public String title;
	String xAxisLabel, yAxisLabel;
	
	/**
	 * Returns null when the type code matches no case and the record's table reference is empty;
	 * otherwise the chart comes back with its key, grid cells and axis labels set.
	 */
	public static Chart create(LongValue key) {
		Chart chart = null;

		Vector commandNames = new Vector();
		commandNames.add(new FilterCondition(CommandReports.instance().field(1)));
		commandNames.add(new FilterCondition(CommandReports.instance().field(2)));
		commandNames.add(new FilterCondition(CommandReports.instance().field(3)));
		commandNames.add(new FilterCondition(CommandReports.instance().field(4)));
		commandNames.add(new FilterCondition(CommandReports.instance().field(5)));
		commandNames.add(new FilterCondition(CommandReports.instance().field(6)));
		commandNames.add(new FilterCondition(CommandReports.instance().field(7)));
		commandNames.add(new FilterCondition(CommandReports.instance().field(8)));
		commandNames.add(new FilterCondition(CommandReports.instance().field(9)));
		// The values come back in the order of the nine conditions, so index 0 holds field 1 and
		// index 8 holds field 9.
		Vector fields = DatabaseSession.instance().queryByAgent(CommandReports.instance(), commandNames, key);

		// The type value must be a `Long`; codes 1 to 13 select a fixed chart class, and any other
		// code leaves `chart` null.
		switch (((Long)((Value)fields.get(0)).getValue()).intValue()) {
		case 1:
			chart = new BillingSummaryPanel();
			break;
		case 2:
			chart = new TopClientsReport();
			break;
		case 3:
			chart = new AccountingResultsPanel();
			break;
		case 4:
			chart = new InventoryValuationReport();
			break;
		case 5:
			chart = new SalesByProvinceReport();
			break;
		case 6:
			chart = new SalesByAgentReport();
			break;
		case 7:
			chart = new SalesByFamilyReport();
			break;
		case 8:
			chart = new PercentileReport();
			break;
		case 9:
			chart = new PreviousYearResultsPanel();
			break;
		case 10:
			chart = new TwoYearsAgoResultsPanel();
			break;
		case 11:
			chart = new ProfitabilityReport();
			break;
		case 12:
			chart = new ExpensesSummaryPanel();
			break;
		case 13:
			chart = new TopArticlesPanel();
			break;
		}
		
		// no built-in type: fall back to a breakdown of the referenced table
		if (chart == null) {
			// Index 1 (field 2) is the table to break down and index 2 (field 3) the field within
			// it.
			ReferenceValue tableID = (ReferenceValue)fields.get(1);
			ReferenceValue fieldID = (ReferenceValue)fields.get(2);
			if (!tableID.isEmpty()) {
				chart = new BreakdownReport(tableID, fieldID.getKey());
			}
		}
		
		if (chart != null) {
			chart.key = key;
			// Fields 4 to 7 must hold `Integer` values and fields 8 and 9 `String` values, or
			// these casts throw.
			chart.gridX = (Integer)((Value)fields.get(3)).getValue();
			chart.gridY = (Integer)((Value)fields.get(4)).getValue();
			chart.gridWidth = (Integer)((Value)fields.get(5)).getValue();
			chart.gridHeight = (Integer)((Value)fields.get(6)).getValue();
			chart.xAxisLabel = (String)((Value)fields.get(7)).getValue();
			chart.yAxisLabel = (String)((Value)fields.get(8)).getValue();
		}
		
		return chart;
	}
	
	public abstract void refresh();
	
	/**
	 * As called by `ChartBrowser.layoutCharts`, `header` is the column labels, `categories` the
	 * series labels, `data` one row of values per series, and `label` the axis text from the
	 * marker row.
	 */
	public abstract JComponent buildComponent(Vector header, Vector categories, Vector data, String label);
	
	protected void loadRows(Vector buffer) {
		loadRowsGrouped(buffer, false);
	}
	
	/**
	 * Each row must hold a label, a second label and a `Long` value; the rows are changed in
	 * place. After the company and key are inserted in front, the stored columns are company, key,
	 * first label, second label, value. `ChartBrowser` later reads the first label as the column
	 * and the second as the series.
	 */
	protected void loadRowsGrouped(Vector buffer, boolean aggregateSmall) {				
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(DashboardCache.instance().field(0)), CompanySelector.getGlobalCompany()));
		filters.add(new FilterNode(new FilterCondition(DashboardCache.instance().field(1)), key));
		// Old points for this company and chart are removed first so a refresh never leaves stale
		// rows beside the new ones.
		DatabaseSession.instance().removeRecords(DashboardCache.instance(), filters);
		
		Vector records = new Vector();
		records.add(DashboardCache.instance().field(0));
		records.add(DashboardCache.instance().field(1));
		records.add(DashboardCache.instance().field(2));
		records.add(DashboardCache.instance().field(3));
		records.add(DashboardCache.instance().field(4));
		

		// `total` feeds only the five-percent test below; each value is read after the two inserts
		// have shifted it to index 4.
		long total = 0;
		for (Object o : buffer) {
			Vector row = (Vector)o;
			row.insertElementAt(CompanySelector.getGlobalCompany(), 0);
			row.insertElementAt(key, 1);
			row.setElementAt(new TextValue(((Value)row.get(2)).asText()), 2);
			row.setElementAt(new TextValue(((Value)row.get(3)).asText()), 3);
			total += (Long)((Value)row.get(4)).getValue();
		}
		if (aggregateSmall) {
			// beyond the first five rows, values under 5% of the total are merged into one "others" row
			Vector rows = new Vector();
			long subtotal = 0;
			int i = 0;;
			for (Object o : buffer) {
				Vector row = (Vector)o;
				// Example: with a total of 1000 the cut is 50, so the sixth row at 40 is merged
				// while the third row at 30 stays because `i` is under 5.
				if ((Long)((Value)row.get(4)).getValue() >= (double)total * 0.05 || i < 5) {
					rows.add(row);
				} else {
					subtotal += (Long)((Value)row.get(4)).getValue();
				}
				i++;
			}
			if (subtotal > 0) {
				// Built already in stored column order, because it skips the insert loop above;
				// its second label is empty, so it forms its own series.
				Vector row = new Vector();
				row.add(CompanySelector.getGlobalCompany());
				row.add(key);
				row.add(new TextValue(Messages.get("otros")));
				row.add(new TextValue(""));
				row.add(new DecimalValue(subtotal, 6));
				rows.add(row);
			}
			buffer = rows;
		}
		
		// The rows, possibly reduced, are passed with the five cache fields in stored column
		// order.
		DatabaseSession.instance().queryAll(DashboardCache.instance(), records, buffer, false);
	}
	
	/**
	 * Swaps rows and columns, taking the column count from the first row; three rows of two values
	 * give two rows of three. An empty table yields an empty result.
	 */
	protected Vector transpose(Vector table) {
		Vector result = new Vector();
		if (!table.isEmpty()) {
			int columns = ((Vector)table.get(0)).size();
			for (int col = 0; col < columns; col++) {
				Vector row = new Vector();
				for (Object o : table) {
					row.add(((Vector)o).get(col));
				}
				result.add(row);
			}
		}
		return result;
	}

	/**
	 * Expects at least one row, rows sorted by month, a date in column 0 and a decimal in column
	 * 1. Each gap is filled with a zero row carrying the decimals of the first row.
	 */
	protected void fillMissingMonths(Vector table) {
		CalendarDate start = ((CalendarDate)((Vector)table.get(0)).get(0)).addMonths(1);
		int decimals = ((DecimalValue)((Vector)table.get(0)).get(1)).getDecimals();
		
		for (int i = 1; i < table.size(); i++) {
			if (!((Value)((Vector)table.get(i)).get(0)).equals(start)) {
				// After the insert, the row that did not match moves to `i + 1` and is compared
				// with the following month. For January then April, this inserts February at 1 and
				// March at 2, and April matches at 3.
				table.insertElementAt(new Vector(), i);
				((Vector)table.get(i)).add(start);
				((Vector)table.get(i)).add(new DecimalValue(0L, decimals));
			}
			start = start.addMonths(1);
		}
	}
	
	// sum over a twelve-row window ending at each row
	protected Vector rollingSum(Vector source) {
		// The source needs at least one row because the decimals are read from row 0.
		Vector result = new Vector();
		int decimals = ((DecimalValue)((Vector)source.get(0)).get(1)).getDecimals();
		// Each result takes the date of its last row, so fourteen monthly rows give three sums.
		// The first covers rows 0 to 11 and is dated with row 11; fewer than twelve rows give an
		// empty result.
		for (int i = 11; i < source.size(); i++) {
			Vector balance = new Vector();
			balance.add(((Vector)source.get(i)).get(0));
			DecimalValue total = new DecimalValue(0L, decimals);
			for (int j = i - 11; j <= i; j++) {
				total.add((DecimalValue)((Vector)source.get(j)).get(1));
			}
			balance.add(total);
			result.add(balance);
		}
		return result;
	}
	
	/**
	 * Shared by all charts; maps a palette key built from the colours' RGB integers to the URL of
	 * the CSS file already written for it.
	 */
	static HashMap stylesheetCache = new HashMap();
	
	/**
	 * The rows cut to the columns whose label starts with "[", the labels the coded charts keep. A
	 * row shorter than the labels keeps the columns it has.
	 */
	protected static Vector codedColumns(Vector labels, Vector rows) {
		Vector kept = new Vector();
		for (Object row : rows) {
			Vector columns = new Vector();
			for (int i = 0; i < labels.size() && i < ((Vector) row).size(); i++)
				if (((Value) labels.get(i)).asText().startsWith("["))
					columns.add(((Vector) row).get(i));
			kept.add(columns);
		}
		return kept;
	}

	/**
	 * A single colour becomes series 0 of the stylesheet.
	 */
	protected static String stylesheetFor(Color color) {
		Vector palette = new Vector();
		palette.add(color);
		return buildStylesheet(palette);
	}
	
	protected static String buildStylesheet(Vector colors) {
		StringBuilder builder = new StringBuilder();
		for (Object o : colors) {
			// Example: a pure red colour gives `getRGB()` of -65536, so a one-colour palette keys
			// as "-65536-".
			builder.append(((Color)o).getRGB());
			builder.append("-");
		}
		String key = builder.toString();
		
		if (stylesheetCache.containsKey(key)) {
			return (String)stylesheetCache.get(key);
		}
		
		// Masking with `0xFFFFFF` drops the alpha byte so each colour prints as six hex digits,
		// e.g. red becomes `#FF0000`. Where two digits are appended after that, the colour becomes
		// an eight-digit hex value with that opacity.
		builder = new StringBuilder(
			".chart { -fx-background-color: " + String.format("#%06X", (0xFFFFFF & ThemeManager.backgroundColor.getRGB())) + " }" +
			".chart-title { -fx-text-fill: " + String.format("#%06X", (0xFFFFFF & ThemeManager.foregroundColor.getRGB())) + "; }" +
			".chart-plot-background { -fx-background-color: transparent; }" +
			".axis { -fx-tick-label-fill: " + String.format("#%06X", (0xFFFFFF & ThemeManager.foregroundColor.getRGB())) + " }" +
			".chart-horizontal-grid-lines { -fx-stroke: " + String.format("#%06X", (0xFFFFFF & ThemeManager.foregroundColor.getRGB())) + "20; }" +
			".chart-vertical-grid-lines { -fx-stroke: " + String.format("#%06X", (0xFFFFFF & ThemeManager.foregroundColor.getRGB())) + "00; }" +
			".chart-legend { -fx-background-color:  transparent; }" +
			".chart-legend-item { -fx-text-fill: " + String.format("#%06X", (0xFFFFFF & ThemeManager.foregroundColor.getRGB())) + "; }"
		);
		// Colour `i` styles the `default-color<i>` classes, which JavaFX assigns to the series in
		// order. Line, bar, area and symbol rules all use the same colour, with the theme
		// background as the inner symbol fill.
		for (int i = 0; i < colors.size(); i++) {
			builder.append(".default-color").append(i).append(".chart-series-line {" +
				" -fx-stroke:" + String.format("#%06X", (0xFFFFFF & ((Color)colors.get(i)).getRGB())) +
				"; -fx-background-color:" + String.format("#%06X", (0xFFFFFF & ((Color)colors.get(i)).getRGB())) + ", " + String.format("#%06X", (0xFFFFFF & ThemeManager.backgroundColor.getRGB())) +
				"; }");
			builder.append(".default-color").append(i).append(".chart-line-symbol {" +
				" -fx-background-color:" + String.format("#%06X", (0xFFFFFF & ((Color)colors.get(i)).getRGB())) + ", " + String.format("#%06X", (0xFFFFFF & ThemeManager.backgroundColor.getRGB())) +
				"; }");
			builder.append(".default-color").append(i).append(".chart-bar { -fx-stroke:" + String.format("#%06X", (0xFFFFFF & ((Color)colors.get(i)).getRGB())) + "; -fx-bar-fill:" + String.format("#%06X", (0xFFFFFF & ((Color)colors.get(i)).getRGB())) + "; }");
			builder.append(".default-color").append(i).append(".chart-series-area-line { -fx-stroke:" + String.format("#%06X", (0xFFFFFF & ((Color)colors.get(i)).getRGB())) + "; }");
			builder.append(".default-color").append(i).append(".chart-area-symbol { -fx-background-color:" + String.format("#%06X", (0xFFFFFF & ((Color)colors.get(i)).getRGB())) + ", " + String.format("#%06X", (0xFFFFFF & ThemeManager.backgroundColor.getRGB())) + "; }");
			builder.append(".default-color").append(i).append(".chart-series-area-fill { -fx-fill:" + String.format("#%06X", (0xFFFFFF & ((Color)colors.get(i)).getRGB())) + "50; }");
			builder.append(".default-color").append(i).append(".chart-symbol { -fx-background-color:" + String.format("#%06X", (0xFFFFFF & ((Color)colors.get(i)).getRGB())) + "; }");
		}
		
		try {
			// The URL string is what a JavaFX stylesheet list takes; it is cached only after the
			// file is written, so a failure is retried on the next call.
			String url = FileDialogs.createTempExportable("graficos", ".css", new TextValue(builder.toString())).toURI().toURL().toExternalForm();
			stylesheetCache.put(key, url);
			return url;
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		// Reached only when the URL cannot be formed; callers then get null and nothing is cached.
		return null;
	}
}
