/*
 * A point handler that toggles a filter condition in the owner table's item list. It keeps the
 * owner's visible columns, column names, selected index and anchor index consistent with each
 * other, then resets and re-activates the owner and re-applies its default sort.
 */
package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterItem;

import java.awt.Point;

//--------------------------------------------------------------------------------------------------
class LineSelectionListener extends PointHandler {

    final Field item;

    //----------------------------------------------------------------------------------------------
    LineSelectionListener(SortableTable owner, Field item) {
        this.owner =owner;
        this.item = item;
    }
    final SortableTable owner;

    //----------------------------------------------------------------------------------------------
    @Override
    public void handle(Object value, Point p) {
        // Columns are refreshed before the membership check, so the check sees the current list.
        owner.refreshColumns();
        FilterItem fitem = (FilterItem)value;
        if (owner.items.indexOf(fitem.condition) == -1) {
            // add
            owner.items.add(fitem.condition);
            // add visible
            if (!fitem.condition.matches(item)) {
                owner.visibleColumns.add(fitem.condition);
                owner.columnNames2.add(fitem.condition.getColumnName());
                // If the new column is the one currently selected in its owner field, the anchor
                // points at its name, which is now the last entry.
                if (fitem.condition.column!=null && fitem.condition.column.getOwner().getSelectedItem().equals(fitem.condition.column)) {
                    owner.anchorIndex =owner.columnNames2.size()-1;
                }
            }
        }
        else {
            // remove, unless only two items are left
            if (owner.items.size() == 2)
                return;
            int idx =owner.visibleColumns.indexOf(fitem.condition);
            owner.items.removeElement(fitem.condition);
            if (idx > -1) {
                int nameIdx =idx;
                // Example: with selectedIndex2 at 2 and the visible column at index 3 removed, the
                // name removed is at index 4. Removing index 1 instead deletes name 1 and moves
                // selectedIndex2 down to 1.
                if (owner.selectedIndex2 != -1 && (idx >= owner.selectedIndex2)) {
                    nameIdx =idx+1;
                    // from selectedIndex2 on, columnNames2 is offset by one
                    owner.visibleColumns.removeElementAt(idx);
                    owner.columnNames2.removeElementAt(nameIdx);
                }
                else {
                    owner.visibleColumns.removeElementAt(idx);
                    owner.columnNames2.removeElementAt(idx);
                    if (owner.selectedIndex2>0)
                        owner.selectedIndex2--;
                }
                // The anchor is cleared when it pointed at the removed column, and shifted left
                // when it lay after it.
                if (owner.anchorIndex ==nameIdx) {
                    owner.anchorIndex =-1;
                }
                else if (owner.anchorIndex > nameIdx) {
                    owner.anchorIndex--;
                }
            }
        }
        // Runs after every add and every removal, but not after a refused removal, so the owner
        // rebuilds its state with the new column set.
        owner.clearState();
        owner.setActive(owner.loaded, false);
        owner.applySortDefault();
    }

}
