package com.taltetec.G4100.views;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Click handler of the filter icon at the head of the favourites bar: offers loading, saving and
 * deleting the table's stored filters. After a save or a delete the bar is built again, so it
 * shows the stored filters as they are now.
 */
class FilterButtonAction extends MouseAdapter {
    final ContextMenu owner;
    final ImagePanel icon;

    FilterButtonAction(ContextMenu owner, ImagePanel icon) {
        this.owner = owner;
        this.icon = icon;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        String filter = Messages.get("filtro");
        PopupMenuPanel menu = new PopupMenuPanel();
        menu.addChild(new ActionMenuItem(null, Messages.format("cargar1", new String[]{filter}),
                e -> owner.table.chooseAndLoad()));
        menu.addChild(new ActionMenuItem(null, Messages.format("guardar1", new String[]{filter}), e -> {
            owner.table.saveFilter();
            owner.rebuildFavorites(0);
        }));
        menu.addChild(new ActionMenuItem(null, Messages.format("borrar1", new String[]{filter}), e -> {
            owner.table.deleteCurrentFilter();
            owner.rebuildFavorites(0);
        }));
        menu.showAt(icon, 10, 10);
    }
}
