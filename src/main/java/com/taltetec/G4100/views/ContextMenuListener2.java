/*
 * Mouse listener that reacts only to right clicks on the image button by building a two-entry
 * popup and showing it on the button at (10, 10). The first entry re-runs the button's own first
 * action listener. The second opens the table view's record editor for the first value in rows.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

class ContextMenuListener2 extends MouseAdapter {
    final ContextMenu owner;
    final Vector rows;
    final ImageButton cell;
    ContextMenuListener2(ContextMenu owner, ImageButton cell,Vector rows) {
        this.owner=owner;
        this.cell=cell;
        this.rows=rows;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        if (mouseEvent.getButton()==MouseEvent.BUTTON3) {
            PopupMenuPanel menu = new PopupMenuPanel();
            menu.addChild(
                    new ActionMenuItem(null, Messages.get("cargar"), e -> {
                        // Only the first registered listener is called, and it gets a null event.
                        // The button needs at least one action listener.
                        cell.getButton().getActionListeners()[0].actionPerformed(null);
                    }));
            menu.addChild(
                    new ActionMenuItem(null, Messages.get("irA"),
                    (ActionEvent e) -> MenuActions.showRecordEditorFor(TableView.getInstance(), (LongValue)rows.elementAt(0))));
            menu.showAt(cell, 10, 10);
        }
    }
}
