/*
 * Builds a new dialog on each trigger that lists the keyboard shortcuts. Its content is built from
 * the frame's desktop holder.
 */
package com.taltetec.G4100.desktop;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.BaseDialog;
import com.taltetec.G4100.ui.panels.ShortcutPanel2;

/**
 * Muestra un dialogo con los atajos de teclado disponibles.
 */
class ShortcutsAction extends javax.swing.AbstractAction {

  final MainDesktopFrame frame;

  ShortcutsAction(final MainDesktopFrame frame) {
    super();
    this.frame = frame;
  }

  public void actionPerformed(final java.awt.event.ActionEvent evt) {
    BaseDialog dialog = new BaseDialog();
    dialog.setTitle(Messages.get("accesosDirectos"));
    // ShortcutPanel2 is given null as its first argument and the desktop holder as its second.
    dialog.setContent(new ShortcutPanel2(null, frame.desktopHolder));
    dialog.setVisible(true);
  }

}
