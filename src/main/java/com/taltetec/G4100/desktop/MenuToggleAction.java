/*
 * Flips the main window's side menu between collapsed and expanded; MainWindow binds it to alt F9
 * on the root panel's input map.
 */
package com.taltetec.G4100.desktop;

import javax.swing.AbstractAction;

/**
 * AbstractAction que alterna el estado expandido/colapsado del menu lateral.
 */
class MenuToggleAction extends AbstractAction {

  final MainWindow frame;

  MenuToggleAction(final MainWindow frame) {
    super();
    this.frame = frame;
  }

  public void actionPerformed(final java.awt.event.ActionEvent evt) {
    if (frame.menuPanel.isCollapsed())
      frame.menuPanel.expand();
    else
      frame.menuPanel.collapse();
  }

}
