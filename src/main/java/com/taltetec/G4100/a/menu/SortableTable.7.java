package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.columns.ColumnModel;
import com.taltetec.G4100.app.detail.DetailModel;
import com.taltetec.G4100.app.detail.FilterPanel;
import com.taltetec.G4100.app.sound.SpeechUtil;
import com.taltetec.G4100.app.view.ViewOptions;
import com.taltetec.G4100.core.field.CheckField;
import com.taltetec.G4100.core.field.Field;
import com.taltetec.G4100.core.field.ImageField;
import com.taltetec.G4100.core.field.RelationField;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.render.TileStore;
import com.taltetec.G4100.core.tables.Table;
import com.taltetec.G4100.core.values.CalendarDate;
import com.taltetec.G4100.core.values.DateTime;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.ui.panels.CalendarView;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.DrawingCanvas;
import com.taltetec.G4100.ui.panels.PagingPanel;
import com.taltetec.G4100.ui.panels.RightClickRowListener;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

public class SortableTable {
	DatabaseSession engine;
	int selectedIndex = -1;
	int pageSize = 1000;
	int rowCount = 0;
	int style;
	Table table;
	public Vector groups;
	public Vector columns;
	public DataTablePanel2 grid;
	WatermarkedPanel headerPanel;
	WatermarkedPanel footerModel;
	PagingPanel columns2;
	public int selectedIndex2 = -1;
	Vector savedColumns;
	ColumnModel columnModel;
	Vector columnNames2;
	int anchorIndex = 1;
	RightClickRowListener rightClickListener;
	DoubleClickCellListener doubleClickListener;
	boolean loaded = false;
	Vector records = new Vector<>();
	Table masterTable;
	Table detailTable;
	Vector codes = new Vector<>();
	Vector filter = null;
	boolean dirty = false;
	boolean autoload = true;
	Vector filterPanels = new Vector<>();
	Vector detailParams = new Vector<>();
	Vector foreignResolvers;
	Vector duplicates;
	CalendarView childPanel = null;
	ViewOptions viewOptions = null;
	WatermarkedPanel centerPanel = null;
	DetailModel model;
	DrawingCanvas cellEditor = null;
	public FilterCondition anchorField = null;
	public FilterCondition downIcon = null;
	FilterCondition dropSelection = null;
	int mode = 0;
	public CalendarDate currentValue = new CalendarDate(true);
	FilterCondition anchorColumn = null;
	FilterCondition childRow = null;
	Vector foreignResolvers2 = new Vector<>();
	Vector duplicates2 = new Vector<>();
	Vector groupResolvers;
	Vector groupDuplicates;
	public Vector cacheKeys = null;

