package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.PagingPanel;
import com.taltetec.G4100.ui.panels.TabbedPanel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.app.editor.CellEditor2;
import com.taltetec.G4100.model.criteria.FilterNode;
import com.taltetec.G4100.model.filter.FilterCondition;
import com.taltetec.G4100.model.filter.FilterColumn;
import com.taltetec.G4100.model.filter.FilterList;
import com.taltetec.G4100.model.datetime.TextValue;
import com.taltetec.G4100.model.datetime.LongValue;
import com.taltetec.G4100.model.datetime.Value;
import com.taltetec.G4100.app.pagedmenu.PagedMenu;
import com.taltetec.G4100.app.pagedmenu.MenuItem;
import com.taltetec.G4100.model.tables.Section;
import com.taltetec.G4100.model.tables.OpenTabTable;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.ui.theme.ThemeManager;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Vector;
import javax.swing.SortOrder;

public class SortableTable {
    int selectedIndex = -1;
    Section owner;
    public DataTablePanel2 grid;
    WatermarkedPanel dataModel;
    WatermarkedPanel footerModel;
    PagingPanel columns;
    public int selectedIndex2 = -1;
    Vector columnNames2;
    DoubleClickCellListener handler;
    boolean loaded = false;
    Vector changeListeners2 = new Vector();
    Vector cache2;
    public SortOrder sortOrder2 = null;
    TabbedPanel controller;
    Vector changeListeners = new Vector();
    /**
     * Selection last seen, kept for comparison by isSameAsLast.
     */
    Vector lastSelection = new Vector(); //Vector<LongValue>
    boolean busy = false;

    /**
     * Compares element by element, in order, against lastSelection. Elements of val must be
     * LongValue. Two empty vectors count as the same.
     */
    private boolean isSameAsLast(Vector val) {
        if (val.size() != lastSelection.size())
            return false;
        for (int i = 0; i < val.size(); i++)
            if (!((LongValue) val.elementAt(i)).equals(lastSelection.elementAt(i)))
                return false;
        return true;
    }

    /**
     * Applies only the first editor whose tab index equals selectedIndex2. If no editor matches,
     * nothing happens.
     */
    public void activateCurrent() {
        for (CellEditor2 value : (Vector<CellEditor2>) changeListeners) {
            if (value.index == getSelectedIndex2()) {
                value.apply();
                break;
            }
        }
    }

