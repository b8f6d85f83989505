/*
 * Right-clicking a RecordPanel's search button opens a popup that offers the quick, extended,
 * smart and group searches. Each item calls the matching panel method, and its label shows the
 * keyboard shortcut.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ContextMenuHandler extends MouseAdapter {
    final ImageButton button;
    final RecordPanel panel;

    ContextMenuHandler(RecordPanel panel, ImageButton button) {
        this.panel=panel;
        this.button=button;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // Only the third mouse button opens the menu. Ordinary clicks go to the button's action
        // listener, which runs the quick search.
        if (event.getButton()==MouseEvent.BUTTON3) {
            // A new menu is built on every click, so nothing is kept between clicks.
            PopupMenuPanel menu=new PopupMenuPanel();
            menu.addChild(new ActionMenuItem(null,Messages.get("rapida")+" (F2)",event1 -> panel.quickSearch()));
            menu.addChild(new ActionMenuItem(null,Messages.get("extendida") + " (F3)",event1 -> panel.extendedSearch()));
            menu.addChild(new ActionMenuItem(null,Messages.get("inteligente") + " ("+Messages.get("mayuscula") + " F2)",event1 -> panel.smartSearch()));
            menu.addChild(new ActionMenuItem(null,Messages.get("porGrupos") + " ("+Messages.get("mayuscula") + " F3)",event1 -> panel.groupSearch()));
            menu.showAt(button,10,10);
        }
    }
}
