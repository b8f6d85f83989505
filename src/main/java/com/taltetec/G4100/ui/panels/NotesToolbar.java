/*
 * Builds a one-row toolbar of public image buttons. Its groups, separated from each other, are:
 * add, delete, edit, view and trash; a lines-list button; and move-up, sort and move-down. The
 * constructor creates the buttons, sets their tooltips and adds them in that order. It attaches no
 * listeners, so the owner wires every action through the public fields.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

public class NotesToolbar extends ToolBarPanel {

	/**
	 * The buttons are created in the constructor rather than at declaration, and they are ready
	 * once construction finishes.
	 */
	public ImageButton addButton, deleteButton, editButton, viewButton, trashButton;
	public ImageButton moveUpButton, moveDownButton, sortButton;
	public ImageButton linesButton;

	public NotesToolbar() {
		super(1);
		addButton = new ImageButton("nuevo.png", ThemeManager.mediumSpacing);
		deleteButton = new ImageButton("borrar.png", ThemeManager.mediumSpacing);
		editButton = new ImageButton("editar.png", ThemeManager.mediumSpacing);
		viewButton = new ImageButton("ver.png", ThemeManager.mediumSpacing);
		trashButton = new ImageButton("papelera.png", ThemeManager.mediumSpacing);
		moveUpButton = new ImageButton("flecha_arriba.png", ThemeManager.mediumSpacing);
		moveDownButton = new ImageButton("flecha_abajo.png", ThemeManager.mediumSpacing);
		linesButton = new ImageButton("lineas-doc.png", ThemeManager.mediumSpacing);		
		sortButton = new ImageButton("ordenar.png", ThemeManager.mediumSpacing);
		addButton.setTooltip(Messages.get("nuevo") + " (F7)");
		deleteButton.setTooltip(Messages.get("borrar"));
		editButton.setTooltip(Messages.get("editar"));
		viewButton.setTooltip(Messages.get("irA"));
		trashButton.setTooltip(Messages.get("papelera"));
		moveUpButton.setTooltip(Messages.get("subir"));
		moveDownButton.setTooltip(Messages.get("bajar"));
		sortButton.setTooltip(Messages.get("reordenar"));
		// listadoDe1 is filled with the apuntes message, as in DebitCreditToolbar, not with
		// lineas.
		linesButton.setTooltip(Messages.format("listadoDe1", new String[] { Messages.get("apuntes") }));
		addChild(addButton);
		addChild(deleteButton);
		addChild(editButton);
		addChild(viewButton);
		addChild(trashButton);
		addSeparator();
		addChild(linesButton);
		addSeparator();
		// Unlike LineToolbar, which has a flag for them, this toolbar always shows the reorder
		// buttons.
		addChild(moveUpButton);
		addChild(sortButton);
		addChild(moveDownButton);
	}
}
