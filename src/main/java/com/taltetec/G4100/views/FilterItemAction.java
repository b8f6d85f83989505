package com.taltetec.G4100.views;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.model.ArticleLine;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.FilterTable;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Right-click handler of one stored-filter button of the favourites bar: offers loading the
 * filter, going to its record and deleting it. After a delete the bar is built again in the same
 * mode (showCompactForm) it was built in.
 */
class FilterItemAction extends MouseAdapter {
    final ContextMenu owner;
    final ArticleLine entry;
    final int showCompactForm;
    final ImageButton button;

    FilterItemAction(ContextMenu owner, ArticleLine entry, int showCompactForm, ImageButton button) {
        this.owner = owner;
        this.entry = entry;
        this.showCompactForm = showCompactForm;
        this.button = button;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        // Only the right mouse button opens the popup; a left click runs the button's own action.
        if (mouseEvent.getButton() == MouseEvent.BUTTON3) {
            PopupMenuPanel menu = new PopupMenuPanel();
            // Loading fires the button's first action listener, the one that applies the filter.
            menu.addChild(new ActionMenuItem(null, Messages.get("cargar"),
                    e -> button.getButton().getActionListeners()[0].actionPerformed(null)));
            menu.addChild(new ActionMenuItem(null, Messages.get("irA"),
                    e -> MenuActions.showRecordEditorFor(FilterTable.getInstance(), entry.familyId)));
            menu.addChild(new ActionMenuItem(null, Messages.get("borrar"), e -> {
                owner.table.deleteRecord(entry.familyId);
                owner.rebuildFavorites(showCompactForm);
            }));
            menu.showAt(button, 10, 10);
        }
    }
}