    // Shows a popup menu that opens or closes a detail tab for each sub-table (and its own sub-tables)
    public void save() {
        PagedMenu menu = new PagedMenu(false, ThemeManager.MenuLabels.secondary, ThemeManager.MenuLabels.primary);
        Vector values = new Vector();
        Vector columns = owner.getActions();
        for (int i = 0; i < columns.size(); i++) {
            // Only sub-tables with a page size of at least 2 that are not marked visible get an
            // entry. canClose and rebuildEntries apply the same test, so a stored tab key can only
            // match a column that this menu also offers.
            if (((FilterColumn) columns.elementAt(i)).table.getPageSize() < 2 ||
                    ((FilterColumn) columns.elementAt(i)).visible)
                continue;
            MenuItem item = null;
            final int at = i;
            final SortableTable s = this;
            ActionListener listener = e -> {
                // Clicking an entry toggles it. An already open tab with the same table and
                // binding is closed; otherwise a new tab is opened below.
                for (int looper1 = changeListeners.size() - 1; looper1 >= 0; looper1--) {
                    if (((CellEditor2) changeListeners.elementAt(looper1)).index != -1 &&
                            ((CellEditor2) changeListeners.elementAt(looper1)).getItem().equals(((FilterColumn) columns.elementAt(at)).table) &&
                            ((CellEditor2) changeListeners.elementAt(looper1)).getBinding().equals(new FilterCondition(((FilterColumn) columns.elementAt(at)).key))) {
                        controller.removeTab(((CellEditor2) changeListeners.elementAt(looper1)).index);
                        // Tabs after the closed one shift left by one. For example, if tabs 1, 2
                        // and 4 are open and 2 closes, 4 becomes 3. This must run before
                        // removeElementAt, while looper1 still points at the closed editor.
                        for (int looper2 = 0; looper2 < changeListeners.size(); looper2++)
                            if (looper2 != looper1 && ((CellEditor2) changeListeners.elementAt(looper1)).index < ((CellEditor2) changeListeners.elementAt(looper2)).index)
                                ((CellEditor2) changeListeners.elementAt(looper2)).index--;
                        changeListeners.removeElementAt(looper1);
                        // Stores the new set of open tabs right away, so canClose can restore it
                        // later.
                        rebuildEntries();
                        return;
                    }
                }
                String caption = ((FilterColumn) columns.elementAt(at)).title;
                if (caption != null) {
                    CellEditor2 to = new CellEditor2(s,
                            ((FilterColumn) columns.elementAt(at)).table,
                            new FilterCondition(((FilterColumn) columns.elementAt(at)).key));
                    // setTabTitle returns the position of the new tab, and every later index
                    // adjustment relies on it.
                    to.index = controller.setTabTitle(caption, to.getView());
                    changeListeners.add(to);
                    to.setValues(getPageKeys());
                    controller.selectTab(to.index);
                    rebuildEntries();
                }
            };
            // Only non-sortable columns get a menu item. For sortable ones item stays null, and
            // the column adds nothing, not even its sub-tables.
            if (!((FilterColumn) columns.elementAt(i)).sortable) {
                item = new MenuItem(((FilterColumn) columns.elementAt(i)).title,
                        ((FilterColumn) columns.elementAt(i)).title, true, false);
                item.action = listener;
            }
            if (item != null) {
                // The item is shown as checked when an editor with this table and binding already
                // has a tab, so the check mark shows what a click will close.
                for (int looper1 = 0; looper1 < changeListeners.size(); looper1++)
                    if (((CellEditor2) changeListeners.elementAt(looper1)).index != -1 &&
                            ((CellEditor2) changeListeners.elementAt(looper1)).getItem().equals(((FilterColumn) columns.elementAt(i)).table) &&
                            ((CellEditor2) changeListeners.elementAt(looper1)).getBinding().equals(new FilterCondition(((FilterColumn) columns.elementAt(i)).key))) {
                        item.checked = true;
                        break;
                    }
                values.add(item);
                Vector subcolumns = ((FilterColumn) columns.elementAt(i)).table.getActions();
                Vector subvalues = new Vector();
                for (int s1 = 0; s1 < subcolumns.size(); s1++) {
                    if (((FilterColumn) subcolumns.elementAt(s1)).table.getPageSize() < 2 ||
                            ((FilterColumn) subcolumns.elementAt(s1)).visible)
                        continue;
                    MenuItem item2 = null;
                    final int subAt = s1;
                    ActionListener listener2 = e -> {
                        for (int looper1 = changeListeners.size() - 1; looper1 >= 0; looper1--) {
                            // A sub-table tab is told apart by a compound binding: the parent
                            // column key plus a FilterList of the sub-column key. The check, the
                            // creation code and the stored key must all build it the same way.
                            if (((CellEditor2) changeListeners.elementAt(looper1)).index != -1 &&
                                    ((CellEditor2) changeListeners.elementAt(looper1)).getItem().equals(((FilterColumn) subcolumns.elementAt(subAt)).table) &&
                                    ((CellEditor2) changeListeners.elementAt(looper1)).getBinding().equals(new FilterCondition(
                                            ((FilterColumn) columns.elementAt(at)).key,
                                            new FilterList(((FilterColumn) subcolumns.elementAt(subAt)).key, false)))) {
                                controller.removeTab(((CellEditor2) changeListeners.elementAt(looper1)).index);
                                for (int looper2 = 0; looper2 < changeListeners.size(); looper2++)
                                    if (looper2 != looper1 && ((CellEditor2) changeListeners.elementAt(looper1)).index < ((CellEditor2) changeListeners.elementAt(looper2)).index)
                                        ((CellEditor2) changeListeners.elementAt(looper2)).index--;
                                changeListeners.removeElementAt(looper1);
                                rebuildEntries();
                                return;
                            }
                        }
                        String caption = ((FilterColumn) columns.elementAt(at)).title + " - " +
                                ((FilterColumn) subcolumns.elementAt(subAt)).title;
                        if (caption != null) {
                            CellEditor2 to = new CellEditor2(s,
                                    ((FilterColumn) subcolumns.elementAt(subAt)).table,
                                    new FilterCondition(((FilterColumn) columns.elementAt(at)).key,
                                            new FilterList(((FilterColumn) subcolumns.elementAt(subAt)).key, false)));
                            to.index = controller.setTabTitle(caption, to.getView());
                            changeListeners.add(to);
                            to.setValues(getPageKeys());
                            controller.selectTab(to.index);
                            rebuildEntries();
                        }
                    };
                    if (!((FilterColumn) subcolumns.elementAt(s1)).sortable) {
                        item2 = new MenuItem(((FilterColumn) subcolumns.elementAt(s1)).title,
                                ((FilterColumn) subcolumns.elementAt(s1)).title, true, false);
                        item2.action = listener2;
                    }
                    if (item2 != null) {
                        for (int looper1 = 0; looper1 < changeListeners.size(); looper1++)
                            if (((CellEditor2) changeListeners.elementAt(looper1)).index != -1 &&
                                    ((CellEditor2) changeListeners.elementAt(looper1)).getItem().equals(((FilterColumn) subcolumns.elementAt(s1)).table) &&
                                    ((CellEditor2) changeListeners.elementAt(looper1)).getBinding().equals(new FilterCondition(
                                            ((FilterColumn) columns.elementAt(i)).key,
                                            new FilterList(((FilterColumn) subcolumns.elementAt(s1)).key, false)))) {
                                item2.checked = true;
                                break;
                            }
                        // The key is the same "parent - child" caption that the tab is titled
                        // with.
                        item2.key = ((FilterColumn) columns.elementAt(at)).title + " - " +
                                ((FilterColumn) subcolumns.elementAt(subAt)).title;
                        subvalues.add(item2);
                    }
                }
                // A parent item gets a submenu only when at least one of its sub-columns produced
                // an item.
                if (subvalues.size() > 0)
                    item.children = new ItemSource(this, subvalues);
            }
        }
        menu.setRoot(values);
        // The menu opens 10 pixels up and left of the pointer, measured against the footer panel.
        menu.show(footerModel,
                footerModel.getPanel().getMousePosition().x - 10,
                footerModel.getPanel().getMousePosition().y - 10);
    }

