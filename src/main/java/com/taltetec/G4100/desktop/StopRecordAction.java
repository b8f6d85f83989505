/*
 * Toggles the desktop frame's side menu between collapsed and expanded. Any active menu search is
 * closed first, so search mode never survives the toggle.
 */
package com.taltetec.G4100.desktop;

/**
 * Alterna el estado expandido/colapsado del menu lateral.
 */
class StopRecordAction extends javax.swing.AbstractAction {

  final MainDesktopFrame frame;

  StopRecordAction(final MainDesktopFrame frame) {
    super();
    this.frame = frame;
  }

  public void actionPerformed(final java.awt.event.ActionEvent evt) {
    if (frame.menu.isSearching())
      frame.menu.hideSearch();
    if (frame.menu.isCollapsed())
      frame.menu.expand();
    else
      frame.menu.collapse();
  }

}
