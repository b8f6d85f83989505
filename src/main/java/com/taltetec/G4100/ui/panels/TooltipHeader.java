/*
 * Table header whose tooltip is the entry of the owner's columnNames at the index of the column
 * under the pointer. When the pointer is past the last column, getColumnIndexAtX gives -1; that,
 * or an index beyond the names, returns null and shows no tooltip.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Cabecera de tabla con tooltips en las columnas.
 */
class TooltipHeader extends JTableHeader {
	
	final SelectableTable selectableTable;

	TooltipHeader(SelectableTable selectableTable, TableColumnModel cm) {
		super(cm);
		this.selectableTable = selectableTable;
	}
	
	public String getToolTipText(MouseEvent me) {
		int col = columnModel.getColumnIndexAtX(me.getPoint().x);
		if (selectableTable.owner.columnNames.size() > col && col > -1) {
			return selectableTable.owner.columnNames.elementAt(col);
		}
		return null;
	}
}
