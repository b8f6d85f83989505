package com.taltetec.G4100.search;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.dialog.BaseDialog;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.FavoriteTable;
import com.taltetec.G4100.tables.FontItems;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ItemSelectionPanel;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Record picker for a catalogue table. It remembers the last search text per session and table
 * across calls.
 */
public class AccountSearch {
	DatabaseSession db;
	CatalogBase table;
	ItemSelectionPanel itemPanel;
	/**
	 * Started by find and findDeleted before the dialog is shown.
	 */
	Thread thread = new SearchThread(this, "F2");
	boolean firstLoad = true;
	boolean finished = false;
	String lastQuery = null;
	BaseDialog dialog;
	boolean deleted;
	Vector filters;
	/**
	 * Static map from session to a map of table to last search text, shared by every search.
	 */
	static HashMap searchMemory = new HashMap();
	Field labelField = null;

	private AccountSearch(CatalogBase table, Vector filters, boolean deleted, DatabaseSession db) {
		this.table = table;
		this.deleted = deleted;
		this.db = db;
		this.filters = filters;
		// Column names must stay in the same order as the values search() adds to each row: key,
		// then range and caption for AttachmentBaseTable, then tag, then the subtitle description.
		Vector names = new Vector();
		if (table instanceof Section) {
			names.add(((Section)table).getHelper().getDisplayName());
			if (table instanceof AttachmentBaseTable) {
				names.add(Messages.get("codigo"));
				for (Field f : ((AttachmentBaseTable)table).getItems()) {
					// Takes the first item whose label matches the configured label entry.
					// labelField stays null when none matches.
					if (f.getLabel().equals(db.config.getEntry(db.config.getLabelKey((AttachmentBaseTable)table)).getName())) {
						labelField = f;
						break;
					}
				}
				if (labelField != null) {
					names.add(labelField.getDisplayName());
				}
			}
			names.add(((Section)table).getSelectedItem().getDisplayName());
		} else {
			names.add("Id");
			names.add(Messages.get("codigo"));
			names.add(Messages.get("nombre"));
			if (((TablaBase)table).getSubtitle() != null) {
				names.add(((TablaBase)table).getSubtitle());
			}
		}
		int width = 400;
		if (table instanceof FontItems) {
			width = 550;
		}
		// Each type step above 9 widens the dialog, e.g. type 12 adds 3*borderWidth before
		// scaling.
		if (labelField != null && labelField.getType() > 9) {
			width += (labelField.getType()-9)*ThemeManager.borderWidth;
		}
		width = ThemeManager.scale(width);
		itemPanel = new ItemSelectionPanel(this, names, table instanceof TablaBase || ((Section)table).getPageSize() < 2, !deleted && (db.equals(DatabaseSession.getInstance()) && (!(table instanceof Section) || ((Section)table).getPageSize() >= 4)), width, table instanceof TablaBase);
		// Focus is requested later on the event thread, after the panel exists.
		SwingUtilities.invokeLater(() -> {
			itemPanel.searchField.focusInput();
		});
	}

