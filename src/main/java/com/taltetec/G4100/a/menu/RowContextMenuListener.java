/*
 * A right-click menu for a product's button in a table panel, offering four actions on that
 * product. It can add the product's family to the desktop menu, remove it from the panel's
 * selection and button container, load its lines into the selection and enable the bottom area, or
 * open the filter table's editor for the family id.
 */
package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.model.ArticleLine;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.FilterTable;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

//--------------------------------------------------------------------------------------------------
class RowContextMenuListener extends MouseAdapter {

    final ArticleLine product;
    final ImageButton table;

    //----------------------------------------------------------------------------------------------
    RowContextMenuListener(TablePanel owner, ArticleLine product, ImageButton table) {
        this.owner = owner;
        this.product = product;
        this.table = table;
    }
    final TablePanel owner;

    //----------------------------------------------------------------------------------------------
    @Override
    public void mouseClicked(MouseEvent event) {
        // Only the right button opens the menu, and a new menu is built on each such click.
        if (event.getButton()==MouseEvent.BUTTON3) {
            PopupMenuPanel menu =new PopupMenuPanel();
            menu.addChild(new ActionMenuItem(null, Messages.get("llevarAMiMenu"), event1 -> MainDesktopFrame.getInstance().desktopHolder.addToMenu(owner.sourceTable, product.familyId)));
            // Removal drops the family from the selection, removes this button from the container
            // and refreshes the container's UI so that the button disappears.
            menu.addChild(new ActionMenuItem(null, Messages.get("borrar"), event1 -> {
                owner.selection.remove(product.familyId);
                owner.view.buttonContainer.remove(table);
                owner.view.buttonContainer.getComponent().updateUI();
            }));
            menu.addChild(new ActionMenuItem(null, Messages.get("cargar"), event1 -> {
                // The lines are selected first, then the panel's bottom controls are enabled.
                owner.selection.select(product.lines);
                owner.setBottomEnabled(true);
            }));
            menu.addChild(new ActionMenuItem(null, Messages.get("irA"), event1 -> MenuActions.showRecordEditorFor(FilterTable.getInstance(), product.familyId)));
            menu.showAt(table, 10, 10);
        }
    }

}