	// Queries the rows of the current calendar period and hands them to the calendar view.
	private int reloadRows() {
		Vector new_records = new Vector<>();
		Vector new_foreignResolvers = new Vector<>();
		if (filter != null) {
			Vector filters = new Vector<>(filter);
			if (mode == 1) {
				filters.add(new FilterNode(anchorField, this.currentValue.startOfMonth(), 3));
				filters.add(new FilterNode(anchorField, this.currentValue.endOfMonth().addDays(1), 9));
			} else if (mode == 2) {
				CalendarDate weekStart;
				// Steps back one day at a time until the weekday is 0, so the week runs from that
				// day up to, but not including, seven days later.
				for (weekStart = this.currentValue; weekStart.getWeekday() != 0; weekStart = weekStart.addDays(-1)) {
				}
				filters.add(new FilterNode(anchorField, weekStart, 3));
				filters.add(new FilterNode(anchorField, weekStart.addDays(7), 9));
			} else if (mode == 3) {
				// 13 weeks before and after the current date
				CalendarDate firstDate = this.currentValue.addDays(-91);
				// 91 days is 13 weeks, so the window runs from current-91 to current+91. The
				// filter bound uses lastDate plus one day, current+92.
				CalendarDate lastDate = firstDate.addDays(182);
				filters.add(new FilterNode(6));
				((FilterNode) filters.lastElement()).children
						.add(new FilterNode(anchorField, lastDate.addDays(1), 9));
				((FilterNode) filters.lastElement()).children
						.add(new FilterNode(anchorField, null, 12));
				if (dropSelection != null && (dropSelection.column instanceof ImageField
						|| dropSelection.column instanceof CheckField)) {
					filters.add(new FilterNode(6));
					((FilterNode) filters.lastElement()).children
							.add(new FilterNode(dropSelection, firstDate, 3));
					((FilterNode) filters.lastElement()).children
							.add(new FilterNode(dropSelection, null, 12));
				}
			} else {
				filters.add(new FilterNode(anchorField, this.currentValue, 3));
				filters.add(new FilterNode(anchorField, this.currentValue.addDays(1), 9));
			}
			// Index of the key column in each returned row. The anchor field sits at 0, so the
			// first original column moves to 1, and each extra leading sort column pushes it one
			// further. Mode 3 with both a drop selection and a secondary column gives [anchor,
			// drop, secondary, ...] and an offset of 3.
			int counterOffset = 1;

			Vector orderBy = (Vector) columns.clone();
			orderBy.removeElement(anchorField);
			orderBy.insertElementAt(anchorField, 0);
			if (mode == 3 || mode == 4) {
				if (dropSelection != null) {
					orderBy.removeElement(dropSelection);
					orderBy.insertElementAt(dropSelection, 1);
					counterOffset++;
				}
				if (mode == 3 && childPanel.getSecondaryColumn() != null) {
					orderBy.removeElement(childPanel.getSecondaryColumn());
					counterOffset++;
					if (dropSelection != null) {
						orderBy.insertElementAt(childPanel.getSecondaryColumn(), 2);
					} else {
						orderBy.insertElementAt(childPanel.getSecondaryColumn(), 1);
					}
				}
			}

			new_records = engine.queryOrderedFlag(table, orderBy, filters, 0,
					anchorField, SortOrder.ASCENDING, true, Boolean.valueOf(dirty));
			// For a relation drop column, column 1 holds a minute count. It is replaced by the
			// anchor start plus that many minutes, or by an empty DateTime when the start is
			// empty.
			if ((mode == 3 || mode == 4) && dropSelection != null
					&& dropSelection.column instanceof RelationField) {
				for (Vector tmp : (Vector<Vector>) new_records) {
					DateTime s;
					// The anchor column may come back as a CalendarDate or a DateTime, so both are
					// turned into a DateTime first.
					if (tmp.get(0) instanceof CalendarDate) {
						s = ((CalendarDate) tmp.get(0)).toDateTime();
					} else {
						s = (DateTime) tmp.get(0);
					}
					if (s.isEmpty()) {
						tmp.setElementAt(new DateTime(false), 1);
					} else {
						tmp.setElementAt(s.addMinutes(((Integer) ((Value) tmp
								.get(1)).getValue()).intValue()), 1);
					}
				}
			}
			Vector v = new Vector<>();
			for (Vector tmp : (Vector<Vector>) new_records) {
				v.add((LongValue) tmp.elementAt(counterOffset));
			}
			// Detail queries run only when rows exist, so no key-list filter is built from an
			// empty list.
			if (new_records.size() > 0) {
				for (int i = 0; i < filterPanels.size(); i++) {
					// A fresh list is used here. The detail query filters only by the collected
					// keys and the panel's own filter, not by the period.
					filters = new Vector<>();
					((FilterPanel) filterPanels.elementAt(i))
							.loadRows((Vector) detailParams.elementAt(i));
					filters.add(new FilterNode(new FilterCondition(table.getHelper()), v));
					filters.addAll(((FilterPanel) filterPanels.elementAt(i)).getCurrentFilter());
					new_foreignResolvers.add(engine.querySortedFlag(table, filters, 0,
							anchorField, SortOrder.ASCENDING, dirty));
				}
			}
		}
		// The session is handed to the view only when it is the shared instance; otherwise null is
		// passed.
		DatabaseSession sending = null;
		if (engine.equals(DatabaseSession.getInstance())) {
			sending = engine;
		}
		childPanel.showRecords(this.currentValue, new_records, new_foreignResolvers,
				foreignResolvers, duplicates, mode, anchorField, sending, dropSelection != null,
				childPanel.getSecondaryColumn() != null);

		return new_records.size();
	}

