/*
 * Supplies the children of a SelectionMenu entry on demand. It always reports ready, and each
 * getItems call rebuilds the entries for the item's children through the owner's buildEntries, so
 * their checked states follow the owner's selected vector at that moment.
 */
package com.taltetec.G4100.pagedmenu;

import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.support.callbacks.Selection;

import java.util.Vector;

class SelectionSubMenu extends Selection {
  final FilterItem item;
  final PointHandler listener;
  final boolean closeOnSelect;
  final String prefix;
  final SelectionMenu owner;

  SelectionSubMenu(SelectionMenu owner, FilterItem item, PointHandler listener, boolean closeOnSelect, String prefix) {
    this.owner = owner;
    this.item = item;
    this.listener = listener;
    this.closeOnSelect = closeOnSelect;
    this.prefix = prefix;
  }
  
  @Override
  public boolean isReady() {
    return true;
  }
  
  @Override
  public Vector getItems() {
    Vector m = new Vector();
    // Extends the path with this item's label, so prefix "" and label "A" give "A - " for the
    // child keys.
    owner.buildEntries(item.getItems(), m, listener, closeOnSelect, prefix + item.label + " - ");
    return m;
  }
}
