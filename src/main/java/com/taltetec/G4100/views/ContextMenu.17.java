package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.app.accountdigits.QuickEntryDialog;
import com.taltetec.G4100.app.menu.SortableTable;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.criteria.FilterNode;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.editor.TicketLinesBase;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.PairFormPanel;
import com.taltetec.G4100.model.ArticleLine;
import com.taltetec.G4100.model.EntryRegistry;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.support.callbacks.DataSource;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.FavoriteTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.UnionDocumentos;
import com.taltetec.G4100.tables.UnionIncidencias;
import com.taltetec.G4100.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.EditableCell;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.TabbedListPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;
import javax.swing.ButtonGroup;

public class ContextMenu implements DataSource, CloseGuard {
	AttachmentBaseTable source;
	TabbedListPanel panel;
	Vector actions;
	/**
	 * In mode 1, element 0 is the record key (LongValue) and element 1 is its code value.
	 */
	Vector selection;
	
	protected Vector bindings; // [ TicketLinesBase ]
	FilterPanel table;
	public SortableTable selection2;
	
	AccountChooser controller = null;
	ImageButton childrenButton = null;
	
	/**
	 * 0 resets the first action field, 1 works on the single record in selection, 2 reports header
	 * key 0, and 3 works on the page keys of selection2.
	 */
	public int mode = 0;
																
	QuickEntryDialog eventHandler;
	
	Vector pending = new Vector();
	
	LongValue current;
	
	public boolean active = false;