	private void search(String keyword) {
		// The first empty-keyword search of a non-deleted picker turns the filter on once.
		// firstLoad is cleared only here.
		if (firstLoad && keyword.isEmpty() && !deleted) {
			itemPanel.setFilterEnabled(true);
			firstLoad = false;
		}
		Vector searchResult = null;
		if (table instanceof Section) {
			// With an empty keyword, list the favourites first and fall back to a normal search when there are none
			if (itemPanel.isFilterEnabled() && keyword.isEmpty() && db == DatabaseSession.getInstance() && !deleted) {
				Vector v2 = new Vector();
				v2.add(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(1)));
				Vector v3 = new Vector();
				v3.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(0)), new TextValue(((Section)table).getCaption())));
				v3.add(new FilterNode(6));
				((FilterNode)v3.lastElement()).children.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(2)), Aplicacion.connectionState.getUserKey()));
				((FilterNode)v3.lastElement()).children.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(2)), new LongValue(0L)));
				Vector favorites = db.queryFromStart(FavoriteTable.getFavoriteTable(), v2, v3);
				if (!favorites.isEmpty()) {
					Vector keys = new Vector();
					for (Vector row : (Vector<Vector>)favorites) {
						// Favourite keys are read as ints and wrapped as LongValue for the key
						// filter.
						keys.add(new LongValue(((IntValue)row.firstElement()).getInteger().intValue()));
					}
					Vector allFilters = FilterNode.copyAll(filters);
					allFilters.add(new FilterNode(new FilterCondition(((Section)table).getHelper()), keys));
					searchResult = db.queryWithOperation((Section)table, allFilters, labelField);
				}
			}
			// When there are no favourites, the filter is switched off and a plain keyword search
			// runs instead.
			if (searchResult == null || searchResult.isEmpty()) {
				itemPanel.setFilterEnabled(false);
				searchResult = db.queryByCriteria((Section)table, new TextValue(keyword), deleted, filters);
			}
		} else if (table instanceof TablaBase) {
			if (itemPanel.isFilterEnabled() && keyword.isEmpty()) {
				searchResult = ((TablaBase)table).buildRows();
			}
			if (searchResult == null || searchResult.isEmpty()) {
				itemPanel.setFilterEnabled(false);
				searchResult = ((TablaBase)table).find(new TextValue(keyword));
			}
		}
		Vector rows = new Vector();
		for (int i=0 ; i<searchResult.size() ; i++) {
			rows.add(new Vector());
			((Vector)rows.lastElement()).add(((ReferenceValue)searchResult.elementAt(i)).getKey());
			if (table instanceof AttachmentBaseTable || table instanceof TablaBase) {
				((Vector)rows.lastElement()).add(((ReferenceValue)searchResult.elementAt(i)).getRange());
				if (labelField != null) {
					((Vector)rows.lastElement()).add(((ReferenceValue)searchResult.elementAt(i)).caption);
				}
			}
			((Vector)rows.lastElement()).add(((ReferenceValue)searchResult.elementAt(i)).getTag());
			if (table instanceof TablaBase && ((TablaBase)table).getSubtitle() != null) {
				((Vector)rows.lastElement()).add(((TablaBase)table).describe(((ReferenceValue)searchResult.elementAt(i)).getKey()));
			}
		}
		itemPanel.setItems(rows);
	}

	public static ReferenceValue find(CatalogBase table) {
		return find(table, new Vector());
	}
	
	public static ReferenceValue find(CatalogBase table, Vector filters) {
		return find(table, filters, DatabaseSession.getInstance());
	}

	public static ReferenceValue find(CatalogBase table, Vector filters, DatabaseSession db) {
		return find(table, filters, null, db, null);
	}

	public static ReferenceValue find(CatalogBase table, Vector filters, Vector greyed, DatabaseSession db, String title) {
		HashMap lastQueries;
		if (searchMemory.containsKey(db)) {
			lastQueries = (HashMap)searchMemory.get(db);
		} else {
			lastQueries = new HashMap();
			searchMemory.put(db, lastQueries);
		}
		
		// allFilters includes greyed. The recursive calls below pass filters and greyed
		// separately, so greyed is not added twice.
		Vector allFilters = new Vector(filters);
		if (greyed != null) {
			allFilters.addAll(greyed);
		}
		AccountSearch search = new AccountSearch(table, allFilters, false, db);
		if (lastQueries.containsKey(table)) {
			search.itemPanel.searchField.setInput((String)lastQueries.get(table));
			search.itemPanel.searchField.selectInput();
		}
		search.thread.start();
		search.dialog = new BaseDialog();
		if (title != null) {
			search.dialog.setTitle(title);
		} else {
			search.dialog.setTitle(Messages.format("buscarFichasDe1", new String[] {search.table.getTableName()}));
		}
		search.dialog.setContent(search.itemPanel);
        search.dialog.setVisible(true);
		
		// Everything below reads the panel's final state. The search text is remembered even when
		// nothing was picked.
		search.finished = true;
		lastQueries.put(table, search.itemPanel.getText());
		ReferenceValue result = search.itemPanel.getSelected();
		// Negative keys are actions picked in the panel instead of records
		if (result != null && result.getKey() != null && result.getKey().getLong() < 0L) {
			switch ((int)result.getKey().getLong().longValue()) {
			case -5:
				return SearchDialog.showSearchDialog((AttachmentBaseTable)table, filters, greyed, true, db);
			case -4:
				return SearchDialog.showSearchDialog((AttachmentBaseTable)table, filters, greyed, false, db);
			case -3:
				return RecordSearchDialog.findFicha((Section)table, filters, greyed, db);
			case -2:
				return find(table, filters, greyed, db, null);
			case -1:
				return SourceSearch.searchWithDefaults((AttachmentBaseTable)table, allFilters, search.itemPanel.getText());
			default:
				return find(table, filters, greyed, db, null);
			}
		} else {
			return search.itemPanel.getSelected();
		}
	}

	public static ReferenceValue findDeleted(Section table) {
		return findDeleted(table, new Vector());
	}

	/**
	 * Does not use searchMemory. -1 here falls into the default reopen.
	 */
	public static ReferenceValue findDeleted(Section table, Vector filters) {
		AccountSearch search = new AccountSearch(table, filters, true, DatabaseSession.getInstance());
		search.thread.start();
		search.dialog = new BaseDialog();
		search.dialog.setTitle(Messages.format("buscarFichasDe1Borradas", new String[] {search.table.getTableName()}));
		search.dialog.setContent(search.itemPanel);
        search.dialog.setVisible(true);
		search.finished = true;
		ReferenceValue result = search.itemPanel.getSelected();
		if (result != null && result.getKey() != null && result.getKey().getLong() < 0L) {
			switch ((int)result.getKey().getLong().longValue()) {
			case -5:
				return SearchDialog.searchDeletedRecords(table, filters, true);
			case -4:
				return SearchDialog.searchDeletedRecords(table, filters, false);
			case -3:
				return RecordSearchDialog.pickDeletedFicha(table, filters);
			case -2:
				return findDeleted(table, filters);
			default:
				return findDeleted(table, filters);
			}
		} else {
			return search.itemPanel.getSelected();
		}
	}
	
	public void close() {
		dialog.dispose();
	}

	public void clearLastQuery() {
		lastQuery = null;
	}

	/**
	 * Has the search thread run the search again on the typed text (the favourites filter was
	 * switched), as clearLastQuery.
	 */
	public void refresh() {
		clearLastQuery();
	}

	/** Lets the user pick a record of the table; the name most callers use for find. */
	public static ReferenceValue search(CatalogBase table) {
		return find(table);
	}

	/** Lets the user pick a record of the table among those the filters match; the name most callers use for find. */
	public static ReferenceValue search(CatalogBase table, Vector filters) {
		return find(table, filters);
	}

	/** Lets the user pick a record of the table in the given database; the name most callers use for find. */
	public static ReferenceValue search(CatalogBase table, Vector filters, DatabaseSession db) {
		return find(table, filters, db);
	}

	/**
	 * Lets the user pick a record of the table, with greyed filters shown apart and an optional
	 * title; the name most callers use for find.
	 */
	public static ReferenceValue search(CatalogBase table, Vector filters, Vector greyed, DatabaseSession db, String title) {
		return find(table, filters, greyed, db, title);
	}

	/*
	 * find under the other names its callers use.
	 */

	/** Lets the user pick a record of the table, as find. */
	public static ReferenceValue select(CatalogBase table) {
		return find(table);
	}

	/** Lets the user pick a record of the table among those the filters match, as find. */
	public static ReferenceValue select(CatalogBase table, Vector filters) {
		return find(table, filters);
	}

	/** Lets the user pick a record of the table among those the filters match, as find. */
	public static ReferenceValue searchWithFilter(CatalogBase table, Vector filters) {
		return find(table, filters);
	}

	/** Lets the user pick a record of the table, as find. */
	public static ReferenceValue selectRecord(CatalogBase table) {
		return find(table);
	}

	/** Lets the user pick a record of the table, as find. */
	public static ReferenceValue searchReference(CatalogBase table) {
		return find(table);
	}

	/** Lets the user pick a record of the table among those the filters match, as find. */
	public static ReferenceValue searchReference(CatalogBase table, Vector filters) {
		return find(table, filters);
	}

	/** Lets the user pick a record of the table among those the filters match, as find. */
	public static ReferenceValue searchRecord(CatalogBase table, Vector filters) {
		return find(table, filters);
	}

	/** Lets the user pick a record of the table among those the filters match, as find. */
	public static ReferenceValue pickReference(CatalogBase table, Vector filters) {
		return find(table, filters);
	}

	/** Lets the user pick a record of the table among those the filters match, as find. */
	public static ReferenceValue selectRecord(CatalogBase table, Vector filters) {
		return find(table, filters);
	}

	/** Lets the user pick a record of the table among those the filters match, as find. */
	public static ReferenceValue pickAccountIn(CatalogBase table, Vector filters) {
		return find(table, filters);
	}

	/** Lets the user pick a record of the table, as find. */
	public static ReferenceValue pickAccountFrom(CatalogBase table) {
		return find(table);
	}

	/** Lets the user pick a record of the table, as find. */
	public static ReferenceValue selectTicket(CatalogBase table) {
		return find(table);
	}

	/** Lets the user pick a record of the table among those the filters match, as find. */
	public static ReferenceValue selectFiltered(CatalogBase table, Vector filters) {
		return find(table, filters);
	}

	/** Lets the user pick a record of the table among those the filters match, as find. */
	public static ReferenceValue selectAccount(CatalogBase table, Vector filters) {
		return find(table, filters);
	}

	/** Lets the user pick a record of the table, as find. */
	public static ReferenceValue searchAccount(CatalogBase table) {
		return find(table);
	}

	/** Lets the user pick a record of the table among those the filters match, as find. */
	public static ReferenceValue findReference(CatalogBase table, Vector filters) {
		return find(table, filters);
	}

	/** Lets the user pick a deleted record of the table among those the filters match, as findDeleted. */
	public static ReferenceValue findDeletedRecord(Section table, Vector filters) {
		return findDeleted(table, filters);
	}

	/**
	 * The picker's own search thread (not the global search's): runs the search each time the
	 * typed text changes, polling every 300 ms, until the dialog is closed.
	 */
	static class SearchThread extends Thread {
		final AccountSearch owner;

		SearchThread(AccountSearch owner, String name) {
			super(name);
			this.owner = owner;
		}

		@Override
		public void run() {
			while (!owner.finished) {
				String text = owner.itemPanel.searchField.getText();
				if (!text.equals(owner.lastQuery)) {
					owner.lastQuery = text;
					owner.search(text);
				}
				try {
					sleep(300);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
