/*
 * Supplies the children of a TreeMenu entry on demand. It always reports ready, and each getItems
 * call rebuilds the entries for the item's children through the owner's buildEntries.
 */
package com.taltetec.G4100.pagedmenu;

import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.support.callbacks.Selection;

import java.util.Vector;

class TreeSubMenu extends Selection {
  final FilterItem item;
  final PointHandler listener;
  final String prefix;
  final TreeMenu owner;

  TreeSubMenu(TreeMenu owner, FilterItem item, PointHandler listener, String prefix) {
    this.owner = owner;
    this.item = item;
    this.listener = listener;
    this.prefix = prefix;
  }
  
  @Override
  public boolean isReady() {
    return true;
  }
  
  @Override
  public Vector getItems() {
    Vector m = new Vector();
    // Extends the path with this item's label, so prefix "A - " and label "B" give "A - B - " for
    // the next level's keys.
    owner.buildEntries(item.getItems(), m, listener, prefix + item.label + " - ");
    return m;
  }
}
