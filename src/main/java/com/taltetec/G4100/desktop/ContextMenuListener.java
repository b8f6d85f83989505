package com.taltetec.G4100.desktop;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.TimeTracking;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Listener de clic derecho sobre un botón para construir un popup con accesos rápidos
 * a listados ("mios" y "activos").
 * <p>Genera dinámicamente un {@link PopupMenuPanel} con acciones que ejecutan {@link MenuActions} con filtros.</p>
 */
class ContextMenuListener extends MouseAdapter {
    final MainDesktopFrame owner;
    final ImageButton menu;

    /**
     * Constructor.
     * @param owner Instancia principal del escritorio.
     * @param menu Botón que actúa como origen del menú contextual.
     */
    ContextMenuListener(MainDesktopFrame owner, ImageButton menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only right-clicks (BUTTON3) build the popup, and a new popup is created on every such
        // click.
        if (e.getButton() == MouseEvent.BUTTON3) {
            PopupMenuPanel popupMenu = new PopupMenuPanel();

            // Acción: "mios" -> listado filtrado por el usuario actual
            popupMenu.addChild(new ActionMenuItem(null, Messages.get("mios"), evt -> {
                // The list is built inside the action, so the session user is read when the item
                // is chosen, not when the menu opens.
                Vector<FilterNode> filters = new Vector<>();
                // Campo 1 igual al usuario de la sesión
                filters.add(new FilterNode(new FilterCondition(TimeTracking.getInstance().getField(1)), (Aplicacion.connectionState.getKey())));
                // Campo 2 comparado con una fecha (operador 3)
                filters.add(new FilterNode(new FilterCondition(TimeTracking.getInstance().getField(2)), new CalendarDate(true), 3));
                MenuActions.showListingFromVector(TimeTracking.getInstance(), filters);
            }));

            // Acción: "activos" -> filtro sobre el campo 3 (operador 12)
            popupMenu.addChild(new ActionMenuItem(null, Messages.get("activos"), evt -> {
                Vector<FilterNode> filters = new Vector<>();
                // Field 3 has no comparison value, so the condition rests entirely on operator 12.
                filters.add(new FilterNode(new FilterCondition(TimeTracking.getInstance().getField(3)), null, 12));
                MenuActions.showListingFromVector(TimeTracking.getInstance(), filters);
            }));
            // Muestra el menú junto al botón
            popupMenu.showAt(menu, 10, -10);
        }
    }
}
