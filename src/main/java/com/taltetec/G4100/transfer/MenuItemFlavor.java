package com.taltetec.G4100.transfer;

import java.awt.datatransfer.DataFlavor;

import com.taltetec.G4100.menu.MenuItem;

/**
 * El DataFlavor usado en la transferencia de elementos de menú
 */
public class MenuItemFlavor extends DataFlavor {
    /**
     * One shared instance, created when the class loads.
     */
    private static MenuItemFlavor instance;

    static {
        instance = new MenuItemFlavor();
    }

    private MenuItemFlavor() {
        // DataFlavor equality uses MIME type and representation class. The presentable name does
        // not take part.
        super(MenuItem.class, "ElementoMiMenu");
    }

    public static MenuItemFlavor getInstance() {
        return instance;
    }
}