    // Reopens the detail tabs stored for this section
    protected boolean canClose() {
        // Reads only column 3 of OpenTabTable, which holds the stored tab key, from the rows for
        // this section and the current connection state.
        Vector keys = new Vector();
        keys.add(new FilterCondition(OpenTabTable.getInstance().getColumn(3)));
        Vector previous = new Vector();
        previous.add(new FilterNode(
                new FilterCondition(OpenTabTable.getInstance().getColumn(0)),
                new TextValue("M" + owner.getCaption())));
        previous.add(new FilterNode(
                new FilterCondition(OpenTabTable.getInstance().getColumn(1)),
                Aplicacion.connectionState.getValue()));
        Vector values = DatabaseSession.getInstance().select(
                OpenTabTable.getInstance(),
                keys, previous);
        // A set, because only membership of each key is tested. Duplicate stored rows reopen a tab
        // only once per matching column.
        HashSet keys2 = new HashSet();
        for (int looper = 0; looper < values.size(); looper++)
            keys2.add(((Value) ((Vector) values.elementAt(looper)).elementAt(0)).asText());
        Vector columns = owner.getActions();
        for (int i = 0; i < columns.size(); i++) {
            if (((FilterColumn) columns.elementAt(i)).table.getPageSize() < 2 ||
                    ((FilterColumn) columns.elementAt(i)).visible)
                continue;
            FilterCondition fo = new FilterCondition(
                    ((FilterColumn) columns.elementAt(i)).key);
            // Stored keys have the form "<table caption>+<filter text>". They are rebuilt here
            // from the current column list, so a stored key with no matching column is ignored.
            if (keys2.contains(((FilterColumn) columns.get(i)).table.getCaption() + "+" +
                    fo.toValue().asText())) {
                // Restored tabs are registered but neither selected nor given values, unlike tabs
                // opened from the menu.
                CellEditor2 to = new CellEditor2(this,
                        ((FilterColumn) columns.elementAt(i)).table, fo);
                to.index = controller.setTabTitle(((FilterColumn) columns.elementAt(i)).title, to.getView());
                changeListeners.add(to);
            }
            Vector subcolumns = ((FilterColumn) columns.elementAt(i)).table.getActions();
            for (int finder = 0; finder < subcolumns.size(); finder++) {
                if (((FilterColumn) subcolumns.elementAt(finder)).table.getPageSize() < 2 ||
                        ((FilterColumn) subcolumns.elementAt(finder)).visible)
                    continue;
                fo = new FilterCondition(
                        ((FilterColumn) columns.elementAt(i)).key,
                        new FilterList(
                                ((FilterColumn) subcolumns.elementAt(finder)).key, false));
                if (keys2.contains(((FilterColumn) subcolumns.get(finder)).table.getCaption() + "+" +
                        fo.toValue().asText())) {
                    CellEditor2 to = new CellEditor2(this,
                            ((FilterColumn) subcolumns.elementAt(finder)).table, fo);
                    to.index = controller.setTabTitle(((FilterColumn) columns.elementAt(i)).title + " - " +
                            ((FilterColumn) subcolumns.elementAt(finder)).title, to.getView());
                    changeListeners.add(to);
                }
            }
        }
        // Always returns true, so restoring tabs never stops the section from going ahead.
        return true;
    }

