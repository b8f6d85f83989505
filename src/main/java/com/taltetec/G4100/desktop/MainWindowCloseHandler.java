/*
 * Confirms exit, and only on a 0 result ends the session, stops each background service, then
 * exits the application.
 */
package com.taltetec.G4100.desktop;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.worker.BackgroundService;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;

import java.util.Iterator;

class MainWindowCloseHandler extends java.awt.event.WindowAdapter {

  final MainWindow frame;

  MainWindowCloseHandler(final MainWindow frame) {
    this.frame = frame;
  }

  public void windowClosing(final java.awt.event.WindowEvent evt) {
    if (Dialogs.confirmMessage(Messages.get("salirDeIsbue")) == 0) {
      MenuActions.endSession();
      // Services are stopped after the session ends and before exit, in the order the service list
      // yields them.
      Iterator<BackgroundService> i = BackgroundService.getServices().iterator();
      while (i.hasNext())
        i.next().stop();
      MenuActions.exitApplication();
    }
  }

}
