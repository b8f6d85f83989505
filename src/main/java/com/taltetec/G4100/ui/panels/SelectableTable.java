/*
 * Table whose header is a TooltipHeader and whose selection toggling can be inverted by a cached
 * setting.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.cache.ValueCache;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

class SelectableTable extends JTable {
	final DataTablePanel2 owner;

	SelectableTable(DataTablePanel2 owner, TableModel model) {
		this.owner = owner;
		super(model);
	}

	@Override
	public void changeSelection(int row, int column, boolean toggle, boolean extend) {
		// When "seleccion_lineas_web" is on and the owner has a group column, a plain click
		// toggles one row and a control-click acts like a plain click.
		super.changeSelection(row, column, ((Boolean)ValueCache.getByName("seleccion_lineas_web").getValue()).booleanValue() && this.owner.groupColumn > -1?!toggle:toggle, extend);
	}

	@Override
	protected JTableHeader createDefaultTableHeader() {
		return new TooltipHeader(this, this.columnModel);
	}
}
