/*
 * Opens a popup menu of five chart types when the toolbar's chart button is clicked with mouse
 * BUTTON3. Each item passes a fixed mode number, 0 to 4, to the toolbar's controller. The
 * toolbar's own action listener on the same button sets mode -1.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ChartTypeMenuListener extends MouseAdapter {
	final ChartToolBar2 chartToolBar;

	ChartTypeMenuListener(ChartToolBar2 chartToolBar) {
		this.chartToolBar = chartToolBar;
	}

	// Pulsación sobre el selector de gráfico
	@Override
	public void mouseClicked(MouseEvent e) {
		// Only BUTTON3 clicks build the menu; clicks with any other button are left alone here.
		if (e.getButton() == MouseEvent.BUTTON3) {
			PopupMenuPanel menu = new PopupMenuPanel();
			menu.addChild(new ActionMenuItem(null, Messages.get("lineas"), e2 -> chartToolBar.controller.setMode(0)));
			menu.addChild(new ActionMenuItem(null, Messages.get("barras"), e2 -> chartToolBar.controller.setMode(1)));
			menu.addChild(new ActionMenuItem(null, Messages.get("areas"), e2 -> chartToolBar.controller.setMode(2)));
			menu.addChild(new ActionMenuItem(null, Messages.get("puntos"), e2 -> chartToolBar.controller.setMode(3)));
			menu.addChild(new ActionMenuItem(null, Messages.get("tarta"), e2 -> chartToolBar.controller.setMode(4)));
			menu.showAt(chartToolBar.chartButton, 10, 10);
		}
	}
}
