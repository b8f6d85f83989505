/*
 * Opens a popup over the side menu with three mode choices. Each choice stores a mode number in
 * the frame's menuMode and then rebuilds the menu for that mode.
 */
package com.taltetec.G4100.desktop;

import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.ActionListener;

/**
 * ActionListener que muestra el popup de cambio de modo del menu lateral.
 * <p>
 * Muestra un popup con las opciones: Menu, Mi Menu, Menu+.
 * </p>
 */
class ToolbarMenuAction extends Object
                        implements ActionListener {

  final MainDesktopFrame frame;

  ToolbarMenuAction(final MainDesktopFrame frame) {
    super();
    this.frame = frame;
  }

  public void actionPerformed(final java.awt.event.ActionEvent e) {
    // A new popup and new items are built on every trigger, so nothing is kept between clicks.
    PopupMenuPanel popup = new PopupMenuPanel();
    ActionMenuItem mainMenu = new ActionMenuItem(null, Messages.get("menu"), t -> {
      // Mode 0 is stored before refreshDefaultMenu runs, so anything reading menuMode during the
      // rebuild sees 0.
      frame.menuMode = 0;
      frame.refreshDefaultMenu();
    });
    ActionMenuItem personalMenu = new ActionMenuItem(null, Messages.get("miMenu"), t -> {
      // Mode 1 rebuilds through buildMenu, after menuMode is set.
      frame.menuMode = 1;
      frame.buildMenu();
    });
    ActionMenuItem expandedMenu = new ActionMenuItem(null,
            Messages.get("menu") + "+", t -> {
      frame.menuMode = 2;
      // Mode 2 fills the menu directly from MenuBuilder.mainMenuPlus, filtered with the same
      // permission16 set that MainWindow uses.
      frame.menu.populate(MenuBuilder.mainMenuPlus(), RolePermissions.permission16);
    });
    popup.addChild(mainMenu);
    popup.addChild(personalMenu);
    popup.addChild(expandedMenu);
    // Shown 10 pixels right and down from the menu's origin.
    popup.showAt(frame.menu, 10, 10);
  }

}
