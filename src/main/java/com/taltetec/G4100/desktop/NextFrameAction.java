/*
 * Cycles forward through the task items, wrapping at the end. It makes the target internal frame
 * visible, activates it and selects it, then refreshes the task bar.
 */
package com.taltetec.G4100.desktop;

/**
 * Navega a la siguiente ventana interna en la barra de tareas (task bar).
 */
class NextFrameAction extends javax.swing.AbstractAction {

  final MainDesktopFrame frame;

  NextFrameAction(final MainDesktopFrame frame) {
    super();
    this.frame = frame;
  }

  public void actionPerformed(final java.awt.event.ActionEvent evt) {
    // -1 means no target yet; it stays -1 only when the task list is empty.
    int j = -1;
    ChildWindow ff = ((ChildWindow) frame.desktopPane.getSelectedFrame());
    for (int f = 0; f < frame.taskItems.size(); f++) {
      if (((ChildWindow) ((com.taltetec.G4100.ui.panels.ToggleButtonPanel) frame.taskItems.elementAt(f)).tag).equals(ff)) {
        // Example with 3 items: if the selected frame is at index 2, j becomes 3 and wraps to 0.
        j = f + 1;
        if (j >= frame.taskItems.size())
          j = 0;
        break;
      }
    }
    // If the selected frame is null or not in the list, the first task item is used.
    if (j == -1 && frame.taskItems.size() > 0)
      j = 0;
    if (j > -1) {
      ChildWindow ckk = ((ChildWindow) ((com.taltetec.G4100.ui.panels.ToggleButtonPanel) frame.taskItems.elementAt(j)).tag);
      // Shown first because the target may have been hidden, for example by CloseAllFramesAction.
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
