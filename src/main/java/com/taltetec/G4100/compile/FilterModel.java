/*
 * Builds a grid of filter controls from the column types of the first row and keeps a filtered
 * view of the rows. The constructor creates one control panel per handled column and hooks a
 * shared focus-loss listener to every control. Each focus loss calls applyFilter, which reads the
 * controls, rebuilds filteredRows and then fires the optional listener. Column 0 never gets a
 * filter. Columns whose first-row value matches none of the handled types get no panel and are
 * skipped when matching.
 */
package com.taltetec.G4100.compile;

import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.DateRangeFilter;
import com.taltetec.G4100.forms.panels.NumberRangeFilter;
import com.taltetec.G4100.forms.panels.OptionPanel;
import com.taltetec.G4100.forms.panels.OptionRangeFilter;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.BaseTextField;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

public class FilterModel {

	/**
	 * Source rows: each is a Vector of Values whose element 0 is never filtered on.
	 */
	Vector rows;
	/**
	 * Starts as the same Vector as rows, so everything shows until the first filter run;
	 * applyFilter then replaces it with a new Vector.
	 */
	Vector filteredRows;
	ResultGridPanel view;
	/**
	 * Grid rows handed to the view. When rows is non-empty, element 0 holds the filter panels in
	 * column order, and an empty Vector is always appended last.
	 */
	Vector filterRows = new Vector();
	ActionListener listener = null;
	
	public FilterModel(Vector columns, Vector rows) {
		this.rows = rows;
		this.filteredRows = rows;
		// With no rows, no filter panels are built and the grid shows only the empty trailing row.
		if (rows.size() > 0) {
			filterRows.add(new Vector());
			// The panel class is chosen from the first row's value in that column, so every later
			// row is assumed to share those types. Decimal columns also pass on their decimal
			// count.
			for (int i = 1; i < ((Vector) rows.firstElement()).size(); i++) {
				if (((Vector) rows.firstElement()).elementAt(i) instanceof TextValue)
					((Vector) filterRows.lastElement()).add(new ActionRow((String) columns.elementAt(i), 40));
				else if (((Vector) rows.firstElement()).elementAt(i) instanceof BooleanValue)
					((Vector) filterRows.lastElement()).add(new OptionPanel((String) columns.elementAt(i)));
				else if (((Vector) rows.firstElement()).elementAt(i) instanceof DecimalValue) {
					((Vector) filterRows.lastElement()).add(new NumberRangeFilter((String) columns.elementAt(i), ((DecimalValue) ((Vector)rows.firstElement()).elementAt(i)).getDecimals()));
				} else if (((Vector) rows.firstElement()).elementAt(i) instanceof CurrencyValue) {
					((Vector) filterRows.lastElement()).add(new DateRangeFilter((String) columns.elementAt(i)));
				} else if (((Vector) rows.firstElement()).elementAt(i) instanceof DateTime)
					((Vector) filterRows.lastElement()).add(new OptionRangeFilter((String) columns.elementAt(i)));
			}
			// One listener is shared by all controls, so leaving any control re-runs the whole
			// filter.
			FocusLostFilter focusListener = new FocusLostFilter(this);
			Iterator iterator = ((Vector) filterRows.lastElement()).iterator();
			while (iterator.hasNext())
				for (BaseField control : (Vector<BaseField>) ((BasePanel) iterator.next()).getControls())
					control.addFocusListener2(focusListener);
		}
		filterRows.add(new Vector());
		view = new ResultGridPanel(filterRows, 2);
		view.setBorder2(new StyledTitledBorder(Messages.get("filtro")));
	}
	
	public WatermarkedPanel getView() {
		return view;
	}
	
	public Vector getFilteredRows() {
		return filteredRows;
	}
	
	public void setListener(ActionListener listener) {
		this.listener = listener;
	}
	
