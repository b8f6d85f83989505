/*
 * On a right click over an image button, builds and shows a new popup menu with two entries. One
 * entry re-invokes the button's first action listener. The other opens the table view's record
 * editor for the first element of the given list.
 */
package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

//--------------------------------------------------------------------------------------------------
class ReportContextMenuListener extends MouseAdapter {

    ReportContextMenuListener(TablePanel owner, ImageButton component, Vector items) {
        this.owner = owner;
        this.component =component;
        this.items =items;
    }
    final TablePanel owner;
    final ImageButton component;
    final Vector items;

    //----------------------------------------------------------------------------------------------
    @Override
    public void mouseClicked(MouseEvent event) {
        // Other mouse buttons are ignored, and the menu is rebuilt on every right click.
        if (event.getButton()==MouseEvent.BUTTON3) {
            PopupMenuPanel menu =new PopupMenuPanel();
            // Calls the first registered action listener directly and passes null in place of an
            // event.
            menu.addChild(new ActionMenuItem(null, Messages.get("cargar"), event1 -> component.getButton().getActionListeners()[0].actionPerformed(null)));
            // The first element of items is read when the entry is chosen, not when the listener
            // was built.
            menu.addChild(new ActionMenuItem(null, Messages.get("irA"), event1 -> MenuActions.showRecordEditorFor(TableView.getInstance(), (LongValue)items.elementAt(0))));
            menu.showAt(component, 10, 10);
        }
    }

}
