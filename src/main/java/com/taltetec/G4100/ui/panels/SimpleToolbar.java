/*
 * Builds a one-row toolbar with add, delete, edit, view and trash image buttons, then a lines-list
 * button, all kept as public fields with tooltips and no listeners, so the owner wires the
 * actions.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

public class SimpleToolbar extends ToolBarPanel {

	public ImageButton editButton = new ImageButton("editar.png", ThemeManager.mediumSpacing);
	public ImageButton deleteButton = new ImageButton("borrar.png", ThemeManager.mediumSpacing);
	public ImageButton viewButton = new ImageButton("ver.png", ThemeManager.mediumSpacing);
	public ImageButton addButton = new ImageButton("nuevo.png", ThemeManager.mediumSpacing);
	public ImageButton trashButton = new ImageButton("papelera.png", ThemeManager.mediumSpacing);
	/**
	 * Field initializers run before the constructor body, so the buttons already exist when the
	 * tooltips are set after super(1).
	 */
	public ImageButton linesButton = new ImageButton("lineas-doc.png", ThemeManager.mediumSpacing);

	public SimpleToolbar() {
		super(1);
		addButton.setTooltip(Messages.get("nuevo") + " (F7)");
		deleteButton.setTooltip(Messages.get("borrar"));
		editButton.setTooltip(Messages.get("editar"));
		viewButton.setTooltip(Messages.get("irA"));
		trashButton.setTooltip(Messages.get("papelera"));
		linesButton.setTooltip(Messages.format("listadoDe1", new String[] { Messages.get("lineas") }));
		addChild(addButton);
		addChild(deleteButton);
		addChild(editButton);
		addChild(viewButton);
		addChild(trashButton);
		addSeparator();
		addChild(linesButton);
		// The trailing separator leaves a divider after the lines button, at the end of the
		// toolbar.
		addSeparator();
	}
}
