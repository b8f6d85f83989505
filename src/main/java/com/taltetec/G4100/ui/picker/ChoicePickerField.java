/*
 * Shows one chosen Section in a read-only text box, with a button that opens a CatalogMenu and an
 * optional button that clears the choice. Picks from the menu arrive through ChoicePickerHandler,
 * which calls setSelected and then notifies every registered listener; the clear button does the
 * same with null. setSelected and setSelectedByCode only change the box and the field, and notify
 * no one. Listeners are called with a null event, so they have to read the outcome through
 * getSelected.
 */
package com.taltetec.G4100.ui.picker;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.pagedmenu.CatalogMenu;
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

public class ChoicePickerField {

	ButtonBarPanel container;
	TextFieldPanel display;
	ImageButton addButton, deleteButton;
	Section selected;
	CatalogMenu picker;
	Vector listeners;

	/**
	 * Shorthand that turns deleted, drop and reload off and ui on.
	 */
	public ChoicePickerField(boolean botonBorrar) {
		this(botonBorrar, false, true);
	}
	
	/**
	 * 
	 * @param boolean botonBorrar Si se incluye un botón para borrar la selección.
	 */
	public ChoicePickerField(boolean botonBorrar, boolean deleted, boolean ui) {
		this(botonBorrar, deleted, ui, false);
	}

	/**
	 * 
	 * @param boolean botonBorrar Si se incluye un botón para borrar la selección.
	 */
	public ChoicePickerField(boolean botonBorrar, boolean deleted, boolean ui, boolean drop) {
		this(botonBorrar, deleted, ui, drop, false);
	}
	
	/**
	 * 
	 * @param boolean botonBorrar Si se incluye un botón para borrar la selección;
	 * si no, se selecciona el primer elemento.
	 */
	public ChoicePickerField(boolean botonBorrar, boolean deleted, boolean ui, boolean drop, boolean reload) {
		container = new ButtonBarPanel();
		display = new TextFieldPanel(30);
		addButton = new ImageButton("nuevo.png", ThemeManager.toolbarHeight - 4);
		deleteButton = new ImageButton("borrar.png", ThemeManager.toolbarHeight - 4);
		selected = null;
		listeners = new Vector();
		// definitions
		addButton.setBorderWidth(1);
		deleteButton.setBorderWidth(1);
		// The box is display-only; its text changes only through setSelected, setSelectedByCode
		// and the menu handler.
		display.setEnabled2(false);
		display.setText7(Messages.get("ninguno"));
		// layout
		container.addChild(display);
		container.addChild(addButton);
		// Without a clear button the user cannot return to an empty choice, so the field starts on
		// the first entry of the session list; with one, it starts at null and shows the "ninguno"
		// text.
		if (botonBorrar) {
			container.addChild(deleteButton);
		} else {
			setSelected((Section) DatabaseSession.getInstance().sessionHelper.getSessions().firstElement());
		}
		// event-handling code (add & delete items)
		addButton.addActionListener3(e -> {picker.show(addButton, 10, 10);});
		// Listeners are notified after the field is already null, so getSelected gives them the
		// cleared state.
		deleteButton.addActionListener3(e -> {
			setSelected((Section) null);
			Iterator it = listeners.iterator();
			while (it.hasNext()) ((ActionListener) it.next()).actionPerformed(null);
		});
		picker = new CatalogMenu(new ChoicePickerHandler(this), deleted, ui, drop, reload);
	}
	
	public WatermarkedPanel getContainer() {
		return container;
	}
	
	public Section getSelected() {
		return selected;
	}
	
	public void setSelected(Section selection) {
		if (selection == null) display.setText7(Messages.get("ninguno"));
		else display.setText7(selection.getTableName());
		selected = selection;
	}

	/**
	 * Looks for the menu item whose caption equals code and shows its table name; if none matches,
	 * the earlier selection is kept. A null code clears the selection. Listeners are not notified.
	 */
	public void setSelectedByCode(String code) {
		if (code != null) {
			Iterator items = picker.getItems().iterator();
			while (items.hasNext()) {
				Section item = (Section) items.next();
				if (item.getCaption().equals(code)) {
					selected = item;
					break;
				}
			}
		} else {
			selected = null;
		}
		if (selected == null) display.setText7(Messages.get("ninguno"));
		else display.setText7(selected.getTableName());
	}
	public void addListener(ActionListener l) {
		listeners.add(l);
	}
	
	/**
	 * Affects both buttons, even when the clear button was never added to the bar.
	 */
	public void setButtonsEnabled(boolean enabled) {
		addButton.setEnabled2(enabled);
		deleteButton.setEnabled2(enabled);
	}

	/** Other name of getSelected: the chosen table. */
	public Section getTable() {
		return getSelected();
	}

	public Section getSection() {
		return getSelected();
	}

	/** Other name of setSelected: shows the table without notifying the listeners. */
	public void setTable(Section table) {
		setSelected(table);
	}

	/** Other name of addListener. */
	public void addActionListener(ActionListener l) {
		addListener(l);
	}
}
