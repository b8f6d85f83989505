package com.taltetec.G4100.compile;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.SortOrder;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Picks one record of a list column's source table (the account, company or parent record a
 * window or report works on): the column's caption beside a code search field. Each time the
 * chosen record changes the listener is told, and getFilters gives the condition that limits
 * other tables to it.
 */
public class AccountChooser {

	final ListField field;
	/** The same column as field, under the name the filter groups read it by (RowToggleListener). */
	final ListField column;
	final CodeSearchPanel picker;
	final WatermarkedPanel panel;
	final ActionListener listener;
	/** Key of the record last reported to the listener. */
	long lastKey;

	public AccountChooser(ListField field, ReferenceValue initial, ActionListener listener) {
		this.field = field;
		this.column = field;
		this.listener = listener;
		picker = new CodeSearchPanel(new FilterCondition(field));
		if (initial != null) {
			picker.setValue2(initial);
			lastKey = initial.getKey().getValue5().longValue();
		}
		panel = new WatermarkedPanel();
		panel.setLayout2(new BorderLayout());
		panel.addChild(new HelpLabel(new FilterCondition(field)), BorderLayout.WEST);
		panel.addChild(picker.getComponent(), BorderLayout.CENTER);
		picker.searchField.textField().addActionListener(e -> checkChange());
		picker.searchField.textField().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				checkChange();
			}
		});
	}

	/** Tells the listener when the chosen record is not the one last reported. */
	void checkChange() {
		ReferenceValue selection = getSelection();
		long key = selection == null ? 0L : selection.getKey().getValue5().longValue();
		if (key != lastKey) {
			lastKey = key;
			if (listener != null)
				listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "select"));
		}
	}

	/** The chosen record, or null when none is. */
	public ReferenceValue getSelection() {
		return picker.getSelection();
	}

	/** Other name of getSelection. */
	public ReferenceValue getValue() {
		return getSelection();
	}

	/** Other name of getSelection. */
	public ReferenceValue getSelected() {
		return getSelection();
	}

	/** Other name of getSelection. */
	public ReferenceValue getSelectedValue() {
		return getSelection();
	}

	/** Other name of getSelection. */
	public ReferenceValue getSelectedAccount() {
		return getSelection();
	}

	/** Other name of getSelection. */
	public ReferenceValue getAccount() {
		return getSelection();
	}

	/** The chosen record, as the value a filter control on its table starts from. */
	public ReferenceValue toValue() {
		return getSelection();
	}

	/** Chooses a record without telling the listener. */
	public void setSelection(ReferenceValue value) {
		picker.setValue2(value);
		lastKey = value == null ? 0L : value.getKey().getValue5().longValue();
	}

	/** Other name of setSelection. */
	public void setValue(ReferenceValue value) {
		setSelection(value);
	}

	/** The condition "column = chosen record" for the tables that hang from it; empty when none is chosen. */
	public Vector getFilters() {
		Vector filters = new Vector();
		ReferenceValue selection = getSelection();
		if (selection != null)
			filters.add(new FilterNode(new FilterCondition(field), selection.getKey()));
		return filters;
	}

	/** Other name of getFilters. */
	public Vector getExtra() {
		return getFilters();
	}

	/** Other name of getFilters. */
	public Vector getConditions() {
		return getFilters();
	}

	/** The caption and the search field. */
	public WatermarkedPanel getPanel() {
		return panel;
	}

	/** Other name of getPanel. */
	public WatermarkedPanel getComponent() {
		return panel;
	}

	/** Other name of getPanel. */
	public WatermarkedPanel getView() {
		return panel;
	}

	public void setEnabled(boolean enabled) {
		picker.setEnabled3(enabled);
	}

	/** While the window is busy (table mode) the record can't be changed. */
	public void setBusy(boolean busy) {
		setEnabled(!busy);
	}

	/*
	 * The chooser's members under the names the record windows call them by.
	 */

	/** The chosen record, as getSelection. */
	public ReferenceValue getCurrentValue() {
		return getSelection();
	}

	/** The chosen record, as getSelection. */
	public ReferenceValue getCurrentRecord() {
		return getSelection();
	}

	/** The chosen record, as getSelection. */
	public ReferenceValue getSelectedRecord() {
		return getSelection();
	}

	/** The chosen record, as getSelection. */
	public ReferenceValue getSelectedReference() {
		return getSelection();
	}

	/** The chosen record, as getSelection. */
	public ReferenceValue getReference() {
		return getSelection();
	}

	/** The chosen record (the header the window's records hang from), as getSelection. */
	public ReferenceValue getHeader() {
		return getSelection();
	}

	/** Chooses a record without telling the listener, as setSelection. */
	public void setReference(ReferenceValue value) {
		setSelection(value);
	}

	/** The condition on the chosen record, as getFilters. */
	public Vector getValues() {
		return getFilters();
	}

	/** The condition on the chosen record, as getFilters. */
	public Vector getSelectedItems() {
		return getFilters();
	}

	/** The condition on the chosen record, as getFilters. */
	public Vector getNodes() {
		return getFilters();
	}

	/**
	 * The condition on the chosen record seen from the table the given path leads from (the path
	 * ends at the column's table); empty when none is chosen.
	 */
	public Vector collectRows(FilterList path) {
		Vector filters = new Vector();
		ReferenceValue selection = getSelection();
		if (selection != null)
			filters.add(new FilterNode(new FilterCondition(field, path.copy()), selection.getKey()));
		return filters;
	}

	/** Whether a record is chosen. */
	public boolean isReady() {
		ReferenceValue selection = getSelection();
		return selection != null && selection.getKey() != null && selection.getKey().getValue5() > 0;
	}

	/** Empties the choice without telling the listener. */
	public void clear() {
		picker.clear2();
		lastKey = 0L;
	}

	/** Whether the record can be changed, as setEnabled. */
	public void setEditable(boolean editable) {
		setEnabled(editable);
	}

	/** Whether the record can be changed, as setEnabled. */
	public void setActive(boolean active) {
		setEnabled(active);
	}

	/** The chosen record (the series, user or company the window's documents belong to), as getSelection. */
	public ReferenceValue getSession() {
		return getSelection();
	}

	/** The chosen record, as getSelection. */
	public ReferenceValue getContext() {
		return getSelection();
	}

	/** The chosen record (the company whose records a review window lists), as getSelection. */
	public ReferenceValue getDataSet() {
		return getSelection();
	}

	/** The chosen record, as getSelection. */
	public ReferenceValue getTable() {
		return getSelection();
	}

	/** The caption and the search field, as getPanel: what a window enables or disables. */
	public WatermarkedPanel getSelector() {
		return panel;
	}

	/** Chooses the record after the chosen one in its table's order, without telling the listener. */
	public void selectNext() {
		step(1);
	}

	/** Chooses the record before the chosen one in its table's order, without telling the listener. */
	public void selectPrevious() {
		step(-1);
	}

	/**
	 * Moves the choice by direction records in the order of the column's table. With none chosen
	 * it starts from the first record; past either end the choice stays where it is.
	 */
	void step(int direction) {
		Section source = (Section) field.getSource();
		Vector keys = DatabaseSession.getInstance().querySorted(source, new Vector(),
				new FilterCondition(source.getOrderField()), SortOrder.ASCENDING);
		ReferenceValue selection = getSelection();
		int index = selection == null ? -1 : keys.indexOf(selection.getKey());
		int next = index < 0 ? 0 : index + direction;
		if (next >= 0 && next < keys.size())
			setSelection(DatabaseSession.getInstance().loadRecord(source, (LongValue) keys.elementAt(next)));
	}
}
