/*
 * Keeps the overlay and dim layer covering the root panel's bounds, because MainWindow gives the
 * root a null layout that never sizes them.
 */
package com.taltetec.G4100.desktop;

class ResizeHandler extends java.awt.event.ComponentAdapter {

  final MainWindow frame;

  ResizeHandler(final MainWindow frame) {
    this.frame = frame;
  }

  public void componentResized(final java.awt.event.ComponentEvent evt) {
    frame.overlay.getPanel().setBounds(frame.rootPanel.getPanel().getBounds());
    frame.dimLayer.getPanel().setBounds(frame.rootPanel.getPanel().getBounds());
  }

}
