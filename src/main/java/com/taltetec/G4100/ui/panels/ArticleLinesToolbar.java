/*
 * Builds a one-row toolbar of image buttons for a list of lines. It adds add, delete, edit, view
 * and trash, then a separator and a lines-list button, and optionally a second group of move-up,
 * sort and move-down. Every button is a public field built at declaration with the medium spacing.
 * The constructor only sets tooltips and layout and attaches no listeners, so the owning code
 * wires the actions.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

public class ArticleLinesToolbar extends ToolBarPanel {

	public ImageButton editButton = new ImageButton("editar.png", ThemeManager.mediumSpacing);
	public ImageButton deleteButton = new ImageButton("borrar.png", ThemeManager.mediumSpacing);
	public ImageButton viewButton = new ImageButton("ver.png", ThemeManager.mediumSpacing);
	public ImageButton addButton = new ImageButton("nuevo.png", ThemeManager.mediumSpacing);
	public ImageButton trashButton = new ImageButton("papelera.png", ThemeManager.mediumSpacing);
	public ImageButton linesButton = new ImageButton("lineas-doc.png", ThemeManager.mediumSpacing);

	public ImageButton moveUpButton = new ImageButton("flecha_arriba.png", ThemeManager.mediumSpacing);
	public ImageButton moveDownButton = new ImageButton("flecha_abajo.png", ThemeManager.mediumSpacing);
	public ImageButton sortButton = new ImageButton("ordenar.png", ThemeManager.mediumSpacing);

	/**
	 * includeArrows decides whether the second separator and the three reorder buttons are added.
	 * When it is false those buttons still exist as fields but are never placed on the toolbar.
	 */
	public ArticleLinesToolbar(boolean includeArrows) {
		super(1);
		addButton.setTooltip(Messages.get("nuevo") + " (F7)");
		deleteButton.setTooltip(Messages.get("borrar"));
		editButton.setTooltip(Messages.get("editar"));
		viewButton.setTooltip(Messages.get("irA"));
		trashButton.setTooltip(Messages.get("papelera"));
		// The lines-list tooltip fills the listadoDe1 message pattern with the lineas message as
		// its single argument.
		linesButton.setTooltip(Messages.format("listadoDe1", new String[] { Messages.get("lineas") }));
		moveUpButton.setTooltip(Messages.get("subir"));
		moveDownButton.setTooltip(Messages.get("bajar"));
		sortButton.setTooltip(Messages.get("reordenar"));
		addChild(addButton);
		addChild(deleteButton);
		addChild(editButton);
		addChild(viewButton);
		addChild(trashButton);
		addSeparator();
		addChild(linesButton);
		if (includeArrows) {
			addSeparator();
			// Sort is inserted between the up and down arrows, so it shows in the middle of the
			// group.
			addChild(moveUpButton);
			addChild(sortButton);
			addChild(moveDownButton);
		} 
	}
}