	public int getCurrentRow() {
		// The canvas is created and added to the center panel only once, on first use.
		if (cellEditor == null) {
			cellEditor = new DrawingCanvas(new TileStore(model.getTable().getName()), new MoveForwarder(this));
			centerPanel.addChild(cellEditor, "Center");
		}
		Vector new_records = new Vector<>();
		Vector new_foreignResolvers = new Vector<>();
		if (filter != null) {
			Vector filters = new Vector<>(filter);
			filters.add(new FilterNode(downIcon, cellEditor.model.selection));

			Vector orderBy = (Vector) columns.clone();
			orderBy.removeElement(downIcon);
			orderBy.insertElementAt(downIcon, 0);
			new_records = engine.queryOrderedFlag(table, orderBy, filters, 0, downIcon,
					SortOrder.ASCENDING, true, Boolean.valueOf(dirty));

			Vector vReload = new Vector<>();
			for (Vector v : (Vector<Vector>) new_records) {
				vReload.add((LongValue) v.elementAt(1));
			}

			if (new_records.size() > 0) {
				for (int i = 0; i < filterPanels.size(); i++) {
					filters = new Vector<>();
					((FilterPanel) filterPanels.elementAt(i))
							.loadRows((Vector) detailParams.elementAt(i));
					filters.add(new FilterNode(new FilterCondition(table.getHelper()), vReload));
					filters.addAll(((FilterPanel) filterPanels.elementAt(i)).getCurrentFilter());

					new_foreignResolvers.add(engine.querySortedFlag(table, filters, 0,
							anchorField, SortOrder.ASCENDING, dirty));
				}
			}
		}
		cellEditor.setData(table, new_records, new_foreignResolvers, foreignResolvers, duplicates);
		return new_records.size();
	}

	public WatermarkedPanel getPanel() {
		return footerModel;
	}

	public void refreshColumns() {
		Vector vColumns = grid.getColumnOrder();
		// The id column is always forced to the front of the order.
		vColumns.removeElement("id");
		vColumns.insertElementAt("id", 0);
		if (cacheKeys != null) {
			for (String key : (Vector<String>) cacheKeys) {
				vColumns.removeElement(key);
			}
		}
		Vector vColumns2 = new Vector<>();
		for (int i = 0; i < vColumns.size(); ++i) {
			// columnNames2 holds an entry at selectedIndex2 with no matching entry in columns, so
			// positions past it shift down by one. Names not found (-1) are dropped.
			int col = columnNames2.indexOf(vColumns.elementAt(i));
			if (col != selectedIndex2) {
				if (selectedIndex2 > -1 && col > selectedIndex2) {
					--col;
				}
				if (col > -1) {
					vColumns2.add((FilterCondition) columns.elementAt(col));
				}
			}
		}
		columns = vColumns2;

		vColumns2 = new Vector<>();

		// Groups are rebuilt as: the first column, then group conditions not already shown as
		// columns, then the remaining columns.
		vColumns2.add((FilterCondition) columns.firstElement());
		for (Iterator i = groups.iterator(); i.hasNext();) {
			FilterCondition g = (FilterCondition) i.next();
			if (!columns.contains(g)) {
				vColumns2.add(g);
			}
		}

		for (int i = 1; i < columns.size(); ++i) {
			vColumns2.add((FilterCondition) columns.elementAt(i));
		}
		groups = vColumns2;
		columnModel.setColumns(groups);
		// Both indexes are remapped through the old columnNames2, so this must run before
		// columnNames2 is replaced below.
		if (selectedIndex2 > -1) {
			selectedIndex2 = vColumns.indexOf(columnNames2.elementAt(selectedIndex2));
		}
		if (anchorIndex > -1 && columnNames2.size() > anchorIndex) {
			anchorIndex = vColumns.indexOf(columnNames2
					.elementAt(anchorIndex));
		}
		columnNames2 = vColumns;
	}

	public Vector getColumns() {
		return columns;
	}