	final void applyFilter() {
		// filters gets one Vector per panel. Text and boolean columns hold the first control's
		// value. Range columns hold a lower and an upper bound, with null for an empty field.
		filteredRows = new Vector();
		Vector filters = new Vector();
		if (rows.size() > 0) {
			// j walks the panels while i walks the columns. j advances only on columns that
			// received a panel, so both stay aligned with the constructor's choices.
			int j = 0;
			for (int i = 1; i < ((Vector) rows.firstElement()).size(); i++) {
				if (((Vector) rows.firstElement()).elementAt(i) instanceof TextValue
						|| ((Vector) rows.firstElement()).elementAt(i) instanceof BooleanValue) {
					filters.add(new Vector());
					((Vector) filters.lastElement()).add(((BaseField) ((BasePanel) ((Vector) filterRows.firstElement()).elementAt(j)).getControls().firstElement()).getValue());
					j++;
				} else if (((Vector) rows.firstElement()).elementAt(i) instanceof DecimalValue
						|| ((Vector) rows.firstElement()).elementAt(i) instanceof CurrencyValue
						|| ((Vector) rows.firstElement()).elementAt(i) instanceof DateTime) {
					filters.add(new Vector());
					if (!((BaseTextField) (((BasePanel) ((Vector) filterRows.firstElement()).elementAt(j)).getControls().elementAt(0))).isEmpty())
						((Vector) filters.lastElement()).add(((BaseField) (((BasePanel) ((Vector) filterRows.firstElement()).elementAt(j)).getControls().elementAt(0))).getValue());
					else
						((Vector) filters.lastElement()).add(null);
					if (!((BaseTextField) (((BasePanel) ((Vector) filterRows.firstElement()).elementAt(j)).getControls().elementAt(1))).isEmpty())
						((Vector) filters.lastElement()).add(((BaseField) (((BasePanel) ((Vector) filterRows.firstElement()).elementAt(j)).getControls().elementAt(1))).getValue());
					else
						((Vector) filters.lastElement()).add(null);
					j++;
				}
			}
		}
		// A row survives only if every filtered column passes. append turns false on the first
		// failure, which also stops the column loop.
		for (int i = 0; i < rows.size(); i++) {
			int j = 0;
			boolean append = true;
			for (int x = 1; x < ((Vector) rows.elementAt(i)).size() && append; x++) {
				if (((Vector) rows.elementAt(i)).elementAt(x) instanceof TextValue) {
					// Each space-separated word of the filter text must occur, ignoring case, in
					// the cell text. For example, the filter "red box" keeps "Large Box, Red" but
					// drops "Red Bag".
					for (String condition : ((Value) ((Vector) filters.elementAt(j)).firstElement()).asText().split(" "))
						if (!((Value) ((Vector) rows.elementAt(i)).elementAt(x)).asText().toLowerCase().contains(condition.toLowerCase())) {
							append = false;
							break;
						}
					j++;
				} else if (((Vector) rows.elementAt(i)).elementAt(x) instanceof BooleanValue) {
					BooleanValue condition = (BooleanValue) ((Vector) filters.elementAt(j)).firstElement();
					// A null condition leaves the column unconstrained.
					if (condition != null)
						if (!((Value) ((Vector) rows.elementAt(i)).elementAt(x)).equals(condition)) {
							append = false;
							break;
						}
					j++;
				} else if (((Vector) rows.elementAt(i)).elementAt(x) instanceof DecimalValue
						|| ((Vector) rows.elementAt(i)).elementAt(x) instanceof CurrencyValue
						|| ((Vector) rows.elementAt(i)).elementAt(x) instanceof DateTime) {
					// Bounds are inclusive and each may be absent. With lower 10 and upper 20,
					// cells 10 and 20 stay while 9.5 and 20.5 are dropped.
					if (((Vector) filters.elementAt(j)).elementAt(0) != null)
						if (((Value) ((Vector) rows.elementAt(i)).elementAt(x)).compareTo((Value) ((Vector) filters.elementAt(j)).elementAt(0)) < 0) {
							append = false;
							break;
						}
					if (((Vector) filters.elementAt(j)).elementAt(1) != null)
						if (((Value) ((Vector) rows.elementAt(i)).elementAt(x)).compareTo((Value) ((Vector) filters.elementAt(j)).elementAt(1)) > 0) {
							append = false;
							break;
						}
					j++;
				}
			}
			// Kept rows are the same Vector objects as in rows, not copies.
			if (append)
				filteredRows.add((Vector) rows.elementAt(i));
		}
		// The listener is told only after filteredRows is complete, so it can read getFilteredRows
		// directly.
		if (listener != null)
			listener.actionPerformed(null);
	}
	
}