	public void removeFromFavorites() {
		Vector items = new Vector();
		// Mode 2, or any unlisted mode, leaves the list empty, so nothing is asked or removed.
		switch (mode) {
			case 0:
				((BaseField) actions.firstElement()).reset();
				return;
			case 1:
				// With no selection in mode 1, the method leaves quietly.
				if (selection == null) return;
				items.add((LongValue) selection.elementAt(0));
				break;
			case 3:
				items = selection2.getPageKeys();
				break;
		}		
		if(items.size() > 0){
			RadioButtonField globalOption = new RadioButtonField(Messages.get("globales"));
	    	WatermarkedPanel dialogPanel = new ThirdHbAction(this, globalOption);
	    	dialogPanel.setLayout2(new GridBagLayout());
	    	dialogPanel.addChild(new HelpLabel(Messages.format("quitarDeFavoritos1FichasDe2", new String [] {String.valueOf(items.size()), source.getTableName()})),	new GridBagConstraints(0, 0, 2, 1, 0, 0, 17, 0, ThemeManager.smallInsets, 0, 0));
	    	RadioButtonField agentOption = new RadioButtonField(Messages.get("agente"));
	    	ButtonGroup group = new ButtonGroup();
	    	group.add(globalOption.getRadioButton());
	    	group.add(agentOption.getRadioButton());
	    	agentOption.setSelected2( true );
	    	dialogPanel.addChild(globalOption, new GridBagConstraints(0, 1, 1, 1, 0, 0, 17, 0, ThemeManager.smallInsets, 0, 0));
	    	dialogPanel.addChild(agentOption, new GridBagConstraints(1, 1, 1, 1, 0, 0, 17, 0, ThemeManager.smallInsets, 0, 0));
			// Any answer other than 0 cancels, leaving the favorites untouched.
			if (Dialogs.confirmPanel(dialogPanel, Messages.get("favoritos")) != 0) return;
			// Key 0 selects the global favorites. The agent option is preselected, so the default
			// is the current user's.
			LongValue userId = new LongValue(0L);
			if (agentOption.isSelected2()) userId = Aplicacion.connectionState.getUserId();
			Vector keys = new Vector();
			keys.add(new FilterCondition(FavoriteTable.getFavoriteTable().getKeyField()));
			Vector conditions = new Vector();
			conditions.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(0)), new TextValue(source.getName())));
			conditions.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(2)), userId));
			conditions.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(1)), items));
			for (Vector row : (Vector < Vector >) DatabaseSession.getInstance().queryFromStart(FavoriteTable.getFavoriteTable(), keys, conditions))
				DatabaseSession.getInstance().isLinked(FavoriteTable.getFavoriteTable(), (LongValue) row.firstElement());
		}
		
	}
	
	public void clearSearchCriteria() {
		controller.clear();
	}

	public ReferenceValue getSearchCriteria() {
		return controller.getValue();
	}
	
	public void changeCode() {
		if (mode == 1) {
			ReferenceValue reference = AccountSearch.findReference(((BaseTable) source).getTablaColumn().getColumnName());
			if (reference != null) {
				LongValue record = (LongValue) selection.elementAt(0);
				NumericValue code = (NumericValue) selection.elementAt(1);
				// For a single record, selection element 1 is taken as its current code.
				assignCode(Aplicacion.databaseInfo, record, code, reference);
				refresh();
			}
		} else if (mode == 3) {
			ReferenceValue reference = AccountSearch.findReference(((BaseTable) source).getTablaColumn().getColumnName());
			if (reference != null) {
				ProgressDialog progress = new ProgressDialog(Messages.get("trabajando"), false, false);
				// For many records the work runs off the calling thread. The progress dialog is
				// passed as the parent so any code prompt appears over it, and refresh runs only
				// after every record has been handled.
				new Thread(() -> {
					progress.showDialog();
					Vector rows = selection2.getPageKeys();
					progress.setProgress(rows.size());
					for (LongValue record : (Vector<LongValue>)rows) {
						// Each record's current code is read back from the database, because the
						// page keys carry no codes.
						assignCode(progress, record, DatabaseSession.getInstance().loadRecord(source, record).getDetail(), reference);
						progress.reset();
					}
					progress.close();
					refresh();
				}).start();
			}
		}
	}

	/**
	 * Gives a record a new code under the reference. With auto-numbering on, the user picks the
	 * code and the chosen reference/code pair must not already exist in the table. Otherwise the
	 * code comes from attachAgent, keyed by the reference, and is written together with the
	 * reference.
	 */
	protected void assignCode(Component component, LongValue record, NumericValue code, ReferenceValue reference) {
		if (source.getAuxiliaryField().autoNumbering)
			// Keep asking for a new code until it is not taken under this reference
			for (;;) {
				Vector conditions = new Vector();
				conditions.add(new FilterNode(new FilterCondition(((BaseTable) source).getTablaColumn()), reference));
				conditions.add(new FilterNode(new FilterCondition(source.getAuxiliaryField()), code));
				if (DatabaseSession.getInstance().countFor(source, conditions) == 0) {
					Vector keys = new Vector();
					keys.add(((BaseTable) source).getTablaColumn());
					Vector values = new Vector();
					values.add(reference);
					DatabaseSession.getInstance().updateLinks(source, record, keys, values);
					break;
				}
				EditableCell codeField = new EditableCell(new FilterCondition(source.getAuxiliaryField()));				
				WatermarkedPanel dialogPanel = new MCloseAction(this, codeField);
				dialogPanel.addChild(new HelpLabel(Messages.get("codigo")));
				dialogPanel.addChild(codeField.getInput());
				// A blank entry re-prompts. Cancelling returns without writing anything. Any other
				// entry goes back to the top of the loop, so the new code is checked for
				// uniqueness again before the update.
				do {
					if (Dialogs.confirmPanelIn(component, dialogPanel, Messages.get("establecerNuevoCodigo")) != 0) return;
					code = codeField.readValue();
				} while (code.getText().length() == 0);
			}
		else {
			// Reference and code are written in one update. The keys and values vectors are
			// matched by position.
			NumericValue newCode = DatabaseSession.getInstance().attachAgent(source, reference.getKey());
			Vector conditions = new Vector();
			conditions.add(((BaseTable) source).getTablaColumn());
			conditions.add(source.getAuxiliaryField());
			Vector values = new Vector();
			values.add(reference);
			values.add(newCode);
			DatabaseSession.getInstance().updateLinks(source, record, conditions, values);
		}
	}
	
	public void reloadData() {
		panel.toggleStatus();
	}
	
	public void close() {
		// Controller and children button may be absent, hence the null checks.
		active = true;
		panel.getHeader().setEnabled(false);
		if (controller != null) controller.getPanel().setEnabled(false);
	  	if (childrenButton != null) childrenButton.setEnabled(false);
		cancelEditing();
	}
	
	@Override
	public LongValue getHeader() {
		// Modes other than 1 and 2 have no header record and yield null.
		if (mode == 1)
			return (LongValue) selection.elementAt(0);
		else if (mode == 2)
			return new LongValue(0L);
		return null;
	}

	@Override
	public boolean permitirCerrar(boolean confirm) {
		// Only modes 1 and 2 hold edits that can be discarded. If the user declines, nothing is
		// deactivated and the close is refused.
		if (confirm && (mode == 1 || mode == 2)) {
			if (!confirmDiscardChanges()) return false;
		}
		// This runs only once closing is certain, so a refused close keeps the load thread and the
		// fields active.
		getPanelLayout().loadThread = null;
		for (int i = 0; i < actions.size(); i++) {
			((BaseField) actions.elementAt(i)).onDeactivate();
		}
		return true;
	}
	
	public void openAssociatedIncidents() {
		Vector conditions = new Vector();
		FilterList filter = new FilterList();
		filter.addCriterion((ListField) UnionIncidencias.findFor(source).getColumn(0), (Boolean) false);
		if (mode == 1) {
			// The link is matched on selection element 1, not on the record key at element 0.
			conditions.add(new FilterNode(new FilterCondition(UnionIncidencias.findFor(source).getColumn(1), filter), (Value) selection.elementAt(1)));
		} else if (mode == 3) {
			conditions.add(new FilterNode(new FilterCondition(UnionIncidencias.findFor(source).getColumn(1), filter), selection2.getPageKeys()));
		}
		if (mode == 1 || mode == 3) MenuActions.showListing((Section) IncidentModule.getInstance(), conditions);
	}

	public void openAssociatedDocuments() {
		Vector conditions = new Vector();
		FilterList filter = new FilterList();
		filter.addCriterion((ListField) UnionDocumentos.findUnionDocumentos(source).getColumn(0), (Boolean) false);
		if (mode == 1) {
			// For a BaseTable the link value is text joining the reference range and the record's
			// code with a colon. For example, range text 7 and code 15 give "7:15". Other tables
			// match on the raw value.
			if (source instanceof BaseTable)
				conditions.add(new FilterNode(new FilterCondition(UnionDocumentos.findUnionDocumentos(source).getColumn(1), filter), new TextValue(controller.getValue().getRange().asText() + ":" + ((Value) selection.elementAt(1)).asText())));					
			else			
				conditions.add(new FilterNode(new FilterCondition(UnionDocumentos.findUnionDocumentos(source).getColumn(1), filter), (Value) selection.elementAt(1)));
		} else if (mode == 3) {
			conditions.add(new FilterNode(new FilterCondition(UnionDocumentos.findUnionDocumentos(source).getColumn(1), filter), selection2.getPageKeys()));
		}
		if (mode == 1 || mode == 3) MenuActions.showListing((Section) DocumentEntity.getInstance(), conditions);
	}

	public void createAssociatedIncident() {
		Vector records = null;
		if (mode == 1) {
			records = new Vector();
			records.add((LongValue) selection.elementAt(0));
		} else if (mode == 3) {
			records = selection2.getPageKeys();
		}
		// Modes other than 1 and 3 leave records null. An empty page in mode 3 also skips the
		// dialog.
		if (records != null) {
			if (records.size() > 0) {
				Vector gridRows = new Vector();
				gridRows.add(new Vector());
				((Vector)gridRows.lastElement()).add(ElementFactory.createElement(new FilterCondition(IncidentModule.getInstance().getColumn(1)), null));
				((Vector)gridRows.lastElement()).add(ElementFactory.createElement(new FilterCondition(IncidentModule.getInstance().getColumn(2)), null));
				if (Dialogs.confirmPanel(new ResultGridPanel(gridRows), Messages.get("crearNuevaIncidenciaAsociada")) == 0) {
					Vector keys = new Vector();
					keys.add(IncidentModule.getInstance().getColumn(2));
					keys.add(IncidentModule.getInstance().getColumn(1));
					keys.add(IncidentModule.getInstance().getColumn(3));
					keys.add(IncidentModule.getInstance().getColumn(15));
					Vector values = new Vector();
					// Keys and values pair up by position. The grid row holds the column 1 field
					// first and the column 2 field last, so they are read in reverse to match the
					// key order 2, 1.
					values.add(((BaseField)((BasePanel)((Vector)gridRows.lastElement()).lastElement()).getControls().lastElement()).getValue());
					values.add(((BaseField)((BasePanel)((Vector)gridRows.lastElement()).firstElement()).getControls().lastElement()).getValue());
					values.add(Aplicacion.connectionState);
					values.add(Aplicacion.connectionState);
					// The incident is created first because its key is needed for every link row.
					// One link row is then added per selected record.
					LongValue newIncident = DatabaseSession.getInstance().firstRecord(IncidentModule.getInstance(), keys, values, true);
					for (LongValue record : (Vector<LongValue>) records) {
						Vector linkKeys = new Vector();
						linkKeys.add(UnionIncidencias.findFor(source).getColumn(0));				
						linkKeys.add(UnionIncidencias.findFor(source).getColumn(1));
						Vector linkValues = new Vector();
						linkValues.add(newIncident);
						linkValues.add(record);
						DatabaseSession.getInstance().firstRecord(UnionIncidencias.findFor(source), linkKeys, linkValues, false);
					}
					if (Dialogs.confirmMessage(Messages.get("deseasAbrirLaIncidenciaGenerada")) == 0) MenuActions.showRecordEditorFor(IncidentModule.getInstance(), newIncident);
				}
			}
		}
	}

	public void createAssociatedDocument() {
		Vector records = null;
		if (mode == 1) {
			records = new Vector();
			records.add((LongValue) selection.elementAt(0));
		} else if (mode == 3) {
			records = selection2.getPageKeys();
		}
		if (records != null) {
			if (records.size() > 0) {
				Vector gridRows = new Vector();
				gridRows.add(new Vector());
				((Vector)gridRows.lastElement()).add(ElementFactory.createElement(new FilterCondition(DocumentEntity.getInstance().getColumn(0)), null));
				((Vector)gridRows.lastElement()).add(new PairFormPanel(new FilterCondition(DocumentEntity.getInstance().getColumn(10)), new FilterCondition(DocumentEntity.getInstance().getColumn(11))));
				if (Dialogs.confirmPanel(new ResultGridPanel(gridRows), Messages.get("crearNuevoDocumentoAsociado")) == 0) {
					Vector keys = new Vector();
					keys.add(DocumentEntity.getInstance().getColumn(0));
					keys.add(DocumentEntity.getInstance().getColumn(11));
					keys.add(DocumentEntity.getInstance().getColumn(10));
					Vector values = new Vector();
					// Values follow the key order 0, 11, 10. The column 11 and 10 values are read
					// from the first and last controls of the pair panel.
					values.add(((BaseField)((BasePanel)((Vector)gridRows.lastElement()).firstElement()).getControls().lastElement()).getValue());
					values.add(((BaseField)((BasePanel)((Vector)gridRows.lastElement()).lastElement()).getControls().firstElement()).getValue());
					values.add(((BaseField)((BasePanel)((Vector)gridRows.lastElement()).lastElement()).getControls().lastElement()).getValue());
					LongValue newDocument = DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(), keys, values, true);
					for (LongValue record : (Vector<LongValue>) records) {
						Vector linkKeys = new Vector();
						linkKeys.add(UnionDocumentos.findUnionDocumentos(source).getColumn(0));				
						linkKeys.add(UnionDocumentos.findUnionDocumentos(source).getColumn(1));
						Vector linkValues = new Vector();
						linkValues.add(newDocument);
						linkValues.add(record);
						DatabaseSession.getInstance().firstRecord(UnionDocumentos.findUnionDocumentos(source), linkKeys, linkValues, false);
					}
					if (Dialogs.confirmMessage(Messages.get("deseasAbrirElDocumentoGenerado")) == 0) MenuActions.showRecordEditorFor(DocumentEntity.getInstance(), newDocument);
				}
			}
		}
	}
	
	public void activateCurrentTab() {
		for (TicketLinesBase line : (Vector<TicketLinesBase>) bindings) 
			if (line.selectedIndex == panel.getSelectedTab()) {
				line.refresh();
				return;
			}	
	}
	
	public void disableEditing() {
		if (controller != null) controller.setEnabled(false);
	}
	
	public void searchAndOpen() {
		eventHandler.clearExtras();
		// For a BaseTable the search is restricted to the currently chosen reference.
		if (source instanceof BaseTable)
			eventHandler.addExtraField(((BaseTable) source).getTablaColumn(), controller.getValue().getKey());
		LongValue record = eventHandler.showDialog();
		if (record != null) {
			// A null result or a key of 0 or less opens nothing.
			if (record.getValue5() > 0) {
				openRecord(record);
			}
		}
	}

	public void searchOnly() {
		eventHandler.clearExtras();
		if (source instanceof BaseTable)
			eventHandler.addExtraField(((BaseTable) source).getTablaColumn(), controller.getValue().getKey());
		eventHandler.repeatEntry();
	}
	
	public void searchSelected() {
		Vector records = null;
		// In mode 1 the view is refreshed both before and after saving. Mode 3 does not refresh.
		if (mode == 1) {
			records = new Vector();
			records.add((LongValue) selection.elementAt(0));
			refresh();
		} else if (mode == 3) {
			records = selection2.getPageKeys();
		}
		if (records != null) {
			if (records.size() > 0) {
				eventHandler.clearExtras();
				eventHandler.saveAll(records);
				if (mode == 1) refresh();
			}
		}
	}
	
	public void loadRecord(LongValue record) {
		for (ArticleLine line : (Vector<ArticleLine>) EntryRegistry.getEntries()) {
			if (line.article.equals(source) && line.familyId.equals(record)) {
				if (source instanceof BaseTable) {
					int found = 0;					
					// A saved line whose first cell names the reference column and whose second
					// cell is non-empty locks the reference chooser. If there is no such line, the
					// chooser stays enabled.
					for (int index = 0; index < line.lines.size(); index++) if (((Value) ((Vector) line.lines.elementAt(index)).elementAt(0)).asText().length() > 0) if ((new FilterCondition(source, (TextValue) ((Vector) line.lines.elementAt(index)).elementAt(0))).equals(new FilterCondition(((BaseTable) source).getTablaColumn())))  if (!((Value) ((Vector) line.lines.elementAt(index)).elementAt(1)).asText().isEmpty()) {
						found = 1;
						break;
					}					
					controller.setEnabled(found == 0);
				}
				table.loadRows(line.lines);
				// Only a positive id loads the saved query. Otherwise the query is cleared so an
				// earlier one does not carry over.
				if (line.articleId != null && line.articleId.getValue5() > 0) selection2.loadQuery(line.articleId);
				else selection2.query = null;
				if (line.active) setFilterVisible(true);
				if (mode != 3) setEditMode(true);
				// Only the first registry entry for this table and record is applied. If none
				// matches, nothing changes.
				return;
			}
		}
	}
	
	public int getCurrentTabIndex() {
		return panel.getSelectedTab();
	}

	public void deselectTab(int index) {
		for (TicketLinesBase line : (Vector<TicketLinesBase>) bindings) {
			if (line.selectedIndex == index) {
				// -1 is passed as the new index for the first binding showing that tab.
				line.onIndexChanged(-1);
				break;
			}
		}
	}
	

}
