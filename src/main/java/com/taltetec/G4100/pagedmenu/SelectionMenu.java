/*
 * Builds a paged menu from a tree of FilterItems. An item with a condition becomes a selectable
 * entry, and an item with a value gets a sub-menu. The sub-menu is built lazily by
 * SelectionSubMenu, which calls back into buildEntries with a longer prefix. The vector set by
 * setSelected decides the checked state only when an entry is built, so later changes show up only
 * in entries built afterwards, such as sub-levels entered later or after setItems.
 */
package com.taltetec.G4100.pagedmenu;

import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ComponentPanel;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.Vector;

public class SelectionMenu {
  PagedMenu pager;
  
  boolean closeOnSelect;
  
  /**
   * Membership is tested with contains against each item's condition.
   */
  Vector selected = new Vector();
  
  PointHandler listener;
  
  public SelectionMenu(Vector items, PointHandler listener, boolean closeOnSelect) {
    this(items, listener, closeOnSelect, false, null, null);
  }

  public SelectionMenu(Vector items, PointHandler listener, boolean closeOnSelect, boolean toolbarIcons, ActionListener onLoad, ActionListener onSave) {
    this(items, listener, closeOnSelect, toolbarIcons, onLoad, onSave, null, null, null);
  }

  public SelectionMenu(Vector items, PointHandler listener, boolean closeOnSelect, boolean toolbarIcons, ActionListener onLoad, ActionListener onSave, ActionListener onList, ActionListener onGroup, ActionListener onTranslate) {
    pager = new PagedMenu(toolbarIcons, onLoad, onSave, onList, onGroup, onTranslate, ThemeManager.panelColors.foreground, ThemeManager.panelColors.background);

    Vector m = new Vector();
    buildEntries(items, m, listener, closeOnSelect, "");
    pager.setRoot(m);
    // The first build receives listener and closeOnSelect as arguments, so assigning these fields
    // afterwards does not affect it; setItems relies on them.
    this.closeOnSelect = closeOnSelect;
    this.listener = listener;
  }
  
  public void setItems(Vector items) {
    Vector m = new Vector();
    buildEntries(items, m, listener, closeOnSelect, "");
    pager.setRoot(m);
  }
  
  final void buildEntries(Vector items, Vector menu, PointHandler listener, boolean closeOnSelect, String prefix) {
    for (int i = 0; i < items.size(); i++) {
      FilterItem item = (FilterItem)items.elementAt(i);
      if (item.condition != null) {
        // The table's display name is used unless the item has a label, which wins; if both are
        // null the key stays empty.
        String key = "";
        if (item.condition.tableName != null) {
          key = item.condition.tableName.getDisplayName();
        }
        if (item.label != null) {
          key = item.label;
        }
        // The key carries the parent path, so prefix "A - " and key "B" give "A - B"; the entry is
        // checkable only when the item is enabled and closeOnSelect is true.
        MenuItem me = new MenuItem(key, prefix + key, item.enabled && closeOnSelect, selected.contains(item.condition));
        if (item.enabled) {
          // Disabled items get no action, so choosing them does nothing.
          me.action = e -> {
            me.checked = !me.checked;
            listener.handle(item, new Point(0, 0));
            // The popup is hidden only when closeOnSelect is false; when it is true the menu stays
            // open.
            if (!closeOnSelect) {
              pager.hide();
            }
          };
        }
        menu.add(me);
      }
      if (item.hasValue()) {
        MenuItem me;
        // An item with both a condition and a value attaches its sub-menu to the entry just added;
        // otherwise a plain unchecked entry named by its label is created.
        if (item.condition != null) {
          me = (MenuItem)menu.lastElement();
        } else {
          me = new MenuItem(item.label, prefix + item.label, false, false);
          menu.add(me);
        }
        me.children = new SelectionSubMenu(this, item, listener, closeOnSelect, prefix);
      }
    }
  }

  public void show(ComponentPanel control, int x, int y) {
    pager.show(control, x, y);
  }
  
  public void hide() {
    pager.hide();
  }

  public void setSelected(Vector selected) {
    this.selected = selected;
  }
  
  public Vector getSelected() {
    return selected;
  }

  
}
