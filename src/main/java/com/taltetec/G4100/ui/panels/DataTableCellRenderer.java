/*
 * Renders cells of a DataTablePanel2's table by reusing the table header's default renderer and
 * its JLabel. It lets that renderer run first, then overrides text, icon, font and alignment. The
 * group column gets a centred icon picked by selectAllState. Every other column shows its value as
 * text, right-aligned when the first data row holds a numeric value there.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

class DataTableCellRenderer implements TableCellRenderer {
	DataTablePanel2 table;
	private final TableCellRenderer defaultRenderer;
	private final JLabel label;

	public DataTableCellRenderer(DataTablePanel2 t) {
		table = t;
		defaultRenderer = table.table.getTableHeader().getDefaultRenderer();
		// Assumes the header's default renderer is a JLabel; otherwise construction throws
		// ClassCastException. One label is shared by every cell rendered.
		label = (JLabel) defaultRenderer;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// groupColumn is compared as a model index, so it follows the column if the user moves it.
		// That cell shows only an icon, chosen by checkState 0, 1 or 2.
		if (table.convertColumnIndexToModel(column) == this.table.groupColumn) {
			// The icon is 15 units scaled by the theme, used for both width and height.
			var btnSize = ThemeManager.scale(15);
			// Called for its effect on the shared label before the text and icon are overridden.
			defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			label.setText("");
			if (this.table.selectAllState == 0) {
				label.setIcon(IconLoader.load("cuadro.png", btnSize, btnSize, true, ThemeManager.tableHeaderForeground).toIcon());
			}
			if (this.table.selectAllState == 1) {
				label.setIcon(IconLoader.load("marcado.png", btnSize, btnSize, true, ThemeManager.tableHeaderForeground).toIcon());
			}
			if (this.table.selectAllState == 2) {
				label.setIcon(IconLoader.load("doble-marcado.png", btnSize, btnSize, true, ThemeManager.tableHeaderForeground).toIcon());
			}
			label.setHorizontalAlignment(SwingConstants.CENTER);
			return label;
		}
		defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Numeric columns (judged by the first row) are right-aligned
		boolean alignRight = false;
		// Guards an empty table and a short first row: with model index 3 and a first row of 3
		// cells, the column stays left-aligned.
		if (this.table.rows.size() > 0 && ((Vector) this.table.rows.elementAt(0)).size() > table.convertColumnIndexToModel(column)) {
			Value cell = (Value) ((Vector) this.table.rows.elementAt(0)).elementAt(table.convertColumnIndexToModel(column));
			if (cell instanceof LongValue) {
				alignRight = true;
			} else if (cell instanceof NumericValue && !((NumericValue) cell).isText) {
				alignRight = true;
			} else if (cell instanceof IntValue) {
				alignRight = true;
			} else if (cell instanceof DecimalValue) {
				alignRight = true;
			} else if (cell instanceof CurrencyValue) {
				alignRight = true;
			}
		}
		// Fonts are looked up by view column; columns without an entry use the theme's body font.
		label.setFont(this.table.fonts.getOrDefault(column, ThemeManager.bodyFont));
		label.setText(value.toString());
		if (alignRight) {
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			// The trailing space keeps right-aligned numbers off the cell edge.
			label.setText(label.getText() + " ");
		} else {
			label.setHorizontalAlignment(SwingConstants.LEFT);
		}
		return label;
	}
}
