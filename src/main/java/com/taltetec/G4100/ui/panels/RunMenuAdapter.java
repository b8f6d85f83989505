/*
 * Right-click handler for the table toolbar's run button. It either stops a running auto-reload or
 * offers a menu to run once or start auto-reload. Starting asks for an interval, marks the run
 * button active and launches an AutoReloadThread2, which watches the toolbar's refreshThread to
 * know when to stop.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.report2.ReportCommands;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;

class RunMenuAdapter extends MouseAdapter {
	final TableToolbar owner;
	final ReportCommands controller;

	RunMenuAdapter(TableToolbar owner, ReportCommands controller) {
		this.owner = owner;
		this.controller = controller;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			// A right-click while auto-reload is running means stop: clearing the field makes the
			// thread leave its loop.
			if (owner.refreshThread != null) {
				owner.refreshThread = null;
			} else {
				PopupMenuPanel menu = new PopupMenuPanel();
				menu.addChild(new ActionMenuItem(null, Messages.get("ejecutar"), e1 -> controller.execute()));
				menu.addChild(new ActionMenuItem(null, Messages.get("recargaAutomatica"), e1 -> {
					RadioButtonField hb1 = new RadioButtonField("30s");
					RadioButtonField hb2 = new RadioButtonField("60s");
					RadioButtonField hb3 = new RadioButtonField("120s");
					ButtonGroup group1 = new ButtonGroup();
					group1.add(hb1.getRadioButton());
					group1.add(hb2.getRadioButton());
					group1.add(hb3.getRadioButton());
					hb2.setSelected2(true);
					WatermarkedPanel panel = new WatermarkedPanel();
					panel.addChild(hb1);
					panel.addChild(hb2);
					panel.addChild(hb3);
					// A result of 0 counts as confirmation; any other answer starts no thread and
					// leaves the toolbar as it was.
					if (Dialogs.confirmPanel(panel, Messages.get("recargaAutomatica")) == 0) {
						owner.runButton.setActive(true);
						// The default is 30 s, although 60 s is preselected in the dialog.
						long time = 30000;
						if (hb2.isSelected2())
							time = 60000;
						else if (hb3.isSelected2())
							time = 120000;
						// The thread gets this adapter so it can reach the toolbar through owner.
						owner.refreshThread = new AutoReloadThread2(this, "RecargaAutomatica", controller, time);
						owner.refreshThread.start();
					}
				}));
				menu.showAt(owner.runButton, 10, 10);
			}
		}
	}
}