    // Replaces the stored list of open detail tabs for this section
    private void rebuildEntries() {
        // The whole stored list for this section and connection state is deleted first and then
        // rewritten from changeListeners, so the table always mirrors the tabs open at that
        // moment.
        Vector removeKeys = new Vector(); //Vector<FilterNode>
        removeKeys.add(new FilterNode(
                new FilterCondition(OpenTabTable.getInstance().getColumn(0)),
                new TextValue("M" + owner.getCaption())));
        removeKeys.add(new FilterNode(
                new FilterCondition(OpenTabTable.getInstance().getColumn(1)),
                Aplicacion.connectionState.getValue()));
        DatabaseSession.getInstance().removeRecords(OpenTabTable.getInstance(), removeKeys);

        Vector columns = owner.getActions(),
                insertValues = new Vector();
        for (int i = 0; i < columns.size(); i++) {
            if (((FilterColumn) columns.elementAt(i)).table.getPageSize() < 2 ||
                    ((FilterColumn) columns.elementAt(i)).visible)
                continue;
            // Editors with index -1 have no tab and are never stored.
            for (int index = 0; index < changeListeners.size(); index++) {
                if (((CellEditor2) changeListeners.elementAt(index)).index != -1 &&
                        ((CellEditor2) changeListeners.elementAt(index)).getItem().equals(((FilterColumn) columns.elementAt(i)).table)) {
                    FilterCondition fo = new FilterCondition(
                            ((FilterColumn) columns.elementAt(i)).key);
                    if (((CellEditor2) changeListeners.elementAt(index)).getBinding().equals(fo)) {
                        insertValues.add(new Vector());
                        ((Vector) insertValues.lastElement()).add(new TextValue("M" + owner.getCaption()));
                        ((Vector) insertValues.lastElement()).add(Aplicacion.connectionState);
                        ((Vector) insertValues.lastElement()).add(new TextValue(((FilterColumn) columns.get(i)).table.getCaption() + "+" +
                                fo.toValue().getText()));
                        // At most one row is written per column, even if several editors match it.
                        break;
                    }
                }
            }
            // Sub-columns are stored even when the parent column itself has no open tab.
            Vector subcolumns = ((FilterColumn) columns.elementAt(i)).table.getActions();
            for (int index1 = 0; index1 < subcolumns.size(); index1++) {
                if (((FilterColumn) subcolumns.elementAt(index1)).table.getPageSize() < 2 ||
                        ((FilterColumn) subcolumns.elementAt(index1)).visible)
                    continue;
                for (int index2 = 0; index2 < changeListeners.size(); index2++) {
                    if (((CellEditor2) changeListeners.elementAt(index2)).index != -1 &&
                            ((CellEditor2) changeListeners.elementAt(index2)).getItem().equals(((FilterColumn) subcolumns.elementAt(index1)).table)) {
                        FilterCondition fo = new FilterCondition(
                                ((FilterColumn) columns.elementAt(i)).key,
                                new FilterList(
                                        ((FilterColumn) subcolumns.elementAt(index1)).key, false));
                        if (((CellEditor2) changeListeners.elementAt(index2)).getBinding().equals(fo)) {
                            insertValues.add(new Vector());
                            ((Vector) insertValues.lastElement()).add(new TextValue("M" + owner.getCaption()));
                            ((Vector) insertValues.lastElement()).add(Aplicacion.connectionState);
                            ((Vector) insertValues.lastElement()).add(new TextValue(((FilterColumn) subcolumns.get(index1)).table.getCaption() + "+" +
                                    fo.toValue().getText()));
                            break;
                        }
                    }
                }
            }
        }
        // Values in each insert row follow this column order: section key, connection state, tab
        // key.
        Vector check = new Vector();
        check.add(OpenTabTable.getInstance().getColumn(0));
        check.add(OpenTabTable.getInstance().getColumn(1));
        check.add(OpenTabTable.getInstance().getColumn(3));
        DatabaseSession.getInstance().queryAll(OpenTabTable.getInstance(), check, insertValues, false);
    }
}
