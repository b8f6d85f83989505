/*
 * On a right-click (BUTTON3) of a task button, disposes the internal frame held in its tag. When a
 * close guard is set, this happens only if the guard permits it.
 */
package com.taltetec.G4100.desktop;

import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.ui.panels.ToggleButtonPanel;

class RightClickCloseHandler extends java.awt.event.MouseAdapter {

  final CloseGuard desktop;
  final ToggleButtonPanel tabHolder;

  RightClickCloseHandler(CloseGuard desktop, final ToggleButtonPanel ti) {
    this.desktop = desktop;
    this.tabHolder = ti;
  }

  public void mouseClicked(final java.awt.event.MouseEvent evt) {
    if (evt.getButton() == java.awt.event.MouseEvent.BUTTON3) {
      if (desktop != null) {
        // permitirCerrar(true) returning false leaves the window open; with no guard the window is
        // always disposed on right-click.
        if (desktop.permitirCerrar(true)) {
          ((ChildWindow) tabHolder.tag).setVisible(true);
          ((ChildWindow) tabHolder.tag).dispose();
        }
      }
      else {
        ((ChildWindow) tabHolder.tag).setVisible(true);
        ((ChildWindow) tabHolder.tag).dispose();
      }
    }
  }

}
