/*
 * MenuFactory builds a root menu on the first call, with one child per background service, and
 * returns that same root on later calls.
 */
package com.taltetec.G4100.menu;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.worker.BackgroundService;
import com.taltetec.G4100.desktop.MainWindow;

public class MenuFactory {
    static MenuItem menuRoot = null;

    public static MenuItem getRootMenu() {
        // The tree is built only while menuRoot is null, so services added after the first call
        // get no entry.
        if (menuRoot == null) {
            menuRoot = new MenuItem(0, Messages.get("modulos"), null, null, null,
                null, null);

            // one entry per service, coded by its position starting at 1
            for (int i = 0; i < BackgroundService.getServices().size(); i++) {
                // The final copy lets the lambda capture this iteration's index. The third
                // service, i = 2, gets code 3 and selects tab 2.
                final int index = i;
                MenuItem child = new MenuItem(
                    index + 1,
                    ((BackgroundService)BackgroundService.getServices()
                    .elementAt(i)).title,
                    menuRoot,
                    null,
                    null,
                    e -> {
                        MainWindow.getInstance().navigationMenu.selectTab(index)
                        ;
                    },
                    null);
                menuRoot.addChild(child);
            }
        }

        return menuRoot;
    }
}
