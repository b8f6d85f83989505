package com.taltetec.G4100.desktop;

class EscapeKeyHandler extends java.awt.event.KeyAdapter {

  final MainWindow frame;

  EscapeKeyHandler(final MainWindow frame) {
    this.frame = frame;
  }

  public void keyPressed(final java.awt.event.KeyEvent evt) {
    // Unlike the click handler, this runs even if the layer is already hidden.
    if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
      frame.overlay.getPanel().setEnabled(true);
      frame.dimLayer.setVisible2(false);
      frame.dimLayer.removeAllChildren();
    }
  }

}
