/*
 * Cycles backward through the task items, wrapping at the start. It makes the target internal
 * frame visible, activates it and selects it, then refreshes the task bar.
 */
package com.taltetec.G4100.desktop;

/**
 * Navega a la ventana interna anterior en la barra de tareas.
 */
class PreviousFrameAction extends javax.swing.AbstractAction {

  final MainDesktopFrame frame;

  PreviousFrameAction(final MainDesktopFrame frame) {
    super();
    this.frame = frame;
  }

  public void actionPerformed(final java.awt.event.ActionEvent evt) {
    int j = -1;
    ChildWindow ff = ((ChildWindow) frame.desktopPane.getSelectedFrame());
    for (int f = 0; f < frame.taskItems.size(); f++) {
      if (((ChildWindow) ((com.taltetec.G4100.ui.panels.ToggleButtonPanel) frame.taskItems.elementAt(f)).tag).equals(ff)) {
        // Example with 3 items: if the selected frame is at index 0, j becomes -1 and wraps to 2.
        j = f - 1;
        if (j < 0)
          j = frame.taskItems.size() - 1;
        break;
      }
    }
    // A missing or null selection falls back to index 0, not to the last item, even when moving
    // backward.
    if (j == -1 && frame.taskItems.size() > 0)
      j = 0;
    if (j > -1) {
      ChildWindow ckk = ((ChildWindow) ((com.taltetec.G4100.ui.panels.ToggleButtonPanel) frame.taskItems.elementAt(j)).tag);
      // Shown before activation because the target may be hidden; a selection veto is only
      // printed, and the task bar is still refreshed.
      ckk.setVisible(true);
      frame.desktopPane.getDesktopManager().activateFrame(ckk);
      try {
        ckk.setSelected(true);
      }
      catch (java.beans.PropertyVetoException pve) {
        pve.printStackTrace();
      }
      MainDesktopFrame.getInstance().refreshTaskItems();
    }
  }

}
