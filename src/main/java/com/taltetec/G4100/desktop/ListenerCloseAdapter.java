/*
 * When the window is closing, asks for confirmation. Only on a 0 result does it run the supplied
 * listener, end the session and exit; otherwise the window stays open.
 */
package com.taltetec.G4100.desktop;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;

class ListenerCloseAdapter extends java.awt.event.WindowAdapter {

  final java.awt.event.ActionListener listener;
  final ListenerFrame frame;

  ListenerCloseAdapter(final ListenerFrame frame, final java.awt.event.ActionListener listener) {
    this.frame = frame;
    this.listener = listener;
  }

  public void windowClosing(final java.awt.event.WindowEvent evt) {
    if (Dialogs.confirmMessage(Messages.get("salirDeIsbue")) == 0) {
      // The listener receives a null event, so it must not read from it; it runs before the
      // session ends.
      listener.actionPerformed(null);
      MenuActions.endSession();
      MenuActions.exitApplication();
    }
  }

}
