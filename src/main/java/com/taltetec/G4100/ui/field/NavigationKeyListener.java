/*
 * Maps function keys pressed in a RecordSearchPanel to searches, editors and the organizer list.
 * Each search returns a ReferenceValue or null. On a result, the record's id and text are copied
 * into recordId, recordText and searchBox before selectRecord is called. The F2 and F3 paths also
 * store the tag and fire the callback, which the Ctrl+F9 and F12 paths skip. F4 and Ctrl+F10 first
 * call resolveInput before reading recordId. Search criteria join the panel's own criteria with
 * whatever criteriaSupplier returns at the moment of the key press.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.desktop.BaseFrame;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.desktop.OverlayWindow;
import com.taltetec.G4100.filter.FilterCondition;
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

/** F2/F3 search, F4 editor, Ctrl+F9/Ctrl+F10 organizer, F12 item lookup. */
class NavigationKeyListener extends KeyAdapter {
    final RecordSearchPanel owner;

    NavigationKeyListener(RecordSearchPanel panel) {
        this.owner = panel;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        // Plain F2, without Shift, always uses AccountSearch and returns early, so it never
        // reaches the branch chain below.
        if (event.getKeyCode() == KeyEvent.VK_F2 && !event.isShiftDown()) {
            ReferenceValue result = AccountSearch.search(owner.target, owner.criteria, (Vector) owner.criteriaSupplier.get(), DatabaseSession.getInstance(), null);
            if (result != null) {
                owner.recordId = result.getId();
                owner.recordText = result.getRange().getText();
                owner.searchBox.setText(owner.recordText);
                owner.selectedValue = result.getTag();
                if (owner.callback != null) owner.callback.accept(new LongValue(owner.recordId));
                owner.selectRecord(new LongValue(owner.recordId));
            }
            return;
        }

        // Plain F3 uses the filtered record picker when the AttachmentBaseTable target's
        // getCount() exceeds 1; otherwise it falls back to AccountSearch.
        if (event.getKeyCode() == KeyEvent.VK_F3 && !event.isShiftDown()) {
            ReferenceValue result;
            if (owner.target instanceof AttachmentBaseTable && ((AttachmentBaseTable) owner.target).getCount() > 1) {
                result = RecordSearchDialog.pickFichaFiltered((AttachmentBaseTable) owner.target, owner.criteria, (Vector) owner.criteriaSupplier.get());
            } else {
                result = AccountSearch.search(owner.target, owner.criteria, (Vector) owner.criteriaSupplier.get(), DatabaseSession.getInstance(), null);
            }
            if (result != null) {
                owner.recordId = result.getId();
                owner.recordText = result.getRange().getText();
                owner.searchBox.setText(owner.recordText);
                owner.selectedValue = result.getTag();
                if (owner.callback != null) owner.callback.accept(new LongValue(owner.recordId));
                owner.selectRecord(new LongValue(owner.recordId));
            }
        } else if (event.getKeyCode() != KeyEvent.VK_F2 && event.getKeyCode() != KeyEvent.VK_F3) {
            if (event.getKeyCode() == KeyEvent.VK_F4) {
                // Runs resolveInput before the recordId check below, so that check sees whatever
                // resolveInput sets.
                owner.resolveInput();
                if (owner.target instanceof AttachmentBaseTable) {
                    if (owner.recordId > 0) {
                        // Shift+F4 with a positive recordId shows a RecordFormController panel
                        // positioned relative to the field in the parent frame, instead of opening
                        // the editor.
                        if (event.isShiftDown()) {
                            BaseFrame parent = MenuActions.findParentFrame(owner.getComponent().asComponent());
                            // The controller is created once and kept in altCallback, so later
                            // Shift+F4 presses reuse it and only apply the new key.
                            if (owner.altCallback == null) owner.altCallback = new RecordFormController((AttachmentBaseTable) owner.target, owner.target.getDisplayName());
                            owner.altCallback.applyKey(new LongValue(owner.recordId));
                            // Gives the field's top-left corner in the parent's coordinates. The
                            // panel is then lifted by its preferred height plus two toolbar
                            // heights; for example, field y 400, panel height 200 and toolbar 24
                            // give 400 - 200 - 48 = 152.
                            Point pt = SwingUtilities.convertPoint(owner.getComponent().asComponent(), 0, 0, parent);
                            // Only MainDesktopFrame and OverlayWindow parents show the panel; for
                            // any other parent type the key is applied but nothing is displayed.
                            if (parent instanceof MainDesktopFrame)
                                ((MainDesktopFrame) parent).showModalAt(owner.altCallback.getPanel(), pt.x, pt.y - owner.altCallback.getPanel().getPanel().getPreferredSize().height - ThemeManager.toolbarHeight * 2, owner.searchBox);
                            else if (parent instanceof OverlayWindow)
                                ((OverlayWindow) parent).showPanel(owner.altCallback.getPanel(), pt.x, pt.y - owner.altCallback.getPanel().getPanel().getPreferredSize().height - ThemeManager.toolbarHeight * 2, owner.searchBox);
                        } else {
                            MenuActions.showRecordEditorFor((AttachmentBaseTable) owner.target, new LongValue(owner.recordId));
                        }
                    } else if (!event.isShiftDown()) {
                        MenuActions.showRecordEditor((AttachmentBaseTable) owner.target);
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.VK_F9 && !event.isAltDown() && !event.isShiftDown() && event.isControlDown() && owner.target instanceof AttachmentBaseTable) {
                // Consumed so that Swing's default key handling does not also act on this key.
                event.consume();
                // The organizer filter is added to the vector copyAll returns, and that vector is
                // passed to the search in place of owner.criteria.
                Vector extra = FilterNode.copyAll(owner.criteria);
                // Restricts the search to records whose key field matches the entries
                // OrganizerCache holds for this table; Ctrl+F10 adds to those entries.
                extra.add(new FilterNode(new FilterCondition(((AttachmentBaseTable) owner.target).getKeyField()), OrganizerCache.getCached((AttachmentBaseTable) owner.target)));
                ReferenceValue result = AccountSearch.search(owner.target, extra, (Vector) owner.criteriaSupplier.get(), DatabaseSession.getInstance(), null);
                if (result != null) {
                    owner.recordId = result.getId();
                    owner.recordText = result.getRange().getText();
                    owner.searchBox.setText(owner.recordText);
                    owner.selectRecord(new LongValue(owner.recordId));
                }
            } else if (event.getKeyCode() == KeyEvent.VK_F10 && !event.isAltDown() && !event.isShiftDown() && event.isControlDown() && owner.target instanceof AttachmentBaseTable) {
                event.consume();
                owner.resolveInput();
                // Only a positive resolved id is added, wrapped as a single LongValue in a new
                // vector for addToCache.
                if (owner.recordId > 0) {
                    Vector set = new Vector();
                    set.add(new LongValue(owner.recordId));
                    OrganizerCache.addToCache((AttachmentBaseTable) owner.target, set);
                }
            } else if (event.getKeyCode() == KeyEvent.VK_F12 && !event.isAltDown() && !event.isShiftDown() && !event.isControlDown() && owner.target instanceof Articles) {
                ReferenceValue result = ItemLookup.lookupItem((AttachmentBaseTable) owner.target, new Vector(), DatabaseSession.getInstance(), null, null);
                if (result != null) {
                    owner.recordId = result.getId();
                    owner.recordText = result.getRange().getText();
                    owner.searchBox.setText(owner.recordText);
                    owner.selectRecord(new LongValue(owner.recordId));
                }
            }
        } else {
            // Shift+F2 or Shift+F3: targets with getCount() over 1 get SearchDialog, which is told
            // whether F3 was the key; other targets use AccountSearch.
            ReferenceValue result;
            if (owner.target instanceof AttachmentBaseTable && ((AttachmentBaseTable) owner.target).getCount() > 1) {
                result = SearchDialog.showSearchDialog((AttachmentBaseTable) owner.target, owner.criteria, (Vector) owner.criteriaSupplier.get(), event.getKeyCode() == KeyEvent.VK_F3, DatabaseSession.getInstance());
            } else {
                result = AccountSearch.search(owner.target, owner.criteria, (Vector) owner.criteriaSupplier.get(), DatabaseSession.getInstance(), null);
            }
            if (result != null) {
                owner.recordId = result.getId();
                owner.recordText = result.getRange().getText();
                owner.searchBox.setText(owner.recordText);
                owner.selectedValue = result.getTag();
                if (owner.callback != null) owner.callback.accept(new LongValue(owner.recordId));
                owner.selectRecord(new LongValue(owner.recordId));
            }
        }
    }
}
