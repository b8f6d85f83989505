package com.taltetec.G4100.desktop;

/**
 * Alterna la visibilidad de la barra de busqueda del menu lateral.
 */
class ToggleRecordAction extends javax.swing.AbstractAction {

  final MainDesktopFrame frame;

  ToggleRecordAction(final MainDesktopFrame frame) {
    super();
    this.frame = frame;
  }

  public void actionPerformed(final java.awt.event.ActionEvent evt) {
    // A collapsed menu is always expanded first; search then toggles, hidden if active, otherwise
    // opened with an empty query.
    if (frame.menu.isCollapsed())
      frame.menu.expand();
    if (frame.menu.isSearching())
      frame.menu.hideSearch();
    else
      frame.menu.search("");
  }

}
