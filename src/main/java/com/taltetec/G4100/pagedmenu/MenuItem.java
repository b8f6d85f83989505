/*
 * Holds one entry of a paged menu: the shown label, its key, its checkbox state, the action run
 * when it is chosen, and a provider of child entries that form the next level.
 */
package com.taltetec.G4100.pagedmenu;

import com.taltetec.G4100.support.callbacks.Selection;

import java.awt.event.ActionListener;
import java.util.Vector;

public class MenuItem {
  public String label;
  public String key;
  public boolean checkable;
  public boolean checked;
  /**
   * hasChildren asks this provider whether it is ready; SelectionSubMenu and TreeSubMenu replace
   * it with providers that always report ready and build their children on each getItems call.
   */
  public Selection children = new Selection();
  public ActionListener action;
  
  public MenuItem(String label, String key, boolean checkable, boolean checked) {
    this.label = label;
    this.key = key;
    this.checkable = checkable;
    this.checked = checked;
  }
  
  public Vector getChildren() {
    return children.getItems();
  }
  
  public boolean hasChildren() {
    return children.isReady();
  }

}
