/*
 * Enters a menu entry: it pushes the entry's children as a new level at offset zero, adds the
 * entry's label to the breadcrumbs, clears the filter and redraws the owning PagedMenu.
 */
package com.taltetec.G4100.pagedmenu;

import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;

class PagedMenuClickHandler extends PointHandler {
  final PagedMenu owner;

  PagedMenuClickHandler(PagedMenu parent) {
    this.owner = parent;
  }

  @Override
  public void handle(Object item, Point point) {
    // getChildren goes through the entry's Selection; the sub-menu providers build a fresh vector
    // on each call.
    owner.levels.add(((MenuItem)item).getChildren());
    owner.offsets.add(0);
    owner.breadcrumbs.add(((MenuItem)item).label);
    // Both filter fields are cleared before the text, so if the document listener fires on the
    // emptied field it sees no change and does not refresh again.
    owner.lastFilter = "";
    owner.filter = "";
    owner.view.spacer.setText("");
    owner.refresh();
  }
}
