/*
 * Turns function-key presses in a CodeSearchPanel's field into lookups and editor actions, reading
 * and writing the owner's fields directly. Each search branch asks a search service for a
 * ReferenceValue using the owner's source, filterItems and extraFilters. On a non-null result it
 * stores the id and code in itemId and itemText, shows the code in searchField and the tag text in
 * textPanel, and then calls owner.select. F4 and Ctrl+F10 first call searchByCode so that itemId
 * matches whatever the user typed before acting on it.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.desktop.BaseFrame;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.desktop.OverlayWindow;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.ItemLookup;
import com.taltetec.G4100.search.OrganizerCache;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.search.SearchDialog;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.views.RecordFormController;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Key bindings for the field's picker shortcuts:
 *  - F2 / F3               : search the current source (F3 uses the section search for multi-section tables).
 *  - Shift+F2 / Shift+F3   : search dialog for multi-section tables.
 *  - F4                    : open the record editor (Shift+F4 shows it as a popup over the field).
 *  - Ctrl+F9               : search with the table's cached filter added.
 *  - Ctrl+F10              : add the current record to the cache.
 *  - F12                   : item lookup (only when the source is Articles).
 */
class KeyNavigationListener extends KeyAdapter {
	/**
	 * Panel whose source, filters and selection state every branch reads and updates; the listener
	 * keeps no state of its own.
	 */
	final CodeSearchPanel owner;

