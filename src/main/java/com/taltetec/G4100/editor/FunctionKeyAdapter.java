/*
 * Handles function keys on the account line editor, running each one later on the event queue
 * through invokeLater. Searches are limited by field 0 matching owner.accountCode and by the
 * auxiliary field checked against its mask's total width. F2 and F3 pick an account, write its
 * code into the line editor, resolve it and move focus on. F4 opens the account's record, or a
 * filter popup with Shift. Ctrl+F9 searches only cached accounts and Ctrl+F10 adds the resolved
 * account to that cache. searching is set around each search so the focus-lost check on the editor
 * leaves focus alone.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.OrganizerCache;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.search.SearchDialog;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.report.MaskFormatter2;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;

class FunctionKeyAdapter extends KeyAdapter {

	final JournalEntryPanel owner;

	FunctionKeyAdapter(JournalEntryPanel owner) {
		this.owner = owner;
	}

	public void keyPressed(final KeyEvent e) {

		SwingUtilities.invokeLater(() -> {
			Vector<FilterNode> conds = new Vector<>();
			conds.add(new FilterNode(new FilterCondition(AccountTable.getInstance().fieldAt(0)), owner.accountCode));
			conds.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),
					new IntValue(MaskFormatter2.totalWidth(AccountTable.getInstance().getAuxiliaryField())), 14));

			if(e.getKeyCode() == KeyEvent.VK_F2 && !e.isShiftDown()) {
				owner.searching = true;
				ReferenceValue value = AccountSearch.find((CatalogBase)AccountTable.getInstance(), conds);
				owner.searching = false;
				if(value != null) {
					owner.toolbar.lineEditor.setText(value.getRange().getCode());
					owner.resolveAccount();
					owner.toolbar.lineEditor.getComponent().transferFocus();
				}
			} else if(e.getKeyCode() == KeyEvent.VK_F3 && !e.isShiftDown()) {
				owner.searching = true;
				ReferenceValue value;
				// With more than one field the record picker is used, otherwise the plain account
				// search.
				if(AccountTable.getInstance().getFieldCount() > 1) {
					value = RecordSearchDialog.pickFichaIn(AccountTable.getInstance(), conds);
				} else {
					value = AccountSearch.find((CatalogBase)AccountTable.getInstance(), conds);
				}
				owner.searching = false;
				if(value != null) {
					owner.toolbar.lineEditor.setText(value.getRange().getCode());
					owner.resolveAccount();
					owner.toolbar.lineEditor.getComponent().transferFocus();
				}
			} else if(e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_F3) {
				owner.searching = true;
				ReferenceValue value;
				if(AccountTable.getInstance().getFieldCount() > 1) {
					value = SearchDialog.searchRecordsWith(AccountTable.getInstance(), conds, e.getKeyCode() == KeyEvent.VK_F3);
				} else {
					value = AccountSearch.find((CatalogBase)AccountTable.getInstance(), conds);
				}
				owner.searching = false;
				if(value != null) {
					owner.toolbar.lineEditor.setText(value.getRange().getCode());
					owner.resolveAccount();
					owner.toolbar.lineEditor.getComponent().transferFocus();
				}
			} else if(e.getKeyCode() == KeyEvent.VK_F4) {
				// Resolving first makes accountLine match the text now in the editor.
				owner.resolveAccount();
				if(e.isShiftDown()) {
					if(owner.accountLine != null && owner.accountLine.getValue6() > 0) {
						owner.accountFilter.setKey(owner.accountLine.getKey());
						// The popup sits above the editor: its top is the editor's y minus the
						// popup height minus two toolbar heights, so with y 500, height 120 and
						// toolbarHeight 30 it goes at 320.
						Point origin = SwingUtilities.convertPoint(owner.toolbar.lineEditor.getComponent(),
								0, 0, MainDesktopFrame.getInstance());
						MainDesktopFrame.getInstance().showModalAt(owner.accountFilter.getPopup(),
								origin.x, origin.y - owner.accountFilter.getPopup().getPanel().getPreferredSize().height - ThemeManager.toolbarHeight * 2,
								owner.toolbar.lineEditor);
					}
				} else {
					// Without Shift a resolved account opens even if its getValue6() is not
					// positive.
					if(owner.accountLine != null) {
						MenuActions.showRecordEditorFor((AttachmentBaseTable)AccountTable.getInstance(), owner.accountLine.getKey());
					}
				}
			} else if(e.getKeyCode() == KeyEvent.VK_F9 && !e.isAltDown() && !e.isShiftDown() && e.isControlDown()) {
				e.consume();
				owner.searching = true;
				// Adds a condition that restricts the key field to the accounts held in
				// OrganizerCache.
				conds.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getKeyField()),
						OrganizerCache.getCached(AccountTable.getInstance())));
				ReferenceValue value = AccountSearch.find((CatalogBase)AccountTable.getInstance(), conds);
				owner.searching = false;
				if(value != null) {
					owner.toolbar.lineEditor.setText(value.getRange().getCode());
					owner.resolveAccount();
					owner.toolbar.lineEditor.getComponent().transferFocus();
				}
			} else if(e.getKeyCode() == KeyEvent.VK_F10 && !e.isAltDown() && !e.isShiftDown() && e.isControlDown()) {
				e.consume();
				owner.resolveAccount();
				// Only a resolved account with positive getValue6() is cached.
				if(owner.accountLine != null && owner.accountLine.getValue6() > 0) {
					Vector<LongValue> list = new Vector<>();
					list.add(owner.accountLine.getKey());
					OrganizerCache.addToCache(AccountTable.getInstance(), list);
				}
			}
		});
	}
}
