/*
 * Shows a record table's change log, or the configuration change log, as a Swing table, and can
 * pop up a short change summary for one field. The main constructor builds a ChangeLog query and a
 * FilterPanel over it, optionally preset to one record and narrowed to the global company, then
 * puts a toolbar with a filter toggle and a reload button above the table. reloadRows runs the
 * query with the panel's current filter and fills the table and two parallel vectors, which the
 * double-click handler later reads by row index. Focus loss, the reload button and F5 all call
 * reloadRows.
 */
package com.taltetec.G4100.history;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.ConfigChangeLog;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ToggleButtonPanel;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SortOrder;

public class ChangeHistoryPanel {
	DataTablePanel2 historyTable;
	WatermarkedPanel rootPanel;
	WatermarkedPanel toolbarPanel;
	FilterPanel recordTable;
	ChangeLog historyQuery;
	AttachmentBaseTable entity;
	/**
	 * Per displayed row, the Section the change belongs to, or null when none was found;
	 * index-aligned with rowLinks and with the counter in the table's first column.
	 */
	Vector rowSources;
	/**
	 * Record id to open for the same row index as rowSources, or null.
	 */
	Vector rowLinks;
	ToggleButtonPanel filterButton;
	/**
	 * Company condition appended to the filter on every reload; stays null unless the entity sits
	 * two BaseTable levels below a CompanyEntity.
	 */
	FilterNode extraRow=null;
	
