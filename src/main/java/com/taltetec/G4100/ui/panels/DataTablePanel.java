/*
 * Shows imported rows in a table and turns clicks on it into row and column operations on the
 * GenericImporter passed to the constructor. A right-click on a column stores that column in
 * selectedColumn and shows a menu of column actions. A cell click stores both the row and the
 * column and shows a menu with only row deletion. Each menu item and each toolbar button forwards
 * a stored index, or nothing, to one importer method, so the listeners must set the indices before
 * an item runs. Callers push in row data and the total footer through setRowsWithTotal and
 * setRows.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.util.Vector;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.sync.GenericImporter;
import com.taltetec.G4100.tables.SavedImportTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

public class DataTablePanel extends WatermarkedPanel {
	/**
	 * Starts with no rows; rows arrive later through setRowsWithTotal or setRows.
	 */
	public DataTablePanel2 table = new DataTablePanel2(new Vector(), -1);
	WatermarkedPanel toolsPanel;
	ImageButton parametersButton;
	ImageButton importButton;
	ImageButton saveButton;
	ActionMenuItem deleteRowButton;
	ActionMenuItem assignColumnButton;
	ActionMenuItem unassignColumnButton;
	ActionMenuItem addColumnButton;
	ActionMenuItem trimButton;
	ActionMenuItem replaceButton;
	ActionMenuItem shiftButton;
	ActionMenuItem fillFromAboveButton;
	ActionMenuItem idButton;
	ActionMenuItem duplicateButton;
	ActionMenuItem operationButton;
	ActionMenuItem joinButton;
	/**
	 * Indices captured by the most recent table click, which the menu actions read when chosen.
	 */
	int selectedRow;
	int selectedColumn;

	public DataTablePanel(GenericImporter o) {
		setLayout2(new BorderLayout());
		addChild(table, BorderLayout.CENTER);
		// The menu items are read only when this listener fires, which is after the constructor
		// has assigned them further down, so naming them here before they exist works.
		table.addRightClickListener(column -> {
			selectedColumn = column;
			PopupMenuPanel popupMenu = new PopupMenuPanel();
			popupMenu.addChild(assignColumnButton);
			popupMenu.addChild(unassignColumnButton);
			popupMenu.addChild(addColumnButton);
			popupMenu.addChild(duplicateButton);
			popupMenu.addChild(joinButton);
			popupMenu.addChild(idButton);
			popupMenu.addChild(trimButton);
			popupMenu.addChild(replaceButton);
			popupMenu.addChild(operationButton);
			popupMenu.addChild(fillFromAboveButton);
			popupMenu.addChild(shiftButton);
			Point point = table.getComponent().getMousePosition();

			// The 10-pixel offset places the menu just up and left of the pointer, so a click at
			// (200, 150) opens it at (190, 140).
			popupMenu.showAt(table, point.x - 10, point.y - 10);
		});
		// The table's own popupMenu is cleared, and the two listeners here build a fresh
		// PopupMenuPanel on every click.
		table.popupMenu = null;
		// A cell click stores both indices, so deleteRowButton later removes selectedRow.
		table.addCellListener((row, column) -> {
			selectedRow = row;
			selectedColumn = column;
			PopupMenuPanel popupMenu = new PopupMenuPanel();
			popupMenu.addChild(deleteRowButton);
			Point point = table.getComponent().getMousePosition();

			popupMenu.showAt(table, point.x - 10, point.y - 10);
		});
		trimButton = new ActionMenuItem(null, Messages.get("borrarEspaciosIniciales"), event -> {
			o.trimColumn(selectedColumn);
		});
		replaceButton = new ActionMenuItem(null, Messages.get("reemplazar"), event -> {
			o.replaceInColumn(selectedColumn);
		});
		shiftButton = new ActionMenuItem(null, Messages.get("desplazar"), event -> {
			o.shiftColumn(selectedColumn);
		});
		deleteRowButton = new ActionMenuItem(null, Messages.get("borrarFila"), event -> {
			o.removeRow(selectedRow);
		});
		assignColumnButton = new ActionMenuItem(null, Messages.get("asignarColumna"), event -> {
			o.scrollTo(selectedColumn);
		});
		unassignColumnButton = new ActionMenuItem(null, Messages.get("desAsignarColumna"), event -> {
			o.clearColumn(selectedColumn);
		});
		fillFromAboveButton = new ActionMenuItem(null, Messages.get("completarVaciosConSuperiores"), event -> {
			o.fillEmptyCells(selectedColumn);
		});
		addColumnButton = new ActionMenuItem(null, Messages.get("agregarColumna"), event -> {
			// Unlike the other column items, this one passes no column index to the importer.
			o.resetScroll();
		});
		idButton = new ActionMenuItem(null, Messages.get("identificador"), event -> {
			o.toggleMarker(selectedColumn);
		});
		duplicateButton = new ActionMenuItem(null, Messages.get("duplicar"), event -> {
			o.duplicateColumn(selectedColumn);
		});
		// The label is the "unir1" message formatted with the localized word for "columna".
		joinButton = new ActionMenuItem(null, Messages.format("unir1", Messages.get("columna")), event -> {
			o.mergeColumns(selectedColumn);
		});
		operationButton = new ActionMenuItem(null, Messages.get("operacion"), event -> {
			o.multiplyColumn(selectedColumn);
		});
		toolsPanel = new WatermarkedPanel();
		parametersButton = new ImageButton(Messages.get("parametros"));
		parametersButton.addActionListener3(event -> {
			o.refreshSource();
		});
		importButton = new ImageButton(Messages.get("importar"));
		importButton.addActionListener3(event -> {
			o.loadImageCells();
		});
		saveButton = new ImageButton(Messages.get("guardar"));
		saveButton.addActionListener3(event -> {
			o.saveImport();
		});
		toolsPanel.setLayout2(new GridBagLayout());
		// Parameters sits in grid column 0 anchored east and import in column 1 anchored west,
		// both with weight 1.0, so the pair meets near the middle of the tools panel.
		toolsPanel.addChild(parametersButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		toolsPanel.addChild(importButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// The save button is added only when the saved-import table reports version 4 or higher;
		// below that it is built with its listener but not added here.
		if (SavedImportTable.instance().getVersion() >= 4)
			toolsPanel.addChild(saveButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 5, 5), 0, 0));
		addChild(toolsPanel, BorderLayout.SOUTH);
		// The preferred size of 800 by 600 sets the panel's starting size.
		getPanel().setPreferredSize(new Dimension(800, 600));
	}
	/**
	 * Replaces the table data and sets a one-cell footer with the localized total label and the
	 * count in parentheses, so a count of 42 reads as that label followed by " (42)".
	 */
	public void setRowsWithTotal(Vector rows, int count) {
		table.setData(rows);
		Vector footer = new Vector();
		footer.add(new TextValue(Messages.get("total") + " (" + count + ")"));
		table.setFooter(footer);
	}
	/**
	 * Passes the rows straight to the table and sets no footer itself.
	 */
	public void setRows(Vector rows) {
		table.setRows(rows);
	}
}
