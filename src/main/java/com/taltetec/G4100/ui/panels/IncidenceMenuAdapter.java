/*
 * On a right-button click, builds a new popup of incident actions and shows it at the click point
 * on the toolbar's crmButton. Its entries depend on the controller's type. PersonasPanel and
 * AccionesPanel each get pending, all and create entries wired to their own methods. Every
 * controller then gets the associated-incident entries.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.views.AccionesPanel;
import com.taltetec.G4100.views.PersonasPanel;

class IncidenceMenuAdapter extends MouseAdapter {
	final MainToolbar owner;

	IncidenceMenuAdapter(MainToolbar owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			PopupMenuPanel menu = new PopupMenuPanel();
			if (owner.controller instanceof PersonasPanel) {
				menu.addChild(new ActionMenuItem(null, Messages.get("incidenciasPendientes"),
						e1 -> ((PersonasPanel) owner.controller).buildTableButtons()));
				// The SUTIL entry appears only when the cached ip_sutil value is not blank after
				// trimming.
				if (ValueCache.getByName("ip_sutil").asText().trim().length() > 0)
					menu.addChild(new ActionMenuItem(null, "SUTIL", e1 -> ((PersonasPanel) owner.controller).showDetails()));
				menu.addChild(
						new ActionMenuItem(null, Messages.get("todasLasIncidencias"), e1 -> ((PersonasPanel) owner.controller).refreshBindings()));
				// Create entries need an incident module access level of 4 or more; lower levels
				// see only the list entries.
				if (IncidentModule.getInstance().getAccessLevel() >= 4)
					menu.addChild(new ActionMenuItem(null, Messages.get("crearNuevaIncidenciaAPersona"),
							e1 -> ((PersonasPanel) owner.controller).buildReferenceItems()));
			} else if (owner.controller instanceof AccionesPanel) {
				menu.addChild(new ActionMenuItem(null, Messages.get("incidenciasPendientes"),
						e1 -> ((AccionesPanel) owner.controller).buildTableButtons()));
				menu.addChild(new ActionMenuItem(null, Messages.get("todasLasIncidencias"),
						e1 -> ((AccionesPanel) owner.controller).refreshBindings()));
				if (IncidentModule.getInstance().getAccessLevel() >= 4)
					menu.addChild(new ActionMenuItem(null, Messages.get("crearNuevaIncidenciaAResponsble"),
							e1 -> ((AccionesPanel) owner.controller).buildReferenceItems()));
			}
			menu.addChild(new ActionMenuItem(null, Messages.get("incidenciasAsociadas"), e1 -> owner.controller.openAssociatedIncidents()));
			if (IncidentModule.getInstance().getAccessLevel() >= 4)
				menu.addChild(new ActionMenuItem(null, Messages.get("crearNuevaIncidenciaAsociada"),
						e1 -> owner.controller.createAssociatedIncident()));
			// The menu is rebuilt on every click, so the cache value and access level are read
			// again each time it opens.
			menu.showAt(owner.crmButton, e.getX(), e.getY());
		}
	}
}
