/*
 * Hides every internal frame on the desktop pane without disposing it, so each can be shown again
 * later, then asks the frame to refresh its task items.
 */
package com.taltetec.G4100.desktop;

/**
 * Oculta todas las ventanas internas del escritorio MDI.
 */
class CloseAllFramesAction extends javax.swing.AbstractAction {

  final MainDesktopFrame frame;

  CloseAllFramesAction(final MainDesktopFrame frame) {
    super();
    this.frame = frame;
  }

  public void actionPerformed(final java.awt.event.ActionEvent evt) {
    javax.swing.JInternalFrame[] frames = frame.desktopPane.getAllFrames();
    for (int f = 0; f < frames.length; f++)
      frames[f].setVisible(false);
    // Runs after the loop, so the task items are refreshed only once all frames are hidden.
    frame.refreshTaskItems();
  }

}
