/*
 * Builds a paged menu from a tree of FilterItems, as SelectionMenu does, but without toolbar
 * buttons. Condition entries are labelled from the condition's toLabel text, are never checkable,
 * and always close the popup after calling the handler. Items with values get sub-menus built
 * lazily through TreeSubMenu, which calls back into buildEntries.
 */
package com.taltetec.G4100.pagedmenu;

import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ComponentPanel;

import java.awt.Point;
import java.util.Vector;

public class TreeMenu {
  PagedMenu pager;
  
  PointHandler listener;
  
  Vector selectedItems = new Vector();

  public TreeMenu(Vector items, PointHandler listener) {
    pager = new PagedMenu(false, null, null, null, null, null, ThemeManager.panelColors.foreground, ThemeManager.panelColors.background);

    Vector m = new Vector();
    buildEntries(items, m, listener, "");
    pager.setRoot(m);
    this.listener = listener;
  }
  
  final void buildEntries(Vector items, Vector menu, PointHandler listener, String prefix) {
    for (int i = 0; i < items.size(); i++) {
      FilterItem item = (FilterItem)items.elementAt(i);
      if (item.condition != null) {
        // drop the five-character suffix of the name
        String key = item.condition.toLabel().substring(0, item.condition.toLabel().length() - 5);
        MenuItem me = new MenuItem(key, prefix + key, false, selectedItems.contains(item.condition));
        // The flipped checked flag is not shown on screen because the entry is not checkable.
        me.action = e -> {
          me.checked = !me.checked;
          listener.handle(item, new Point(0, 0));
          pager.hide();
        };
        menu.add(me);
      }
      if (item.hasValue()) {
        MenuItem me;
        // An item with both a condition and a value attaches its sub-menu to the entry just added;
        // otherwise a plain entry named by its label is created.
        if (item.condition != null) {
          me = (MenuItem)menu.lastElement();
        } else {
          me = new MenuItem(item.label, prefix + item.label, false, false);
          menu.add(me);
        }
        me.children = new TreeSubMenu(this, item, listener, prefix);
      }
    }
  }

  public void show(ComponentPanel control, int x, int y) {
    pager.show(control, x, y);
  }
}
