/*
 * Gives ChartToolBar2's run button its right-click behaviour. If worker is set, clearing it stops
 * the running AutoRefreshThread. Otherwise a popup offers one refresh, or a dialog with 30, 60 and
 * 120 second choices that starts auto refresh.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;

class RefreshMenuMouseListener extends MouseAdapter {
	final ChartToolBar2 owner;
	RefreshMenuMouseListener(ChartToolBar2 owner) {
		this.owner = owner;
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			if (owner.worker != null) {
				owner.worker = null;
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
					rb60.setSelected2(true);
					var p2 = new WatermarkedPanel();
					p2.addChild(rb30);
					p2.addChild(rb60);
					p2.addChild(rb120);
					// Only a dialog result of 0 marks the run button active and starts the thread.
					if (Dialogs.confirmPanel(p2, Messages.get("recargaAutomatica")) == 0) {
						owner.runButton.setActive(true);
						// Defaults to 30000 ms; choosing 60s gives 60000 and 120s gives 120000.
						long i = 30000l;
						if (rb60.isSelected2()) {
							i = 60000l;
						} else if (rb120.isSelected2()) {
							i = 120000l;
						}
						// Storing the thread in worker before start lets its loop condition see a
						// non-null value.
						owner.worker = new AutoRefreshThread(this, "RecargaAutomatica", i);
						owner.worker.start();
					}
				}));
				pop.showAt(owner.runButton, 10, 10);
			}
		}
	}

}
