/*
 * Single-choice field like ChoicePickerField, except that the choice is a FilterCondition picked
 * from a TreeMenu built over the source table's flat rows. PanelPickerHandler stores menu picks
 * and notifies the listeners; the optional clear button sets null and notifies them too.
 * setSelected only updates the box and the field, showing toLabel or the "ninguno" text, and
 * notifies no one.
 */
package com.taltetec.G4100.ui.picker;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.pagedmenu.TreeMenu;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

public class PanelPickerField {

	ButtonBarPanel container;
	TextFieldPanel display;
	ImageButton addButton, deleteButton;
	FilterCondition selected;
	TreeMenu picker;
	Vector listeners;

	public PanelPickerField(Section tableSource, boolean showDelete) {
		container = new ButtonBarPanel();
		display = new TextFieldPanel(30);
		addButton = new ImageButton("nuevo.png", ThemeManager.toolbarHeight - 4);
		deleteButton = new ImageButton("borrar.png", ThemeManager.toolbarHeight - 4);
		listeners = new Vector();
		// definitions
		addButton.setBorderWidth(1);
		deleteButton.setBorderWidth(1);
		display.setEnabled2(false);
		display.setText7(Messages.get("ninguno"));
		// layout
		container.addChild(display);
		container.addChild(addButton);
		// With or without the clear button the field starts empty; only a menu pick or setSelected
		// fills it.
		if (showDelete) container.addChild(deleteButton);
		// event-handling code (add & delete picks)
		addButton.addActionListener3(e -> {picker.show(addButton, 10, 10);});
		deleteButton.addActionListener3(e -> {
			setSelected((FilterCondition) null);
			Iterator it = listeners.iterator();
			while (it.hasNext()) ((ActionListener)it.next()).actionPerformed(null);
		});
		// The add button's lambda reads picker at click time, so creating the menu after the
		// listeners still works.
		picker = new TreeMenu(tableSource.getFlatRows(), new PanelPickerHandler(this));
		selected = null;
	}
	
	public FilterCondition getSelected() {
		return selected;
	}
	
	public void addListener(ActionListener l) {
		listeners.add(l);
	}
	
	public void setSelected(FilterCondition selection) {
		if (selection == null) display.setText7(Messages.get("ninguno"));
		else display.setText7(selection.toLabel());	
		selected = selection;
	}
	
	public WatermarkedPanel getContainer() {
		return container;
	}

}
