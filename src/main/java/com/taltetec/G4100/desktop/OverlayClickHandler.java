/*
 * Clicking the dim layer while it is visible re-enables the overlay, hides the dim layer and
 * clears its children.
 */
package com.taltetec.G4100.desktop;

class OverlayClickHandler extends java.awt.event.MouseAdapter {

  final MainWindow frame;

  OverlayClickHandler(final MainWindow frame) {
    this.frame = frame;
  }

  public void mouseClicked(final java.awt.event.MouseEvent evt) {
    if (frame.dimLayer.getPanel().isVisible()) {
      frame.overlay.getPanel().setEnabled(true);
      frame.dimLayer.setVisible2(false);
      frame.dimLayer.removeAllChildren();
    }

  }

}
