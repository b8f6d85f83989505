/*
 * Opens help for topic 0 whenever triggered; the event and the stored frame are not read.
 */
package com.taltetec.G4100.desktop;

import com.taltetec.G4100.report.MenuActions;

/**
 * Muestra la ayuda con el tema 0.
 */
class ModeAction extends javax.swing.AbstractAction {

  final MainDesktopFrame frame;

  ModeAction(final MainDesktopFrame frame) {
    super();
    this.frame = frame;
  }

  public void actionPerformed(final java.awt.event.ActionEvent evt) {
    MenuActions.showHelpForTopic(0);
  }

}
