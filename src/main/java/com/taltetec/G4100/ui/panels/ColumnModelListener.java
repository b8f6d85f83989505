/*
 * Keeps the panel's summary, detail and filter rows lined up with the table's columns. When a
 * column is dragged, it rebuilds the list of visible names in display order and re-adds each row's
 * components in that order. When a column is resized, it gives each label and filter field the
 * width of the column it sits under. Both handlers read the panel's shared vectors, which are
 * indexed by model column, and map between model and view order through the table. Added, removed
 * and selection events are ignored.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

import com.taltetec.G4100.theme.ThemeManager;

/**
 * Listener que detecta cambio en el modelo de columnas.
 */
class ColumnModelListener implements TableColumnModelListener {
	final DataTablePanel2 panel;

	ColumnModelListener(DataTablePanel2 panel) {
		this.panel = panel;
	}

	@Override
	public void columnAdded(TableColumnModelEvent e) {
	}

	@Override
	public void columnRemoved(TableColumnModelEvent e) {
	}

	/**
	 * The table has already reordered its columns when this runs, so convertColumnIndexToModel(i)
	 * gives the model column now at view position i. For example, if the view order becomes model
	 * columns 2, 0, 1, the names are stored as name2, name0, name1. Model indexes at or beyond
	 * columnNames.size() are skipped, so a column without a name adds no entry.
	 */
	@Override
	public void columnMoved(TableColumnModelEvent e) {
		// si hemos movido una columna por la interfaz,
		// guardamos el nuevo orden de las columnas
		panel.visibleColumnNames = new Vector();
		for (int i = 0; i < panel.columnNames.size(); i++) {
			if (panel.table.convertColumnIndexToModel(i) < panel.columnNames.size()) {
				panel.visibleColumnNames.add(panel.columnNames.elementAt(panel.table.convertColumnIndexToModel(i)));
			}
		}
		
		// se modifican todos las cabeceras, filas y filtros para reflejar el nuevo orden de las columnas
		panel.headerRow.removeAllComponents();
		// Each inner panel is emptied just before, so re-adding does not duplicate components;
		// picking the component at the model index for each view position makes the rows follow
		// the dragged order.
		for (int i = 0; i < panel.summaryLabels.size(); i++) {
			panel.headerRow.getInnerPanel().add((Component) panel.summaryLabels.elementAt(panel.table.convertColumnIndexToModel(i)));
		}
		panel.detailRow.removeAllComponents();
		for (int i = 0; i < panel.detailLabels.size(); i++) {
			panel.detailRow.getInnerPanel().add((Component) panel.detailLabels.elementAt(panel.table.convertColumnIndexToModel(i)));
		}
		panel.filterRow.removeAllComponents();
		for (int i = 0; i < panel.filterFields.size(); i++) {
			panel.filterRow.getInnerPanel().add((Component) panel.filterFields.elementAt(panel.table.convertColumnIndexToModel(i)));
		}
		// The inner panels are refreshed after the layout pass so the re-added components show in
		// their new positions.
		panel.refreshLayout();
		panel.headerRow.getInnerPanel().updateUI();
		panel.detailRow.getInnerPanel().updateUI();
		panel.filterRow.getInnerPanel().updateUI();
	}

