/*
 * Cell editor shared by every column of the owner's table. The columns vector holds model column
 * numbers and the editors vector holds the field at the same index. Editing maps the view column
 * to its field, loads the cell value and returns the field's component, and the value read back
 * always comes from the field chosen last. setEditors must run before any edit, and every editable
 * column must be listed.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.field.FormulaNumberField;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.ui.field.RecordSearchPanel;
import com.taltetec.G4100.ui.field.SearchPanel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

class TableCellEditorAdapter extends AbstractCellEditor implements TableCellEditor {
	Vector columns = null;
	Vector editors = null;
	int editorIndex;
	DataTablePanel2 owner;

	public TableCellEditorAdapter(DataTablePanel2 owner) {
		this.owner = owner;
	}

	/**
	 * The field commits its pending input first, so the value returned includes what was typed.
	 */
	@Override
	public Object getCellEditorValue() {
		((BaseField)this.editors.elementAt(this.editorIndex)).commit();
		return ((BaseField)this.editors.elementAt(this.editorIndex)).getValue();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Example: with columns [2, 5] and view column 0 showing model column 5, editorIndex
		// becomes 1.
		this.editorIndex = this.columns.indexOf(Integer.valueOf(table.convertColumnIndexToModel(column)));
		((BaseField)this.editors.elementAt(this.editorIndex)).setValue2((Value)value);
		// This runs after the current event, once the table has added the component, and it reads
		// editorIndex at that time, not when it was queued.
		SwingUtilities.invokeLater(() -> {
			((BaseField)this.editors.elementAt(this.editorIndex)).reset();
			if (this.editors.elementAt(this.editorIndex) instanceof IntegerField
					|| this.editors.elementAt(this.editorIndex) instanceof FormulaNumberField
					|| this.editors.elementAt(this.editorIndex) instanceof DecimalEntryField
					|| this.editors.elementAt(this.editorIndex) instanceof CodeSearchPanel
					|| this.editors.elementAt(this.editorIndex) instanceof RecordSearchPanel
					|| this.editors.elementAt(this.editorIndex) instanceof SearchPanel) {
				((BaseField)this.editors.elementAt(this.editorIndex)).onActivate();
			}
		});
		return ((BaseField)this.editors.elementAt(this.editorIndex)).getComponent().getComponent2();
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		// mouse edits need a double click
		if(anEvent instanceof MouseEvent) {
			return ((MouseEvent)anEvent).getClickCount() >= 2;
		}
		// Keyboard and other non-mouse triggers always start editing.
		return true;
	}

	public void setEditors(Vector columns, Vector editors) {
		this.columns = columns;
		this.editors = editors;
		if(editors != null) {
			for(BaseField editor : (Vector<BaseField>)editors) {
				// Each call adds a new listener to every field it is given, and a null editors
				// vector adds none.
				editor.addChangeListener(new EditorChangeListener(this));
			}
		}

	}
}
