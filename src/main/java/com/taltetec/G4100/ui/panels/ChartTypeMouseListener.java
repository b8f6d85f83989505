/*
 * Shows a popup of chart types when the ChartToolBar's chart button is right-clicked, and passes
 * the picked entry's position to the controller's setIndex.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ChartTypeMouseListener extends MouseAdapter {
	final ChartToolBar owner;

	ChartTypeMouseListener(ChartToolBar owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			var pop = new PopupMenuPanel();
			// Indices follow menu order, from 0 for the first entry to 4 for the last; a left
			// click on the button sends -1 instead.
			pop.addChild(new ActionMenuItem(null, Messages.get("lineas"), ev -> owner.controller.setIndex(0)));
			pop.addChild(new ActionMenuItem(null, Messages.get("barras"), ev -> owner.controller.setIndex(1)));
			pop.addChild(new ActionMenuItem(null, Messages.get("areas"), ev -> owner.controller.setIndex(2)));
			pop.addChild(new ActionMenuItem(null, Messages.get("puntos"), ev -> owner.controller.setIndex(3)));
			pop.addChild(new ActionMenuItem(null, Messages.get("tarta"), ev -> owner.controller.setIndex(4)));
			pop.showAt(owner.chartButton, 10, 10);
		}
	}
}
