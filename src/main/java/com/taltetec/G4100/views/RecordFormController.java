/*
 * Shows one record of an attachment table in a form whose columns come from a saved view.
 * loadRecord reads the view's field names into selectedItems, refreshGrid mirrors them in the
 * field menu, and rebuild turns them into panels in columnGroups, lays them out and refills them
 * through applyKey. The menu's load and save actions pick a view by key, and saving replaces the
 * view's stored field list and logs the change. Below access level 2, a blank panel stands in for
 * the form and every record update is skipped.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.SelectorPanel;
import com.taltetec.G4100.pagedmenu.SelectionMenu;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.ViewDefaults;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.tables.VistaTablaLineas;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ActionPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SortOrder;

public class RecordFormController {
	AttachmentBaseTable baseTable;
	ResultGridPanel frame;
	ActionPanel panel;
	/**
	 * Field conditions that make up the current view. loadRecord replaces this list, and
	 * refreshGrid, rebuild and saveRecord read it.
	 */
	Vector selectedItems = new Vector();
	/**
	 * Groups of panels: group 0 holds the view's panels, and an optional group 1 holds selector
	 * panels moved out of it. rebuild refills this same instance, the one passed to the
	 * ResultGridPanel.
	 */
	Vector columnGroups = new Vector();
	Vector rows;
	SelectionMenu menu;
	/**
	 * Key of the record shown, or null when the form is empty. rebuild reloads it after every
	 * layout change.
	 */
	LongValue currentKey = null;
	/**
	 * Table of saved views, searched through filters. Its field 0 is compared with baseTable.id.
	 */
	Section baseQuery; 
	/**
	 * Lines of the saved views: field 0 holds the view key and field 1 a stored field name.
	 */
	Section defaultQuery;
	Vector filters = new Vector();
	/**
	 * Non-null only below access level 2. In that case getView returns it, and applyKey and
	 * clearValues return at once.
	 */
	WatermarkedPanel overridePanel = null; 
	boolean twoColumns;
	boolean compact; 
	
	/**
	 * The shorter constructors default to one column, full-size panels and hasOrder true.
	 */
	public RecordFormController(AttachmentBaseTable baseTable, String title) {
		this(baseTable, title, false);
	}
	
	public RecordFormController(AttachmentBaseTable baseTable, String title, boolean twoColumns) {
		this(baseTable, title, twoColumns, false);
	}
	
	public RecordFormController(AttachmentBaseTable baseTable, String title, boolean twoColumns, boolean compact) {
		this(baseTable, title, twoColumns, compact, true);
	}
	
	public RecordFormController(AttachmentBaseTable baseTable, String title, boolean twoColumns, boolean compact, boolean hasOrder) {	 
		this.twoColumns = twoColumns;
		this.compact = compact;
		this.baseTable = baseTable;
		this.baseQuery = TableView.getInstance();
		filters.add(new FilterNode(new FilterCondition(baseQuery.getField(0)), new LongValue(baseTable.id)));
		defaultQuery = VistaTablaLineas.getVistaTablaLineas();
		frame = new ResultGridPanel(columnGroups);
		// The ActionPanel gets the insert option only at access level 3 or above and when hasOrder
		// is true.
		boolean useInsertRecord = baseTable.getAccessLevel() >= 3;
		panel = new ActionPanel(this, title, frame, (useInsertRecord && hasOrder));
		rows = baseTable.getMenuItems();
		
		// The first action searches the saved views restricted by filters and loads the chosen
		// one. A search that returns null leaves the view unchanged.
		menu = new SelectionMenu(rows, new SelectionToggle(this), true, true, 
				e -> {
					ReferenceValue rec = AccountSearch.search(baseQuery, filters, null,
							DatabaseSession.getInstance(), Messages.format("cargar1", new String[]{Messages.get("vista")}));
					if (rec != null) {
						loadRecord(rec.getKey());
					}
				},
				 
				e -> {
					CodeSearchPanel rv = new CodeSearchPanel(TableView.getInstance());
					rv.applyFilter(filters);
					if (lastKey != null)
						rv.setSelectedValue((Value) lastKey);
					WatermarkedPanel panel2
						= new RefreshAction2(this, rv);
					panel2.addComponent(new HelpLabel(Messages.get("vista")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
					panel2.addComponent(rv.getComponent(), new GridBagConstraints(1, 0, 1, 1, 1, 0,
							GridBagConstraints.WEST, GridBagConstraints.NONE,
							ThemeManager.smallInsets, 0, 0));
					int result;
					// ask again while the user confirms without choosing a view
					do {
						result = Dialogs.confirmMessageIn(panel2, Messages.format("guardar1", new String[]{Messages.get("vista")}));
					} while (result == JOptionPane.OK_OPTION && (rv.getSelection().isEmpty()));
					// Any result other than OK, such as cancel, leaves the stored views untouched.
					if (result == JOptionPane.OK_OPTION)
						saveRecord(rv.getSelection().getKey());
				});


		// The initial view key comes from the cached style value for this table. loadRecord runs
		// before overridePanel is set, so the layout is built even for users below level 2.
		loadRecord((LongValue)ValueCache.getValueOf(ValueCache.getStyleFor((Section)baseTable)));
		if (baseTable.getAccessLevel() < 2)
			overridePanel = new WatermarkedPanel();
}

	/**
	 Set the record being examined.
	 @param key the key of the record to be examined
	 */
	public void applyKey(LongValue key) {
		if (overridePanel != null) return;
		if (key != null) {
			currentKey = key;
		
			// Contexts are gathered from every control of every panel of every group in nesting
			// order. The row read back is assigned in that same order through pos, so the i-th
			// value must belong to the i-th control.
			Vector columns = new Vector();
			for (Vector group : (Vector<Vector>) columnGroups)
				for (BasePanel panel : (Vector<BasePanel>) group)
					for (BaseField field : (Vector<BaseField>) panel.getControls())
						columns.add(field.getContext());
			Vector data = DatabaseSession.getInstance().readRecord(baseTable, columns, key);
			int pos = 0;
			// With a null row, the controls keep their old values even though currentKey already
			// holds the new key.
			if (data != null) {
				for (Vector group : (Vector<Vector>) columnGroups)
					for (BasePanel panel : (Vector<BasePanel>) group)
						for (BaseField field : (Vector<BaseField>) panel.getControls())
							field.setValue((Value) data.elementAt(pos++));
			}
		}
		else
			clearValues();
	}
	
	public void clearValues() {
		if (overridePanel != null) return;
		for (Vector group : (Vector<Vector>) columnGroups)
			for (BasePanel panel : (Vector<BasePanel>) group)
				for (BaseField field : (Vector<BaseField>) panel.getControls())
					field.clear();
		currentKey = null;
	}

	public WatermarkedPanel getView() {
		if (overridePanel != null)
			return overridePanel;
		else
			return panel;
	}

	/**
	 * Fallback view: the id field, then the title field, then each field that is not filterable,
	 * in table order. It appends to selectedItems, which loadRecord has just reset.
	 */
	private void addDefaultColumns() {
		selectedItems.add(new FilterCondition(baseTable.getIdField()));
		selectedItems.add(new FilterCondition(baseTable.getTitleField()));
		for (Field col : (Vector<Field>) baseTable.getFields()) {
			if (!col.isFilterable())
				selectedItems.add(new FilterCondition(col));
		}
	}
	
	/**
	 * Gives the field menu the current view's fields as its selection, then resets its item list
	 * to the table's menu rows.
	 */
	private void refreshGrid() {
		menu.setSelected(selectedItems);
		menu.setItems(rows);
	}
	
	/**
	 * Recreates every panel from selectedItems. Compact mode uses the factory defaults; otherwise
	 * the caption font, thin padding and header height come from the theme.
	 */
	final void rebuild() {
		frame.clear();
		columnGroups.removeAllElements();
		if (compact)
			columnGroups.add(ElementFactory.createElements(selectedItems, null));
		else
			columnGroups.add(ElementFactory.createElements(selectedItems, null, 
					ThemeManager.captionFont, ThemeManager.thinPadding, ThemeManager.headerHeight,
					ThemeManager.captionFont));
		// Every control is disabled through setEnabled3(false). When the cached g4100.panoramica
		// setting is true, each SelectorPanel is also copied into a second group, which is created
		// on the first such panel.
		for (BasePanel panel : (Vector<BasePanel>)columnGroups.firstElement()) {
			for (BaseField field : (Vector<BaseField>) panel.getControls())
				field.setEnabled3(false);
			if (panel instanceof SelectorPanel && ((Boolean)ValueCache.getByName("g4100.panoramica").getValue())) {
				if (columnGroups.size() == 1)
					columnGroups.add(new Vector());
				((Vector) columnGroups.lastElement()).add(panel);
			}
		}
		// The second group's panels are removed from the first afterwards, so each selector panel
		// ends up in one group only. Removing them after the loop avoids changing the Vector while
		// it is being iterated.
		if (columnGroups.size() > 1) {
			for (BasePanel panel : (Vector<BasePanel>)columnGroups.lastElement()) {
				((Vector) columnGroups.firstElement()).remove(panel);
			}
		}
		// Two layout columns when twoColumns is set, otherwise one.
		frame.buildLayout(columnGroups, twoColumns ? 2 : 1, null);
		// Walks up the parents to the enclosing ChildWindow to refresh it. If there is none, the
		// walk reaches null, the exception is ignored and the refresh is skipped.
		try {
			Container parent = panel.getComponent2().getParent();
			while (!(parent instanceof ChildWindow))
				parent = parent.getParent();
			((ChildWindow)parent).refresh();
		} catch (Exception e) {}
		// Refills the new controls with the current record, or clears them when currentKey is
		// null.
		applyKey(currentKey);
	}
	
	/**
	 * Last view key that was saved, or loaded with at least one line. It preselects the save
	 * dialog.
	 */
	LongValue lastKey = null;
	
	/**
	 * viewKey must not be null. A positive key loads that view's lines sorted ascending by line
	 * fields 7, 8, 9 and then id. A key of 0 or less, or a key with no lines, falls back to
	 * addDefaultColumns and leaves lastKey as it was.
	 */
	private void loadRecord(LongValue viewKey) {
		selectedItems = new Vector();
		if (viewKey.getLongValue() > 0) {
			Vector tests = new Vector();
			tests.add(new FilterNode(new FilterCondition(defaultQuery.getField(0)), viewKey));
			Vector cols = new Vector();
			cols.add(new FilterCondition(defaultQuery.getField(1)));
			Vector order = new Vector();
			order.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getField(7)));
			order.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getField(8)));
			order.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getField(9)));
			order.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getIdField()));
			Vector orderDirs = new Vector();
			orderDirs.add(SortOrder.ASCENDING);
			orderDirs.add(SortOrder.ASCENDING);
			orderDirs.add(SortOrder.ASCENDING);
			orderDirs.add(SortOrder.ASCENDING);
			Vector data = DatabaseSession.getInstance().queryWithLists(defaultQuery, cols, tests, 0, order, orderDirs, false, false);
			if (data.size() > 0) {
				for (int i = 0; i < data.size(); i++) {
					// Each row's first column is a stored field name, turned into a condition on
					// baseTable. Conditions whose hasRequiredColumn is true are dropped, so 5
					// stored names with 1 such give a view of 4 columns.
					FilterCondition col = new FilterCondition(baseTable, (TextValue)((Vector)data.elementAt(i)).firstElement());
					if (!col.hasRequiredColumn())
						selectedItems.add(col);
				}
				lastKey = viewKey;
			} else {
				addDefaultColumns();
			}
		} else {
			addDefaultColumns();
		}
		// The menu is updated first, then the panels are rebuilt from the new selectedItems.
		refreshGrid();
		rebuild();
	}
	
	/**
	 * Removes every line with this view key, then passes one (viewKey, field name) pair per
	 * selected item, in selectedItems order, to firstRecord. A ChangeLog row on the views table
	 * then stores the key, a modified message and the connection state, and lastKey is set before
	 * the user is asked about opening the default views.
	 */
	private void saveRecord(LongValue viewKey) {
		Vector tests = new Vector();
		tests.add(new FilterNode(new FilterCondition(defaultQuery.getField(0)), viewKey));
		DatabaseSession.getInstance().removeRecords(defaultQuery, tests);
		Vector cols = new Vector();
		cols.add(defaultQuery.getField(0));
		cols.add(defaultQuery.getField(1));
		for (int i = 0; i < selectedItems.size(); i++) {
			Vector data = new Vector();
			data.add(viewKey);
			data.add(((FilterCondition)selectedItems.elementAt(i)).getFieldName());
			DatabaseSession.getInstance().firstRecord(defaultQuery, cols, data, false);
		}
		ChangeLog changeLog = new ChangeLog(baseQuery);
		Vector columns = new Vector();
		columns.add(changeLog.getField(0));
		columns.add(changeLog.getField(3));
		columns.add(changeLog.getField(6));
		Vector data = new Vector();
		data.add(viewKey);
		data.add(new TextValue(Messages.format("fichaDe1Modificada", new String[]{Messages.get("vista")})));
		data.add(Aplicacion.connectionState);
		DatabaseSession.getInstance().firstRecord(changeLog, columns, data, false);
		lastKey = viewKey;
		if (Dialogs.confirmMessage(Messages.get("deseasModificarLasVistasPorDefecto")) == JOptionPane.OK_OPTION) {
			MenuActions.open(new ViewDefaults(baseTable));
		}
	}
	
	/**
	 * Opens the field menu 10 pixels right of and below the mouse position within the panel's
	 * component.
	 */
	public void showMenu() {
		Point point = panel.getComponent2().getMousePosition();
		menu.show(panel, point.x + 10, point.y + 10);
	}
	
	/**
	 * Does nothing while no record is shown.
	 */
	public void editRecord() {
		if (currentKey != null)
			MenuActions.showRecordEditorFor(baseTable, currentKey);
	}
	

	/*
	 * The form's members under the names its users call them by.
	 */

	/** The form's panel, as getView. */
	public WatermarkedPanel getPanel() {
		return getView();
	}

	/** The form's panel when it is shown as a popup, as getView. */
	public WatermarkedPanel getPopup() {
		return getView();
	}

	/** Shows the record with this key (the one a search field chose), as applyKey. */
	public void accept(LongValue key) {
		applyKey(key);
	}

	/** Shows the record with this key, as applyKey. */
	public void showRecord(LongValue key) {
		applyKey(key);
	}

	/** Shows the record with this key, as applyKey. */
	public void setKey(LongValue key) {
		applyKey(key);
	}

	/** Shows the article with this key, as applyKey. */
	public void showArticle(LongValue key) {
		applyKey(key);
	}

	/** Empties the form, as clearValues. */
	public void clearArticle() {
		clearValues();
	}

	/** Opens the menu of the table's fields (to add one to the view) where the mouse is. */
	public void showPopupAtMouse() {
		// Converts the pointer's screen coordinates into the space of getComponent2 and opens the
		// menu there with no offset.
		Point mouse = java.awt.MouseInfo.getPointerInfo().getLocation();
		javax.swing.SwingUtilities.convertPointFromScreen(mouse, panel.getComponent2());
		menu.show(panel, mouse.x, mouse.y);
	}

	/** Opens the record the form shows in its own record window; nothing when none is shown. */
	public void openSelected() {
		// Also skipped when the key's getValue5 is zero or negative.
		if (currentKey != null && currentKey.getValue5() > 0)
			MenuActions.openRecord(baseTable, currentKey);
	}
}