	KeyNavigationListener(CodeSearchPanel owner) {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Branches are tested in order, so the unshifted F2 and F3 cases must stay ahead of the
		// combined F2/F3 test below, which therefore only sees presses with Shift down.
		if (e.getKeyCode() == KeyEvent.VK_F2 && !e.isShiftDown()) {
			// With no shift 
			ReferenceValue x = AccountSearch.search(
					owner.source, 
					owner.filterItems,
					(Vector) owner.extraFilters.getValue(),
					DatabaseSession.getInstance(),
					null);
			// A null result, as when the search is dismissed without a pick, leaves itemId,
			// itemText and the displayed texts unchanged.
			if (x != null) {
				owner.itemId = x.getValue6();
				owner.itemText = x.getRange().getText();
				
				owner.searchField.setText(owner.itemText);
				owner.textPanel.setDisplayText(x.getTag().getText());
				owner.textPanel.getComponent().setToolTipText(x.getTag().getText());
				// Update value
				if(owner.listener != null)
					owner.listener.accept(new LongValue(owner.itemId)); 

				owner.select(new LongValue(owner.itemId));
			}
		} else if (e.getKeyCode() == KeyEvent.VK_F3 && !e.isShiftDown()) {
			// The section count, not the key, picks the search here; with one section or a
			// non-AttachmentBaseTable source, F3 behaves exactly like F2.
			ReferenceValue x;
			// Multi-section sources use their own search, otherwise the generic one.
			if (owner.source instanceof AttachmentBaseTable && ((AttachmentBaseTable) owner.source).getSectionCount() > 1)
				x = RecordSearchDialog.findRecord(
						(AttachmentBaseTable) owner.source,
						owner.filterItems,
						(Vector) owner.extraFilters.getValue());
			else x = AccountSearch.search(
						owner.source, 
						owner.filterItems,
						(Vector) owner.extraFilters.getValue(),
						DatabaseSession.getInstance(),
						null);

			if (x != null) {
				owner.itemId = x.getValue6();
				owner.itemText = x.getRange().getText();

				owner.searchField.setText(owner.itemText);
				owner.textPanel.setDisplayText(x.getTag().getText());
				owner.textPanel.getComponent().setToolTipText(x.getTag().getText());
				// Update value
				if(owner.listener != null)
					owner.listener.accept(new LongValue(owner.itemId)); 

				owner.select(new LongValue(owner.itemId));
			}
		} else if (e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_F3) {
			// Shift+F2 / Shift+F3
			ReferenceValue x;
			// The argument after the filters is true for Shift+F3 and false for Shift+F2, the only
			// difference between the two keys on multi-section sources.
			if (owner.source instanceof AttachmentBaseTable && ((AttachmentBaseTable) owner.source).getSectionCount() > 1)
				x = SearchDialog.showSearchDialog(
						(AttachmentBaseTable) owner.source,
						owner.filterItems,
						(Vector) owner.extraFilters.getValue(),
						e.getKeyCode() == KeyEvent.VK_F3,
						DatabaseSession.getInstance());
			else x = AccountSearch.search(
						owner.source, 
						owner.filterItems,
						(Vector) owner.extraFilters.getValue(),
						DatabaseSession.getInstance(),
						null);
			if (x != null) {
				owner.itemId = x.getValue6();
				owner.itemText = x.getRange().getText();

				owner.searchField.setText(owner.itemText);
				owner.textPanel.setDisplayText(x.getTag().getText());
				owner.textPanel.getComponent().setToolTipText(x.getTag().getText());
				// Update value
				if (owner.listener != null)
					owner.listener.accept(new LongValue(owner.itemId)); 

				owner.select(new LongValue(owner.itemId));
			}
		}
		else if (e.getKeyCode() == KeyEvent.VK_F4) {
			// Resolve the typed code first
			owner.searchByCode();

			// Sources that are not AttachmentBaseTable ignore F4 entirely.
			if (owner.source instanceof AttachmentBaseTable) {
				if (owner.itemId > 0) {
					// With Shift the record opens as a popup anchored to the field; without it the
					// full record editor opens.
					if (e.isShiftDown()) {
						// The frame
						BaseFrame newParentFrame = MenuActions.findParentFrame(owner.getFieldPanel().getComponent2());
						
						// Create it
						if (owner.closeListener == null)
							owner.closeListener = new RecordFormController((AttachmentBaseTable) owner.source, owner.source.getDisplayName());
						// closeListener is built on the first Shift+F4 and kept in the owner, so
						// later presses reuse the same controller and only load the current itemId
						// into it.
						owner.closeListener.applyKey(new LongValue(owner.itemId));

						// Converts the field's top-left corner into the parent frame's
						// coordinates; for a field at y 300, a popup 200 pixels high and
						// toolbarHeight 25 the popup's top goes to 300 - 200 - 50 = 50. A frame of
						// any other type shows nothing.
						Point p = SwingUtilities.convertPoint(owner.getFieldPanel().getComponent2(), 0, 0, newParentFrame);

						// Show it just above the field
						if (newParentFrame instanceof MainDesktopFrame)
							((MainDesktopFrame) newParentFrame).showModalAt(owner.closeListener.getPanel(), 
									p.x, 
									p.y - owner.closeListener.getPanel().getComponent().getPreferredSize().height - ThemeManager.toolbarHeight * 2,
									owner.searchField);
						else if (newParentFrame instanceof OverlayWindow)
							((OverlayWindow) newParentFrame).showPanel(owner.closeListener.getPanel(), 
									p.x, 
									p.y - owner.closeListener.getPanel().getComponent().getPreferredSize().height - ThemeManager.toolbarHeight * 2,
									owner.searchField);
					} else {
						MenuActions.showRecordEditorFor(
								(AttachmentBaseTable) owner.source, 
								new LongValue(owner.itemId));
					}
				} else if (!e.isShiftDown()) {
					// With no resolved item, plain F4 opens the table's editor without a key,
					// while Shift+F4 does nothing.
					MenuActions.showRecordEditor((AttachmentBaseTable) owner.source);
				}
			}
		} else if (e.getKeyCode() == KeyEvent.VK_F9 &&
				!e.isAltDown() &&
				!e.isShiftDown() &&
				e.isControlDown() && 
				owner.source instanceof AttachmentBaseTable) {
			// Ctrl+F9: search with the table's cached filter added
			e.consume();

			// Builds the filter list from FilterNode.copyAll(owner.filterItems) and adds the
			// key-column condition, matched against OrganizerCache's cached value for this table,
			// to that list rather than to owner.filterItems.
			Vector filters = FilterNode.copyAll(owner.filterItems);
			filters.add(new FilterNode(
					new FilterCondition(((AttachmentBaseTable) owner.source).getKeyColumn()),
					OrganizerCache.getCached((AttachmentBaseTable) owner.source)));

			ReferenceValue x = AccountSearch.search(
					owner.source, 
					filters,
					(Vector) owner.extraFilters.getValue(),
					DatabaseSession.getInstance(),
					null);
			// Unlike the F2 and F3 branches, a result here is shown and selected without calling
			// owner.listener.
			if (x != null) {
				owner.itemId = x.getValue6();
				owner.itemText = x.getRange().getText();

				owner.searchField.setText(owner.itemText);
				owner.textPanel.setDisplayText(x.getTag().getText());
				owner.textPanel.getComponent().setToolTipText(x.getTag().getText());

				owner.select(new LongValue(owner.itemId));
			}
		} else if (e.getKeyCode() == KeyEvent.VK_F10 &&
				!e.isAltDown() &&
				!e.isShiftDown() &&
				e.isControlDown() && 
				owner.source instanceof AttachmentBaseTable) {
			e.consume();

			// Resolve the typed code first
			owner.searchByCode();

			// An itemId of zero or less means the typed code resolved to nothing, so nothing is
			// cached; otherwise the cache receives a one-element vector holding the id.
			if (owner.itemId > 0) {
				Vector ids = new Vector();
				ids.add(new LongValue(owner.itemId));

				OrganizerCache.addToCache((AttachmentBaseTable) owner.source, ids); 
			}
		} else if (e.getKeyCode() == KeyEvent.VK_F12 && 
				!e.isAltDown() &&
				!e.isShiftDown() &&
				!e.isControlDown() && 
				owner.source instanceof Articles) {

			// The lookup gets a new empty vector instead of filterItems and extraFilters, so the
			// panel's filters do not restrict it.
			ReferenceValue x = ItemLookup.lookupItem(
					(AttachmentBaseTable) owner.source,  
					new Vector(),
					DatabaseSession.getInstance(),
					null, 
					null);

			// As with Ctrl+F9, the picked item is shown and selected but owner.listener is not
			// called.
			if (x != null) {
				owner.itemId = x.getValue6();
				owner.itemText = x.getRange().getText();

				owner.searchField.setText(owner.itemText);
				owner.textPanel.setDisplayText(x.getTag().getText());
				owner.textPanel.getComponent().setToolTipText(x.getTag().getText());

				owner.select(new LongValue(owner.itemId));
			}
		}

	}
}
