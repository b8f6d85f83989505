/*
 * Toggles a filter condition in a FieldBinder when a filter item is received. An unknown condition
 * is appended together with a read-only control row; a known one is removed along with its row.
 * Either way, the binder's grid model is reloaded with the current rows plus an empty trailing
 * row. Each condition's row sits one position below the condition's index in bindings.
 */
package com.taltetec.G4100.compile;

import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.PageRangeEditor;
import com.taltetec.G4100.ui.field.TokenListPanel;

import java.awt.Point;
import java.awt.event.FocusListener;
import java.util.Vector;

class RowToggleListener extends PointHandler {

	final FieldBinder owner;
	
	RowToggleListener(FieldBinder receptor) {
		owner = receptor;
	}
	
	@Override
	public void handle(Object object, Point point) {
		// añade o quita la condición y su control
		int i = owner.bindings.indexOf(((FilterItem) object).condition);
		// indexOf relies on the condition's equals, so a condition equal to one already bound
		// removes that binding instead of adding a second copy.
		if (i == -1) {
			owner.bindings.add(((FilterItem) object).condition);
			owner.rows.add(ElementFactory.createReadOnlyElement((FilterCondition) owner.bindings.lastElement()));
			// With an anchor set, the new control is prefilled with the anchor's value when the
			// condition's column refers to the same source as the anchor's column. A CodeField is
			// matched through its owning table and a ListField through its source table.
			if (owner.anchor != null) {
				if (((FilterCondition) owner.bindings.lastElement()).column instanceof CodeField && (((FilterCondition) owner.bindings.lastElement()).column.getOwner() instanceof BaseTable)
						&& ((BaseTable) ((FilterCondition) owner.bindings.lastElement()).column.getOwner()).getTablaColumn().getSource().equals(owner.anchor.column.getSource())) {
					((TokenListPanel) ((BasePanel) owner.rows.lastElement()).getControls().firstElement()).setValue2(owner.anchor.toValue());
				} else if (((FilterCondition) owner.bindings.lastElement()).column instanceof ListField && ((ListField) ((FilterCondition) owner.bindings.lastElement()).column).getSource() instanceof BaseTable
						&& ((BaseTable) ((ListField) ((FilterCondition) owner.bindings.lastElement()).column).getSource()).getTablaColumn().getSource().equals(owner.anchor.column.getSource())) {
					((PageRangeEditor) ((BasePanel) owner.rows.lastElement()).getControls().firstElement()).setValue2(owner.anchor.toValue());
				}
			}
			// Every focus listener registered on the binder is attached to each control of the new
			// row.
			for (BaseField field : (Vector<BaseField>) ((BasePanel) owner.rows.lastElement()).getControls())
				for (FocusListener listener : (Vector<FocusListener>) owner.focusListeners)
					field.addFocusListener2(listener);
		} else {
			owner.bindings.removeElementAt(i);
			// The row is removed one position below the condition's index, matching how the two
			// lists line up.
			owner.rows.removeElementAt(i - 1);
		}
		// The grid gets two rows: the control rows and an empty one.
		Vector rows = new Vector();
		rows.add(owner.rows);
		rows.add(new Vector());
		owner.model.loadRows(rows);
	}

}
