package com.taltetec.G4100.ui.picker;

import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.pagedmenu.SelectionMenu;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

/**
 * Text box showing the current pick, an add button that opens a SelectionMenu, and an optional
 * delete button. Listeners hear every pick or clear with a null event.
 */
public class PickerField {

	ButtonBarPanel container;
	TextFieldPanel display;
	ImageButton addButton, deleteButton;
	SelectionMenu picker;
	FilterCondition selected;
	Vector listeners;

	/**
	 * picker sin filtros y con botón para borrar según el argumento showDelete.
	 */
	public PickerField(Section tablaFuente, boolean clave, boolean conId, boolean showDelete, int limit) {
		// A null table skips setSource, so the menu starts from the empty selectables Vector.
		this(new Vector(), showDelete);
		if (tablaFuente != null) setSource(tablaFuente, clave, conId, limit);
	}
	
	/**
	 * picker sin filtros y con botón para borrar según el argumento showDelete.
	 */
	public PickerField(Section tablaFuente, boolean clave, boolean conId, boolean showDelete) {
		this(new Vector(), showDelete);
		if (tablaFuente != null) setSource(tablaFuente, clave, conId);
	}
	
	/**
	 * picker sin filtros y con botón para borrar según el argumento showDelete.
	 */
	public PickerField(Section tablaFuente, boolean clave, boolean showDelete) {
		this(new Vector(), showDelete);
		if (tablaFuente != null) setSource(tablaFuente, clave, false);
	}
	
	/**
	 * picker sin filtros y sin botón para borrar.
	 */
	public PickerField(Section tablaFuente, boolean clave) {
		this(new Vector(), false);
		if (tablaFuente != null) setSource(tablaFuente, clave, false);
	}
	
	/**
	 * @param Vector selectables Filtros predeterminados.
	 * @param boolean showDelete Si se añade el botón para borrar.
	 */
	public PickerField(Vector selectables, boolean showDelete) {
		container = new ButtonBarPanel();
		display = new TextFieldPanel(30);
		addButton = new ImageButton("nuevo.png", ThemeManager.toolbarHeight - 4);
		deleteButton = new ImageButton("borrar.png", ThemeManager.toolbarHeight - 4);
		selected = null;
		listeners = new Vector();
		// definitions
		addButton.setBorderWidth(1);
		deleteButton.setBorderWidth(1);
		// The box cannot be typed into; its text changes only through setSelected, setSource and
		// the pick handlers.
		display.setEnabled2(false);
		display.setText7(Messages.get("ninguno"));
		// layout
		container.addChild(display);
		container.addChild(addButton);
		if (showDelete) container.addChild(deleteButton);
		// event-handling code (add & delete picks)
		addButton.addActionListener3(e -> {picker.show(addButton, 10, 10);});
		deleteButton.addActionListener3(e -> {
			// setSelected does not notify, so the delete action calls the listeners itself.
			setSelected((FilterCondition) null);
			Iterator it = listeners.iterator();
			while (it.hasNext()) ((ActionListener)it.next()).actionPerformed(null);
		});
		// The constructor's menu reports picks through PickerSelectHandler; every later setSource
		// menu uses PickerRefreshHandler.
		picker = new SelectionMenu(selectables, new PickerSelectHandler(this), false);
	}
	
	/**
	 * Añade las filas de la tabla fuente en forma de filtros.
	 * @param Section source
	 * @param boolean clave
	 */
	public void setSource(Section source, boolean clave) {
		setSource(source, clave, false);
	}
	
	/**
	 * Añade las filas de la tabla fuente en forma de filtros.
	 * @param Section source
	 * @param boolean clave
	 * @param boolean conId
	 */
	/** Other name of setSource(Section, boolean): lists the fields of the table. */
	public void loadTable(Section source, boolean clave) {
		setSource(source, clave);
	}

	public void setSource(Section source, boolean clave, boolean conId) {
		setSource(source, clave, conId, 9999);
	}
	
	/**
	 * Añade las filas de la tabla fuente en forma de filtros.
	 * @param Section source
	 * @param boolean clave
	 * @param boolean conId
	 * @param int limit
	 */
	public void setSource(Section source, boolean clave, boolean conId, int limit) {
		// Resets the pick to none without notifying listeners. A null source yields an empty menu.
		display.setText7(Messages.get("ninguno"));
		selected = null;
		Vector selectables = new Vector();
		if (source != null) selectables = source.buildRowsLimited(clave, conId, limit);
		// Replaces the whole menu. The add button picks it up because its listener reads the field
		// on each click.
		picker = new SelectionMenu(selectables, new PickerRefreshHandler(this), false);
	}

	public FilterCondition getSelected() {
		return selected;
	}
	
	/**
	 * Never notifies listeners. For an IdField column the box shows the owning table's level-1
	 * name instead of the condition label.
	 */
	public void setSelected(FilterCondition selection) {
		if (selection == null) display.setText7(Messages.get("ninguno"));
		else if (selection.column instanceof IdField)			// if a foreign-key filter is chosen, show something meaningful
			display.setText7(selection.column.getOwner().getNameByLevel(1));	// the parent table caption
		else display.setText7(selection.toLabel());	
		selected = selection;
	}
	
	public WatermarkedPanel getContainer() {
		return container;
	}
	
	/**
	 * Listeners run in the order added and always receive a null event.
	 */
	/** Other name of addListener. */
	public void addActionListener(ActionListener l) {
		addListener(l);
	}

	public void addListener(ActionListener l) {
		listeners.add(l);
	}
	
	public void setButtonsEnabled(boolean enabled) {
		addButton.setEnabled2(enabled);
		deleteButton.setEnabled2(enabled);
	}

	/** Other name of getContainer. */
	public WatermarkedPanel getPanel() {
		return getContainer();
	}

	/** Other name of getContainer. */
	public WatermarkedPanel getComponent() {
		return getContainer();
	}

	/** Other name of getSelected. */
	public FilterCondition get() {
		return getSelected();
	}

	/** Other names of getSelected and setSelected, as the format designer's controller calls them. */
	public FilterCondition getSelection() {
		return getSelected();
	}

	public void setSelection(FilterCondition selection) {
		setSelected(selection);
	}

	/** The picker's row (box and buttons), which the designer switches on and off. */
	public WatermarkedPanel getRow() {
		return getContainer();
	}
}
