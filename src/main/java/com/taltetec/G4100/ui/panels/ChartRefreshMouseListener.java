/*
 * Handles right clicks on a ChartToolBar's run button. While auto refresh runs, a right click
 * stops it by nulling refreshThread. Otherwise a popup offers one refresh, or a dialog that picks
 * a 30, 60 or 120 second period and starts a ChartAutoRefreshThread.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;

class ChartRefreshMouseListener extends MouseAdapter {
	final ChartToolBar owner;
	ChartRefreshMouseListener(ChartToolBar owner) {
		this.owner = owner;
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			if (owner.refreshThread != null) {
				owner.refreshThread = null;
			} else {
				var pop = new PopupMenuPanel();
				pop.addChild(new ActionMenuItem(null, Messages.get("ejecutar"), ev -> owner.controller.refresh()));
				pop.addChild(new ActionMenuItem(null, Messages.get("recargaAutomatica"), ev -> {
					var rb30 = new RadioButtonField("30s");
					var rb60 = new RadioButtonField("60s");
					var rb120 = new RadioButtonField("120s");
					var g = new ButtonGroup();
					g.add(rb30.getRadioButton());
					g.add(rb60.getRadioButton());
					g.add(rb120.getRadioButton());
					// 60s is preselected, and the ButtonGroup keeps one of the three choices
					// selected.
					rb60.setSelected2(true);
					var p2 = new WatermarkedPanel();
					p2.addChild(rb30);
					p2.addChild(rb60);
					p2.addChild(rb120);
					if (Dialogs.confirmPanel(p2, Messages.get("recargaAutomatica")) == 0) {
						owner.runButton.setActive(true);
						// Falls back to 30000 ms unless 60s or 120s is selected; for example,
						// picking 120s gives 120000.
						long i = 30000l;
						if (rb60.isSelected2()) {
							i = 60000l;
						} else if (rb120.isSelected2()) {
							i = 120000l;
						}
						// Assigning the field before start matters: the thread's loop would exit
						// at once if it saw refreshThread still null.
						owner.refreshThread = new ChartAutoRefreshThread(this, "RecargaAutomatica", i);
						owner.refreshThread.start();
					}
				}));
				pop.showAt(owner.runButton, 10, 10);
			}
		}
	}

}