	/**
	 * Here the loop index i is a model column, and convertColumnIndexToView(i) finds where that
	 * column is shown, so each component takes the width of its own column wherever it was
	 * dragged. Preferred, current, maximum and minimum sizes are all set to the same value so the
	 * layout can neither stretch nor shrink them. Labels are toolbarIconSize tall, or twice that
	 * when headerGroups is set, to make room for a group line; for example, 24 becomes 48. Filter
	 * fields use tabHeight.
	 */
	@Override
	public void columnMarginChanged(ChangeEvent e) {
		// Any exception thrown while sizing is caught and dropped, so the event then ends without
		// refreshSizes or the repaint below.
		try {
			// actualizamos los tamaños de la cabecera y la fila de detalles cuando se cambia el tamaño de una columna en la UI
			for (int i = 0; i < panel.summaryLabels.size(); i++) {
				panel.summaryLabels.elementAt(i).setPreferredSize(new Dimension(panel.table.getColumnModel().getColumn(panel.table.convertColumnIndexToView(i)).getWidth(), ThemeManager.toolbarIconSize * (panel.headerGroups != null ? 2 : 1)));
				panel.summaryLabels.elementAt(i).setSize(new Dimension(panel.table.getColumnModel().getColumn(panel.table.convertColumnIndexToView(i)).getWidth(), ThemeManager.toolbarIconSize * (panel.headerGroups != null ? 2 : 1)));
				panel.summaryLabels.elementAt(i).setMaximumSize(new Dimension(panel.table.getColumnModel().getColumn(panel.table.convertColumnIndexToView(i)).getWidth(), ThemeManager.toolbarIconSize * (panel.headerGroups != null ? 2 : 1)));
				panel.summaryLabels.elementAt(i).setMinimumSize(new Dimension(panel.table.getColumnModel().getColumn(panel.table.convertColumnIndexToView(i)).getWidth(), ThemeManager.toolbarIconSize * (panel.headerGroups != null ? 2 : 1)));
				
				panel.detailLabels.elementAt(i).setPreferredSize(new Dimension(panel.table.getColumnModel().getColumn(panel.table.convertColumnIndexToView(i)).getWidth(), ThemeManager.toolbarIconSize * (panel.headerGroups != null ? 2 : 1)));
				panel.detailLabels.elementAt(i).setSize(new Dimension(panel.table.getColumnModel().getColumn(panel.table.convertColumnIndexToView(i)).getWidth(), ThemeManager.toolbarIconSize * (panel.headerGroups != null ? 2 : 1)));
				panel.detailLabels.elementAt(i).setMaximumSize(new Dimension(panel.table.getColumnModel().getColumn(panel.table.convertColumnIndexToView(i)).getWidth(), ThemeManager.toolbarIconSize * (panel.headerGroups != null ? 2 : 1)));
				panel.detailLabels.elementAt(i).setMinimumSize(new Dimension(panel.table.getColumnModel().getColumn(panel.table.convertColumnIndexToView(i)).getWidth(), ThemeManager.toolbarIconSize * (panel.headerGroups != null ? 2 : 1)));
				
				panel.filterFields.elementAt(i).setPreferredSize(new Dimension(panel.table.getColumnModel().getColumn(panel.table.convertColumnIndexToView(i)).getWidth(), ThemeManager.tabHeight));
				panel.filterFields.elementAt(i).setSize(new Dimension(panel.table.getColumnModel().getColumn(panel.table.convertColumnIndexToView(i)).getWidth(), ThemeManager.tabHeight));
				panel.filterFields.elementAt(i).setMaximumSize(new Dimension(panel.table.getColumnModel().getColumn(panel.table.convertColumnIndexToView(i)).getWidth(), ThemeManager.tabHeight));
				panel.filterFields.elementAt(i).setMinimumSize(new Dimension(panel.table.getColumnModel().getColumn(panel.table.convertColumnIndexToView(i)).getWidth(), ThemeManager.tabHeight));
			}
			
			// The updateUI calls are queued on the event thread, so they run after the current
			// resize event has finished.
			panel.refreshSizes();
			
			// actualizamos la disposición de los componentes en la nueva distribución
			SwingUtilities.invokeLater(() -> {
				panel.headerRow.getInnerPanel().updateUI();
				panel.detailRow.getInnerPanel().updateUI();
				panel.filterRow.getInnerPanel().updateUI();
			});
		} catch (Exception ex) {
		}
	}

	@Override
	public void columnSelectionChanged(ListSelectionEvent e) {
	}
}
