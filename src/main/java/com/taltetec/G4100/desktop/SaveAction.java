/*
 * Shows the events panel through MenuActions whenever triggered; the stored frame is not read.
 */
package com.taltetec.G4100.desktop;

import com.taltetec.G4100.report.MenuActions;

/**
 * Muestra el panel de recordatorios/eventos.
 */
class SaveAction extends javax.swing.AbstractAction {

  final MainDesktopFrame frame;

  SaveAction(final MainDesktopFrame frame) {
    super();
    this.frame = frame;
  }

  public void actionPerformed(final java.awt.event.ActionEvent evt) {
    MenuActions.showEventsPanel();
  }

}
