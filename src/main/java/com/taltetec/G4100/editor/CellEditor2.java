/*
 * Keeps a child SortableTable listing a section's records filtered by one FilterCondition against
 * a vector of values that the parent table supplies. setValues stores the values and queries at
 * once only when the parent's getSelectedIndex2() equals index; otherwise it clears the table and
 * leaves applied false, so a later apply() loads them. When ordered and the section has a position
 * field, apply first rewrites those numbers in the database and then loads the table, and row
 * activation goes to activate().
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Comparator;
import java.util.Vector;

/**
 * Table of a section showing the records filtered by the values
 * bound to a condition; activating a row opens the linked record or address
 *
 **/
public class CellEditor2 {

	/**
	 * Set by the owner; setValues compares it with the parent's selected index to decide whether
	 * to query straight away.
	 */
	public int index = -1;
	SortableTable parent;
	SortableTable control;
	FilterCondition binding;
	/**
	 * True once the current values have been loaded or cleared, so apply() queries at most once
	 * per setValues call.
	 */
	boolean applied = false;
	Vector values;
	boolean ordered;

	/**
	 * Rows are numbered in order only when the bound column is the section's summary field and the
	 * section has a position field (its first item) to hold the numbers.
	 */
	public CellEditor2(SortableTable p, Section s, FilterCondition b) {
		parent = p;
		ordered = b.column.equals(s.getSummary());
		binding = b;
		control = new SortableTable(s, true, b.column, (l, e) -> activate(), ordered);
	}

	/**
	 * Always returns true; null values count as applied at once, while other values wait for
	 * apply() unless this editor is the selected one.
	 */
	public boolean setValues(Vector list) {
		values = list;

		if(values == null) {
			control.reset();
			applied = true;
		} else {
			applied = false;
			if(parent.getSelectedIndex2() == index) {
				apply();
			} else {
				control.reset();
			}
		}
		return true;
	}

	public void apply() {
		if(!applied) {

			if(values == null) {
				control.reset();
			} else {
				Vector<FilterNode> conds = new Vector<>();
				conds.add(new FilterNode(binding, values));
				if(ordered && control.getOwner().getFirstItem() != null) {
					Vector<FilterCondition> uids = new Vector<>();
					uids.add(new FilterCondition(control.getOwner().getKeyField()));
					uids.add(new FilterCondition(control.getOwner().getFirstItem()));
					// Each returned row holds the key at position 0 and the position number at
					// position 1, following the order of uids.
					Vector<Vector<Value>> recs = DatabaseSession.getInstance().queryFromStart(control.getOwner(), uids, conds);
					// Ascending order puts rows numbered 0 ahead of positive numbers, which the
					// second loop relies on when it stops at the first nonzero row.
					recs.sort(Comparator.comparing(e -> e.get(1)));

					// Nonzero numbers are renumbered 1, 2, 3… in sorted order. Rows numbered 0
					// then get the numbers after those. For example, 0,0,3,7 becomes 0,0,1,2 and
					// then 3,4,1,2, which sorts to 1,2,3,4. Each changed number is stored, so the
					// table loaded below shows it.
					int last = 1;
					for(int i=0; i<recs.size(); i++) {
						if(!recs.elementAt(i).elementAt(1).getValue().equals(0)) {
							if(!recs.elementAt(i).elementAt(1).getValue().equals(last)) {
								recs.elementAt(i).setElementAt(new IntValue(last), 1);
								store(recs.elementAt(i));
							}
							last++;
						}
					}
					// Walks only the leading rows numbered 0, giving each the next free number
					// after the renumbered ones.
					for(int i=0; i<recs.size(); i++) {
						if(recs.elementAt(i).elementAt(1).getValue().equals(0)) {
							recs.elementAt(i).setElementAt(new IntValue(last++), 1);
							store(recs.elementAt(i));
						} else {
							break;
						}
					}
					recs.sort(Comparator.comparing(e -> e.get(1)));

					control.loadRecords(conds);
					control.goBack();
				} else {
					control.loadRecords(conds);
				}
			}

			applied = true;
		}
	}

	/** Writes a record's new number (column 1) into its position field. */
	private void store(Vector<Value> rec) {
		// Updates only the position field, finding the record by the key in column 0, which is
		// cast to LongValue.
		Vector<Field> fields = new Vector<>();
		fields.add(control.getOwner().getFirstItem());
		Vector<Value> numbers = new Vector<>();
		numbers.add(rec.elementAt(1));
		DatabaseSession.getInstance().updateRecord(control.getOwner(), (LongValue) rec.elementAt(0), fields, numbers);
	}

	public WatermarkedPanel getView() {
		return control.getPanel();
	}

	public void activate() {
		if(control.getCurrentPageKeys() == null) {
			return;
		}
		if(control.getOwner() instanceof AttachmentBaseTable) {
			MenuActions.showRecordEditorFor((AttachmentBaseTable)control.getOwner(), (LongValue)control.getCurrentPageKeys().elementAt(0));
		} else {
			control.refreshColumns();
			// The clone is a separate Vector, so removing columns below leaves the table's own
			// column list intact.
			Vector<FilterCondition> conds = (Vector<FilterCondition>)control.getColumns().clone();
			// Walks backwards so removals don't shift unvisited elements; keeps only list fields
			// whose source is an AttachmentBaseTable and lookup fields of width 1.
			for(int i = conds.size() - 1; i >= 0; i--) {
				if((!(conds.elementAt(i).column instanceof ListField) ||
						!(((ListField)conds.elementAt(i).column).getSource() instanceof AttachmentBaseTable)) &&
						(!(conds.elementAt(i).column instanceof LookupField) ||
								((LookupField)conds.elementAt(i).column).getWidth() != 1)) {
					conds.removeElementAt(i);
				}
			}
			if(conds.size() > 0) {
				// The query returns one value per kept column in the same order, so j advances
				// through data alongside conds.
				Vector<Value> data = DatabaseSession.getInstance().queryByAgent(control.getOwner(), conds, ((LongValue)control.getCurrentPageKeys().elementAt(0)));
				LongValue vk;
				int j = 0;
				for(int i=0; i<conds.size(); i++) {
					if(conds.elementAt(i).column instanceof ListField &&
							((ListField)conds.elementAt(i).column).getSource() instanceof AttachmentBaseTable) {
						vk = ((ReferenceValue)data.elementAt(j++)).getKey();
						// Keys whose getValue5() is 0 or less are passed over and the next column
						// is tried; the first usable column ends the loop.
						if(vk.getValue5() > 0) {
							MenuActions.showRecordEditorFor((AttachmentBaseTable)((ListField)conds.elementAt(i).column).getSource(), vk);
							break;
						}
					} else if(conds.elementAt(i).column instanceof LookupField &&
							((LookupField)conds.elementAt(i).column).getWidth() == 1) {
						TextValue uri = ((TextValue)data.elementAt(j++));
						if(uri.getText().trim().length() > 0) {
							DeviceUtils.openUrl(uri.getText());
							break;
						}
					}
				}
			}
		}
	}

	public Section getItem() {
		return control.getOwner();
	}

	public FilterCondition getBinding() {
		return binding;
	}
}
