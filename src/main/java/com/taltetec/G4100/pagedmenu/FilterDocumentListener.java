/*
 * Keeps the owning PagedMenu's filter in step with the trimmed text of the search field. When that
 * text differs from the filter used by the last refresh, it jumps back to the first page and
 * redraws.
 */
package com.taltetec.G4100.pagedmenu;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FilterDocumentListener implements DocumentListener {
  final PagedMenu owner;

  FilterDocumentListener(PagedMenu parent) {
    this.owner = parent;
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    syncFilter();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    syncFilter();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    syncFilter();
  }

  private void syncFilter() {
    owner.filter = owner.view.spacer.getText().trim();
    // lastFilter is set by refresh, so edits that only add or remove surrounding spaces cause no
    // redraw.
    if (!owner.filter.equals(owner.lastFilter)) {
      // Only the offset of the current level is reset; the stored offsets of outer levels stay as
      // they were.
      owner.offsets.setElementAt(0, owner.offsets.size() - 1);
      owner.refresh();
    }
  }
}
