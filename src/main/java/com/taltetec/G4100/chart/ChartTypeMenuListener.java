/*
 * Shows a chart-type popup when the given button is right-clicked. Each entry stores a numeric
 * type code in the chart and redraws it with refresh. Codes 0 to 4 are always offered; the map
 * codes appear only when the chart's mode flags allow them.
 */
package com.taltetec.G4100.chart;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ChartTypeMenuListener extends MouseAdapter {

	final ChartPanel chart;
	final ImageButton panel;

	ChartTypeMenuListener(ChartPanel chart, ImageButton panel) {
		this.chart = chart;
		this.panel = panel;
		
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only BUTTON3 opens the menu; other buttons do nothing.
		if (e.getButton() == MouseEvent.BUTTON3) {
			PopupMenuPanel menu = new PopupMenuPanel();
			menu.addChild(new ActionMenuItem(null,
					Messages.get("lineas"), a -> {
				// Codes follow ChartLoaderThread: 0 lines, 1 bars, 2 areas, 3 points, 4 pie, 5
				// provinces map, 6 Europe map, 7 world map.
				chart.chartType = 0;
				chart.refresh();
			}));
			menu.addChild(new ActionMenuItem(null,
					Messages.get("barras"), a -> {
				chart.chartType = 1;
				chart.refresh();
			}));
			menu.addChild(new ActionMenuItem(null,
					Messages.get("areas"), a -> {
				chart.chartType = 2;
				chart.refresh();
			}));
			menu.addChild(new ActionMenuItem(null,
					Messages.get("puntos"), a -> {
				chart.chartType = 3;
				chart.refresh();
			}));
			menu.addChild(new ActionMenuItem(null,
					Messages.get("tarta"), a -> {
				chart.chartType = 4;
				chart.refresh();
			}));
			// Code 5 is offered only when isLinearMode is set; codes 6 and 7 need isCurveMode.
			if (chart.isLinearMode) {
				menu.addChild(new ActionMenuItem(null,
						Messages.get("provincias"), a -> {
					chart.chartType = 5;
					chart.refresh();
				}));
				
			}
			if (chart.isCurveMode) {
				menu.addChild(new ActionMenuItem(null,
						Messages.get("europa"), a -> {
					chart.chartType = 6;
					chart.refresh();
				}));
				menu.addChild(new ActionMenuItem(null,
						Messages.get("mundo"), a -> {
					chart.chartType = 7;
					chart.refresh();
				}));

			}
			// The popup is shown at offset 10, 10 relative to the button.
			menu.showAt(panel, 10, 10);
		}
	}

}
