/*
 * Shows a dashboard as a toolbar above a six-by-four proportional grid of chart panels, with
 * drill-down between levels. The constructor loads every command-report record under the given key
 * once into `data`. `populate` picks the records whose parent label matches the current level and
 * creates their charts. `layoutCharts` reads their cached points, refreshes charts that have none,
 * and pivots each chart's points into a table for `buildComponent`. Clicking a title moves to the
 * level its record names, and the first toolbar button returns to the top level.
 */
package com.taltetec.G4100.a.reports;

import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.CommandReports;
import com.taltetec.G4100.tables.DashboardCache;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ProportionalGridPanel;
import com.taltetec.G4100.ui.panels.TitleLabel;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SortOrder;

public class ChartBrowser {
	final int COLUMNS = 6, ROWS = 4;
	WatermarkedPanel root;
	ProportionalGridPanel grid;
	Vector charts = new Vector();
	/**
	 * One row per record: its id, the text of field 8 (the level it opens) and the text of field 9
	 * (the level it sits on).
	 */
	Vector data;
	/**
	 * Every non-empty field-9 text, i.e. every level that has at least one chart; a chart is
	 * drillable only if its field-8 text is in this set.
	 */
	HashSet drillable = new HashSet();
	
	public ChartBrowser(LongValue key) {
		ToolBarPanel toolBar = new ToolBarPanel(0);

		ImageButton b = new ImageButton("comodin.png", ThemeManager.largeSpacing);
		// An empty label selects the records with no parent level, which is the top level.
		b.addActionListener((ActionEvent e) -> {
			populate("");
		});
		toolBar.addButton(b);
		
		b = new ImageButton("recargar.png", ThemeManager.largeSpacing);
		// Recomputes and stores every visible chart's points, then rebuilds the panels from the
		// cache.
		b.addActionListener((ActionEvent e) -> {
			for (Object o : charts) {
				((Chart)o).refresh();
			}
			layoutCharts();
		});
		toolBar.addButton(b);
		
		grid = new ProportionalGridPanel(COLUMNS, ROWS);
		root = new WatermarkedPanel();
		root.setLayout2(new BorderLayout());
		root.addChild(toolBar, BorderLayout.NORTH);
		root.addChild(grid, BorderLayout.CENTER);
		root.setSize2(new Dimension(ThemeManager.scale(800), ThemeManager.scale(600)));

		Vector fields = new Vector();
		fields.add(new FilterCondition(CommandReports.instance().idField()));
		fields.add(new FilterCondition(CommandReports.instance().field(8)));
		fields.add(new FilterCondition(CommandReports.instance().field(9)));
		
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(CommandReports.instance().field(0)), key));
		data = DatabaseSession.instance().queryFromStart(CommandReports.instance(), fields, filters);
		for (Object o : data) {
			Vector line = (Vector)o;
			// Empty field-9 texts are skipped, so the top level is never the target of a drill.
			if (!((Value)line.get(2)).asText().isEmpty()) {
				drillable.add(((Value)line.get(2)).asText());
			}
		}
		
		populate("");
	}
	
	/**
	 * Replaces the visible charts with those whose field-9 text equals `commandName`, and rebuilds
	 * the grid.
	 */
	private void populate(String commandName) {
		charts.clear();
		for (Object o : data) {
			Vector line = (Vector)o;
			if (((Value)line.get(2)).asText().equals(commandName)) {
				charts.add(Chart.create((LongValue)line.get(0)));
				// The lambda captures `line`, so clicking later opens this record's own field-8
				// level.
				if (drillable.contains(((Value)line.get(1)).asText())) {
					((Chart)charts.lastElement()).drillAction = (e) -> {
						populate(((Value)line.get(1)).asText());
					};
				}
			}
		}
		layoutCharts();
	}
	
	public WatermarkedPanel getRoot() {
		return root;
	}

	/**
	 * The dashboard's window panel, as the desktop frames open it (Cuadros de mando).
	 */
	public WatermarkedPanel getPanel() {
		return getRoot();
	}
	
	/**
	 * Cached lines arrive as key, column label, series label, value, ordered by cache id. That is
	 * the order `loadRowsGrouped` stored them in, so labels keep their first-seen order.
	 */
	private void layoutCharts() {
		Vector categories = new Vector();
		for (Object o : charts) {
			categories.add(((Chart)o).key);
		}
		
		Vector fields = new Vector();
		fields.add(new FilterCondition(DashboardCache.instance().field(1)));
		fields.add(new FilterCondition(DashboardCache.instance().field(2)));
		fields.add(new FilterCondition(DashboardCache.instance().field(3)));
		fields.add(new FilterCondition(DashboardCache.instance().field(4)));
		
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(DashboardCache.instance().field(0)), CompanySelector.getGlobalCompany()));
		filters.add(new FilterNode(new FilterCondition(DashboardCache.instance().field(1)), categories));
		
		Vector cached = DatabaseSession.instance().queryFirstSorted(DashboardCache.instance(), fields, filters, 0, new FilterCondition(DashboardCache.instance().idField()), SortOrder.ASCENDING);
		// A chart with no stored points yet (a new one) computes them on its first run.
		boolean computed = false;
		for (Object o : charts) {
			// A chart is refreshed only when no cached line carries its key; the query is then
			// repeated so the new points are picked up.
			if (cached.stream().noneMatch(line -> ((Value) ((Vector) line).get(0)).equals(((Chart) o).key))) {
				((Chart) o).refresh();
				computed = true;
			}
		}
		if (computed)
			cached = DatabaseSession.instance().queryFirstSorted(DashboardCache.instance(), fields, filters, 0, new FilterCondition(DashboardCache.instance().idField()), SortOrder.ASCENDING);
		// Existing panels are removed so that repeated calls from the toolbar or a drill do not
		// stack panels.
		grid.removeAllChildren();
		for (Object o : charts) {
			Chart c = (Chart)o;
			
			Vector table = new Vector();
			
			HashMap horizontalMap = new HashMap();
			HashMap verticalMap = new HashMap();
			
			Vector horizontalValues = new Vector();
			Vector verticalValues = new Vector();
			
			String yLabel = "";
			for (Object oo : cached) {
				Vector line = (Vector)oo;
				if (((Value)line.get(0)).equals(c.key)) {
					String horizontalLabel = ((Value)line.get(1)).asText();
					String verticalLabel = ((Value)line.get(2)).asText();
					if (horizontalLabel.equals("-VARIABLE-")) {
						// marker row: carries the axis label instead of a data point
						yLabel = verticalLabel;
						
					} else {
						Value value = (Value)line.get(3);
						// Each new series label gets the next table row. Example: lines (Jan,
						// Sales, 10) and (Feb, Costs, 5) give Sales row 0 and Costs row 1, columns
						// Jan 0 and Feb 1, and the table `[[10], [0, 5]]`.
						if (!verticalMap.containsKey(verticalLabel)) {
							verticalMap.put(verticalLabel, verticalValues.size());
							verticalValues.add(new TextValue(verticalLabel));
							table.add(new Vector());
						}
						Vector row = (Vector)table.get((Integer)verticalMap.get(verticalLabel));
						
						if (!horizontalMap.containsKey(horizontalLabel)) {
							horizontalMap.put(horizontalLabel, horizontalValues.size());
							horizontalValues.add(new TextValue(horizontalLabel));
						}
						int x = (Integer)horizontalMap.get(horizontalLabel);
						
						// pad missing columns with zeros
						while (row.size() <= x) {
							row.add(new DecimalValue(0L, 0));
						}
						// Rows are padded only up to the column they use, so a row can be shorter
						// than `horizontalValues`; a repeated label pair overwrites the earlier
						// value.
						row.setElementAt(value, x);
					}
				}
			}
			
			JComponent component = c.buildComponent(horizontalValues, verticalValues, table, yLabel);
			
			WatermarkedPanel panel = new WatermarkedPanel();
			panel.setLayout2(new GridBagLayout());
			
			TitleLabel label = new TitleLabel(c.title);
			// Only drillable charts get a click handler and a hand cursor on the title.
			if (c.drillAction != null) {
				label.addActionListener(new DrillDownListener(this, c));
				label.getLabel().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
			}
			panel.addChild(
				label,
				new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			panel.getPanel().add(
				component,
				new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			// Placement comes from the grid fields `Chart.create` copied from the record.
			grid.addComponent(panel, c.gridX, c.gridY, c.gridWidth, c.gridHeight);
		}
	}
}
