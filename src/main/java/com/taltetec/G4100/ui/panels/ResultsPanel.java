/*
 * Lays out a pivot report's results view: a toolbar on top, a supplied left panel, and a center
 * area. The center has a header of extended-result inputs and a hidden quick-filter box above the
 * results. The results slot holds either a DataTablePanel2 built by showResults or a SortableTable
 * given to setResults, and each method removes what the other installed before adding its own.
 * Table clicks feed back into the PivotReport: double-clicks call openDetail, and cell clicks
 * record the coordinates in its lastX and lastY fields.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;
import java.util.Vector;

import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.report2.PivotReport;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.ui.filter.DocumentFactory;

public class ResultsPanel extends WatermarkedPanel {
	/**
	 * Only one of table and currentResults fills the table panel's center; after a switch, the one
	 * replaced is null.
	 */
	DataTablePanel2 table;
	SortableTable currentResults;
	public TableToolbar toolbar;
	PivotReport controller;
	/**
	 * Menu items added to each new table's popup; setExtraButtons must run before showResults,
	 * because showResults loops over this vector directly.
	 */
	Vector extraButtons;
	WatermarkedPanel tablePanel;
	WatermarkedPanel headerPanel;
	public WatermarkedPanel resultsPanel;
	public WatermarkedPanel filterPanel;
	public TextFieldPanel calculationsField;
	ImageButton editButton;
	public TextFieldPanel orderField;
	public IntegerField limitSpinner;

	public ResultsPanel(PivotReport controller, WatermarkedPanel leftPanel) {
		this.controller = controller;
		setLayout2(new BorderLayout());
		toolbar = new TableToolbar(this.controller, true, true);
		addChild(toolbar, BorderLayout.NORTH);
		tablePanel = new WatermarkedPanel();
		tablePanel.setLayout2(new BorderLayout());
		addChild(tablePanel, BorderLayout.CENTER);
		addChild(leftPanel, BorderLayout.WEST);
		table = new DataTablePanel2(new Vector(), -1);
		headerPanel = new WatermarkedPanel();
		headerPanel.setLayout2(new BorderLayout());
		tablePanel.addChild(headerPanel, BorderLayout.NORTH);
		tablePanel.addChild(table, BorderLayout.CENTER);
		calculationsField = new TextFieldPanel(60);
		orderField = new TextFieldPanel(2);
		// The order field accepts at most one character because of its limited document.
		orderField.setDocument3(DocumentFactory.createLimitedDocument(1));
		limitSpinner = new IntegerField(3);
		editButton = new ImageButton("editar.png", ThemeManager.mediumSpacing);
		editButton.addActionListener3(event -> this.controller.editNotes());
		resultsPanel = new WatermarkedPanel();
		resultsPanel.addChild(new StyledTitledBorder(Messages.get("resultadosExtendidos")));
		resultsPanel.addChild(new HelpLabel(Messages.get("calculos") + ":"));
		resultsPanel.addChild(calculationsField);
		resultsPanel.addChild(new HelpLabel(Messages.get("nombre") + ":"));
		resultsPanel.addChild(editButton);
		resultsPanel.addChild(new HelpLabel(Messages.get("orden") + ":"));
		resultsPanel.addChild(orderField);
		resultsPanel.addChild(new HelpLabel(Messages.get("limite") + ":"));
		resultsPanel.addChild(limitSpinner.getInput());
		filterPanel = new WatermarkedPanel();
		filterPanel.addChild(new StyledTitledBorder(Messages.get("filtroRapido")));
		// The quick-filter box starts hidden.
		filterPanel.setVisible2(false);
		headerPanel.addChild(resultsPanel, BorderLayout.CENTER);
		headerPanel.addChild(filterPanel, BorderLayout.SOUTH);
	}
	/**
	 * The header tabs go north in the header panel, above the extended-results and quick-filter
	 * boxes.
	 */
	public void setHeader(TabbedPanel headerTabs) {
		headerPanel.addChild(headerTabs, BorderLayout.NORTH);
	}
	public void showResults(Vector ids, Vector headers, Vector footers) {
		// The old table is removed so the new one alone fills the center region.
		if (table != null)
			tablePanel.removeChild(table);
		if (currentResults != null) {
			tablePanel.removeChild(currentResults.getPanel());
			currentResults = null;
		}
		table = new DataTablePanel2(ids, 0);
		table.setData(headers);
		table.setFooter(footers);
		table.addDoubleClickListener((row, column) -> {
			controller.openDetail(row, column);
		});
		// The popup gets a null entry first, then each extra item in vector order.
		table.popupMenu.addChild((ComponentPanel) null);
		for (ActionMenuItem menuItem: (Vector<ActionMenuItem>) extraButtons) {
			table.popupMenu.addChild(menuItem);
		}
		// Cell clicks store the row and column on the controller so its later actions know the
		// last cell clicked.
		table.addCellListener((x, y) -> {
			controller.lastX = x;
			controller.lastY = y;
		});
		tablePanel.addChild(table, BorderLayout.CENTER);
		// updateUI refreshes the panel after the child swap.
		getPanel().updateUI();
	}
	public void setExtraButtons(Vector extraButtons) {
		this.extraButtons = extraButtons;
	}
	public DataTablePanel2 getTable() {
		return table;
	}
	public SortableTable getCurrentResults() {
		return currentResults;
	}
	/**
	 * Swaps in a SortableTable; the DataTablePanel2 is removed and table set to null, so getTable
	 * returns null until showResults runs again.
	 */
	public void setResults(SortableTable o) {
		if (currentResults != null)
			tablePanel.removeChild(currentResults.getPanel());
		if (table != null) {
			tablePanel.removeChild(table);
			table = null;
		}
		currentResults = o;
		tablePanel.addChild(o.getPanel(), BorderLayout.CENTER);
	}
}
