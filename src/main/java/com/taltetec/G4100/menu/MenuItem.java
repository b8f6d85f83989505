/*
 * MenuItem is a node in a menu tree with a code, title, names, actions, an optional section
 * handler and child items. addChild links nodes both ways, and findByCode searches the tree by
 * code.
 */
package com.taltetec.G4100.menu;

import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.ActionListener;
import java.util.Vector;

public class MenuItem {
    public ActionListener action;
    public ActionListener secondaryAction = null;
    public Vector children;
    public MenuItem parent;
    public String title;
    public String name;
    public String iconName;
    public int code;
    public PopupMenuPanel view = null;
    public Section handler;

    public MenuItem(int code, String title, MenuItem parent, String name,
        String iconName, java.awt.event.ActionListener action, Section handler) {
        this.title = title;
        this.parent = parent;
        this.name = name;
        this.iconName = iconName;
        this.action = action;
        this.code = code;
        this.handler = handler;
        children = new Vector();
    }

    /**
     * Appends mi and sets its parent to this, overwriting the parent given at construction.
     */
    public void addChild(MenuItem mi) {
        children.add(mi);
        mi.parent = this;
    }

    /**
     * The root itself is never matched, only items with a non-null action count, and the result is
     * null when nothing matches. A child with the code wins over a deeper match. Items that do not
     * match are still descended into.
     */
    public static MenuItem findByCode(MenuItem root, int code) {
        // direct children with an action are checked before descending
        for (MenuItem item : (Vector<MenuItem>)root.children) {
            if (item.action != null && item.code == code) {
                return (item);
            }
        }

        for (MenuItem child : (Vector<MenuItem>)root.children) {
            MenuItem found = findByCode(child, code);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