	public void selectRow(final int selectedIndex) {
		if (mode == 0) {
			// The grid change is queued for the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					grid.selectRow(selectedIndex);
				}
			});
		}
	}

	public Vector getCurrentPageKeys() {
		if (mode == 0) {
			// With childRow set, the selection is read as groups and only the first group is
			// returned.
			if (childRow == null) {
				return grid.getSelectedRows();
			} else {
				return (Vector) grid.getSelectedGroups().firstElement();
			}
		}
		// Outside mode 0 there is no grid selection, so null is returned here. getPageKeys returns
		// an empty Vector in that case instead.
		return null;
	}

	public Vector getPageKeys() {

		if (mode == 0) {
			if (grid.isAllSelected()) {
				return getAllRows();
			} else {
				Vector res = new Vector<>();
				Vector source;
				if (childRow == null) {
					source = grid.getSelectedRowData();
				} else {
					source = grid.getSelectedGroups();
				}

				for (int i = 0; i < source.size(); ++i) {
					// The first element of each selected row or group is taken as its key.
					res.add((LongValue) ((Vector) source
							.elementAt(i)).elementAt(0));
				}

				return res;

			}
		} else {
			return new Vector<>();
		}
	}

	public boolean isLastPage() {
		if (mode == 0) {
			if (grid.isAllSelected()) {
				return true;
			} else {
				// True when every row is selected, either explicitly or by the selected count
				// matching rowCount.
				return grid.getSelectedRowData().size() == rowCount;
			}
		}
		return false;
	}

	public int getFocusIndex() {
		if (mode == 0) {
			if (grid.isAllSelected()) {
				return rowCount;
			}
			return grid.getSelectedCount();
		}
		return 0;
	}

	public boolean hasSelection() {
		return selectedIndex2 > -1;
	}

	Thread imageLoader = null;

	protected void loadImages(final Vector rows, final Vector group) {
		grid.setRows(rows);
		grid.setGroupRows(group);

		if (!autoload) {
		} else if (childRow == null) {
			Vector keys = new Vector<>();
			for (Vector v : (Vector<Vector>) rows) {
				keys.add((LongValue) v.firstElement());
			}
			if (rows.size() > 0) {
				Vector res = new Vector<>();
				for (int i = 0; i < filterPanels.size(); ++i) {
					try {
						((FilterPanel) filterPanels.elementAt(i))
								.loadRows((Vector) detailParams.elementAt(i));
						Vector v = new Vector<>(((FilterPanel) filterPanels
								.elementAt(i)).getCurrentFilter());
						v.add(new FilterNode(new FilterCondition(table.getHelper()), keys));
						res.add(engine.querySortedFlag(table, v, 0, (FilterCondition) null, null, dirty));
					} catch (Exception e1) {
						e1.printStackTrace();
						// An empty result keeps res aligned index for index with filterPanels when
						// one query fails.
						res.add(new Vector());
					}
				}

				grid.setDetailRows(res, foreignResolvers,
						duplicates);
			}

			if (group != null && group.size() > 0) {
				Vector res = new Vector<>();

				for (int i = 0; i < foreignResolvers2.size(); ++i) {
					try {
						((FilterPanel) foreignResolvers2.elementAt(i))
								.loadRows((Vector) duplicates2.elementAt(i));
						Vector v = new Vector<>(((FilterPanel) foreignResolvers2
								.elementAt(i)).getCurrentFilter());
						v.add(new FilterNode(new FilterCondition(
								(Field) anchorColumn.criteria.getFields().firstElement()), keys));
						res.add(engine.querySortedFlag(anchorColumn.criteria.getTable(0),
								v, 0, (FilterCondition) null, null, false));
					} catch (Exception e1) {
						e1.printStackTrace();
						res.add(new Vector());
					}
				}
				grid.setGroupDetailRows(res, groupResolvers,
						groupDuplicates);
			}
		} else { // child window
			// In a child window the keys come from the rows nested inside each group, not from
			// rows.
			final Vector cpk = new Vector<>();

			for (Iterator<?> i = group.iterator(); i.hasNext();) {
				Vector v2 = (Vector) i.next();
				for (Vector v : (Vector<Vector>) v2) {
					cpk.add((LongValue) v.firstElement());
				}
			}
			if (cpk.size() > 0) {
				Vector ss = new Vector<>();

				for (int i = 0; i < filterPanels.size(); ++i) {
					((FilterPanel) filterPanels.elementAt(i))
							.loadRows((Vector) detailParams.elementAt(i));
					Vector v = new Vector<>(((FilterPanel) filterPanels
							.elementAt(i)).getCurrentFilter());
					/* master details */
					v.add(new FilterNode(new FilterCondition(table.getHelper()), cpk));

					ss.add(engine.querySortedFlag(table, v, 0, (FilterCondition) null, null,
							dirty));
				}
				grid.setGroupDetailRows(ss, foreignResolvers,
						duplicates);
			}
		}
		// Renames the previous loader thread. On the first call imageLoader is null and the
		// exception is ignored.
		try {
			imageLoader.setName("c");
		} catch (Exception e1) {

		}
		imageLoader = new ImageLoaderThread(this, "CargadorImagenes", rows,
				group);
		imageLoader.start();
	}

	public void setAutoLoad(boolean autoLoad) {
		autoload = autoLoad;
	}

	public void setRowData(Vector row, Vector keys, Vector data) {
		grid.setDetailRows(row, keys, data);
	}

	public Vector getAllRows() {
		// Rows are queried again only when records has been set to null.
		if (records == null) {
			queryRows();
		}
		return records;
	}

	public Vector getDisplayed() {
		return grid.getDisplayedRows();
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageNumber() {
		return selectedIndex + 1;
	}

	public void reset() {
		if (loaded) {
			setActive(false, false);
			columns2.setEditable(false);
		}

		records = new Vector<>();
		columns2.setLimitExceeded(false);
		filter = null;
		grid.setRows(new Vector());
		// With filter now null, no query runs, and the calendar view is given empty lists.
		reloadRows();

		selectedIndex = -1;
		columns2.showPagingStatus(pageSize, 0, 0);
	}

	public void setMaxRows(int maxRow) {
		if (maxRow != pageSize) {
			// -1 points back at the first page, so a new size always starts from the top.
			selectedIndex = -1;
			pageSize = maxRow;
			// Number of pages, rounded up. 2500 rows with a page size of 1000 gives 3.
			style = (int) Math.ceil(rowCount / ((double) pageSize));
			if (mode == 0) {
				refreshView();
			}
		}
	}

	public void goToLastPage() {
		if (mode == 0) {
			// -2 marks the last page. getPageNumber therefore returns -1 for it.
			selectedIndex = -2;
			refreshView();
		}
	}

	public void goToFirstPage() {
		if (mode == 0) {
			if (selectedIndex != -1) {
				selectedIndex = -1;
				refreshView();
			}
		} else if (mode < 5 && rowCount > 0) {
			Vector orderBy = new Vector<>();
			orderBy.add(anchorField);
			Vector filters = (Vector) filter.clone();
			// Looks for the earliest anchor date from 1900-01-01 onward and fetches one row only.
			filters.add(new FilterNode(anchorField, new CalendarDate("01-01-1900"), 3));

			Vector vRes = engine.queryOrderedFull(table, orderBy, filters, 1,
					(FilterCondition) orderBy.firstElement(),
					SortOrder.ASCENDING, false);
			if (vRes.size() > 0) {
				// The date may come back as a CalendarDate or as another Value, which is rebuilt
				// from its text.
				if (((Vector) vRes.firstElement()).firstElement() instanceof CalendarDate) {
					currentValue = (CalendarDate) ((Vector) vRes
							.firstElement()).firstElement();
				} else {
					currentValue = new CalendarDate(((Value) ((Vector) vRes
							.firstElement()).firstElement()).asText());
				}

				removeRecords(records);
			} else {
				SpeechUtil.playSound("mal.wav");
			}
		}
	}

	public void goToPreviousPage() {
		if (mode == 0) {
			if (selectedIndex > -1) {
				selectedIndex--;
				refreshView();
			} else if (selectedIndex == -2) {
				selectedIndex = -1;
				refreshView();
			}
		} else if (mode < 5) {
			if (mode == 1) {
				currentValue = currentValue.addMonths(-1);
			} else if (mode == 2) {
				currentValue = currentValue.addDays(-7);
			} else if (mode == 4) {
				currentValue = currentValue.addDays(-1);
			}
			if (mode != 3) {
				removeRecords(records);
			} else {
				// Mode 3 shifts by the number of visible days and lets the calendar view move,
				// instead of removing the loaded records.
				currentValue = currentValue.addDays(-childPanel.getDaysVisible());
				childPanel.moveBackward();
			}
		}
	}

}
