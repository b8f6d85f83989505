/*
 * Maps function keys in the page-range editor to lookups filtered by the editor's pages vector.
 * Each search key appends the chosen reference after ", " unless the text is empty or just "!". F2
 * runs a filtered search, and F3 runs a record picker for attachment tables with a page size above
 * 1. Shift+F2 or Shift+F3 opens a search dialog, and F4 opens the record editor or a listing.
 * Ctrl+F9 searches within the organizer's cached value, and F12 runs an item lookup for Articles
 * sources.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.ItemLookup;
import com.taltetec.G4100.search.SearchDialog;
import com.taltetec.G4100.search.OrganizerCache;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.Section;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

class PageRangeKeyAdapter extends KeyAdapter {
	/**
	 * The source captured at construction, tested by the Ctrl+F9 and F12 branches. The other
	 * branches read the list field's current source.
	 */
	final CatalogBase source;
	final PageRangeEditor m;

	PageRangeKeyAdapter(PageRangeEditor m, CatalogBase source) {
		super();
		this.m = m;
		this.source = source;
	}
	@Override
	public void keyPressed(KeyEvent e) {
		// Only Shift is checked, so Ctrl+F2 or Alt+F2 also land here.
		if (e.getKeyCode() == KeyEvent.VK_F2 && !e.isShiftDown()) {
			ReferenceValue res = AccountSearch.searchWithFilter(m.getListField().getSource(), m.pages);
			if (res != null) {
				String input = m.textField.getText();
				if (input.length() > (input.startsWith("!") ? 1:0)) input += ", ";
				input += res.getRange().getDisplayText();
				m.textField.setValue(new TextValue(input));
			}
		}
		else if (e.getKeyCode() == KeyEvent.VK_F3 && !e.isShiftDown()) {
			ReferenceValue res = null;
			// Any other source, or a page size of 1 or less, falls back to the same filtered
			// search as F2.
			if (m.getListField().getSource() instanceof AttachmentBaseTable && ((AttachmentBaseTable)m.getListField().getSource()).getPageSize() > 1) {
				res = RecordSearchDialog.pickFicha((AttachmentBaseTable)m.getListField().getSource(), m.pages);
			} else {
				res = AccountSearch.searchWithFilter(m.getListField().getSource(), m.pages);
			}
			if (res != null) {
				String input = m.textField.getText();
				if (input.length() > (input.startsWith("!") ? 1:0)) input += ", ";
				input += res.getRange().getDisplayText();
				m.textField.setValue(new TextValue(input));
			}
		}
		else if (e.getKeyCode() != KeyEvent.VK_F2 && e.getKeyCode() != KeyEvent.VK_F3 && e.getKeyCode() == KeyEvent.VK_F4) {
			if (m.getListField().getSource() instanceof AttachmentBaseTable) {
				AttachmentBaseTable table = ((AttachmentBaseTable)m.getListField().getSource());
				String s = m.textField.getText().trim();
				// Empty text opens the table's record editor. Otherwise a listing opens, filtered
				// by a node on the auxiliary field against the text, followed by all the pages
				// nodes.
				if (s.length() == 0) {
					MenuActions.showRecordEditor(table);
				} else {
					Vector filtro = new Vector<FilterNode>();
					filtro.add(
						new FilterNode(new FilterCondition(table.getAuxiliaryField()), new TextValue(s), 5));
					filtro.addAll(m.pages);
					MenuActions.showListing((Section)table, filtro);
				}
			}
		}
		else if (e.getKeyCode() == KeyEvent.VK_F9 && !e.isAltDown() && !e.isShiftDown() && e.isControlDown()) {
			if (source instanceof AttachmentBaseTable) {
				// The event is consumed only when the source is an attachment table, and otherwise
				// the key passes on unhandled.
				e.consume();
				// The organizer node is added to the vector returned by copyAll, not to the
				// editor's pages.
				Vector filter2 = FilterNode.copyAll(m.pages);
				filter2.add(new FilterNode(new FilterCondition(((AttachmentBaseTable) source).getLinkedColumn()), OrganizerCache.getCached((AttachmentBaseTable) source)));
				ReferenceValue res = AccountSearch.searchWithFilter(source, filter2);
				if (res != null) {
					String input = m.textField.getText();
					if (input.length() > (input.startsWith("!") ? 1:0)) input += ", ";
					input += res.getRange().getDisplayText();
					m.textField.setValue(new TextValue(input));
				}
			}
		}
		else if (e.getKeyCode() == KeyEvent.VK_F12 && !e.isAltDown() && !e.isShiftDown() && !e.isControlDown()) {
			if (source instanceof Articles) {
				// Passes the vector returned by copyAll of the pages nodes and the shared session,
				// with null for the last two arguments.
				ReferenceValue res = ItemLookup.lookupItem((AttachmentBaseTable) source, FilterNode.copyAll(m.pages), DatabaseSession.getInstance(), null, null);
				if (res != null) {
					String input = m.textField.getText();
					if (input.length() > (input.startsWith("!") ? 1:0)) input += ", ";
					input += res.getRange().getDisplayText();
					m.textField.setValue(new TextValue(input));
				}
			}
		}
		else if (e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_F3) {
			// Shift+F2 / Shift+F3
			ReferenceValue res;
			// Reached only with Shift held, since unshifted F2 and F3 were taken above. The final
			// flag tells the dialog whether F3 was the key.
			if (m.getListField().getSource() instanceof AttachmentBaseTable && ((AttachmentBaseTable)m.getListField().getSource()).getPageSize() > 1) {
				res = SearchDialog.searchRecordsWith((AttachmentBaseTable)m.getListField().getSource(), m.pages, e.getKeyCode() == KeyEvent.VK_F3);
			} else {
				res = AccountSearch.searchWithFilter(m.getListField().getSource(), m.pages);
			}
			if (res != null) {
				String input = m.textField.getText();
				if (input.length() > (input.startsWith("!") ? 1:0)) input += ", ";
				input += res.getRange().getDisplayText();
				m.textField.setValue(new TextValue(input));
			}
		}
	}

}
