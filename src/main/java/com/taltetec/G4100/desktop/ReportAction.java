/*
 * Creates the search window on first use and stores it in the frame, so later triggers show that
 * same instance again.
 */
package com.taltetec.G4100.desktop;

import com.taltetec.G4100.search.SearchWindow;

/**
 * Muestra la ventana de consulta/busqueda, creandola la primera vez.
 */
class ReportAction extends javax.swing.AbstractAction {

  final MainDesktopFrame frame;

  ReportAction(final MainDesktopFrame frame) {
    super();
    this.frame = frame;
  }

  public void actionPerformed(final java.awt.event.ActionEvent evt) {
    if (frame.searchDialog == null)
      frame.searchDialog = new SearchWindow();
    frame.searchDialog.show();
  }

}
