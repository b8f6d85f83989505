/*
 * Runs a live search over a section's records in a dialog and returns the chosen record as a
 * ReferenceValue. The private constructor builds the results table, the optional filter picker and
 * the panel, then starts a thread that every 300 ms checks, on the Swing event thread, whether the
 * typed text or the filter changed and reloads through refreshResults. The static entry points
 * wrap the panel in a dialog, bind key actions that share this object's fields and show it. Once
 * setVisible returns they stop the thread and either return the stored selection or route a
 * negative panel result to another search.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.ui.panels.SearchDetailPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.compile.SelectionPanel;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.dialog.BaseDialog;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.picker.PickerField;

public class SearchDialog {
	DatabaseSession context;
	Section source;
	SearchDetailPanel panel;
	/**
	 * Set by the static entry points once setVisible returns; RefreshThread loops until it is
	 * true.
	 */
	boolean finished=false;
	/**
	 * Starts null, so the first poll never equals the panel text and always triggers a load.
	 */
	String lastQuery=null;
	/**
	 * Assigned by the static entry points after construction; closeDialog and the key actions need
	 * it set.
	 */
	BaseDialog dialog;
	/**
	 * filter and selectorModel exist only when withFilter is true and stay null otherwise.
	 */
	SelectionPanel filter;
	SortableTable resultsTable;
	/**
	 * Set only by the confirm action or the table callback; otherwise it stays null.
	 */
	ReferenceValue selection=null;
	PickerField selectorModel;
	/**
	 * Fixed filter nodes added to every reload; refreshResults iterates it on each pass.
	 */
	Vector extraRows;
	boolean withFilter;
	/**
	 * Starts true so the first poll loads; the filter listeners raise it and refreshResults clears
	 * it when withFilter is true.
	 */
	boolean refreshNeeded=true;
	
	/**
	 * Created with the object but started only at the end of the constructor, after the fields it
	 * reads are set.
	 */
	Thread refreshThread=new RefreshThread(this,"Busqueda inteligente");
	
	/**
	 * Checks a whole level before going deeper. The first item whose condition column is a
	 * ListField not sourced from Images wins; otherwise it recurses, in order, into each item that
	 * hasValue and returns the first match, or null when none is found.
	 */
	private FilterCondition findInitialSelection(Vector items) {
		for (FilterItem item:(Vector<FilterItem>)items) {
			if (item.condition!=null) {
				if ((item.condition.column instanceof ListField)&&
					!((ListField)item.condition.column).getSource().equals(Images.getInstance())) {
					return item.condition;
				}
			}
		}
		for (FilterItem item:(Vector<FilterItem>)items) {
			if (item.hasValue()) {
				FilterCondition found=findInitialSelection(item.getItems());
				if (found!=null) return found;
			}
		}
		return null;
	}
		
	private SearchDialog(Section source,Vector extraRows,boolean withFilter,DatabaseSession context,boolean deleted) {
		this.source=source;
		this.withFilter=withFilter;
		this.context=context;
		// The table callback does the same lookup as ConfirmSelectionAction; it reads resultsTable
		// through the field, which is assigned by the time the callback runs.
		resultsTable=new SortableTable(this.source,false,null,(rowIndex,columnIndex) -> {
			Vector keys=resultsTable.getCurrentPageKeys();
			if (keys!=null) {
				LongValue key=(LongValue)keys.elementAt(0);
				Vector filters=new Vector();
				filters.add(new FilterCondition(this.source.getSelectedItem()));
				if (this.source instanceof AttachmentBaseTable) {
					filters.add(new FilterCondition(((AttachmentBaseTable)this.source).getAuxiliaryField()));
				}
				Vector found=context.queryByAgent(this.source,filters,key);
				if (found.size()==2) {
					selection=new ReferenceValue(key,(NumericValue)found.elementAt(1),(TextValue)found.elementAt(0));
				} else {
					selection=new ReferenceValue(key,new NumericValue(0L),(TextValue)found.elementAt(0));
				}
				closeDialog();
			}
		},context,false,deleted,true,false);
		// Attachment tables sort ascending by the first field whose label equals the configured
		// auxiliary field's label; with no match the table keeps its default order.
		if (this.source instanceof AttachmentBaseTable) {
			String auxLabel=context.config.getField(context.config.getAuxiliaryIndex((AttachmentBaseTable)this.source)).getLabel();
			FilterCondition matchCondition=null;
			for (Field field:this.source.getItems()) {
				if (field.getLabel().equals(auxLabel)) {
					matchCondition=new FilterCondition(field);
					break;
				}
			}
			if (matchCondition!=null) {
				resultsTable.sortBy(matchCondition,SortOrder.ASCENDING);
			}
		}
		resultsTable.getPanel().getPanel().setPreferredSize(new Dimension(ThemeManager.scale(700),ThemeManager.scale(400)));
		ActionListener listener=event -> {
			closeDialog();
		};
		if (withFilter) {
			// The picker offers the section's tree rows and starts on findInitialSelection's
			// choice, which becomes the SelectionPanel's root.
			Vector choices=source.getTreeRows(true);
			selectorModel=new PickerField(choices,false);
			selectorModel.setSelected(findInitialSelection(choices));
			filter=new SelectionPanel(selectorModel.getSelected());
			// Filter edits and picker changes only raise refreshNeeded; the polling thread does
			// the reload.
			filter.addChangeListener(event -> {
				refreshNeeded=true;
			});
			selectorModel.addListener(event -> {
				filter.setRoot(selectorModel.getSelected(),this.extraRows);
				refreshNeeded=true;
			});
			// The last flag is true only for a non-deleted search on the shared session instance,
			// over a section that is not a BaseTable and has a page size of at least 4.
			panel=new SearchDetailPanel(selectorModel.getContainer(),filter.getPanel(),resultsTable.getPanel(),listener,
					(!deleted)&&(context.equals(DatabaseSession.getInstance()))&&(!(source instanceof BaseTable))&&(source.getPageSize()>=4));
		} else {
			panel=new SearchDetailPanel(resultsTable.getPanel(),listener,
					(!deleted)&&(context.equals(DatabaseSession.getInstance()))&&(!(source instanceof BaseTable))&&(source.getPageSize()>=4));
		}
		// Must precede refreshThread.start because refreshResults iterates it on the first poll,
		// and the picker listener reads it when it fires.
		this.extraRows=extraRows;
		refreshThread.start();
		SwingUtilities.invokeLater(() -> {
			panel.searchField.focus();
		});
	}
	
	/**
	 * Rebuilds the whole filter list on each call and reloads the table; lastQuery must be
	 * non-null, which RefreshThread ensures by assigning it first.
	 */
	final void refreshResults() {
		Vector filters=new Vector();
		// Blank or whitespace-only text adds no text filter, leaving only the picker and fixed
		// filters.
		if (lastQuery.trim().length()>0) {
			// the typed text is matched against every visible lookup field
			FilterNode node=new FilterNode(6);
			Vector fields=source.getVisibleItems();
			for (int i=0;i<fields.size();i++) {
				if (fields.elementAt(i) instanceof LookupField) {
					node.children.add(new FilterNode(new FilterCondition((Field)fields.elementAt(i)),new TextValue(lastQuery),2));
				}
			}
			// The auxiliary field is matched against the trimmed text, while the lookup fields get
			// the text untrimmed.
			if (source instanceof AttachmentBaseTable) {
				node.children.add(new FilterNode(new FilterCondition(((AttachmentBaseTable)source).getAuxiliaryField()),new TextValue(lastQuery.trim())));
			}
			filters.add(node);
		}
		if (withFilter) {
			// Clearing the flag marks the current picker state as loaded.
			refreshNeeded=false;
			Vector filterNodes=filter.getSelection();
			for (int i=0;i<filterNodes.size();i++) {
				filters.add((FilterNode)filterNodes.elementAt(i));
			}
		}
		for (int i=0;i<extraRows.size();i++) {
			filters.add((FilterNode)extraRows.elementAt(i));
		}
		resultsTable.loadRecords(filters);
		// If the reload leaves nothing selected, row 0 is selected so the up and down actions have
		// a starting row.
		if (!resultsTable.hasSelection()) {
			resultsTable.selectRow(0);
		}
	}
	
	/**
	 * filters must be non-null because it is copied; extraFilters may be null. allFilters, filters
	 * followed by extraFilters, becomes the dialog's fixed rows, while the follow-up searches get
	 * the two lists separately.
	 */
	public static ReferenceValue showSearchDialog(Section source,Vector filters,Vector extraFilters,boolean withFilter,DatabaseSession context) {
		Vector allFilters=new Vector(filters);
		if (extraFilters!=null) {
			allFilters.addAll(extraFilters);
		}
		SearchDialog searchDialog=new SearchDialog(source,allFilters,withFilter,context,false);
		searchDialog.dialog=new BaseDialog();
		searchDialog.dialog.setTitle(Messages.format("buscarFichasDe1",new String[]{searchDialog.source.getTableName()}));
		searchDialog.dialog.setContent(searchDialog.panel);
		DismissAction dismissAction=new DismissAction(searchDialog);
		String escapeKey="ESCAPE";
		KeyStroke escapeStroke=KeyStroke.getKeyStroke(escapeKey);
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes each binding fire wherever focus sits inside
		// the panel, including the search field.
		searchDialog.panel.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escapeStroke,escapeKey);
		searchDialog.panel.getPanel().getActionMap().put(escapeKey,dismissAction);
		ConfirmSelectionAction confirmAction=new ConfirmSelectionAction(searchDialog);
		String confirmKey="ctrl ENTER";
		KeyStroke confirmStroke=KeyStroke.getKeyStroke(confirmKey);
		searchDialog.panel.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(confirmStroke,confirmKey);
		searchDialog.panel.getPanel().getActionMap().put(confirmKey,confirmAction);
		MoveUpAction moveUpAction=new MoveUpAction(searchDialog);
		String upKey="UP";
		KeyStroke upStroke=KeyStroke.getKeyStroke(upKey);
		searchDialog.panel.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(upStroke,upKey);
		searchDialog.panel.getPanel().getActionMap().put(upKey,moveUpAction);
		MoveDownAction moveDownAction=new MoveDownAction(searchDialog);
		String downKey="DOWN";
		KeyStroke downStroke=KeyStroke.getKeyStroke(downKey);
		searchDialog.panel.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(downStroke,downKey);
		searchDialog.panel.getPanel().getActionMap().put(downKey,moveDownAction);
		F2Action f2Action=new F2Action(searchDialog);
		String f2Key="F2";
		KeyStroke f2Stroke=KeyStroke.getKeyStroke(f2Key);
		searchDialog.panel.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(f2Stroke,f2Key);
		searchDialog.panel.getPanel().getActionMap().put(f2Key,f2Action);
		F3Action f3Action=new F3Action(searchDialog);
		String f3Key="F3";
		KeyStroke f3Stroke=KeyStroke.getKeyStroke(f3Key);
		searchDialog.panel.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(f3Stroke,f3Key);
		searchDialog.panel.getPanel().getActionMap().put(f3Key,f3Action);
		// Only one of these is bound: Shift+F2 with the filter panel, Shift+F3 without it.
		if (withFilter) {
			ShiftF2Action shiftF2Action=new ShiftF2Action(searchDialog);
			String shiftF2Key="shift F2";
			KeyStroke shiftF2Stroke=KeyStroke.getKeyStroke(shiftF2Key);
			searchDialog.panel.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(shiftF2Stroke,shiftF2Key);
			searchDialog.panel.getPanel().getActionMap().put(shiftF2Key,shiftF2Action);
		} else {
			ShiftF3Action shiftF3Action=new ShiftF3Action(searchDialog);
			String shiftF3Key="shift F3";
			KeyStroke shiftF3Stroke=KeyStroke.getKeyStroke(shiftF3Key);
			searchDialog.panel.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(shiftF3Stroke,shiftF3Key);
			searchDialog.panel.getPanel().getActionMap().put(shiftF3Key,shiftF3Action);
		}
		searchDialog.dialog.setVisible(true);
		// Setting finished makes RefreshThread leave its loop at its next check.
		searchDialog.finished=true;
		int result=searchDialog.panel.getSelectedIndex();
		// A non-negative index returns the stored selection, which is null unless a confirm path
		// set it.
		if (result>=0) {
			return searchDialog.selection;
		} else {
			// a negative result asks for another kind of search
			switch (result) {
			// -1 casts source to AttachmentBaseTable and passes allFilters with the current search
			// text; -4 and -5 reopen without or with the filter panel, and any other negative
			// value reopens in the same mode.
			case -1: return SourceSearch.searchWithDefaults((AttachmentBaseTable)source,allFilters,searchDialog.panel.searchField.getText());
			case -2: return AccountSearch.search(source,filters,extraFilters,context,null);
			case -3: return RecordSearchDialog.findFicha(source,filters,extraFilters,context);
			case -4: return showSearchDialog(source,filters,extraFilters,false,context);
			case -5: return showSearchDialog(source,filters,extraFilters,true,context);
			default: return showSearchDialog(source,filters,extraFilters,withFilter,context);
			}
		}
	}
	
	/**
	 * Same flow over deleted records on the shared session: filters are used as given, only Escape
	 * is bound, and an unlisted negative result falls back to the same pick as -3.
	 */
	public static ReferenceValue searchDeletedRecords(Section source,Vector filters,boolean withFilter) {
		SearchDialog searchDialog=new SearchDialog(source,filters,withFilter,DatabaseSession.getInstance(),true);
		searchDialog.dialog=new BaseDialog();
		searchDialog.dialog.setTitle(Messages.format("buscarFichasDe1Borradas",new String[]{searchDialog.source.getTableName()}));
		searchDialog.dialog.setContent(searchDialog.panel);
		DismissDeletedAction dismissAction=new DismissDeletedAction(searchDialog);
		String escapeKey="ESCAPE";
		KeyStroke escapeStroke=KeyStroke.getKeyStroke(escapeKey);
		searchDialog.panel.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escapeStroke,escapeKey);
		searchDialog.panel.getPanel().getActionMap().put(escapeKey,dismissAction);
		searchDialog.dialog.setVisible(true);
		searchDialog.finished=true;
		int result=searchDialog.panel.getSelectedIndex();
		if (result>=0) {
			return searchDialog.selection;
		} else {
			switch (result) {
			case -2: return AccountSearch.search(source,filters);
			case -3: return RecordSearchDialog.pickDeletedFicha(source,filters);
			case -4: return searchDeletedRecords(source,filters,false);
			case -5: return searchDeletedRecords(source,filters,true);
			default: return RecordSearchDialog.pickDeletedFicha(source,filters);
			}
		}
	}
	
	/**
	 * Uses the shared session with no extra filters.
	 */
	public static ReferenceValue searchRecordsWith(Section source,Vector filters,boolean withFilter) {
		return showSearchDialog(source,filters,null,withFilter,DatabaseSession.getInstance());
	}
	
	public static ReferenceValue searchRecords(Section source,boolean withFilter) {
		return searchRecordsWith(source,new Vector(),withFilter);
	}
	
	/**
	 * Only disposes the window; callers set any result beforehand.
	 */
	public void closeDialog() {
		dialog.dispose();
	}

	/**
	 * Escape handler for the normal search; it disposes the dialog without setting a selection.
	 */
	static class DismissAction extends AbstractAction {
		final SearchDialog owner;
		DismissAction(SearchDialog owner) {
			this.owner=owner;
		}
		public void actionPerformed(ActionEvent event) {
			owner.dialog.dispose();
		}
	}

	/**
	 * Each check and any reload run inside invokeAndWait, so table and panel calls happen on the
	 * Swing event thread and the loop waits for each to finish.
	 */
	static class RefreshThread extends Thread {
		final SearchDialog owner;
		RefreshThread(SearchDialog owner,String name) {
			super(name);
			this.owner=owner;
		}
		public void run() {
			while (!owner.finished) {
				try {
					SwingUtilities.invokeAndWait(() -> {
						// Reloads when the text differs from lastQuery or, with the filter panel,
						// when refreshNeeded is set; e.g. typing "ab" after "a" causes one reload
						// on the next tick.
						if ((owner.withFilter&&owner.refreshNeeded)||!owner.panel.getText().equals(owner.lastQuery)) {
							owner.lastQuery=owner.panel.getText();
							owner.refreshResults();
							owner.panel.getPanel().updateUI();
						}
					});
					// Keystrokes made within one 300 ms pause cause a single reload.
					sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
