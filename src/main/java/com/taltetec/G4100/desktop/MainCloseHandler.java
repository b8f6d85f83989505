/*
 * Closing the main desktop frame goes straight to logoutAndExit, with no confirmation step in this
 * handler.
 */
package com.taltetec.G4100.desktop;

import com.taltetec.G4100.report.MenuActions;

/**
 * Maneja el cierre de la ventana principal.
 */
class MainCloseHandler extends java.awt.event.WindowAdapter {

  final MainDesktopFrame frame;

  MainCloseHandler(final MainDesktopFrame frame) {
    super();
    this.frame = frame;
  }

  @Override
  public void windowClosing(final java.awt.event.WindowEvent evt) {
    MenuActions.logoutAndExit();
  }

}