	/**
	 * filter, when not null, is the value the log's field 0 must match; null shows the log with no
	 * preset record filter.
	 */
	public ChangeHistoryPanel(final AttachmentBaseTable entity,Vector filter) {
		super();
		this.entity = entity;
		historyQuery = new ChangeLog(entity);
		recordTable = new FilterPanel(historyQuery);
		if (filter!=null) {
			Vector columnList = new Vector();
			columnList.add(new FilterNode(new FilterCondition(historyQuery.getField(0)), filter));
			if (entity.hasParent()) {
				Vector countFilters = new Vector();
				countFilters.add(new FilterNode(new FilterCondition(entity.getParentField()), filter));
				// When the entity has rows whose parent field equals the value, the field-0 match
				// is run now and replaced by a match of the log's id field against the rows it
				// returned.
				if (DatabaseSession.getInstance().countRows(entity, countFilters, true)>0) {
					Vector subFilters = DatabaseSession.getInstance().queryUnsorted(historyQuery, columnList);
					columnList.clear();
					columnList.add(new FilterNode(new FilterCondition(historyQuery.getIdField()), subFilters));
				}
			}
			recordTable.applyFilterRows(columnList);
		}
		// Walks two getTablaColumn().getParentTable() steps from the entity; a company filter is
		// built only when the second step lands on a CompanyEntity.
		if (entity instanceof BaseTable && ((BaseTable)entity).getTablaColumn().getParentTable() instanceof BaseTable && ((BaseTable)((BaseTable)entity).getTablaColumn().getParentTable()).getTablaColumn().getParentTable() instanceof CompanyEntity) {
			FilterList subList = new FilterList();
			// Path from the log through the entity's column and its parent's column to the company
			// field, so the condition can reach that field from log rows.
			subList.addCriterion((ListField)historyQuery.getField(0), true);
			subList.addCriterion(((BaseTable)entity).getTablaColumn(), true);
			subList.addCriterion(((BaseTable)((BaseTable)entity).getTablaColumn().getParentTable()).getTablaColumn(), true);
			// Compared with CompanySelector.getGlobalCompany() as read once here, not on each
			// reload.
			extraRow = new FilterNode(new FilterCondition(((CompanyEntity)((BaseTable)((BaseTable)entity).getTablaColumn().getParentTable()).getTablaColumn().getParentTable()).getCompanyField(), subList), CompanySelector.getGlobalCompany());
		}
		// The filter editor starts hidden; filterButton toggles it.
		recordTable.getFilterView().setVisible2(false);
		// Leaving the filter panel reloads, so edited criteria take effect without pressing
		// reload.
		recordTable.addFocusListener(new FocusRefreshListener(this));
		// Eight headers, one per column that reloadRows builds: the row index, the '#id' text,
		// then log fields 0 and 3 to 7.
		Vector headerList = new Vector();
		headerList.add("id");
		headerList.add(Messages.get("linea"));
		headerList.add(entity.getTableName());
		headerList.add(Messages.get("campo"));
		headerList.add(Messages.get("valorAntiguo"));
		headerList.add(Messages.get("valorNuevo"));
		headerList.add(Messages.get("agente"));
		headerList.add(Messages.get("fecha"));
		historyTable = new DataTablePanel2(headerList, 2);
		ToolBarPanel toolbarMain = new ToolBarPanel(0);
		filterButton=new ToggleButtonPanel("filtro.png", ThemeManager.largeSpacing);
		filterButton.addActionListener5((e)-> {
			recordTable.getFilterView().setVisible2(!recordTable.getFilterView().isVisible2());
		});
		filterButton.setToolTipText2(Messages.get("filtro"));
		toolbarMain.addChild(filterButton);
		toolbarMain.addSeparator();
		ImageButton reloadButton = new ImageButton("recargar.png", ThemeManager.largeSpacing);
		reloadButton.addActionListener3((e)->{
			reloadRows();
		});
		reloadButton.setTooltip(Messages.get("recargar")+" (F5)");
		toolbarMain.addChild(reloadButton);
		
		toolbarPanel = new WatermarkedPanel();
		toolbarPanel.setLayout2(new BorderLayout());
		toolbarPanel.addChild(toolbarMain, BorderLayout.NORTH);
		toolbarPanel.addChild(recordTable.getFilterView(), BorderLayout.CENTER);
		
		rootPanel = new WatermarkedPanel();
		rootPanel.setSize2(new Dimension(800, 600));
		rootPanel.setLayout2(new BorderLayout());
		rootPanel.addChild(toolbarPanel, BorderLayout.NORTH);
		rootPanel.addChild(historyTable, BorderLayout.CENTER);
		
		// double click opens the record the history row refers to
		historyTable.setDoubleClickListener((col,row)->{
			// Column 0 holds the counter written by reloadRows, which indexes rowSources and
			// rowLinks; rows without a found section do nothing.
			final int rowId = (Integer)historyTable.getSelectedRowValues().firstElement().getValue();
			if (rowSources.size()>rowId&&rowSources.elementAt(rowId)!=null) {
				Vector filterList = new Vector();
				// Selects the section's rows whose helper field equals the stored record id.
				filterList.add(new FilterNode(new FilterCondition(((Section)rowSources.elementAt(rowId)).getHelper()), (Value)rowLinks.elementAt(rowId)));
				// For sections whose isRequired is true, any hit from queryAtStart opens
				// pickDeletedFicha, and the return skips showListing.
				if (((Section)rowSources.elementAt(rowId)).isRequired()) {
					Vector columnList = new Vector();
					columnList.add(new FilterCondition(((Section)rowSources.elementAt(rowId)).getHelper()));
					if (DatabaseSession.getInstance().queryAtStart(((Section)rowSources.elementAt(rowId)),columnList, filterList).size()>0) {
						RecordSearchDialog.pickDeletedFicha((Section)rowSources.elementAt(rowId), filterList);
						return;
					}
				}
				MenuActions.showListing((Section)rowSources.elementAt(rowId), filterList);
			}
		});
		RefreshAction refreshAction = new RefreshAction(this);
		String refreshKey="F5";
		KeyStroke key = KeyStroke.getKeyStroke(refreshKey);
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes F5 fire while focus is anywhere inside the root
		// panel, such as in the table or the filter fields.
		rootPanel.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key, refreshKey);
		rootPanel.getPanel().getActionMap().put(refreshKey, refreshAction);
		// Runs last because it needs recordTable, filterButton, historyTable and extraRow in
		// place.
		reloadRows();
	}
	/**
	 * Queries at most 1000 log rows, newest first by field 7, and rebuilds rowSources, rowLinks
	 * and the table rows together so their indices stay aligned.
	 */
	final void reloadRows() {
		Vector filterStack = recordTable.getCurrentFilter();
		if (extraRow!=null) {
			filterStack.add(extraRow);
		}
		// The filter icon is lit whenever any condition applies, the company condition included,
		// so it is always lit when extraRow is set.
		filterButton.setIconsEnabled(filterStack.size()>0);
		Vector headerRow = new Vector();
		// This order makes result index 0 the section name (field 1) and index 1 the record id
		// (field 2); the loop below relies on those positions.
		headerRow.add(new FilterCondition(historyQuery.getField(1)));
		headerRow.add(new FilterCondition(historyQuery.getField(2)));
		headerRow.add(new FilterCondition(historyQuery.getField(0)));
		headerRow.add(new FilterCondition(historyQuery.getField(3)));
		headerRow.add(new FilterCondition(historyQuery.getField(4)));
		headerRow.add(new FilterCondition(historyQuery.getField(5)));
		headerRow.add(new FilterCondition(historyQuery.getField(6)));
		headerRow.add(new FilterCondition(historyQuery.getField(7)));
		// The last selected column, field 7, is the sort key.
		Vector resultSet = DatabaseSession.getInstance().queryFirstSorted(historyQuery, headerRow, filterStack, 1000, (FilterCondition)headerRow.lastElement(), SortOrder.DESCENDING);
		Vector datatable = new Vector();
		historyTable.setSortMode(0);
		rowSources = new Vector();
		rowLinks = new Vector();
		// The counter becomes column 0 and is the key the double-click handler uses.
		int counter = 0;
		for (Vector resultRow:(Vector<Vector>)resultSet) {
			datatable.add(new Vector());
			((Vector)datatable.lastElement()).add(new IntValue(counter++));
			TextValue tableName = (TextValue)resultRow.elementAt(0);
			LongValue tableId = (LongValue)resultRow.elementAt(1);
			// Only positive ids get a '#id' label; zero or negative ids show an empty cell and a
			// null source.
			if (tableId.getValue5()>0) {
				Section relatedTable = null;
				// Linear search for the session section whose name equals the log's table name;
				// the first match wins.
				Vector sections = DatabaseSession.getInstance().sessionHelper.getSections();
				for (int i=0;i<sections.size();i++) {
					if (sections.elementAt(i)!=null&&((Section)sections.elementAt(i)).getName().equals(tableName.getText())) {
						relatedTable = (Section)sections.elementAt(i);
						break;
					}
				}
				// Both branches show '#id', e.g. '#42' for id 42, but only a found section makes
				// the row openable; every branch adds exactly one entry to rowSources and
				// rowLinks.
				if (relatedTable!=null) {
					rowSources.add(relatedTable);
					rowLinks.add(tableId);
					((Vector)datatable.lastElement()).add(new TextValue("#"+tableId.asText()));
				}
				else {
					((Vector)datatable.lastElement()).add(new TextValue("#"+tableId.asText()));
					rowSources.add(null);
					rowLinks.add(null);
				}
			}
			else {
				((Vector)datatable.lastElement()).add(new TextValue(""));
				rowSources.add(null);
				rowLinks.add(null);
			}
			// Copies result indices 2 onward, i.e. fields 0 and 3 to 7, into the remaining six
			// columns.
			for (int i=2;i<resultRow.size();i++) {
				((Vector)datatable.lastElement()).add((Value)resultRow.elementAt(i));
			}
		}
		historyTable.setRows(datatable);
	}
	/**
	 * Shows the whole configuration change log, with no id filter.
	 */
	public ChangeHistoryPanel() {
		this(null);
	}
	/**
	 * Loads the configuration log once, filtered to field 0 equal to tableId when given; this
	 * panel has no toolbar, filter panel or F5 binding, so its rows are never reloaded.
	 */
	public ChangeHistoryPanel(LongValue tableId) {
		super();
		// This local shadows the historyQuery field, which stays null in this constructor.
		ConfigChangeLog historyQuery = ConfigChangeLog.getInstance();
		Vector headerRow = new Vector();
		headerRow.add(new FilterCondition(historyQuery.getField(1)));
		headerRow.add(new FilterCondition(historyQuery.getField(2)));
		headerRow.add(new FilterCondition(historyQuery.getField(3)));
		headerRow.add(new FilterCondition(historyQuery.getField(4)));
		headerRow.add(new FilterCondition(historyQuery.getField(5)));
		headerRow.add(new FilterCondition(historyQuery.getField(6)));
		headerRow.add(new FilterCondition(historyQuery.getField(7)));
		headerRow.add(new FilterCondition(historyQuery.getField(8)));
		Vector filterList = new Vector();
		if (tableId!=null) {
			filterList.add(new FilterNode(new FilterCondition(historyQuery.getField(0)), tableId));
		}
		// At most 1000 rows, newest first by field 8.
		Vector resultSet = DatabaseSession.getInstance().queryFirstSorted(historyQuery, headerRow, filterList, 1000, (FilterCondition)headerRow.lastElement(), SortOrder.DESCENDING);
		Vector headerList = new Vector();
		headerList.add(Messages.get("configuracion"));
		headerList.add(Messages.get("destinatario"));
		headerList.add(Messages.get("valorAntiguo"));
		headerList.add(Messages.get("valorNuevo"));
		headerList.add(Messages.get("agente"));
		headerList.add(Messages.get("fecha"));
		historyTable = new DataTablePanel2(headerList, 0);
		for (Vector resultRow:(Vector<Vector>)resultSet) {
			// Result index 1 is field 2, index 2 is field 3 and index 3 is field 4; together they
			// decide the recipient label.
			String recipient = ((Value)resultRow.elementAt(1)).asText();
			String rowHead;
			// Empty text means no local recipient: a positive index-2 value labels the row by
			// agent, else a positive index-3 value labels it by company, else it is global.
			if (recipient.isEmpty()) {
				if ((Long)((Value)resultRow.elementAt(2)).getValue()>0L) {
					rowHead = Messages.get("agente")+": "+((Value)resultRow.elementAt(2)).asText();
				}
				else if ((Long)((Value)resultRow.elementAt(3)).getValue()>0L) {
					rowHead = Messages.get("empresa")+": "+((Value)resultRow.elementAt(3)).asText();
				}
				else {
					rowHead = Messages.get("global");
				}
			}
			else {
				rowHead = Messages.get("local")+": "+recipient;
			}
			// Index 3 is removed before index 2 so the second removal still hits the intended
			// element; each row shrinks from eight values to six, matching the six headers, with
			// rowHead in column 1.
			resultRow.removeElementAt(3);
			resultRow.removeElementAt(2);
			resultRow.setElementAt(new TextValue(rowHead), 1);
		}
		historyTable.setRows(resultSet);
		rootPanel = new WatermarkedPanel();
		rootPanel.setLayout2(new BorderLayout());
		rootPanel.addChild(historyTable, BorderLayout.CENTER);
	}
	public WatermarkedPanel getRootPanel() {
		return rootPanel;
	}
	/**
	 * Pops up the latest changes of one field of one record (old value, new value and date), plus
	 * the creation date when fieldId is the table's auxiliary field.
	 */
	public static void showChanges(AttachmentBaseTable table, LongValue id, FilterCondition fieldId) {
		ChangeLog changeQuery = new ChangeLog(table);
		Vector requestedCols = new Vector();
		requestedCols.add(new FilterCondition(changeQuery.getField(4)));
		requestedCols.add(new FilterCondition(changeQuery.getField(5)));
		requestedCols.add(new FilterCondition(changeQuery.getField(7)));
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(changeQuery.getField(0)), id));
		// Log rows are matched on field 3 by the field's label text.
		conditions.add(new FilterNode(new FilterCondition(changeQuery.getField(3)), new TextValue(fieldId.toLabel())));
		// At most five changes, newest first by date.
		Vector changeHistory = DatabaseSession.getInstance().queryOrderedFull(changeQuery, requestedCols, conditions, 5, (FilterCondition)requestedCols.elementAt(2), SortOrder.DESCENDING, false);
		if (changeHistory.size()>0) {
			// A header row is added only when there is at least one change.
			changeHistory.insertElementAt(new Vector(), 0);
			((Vector)changeHistory.elementAt(0)).add(new TextValue(Messages.get("valorAntiguo")));
			((Vector)changeHistory.elementAt(0)).add(new TextValue(Messages.get("valorNuevo")));
			((Vector)changeHistory.elementAt(0)).add(new TextValue(Messages.get("fecha")));
		}
		// for the auxiliary field also show when the record was created
		if (fieldId.column.equals(table.getAuxiliaryField())) {
			Vector creatingRow = new Vector();
			creatingRow.add(new FilterCondition(changeQuery.getField(7)));
			Vector creationConditions = new Vector();
			creationConditions.add(new FilterNode(new FilterCondition(changeQuery.getField(0)), id));
			// The creation entry is found by field 3 equal to the localized 'nuevaFicha' text.
			creationConditions.add(new FilterNode(new FilterCondition(changeQuery.getField(3)), new TextValue(Messages.get("nuevaFicha"))));
			Vector createdRow = DatabaseSession.getInstance().queryFirst(changeQuery, creatingRow, creationConditions, 1);
			if (createdRow.size()>0) {
				// A header plus five changes gives six rows; dropping index 5, the oldest change,
				// keeps the popup at six rows once the creation row is added.
				if (changeHistory.size()>5) {
					changeHistory.removeElementAt(5);
				}
				// The creation row shows the label, an empty new value and the creation date; with
				// no changes it appears without a header row.
				changeHistory.add(new Vector());
				((Vector)changeHistory.lastElement()).add(new TextValue(Messages.get("nuevaFicha")));
				((Vector)changeHistory.lastElement()).add(new TextValue(""));
				((Vector)changeHistory.lastElement()).add((Value)((Vector)createdRow.firstElement()).firstElement());
			}
		}
		if (changeHistory.size()>0) {
			WatermarkedPanel miniTable = new WatermarkedPanel();
			miniTable.setLayout2(new GridBagLayout());
			// Each row becomes three left-aligned labels in grid columns 0 to 2 at grid row i.
			for (int i=0;i<changeHistory.size();i++) {
				miniTable.addChild(new HelpLabel(((Value)((Vector)changeHistory.elementAt(i)).elementAt(0)).asText()), new GridBagConstraints(0, i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				miniTable.addChild(new HelpLabel(((Value)((Vector)changeHistory.elementAt(i)).elementAt(1)).asText()), new GridBagConstraints(1, i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				miniTable.addChild(new HelpLabel(((Value)((Vector)changeHistory.elementAt(i)).elementAt(2)).asText()), new GridBagConstraints(2, i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			}
			Dialogs.showPanel(miniTable, Messages.get("cambios"));
		}
		else {
			// With no rows at all, an info message is shown instead of an empty table.
			Dialogs.showInfo(Messages.format("sin1", new String[] {Messages.get("cambios")}));
		}
	}
}
