/*
 * Builds a one-row toolbar for a list of entries. Its groups, separated from each other, are: add,
 * delete, edit, view and trash; a lines-list button; a toggle whose tooltip joins the debe and
 * haber messages; and move-up, sort and move-down. All controls are public fields created in the
 * constructor, and no listeners are attached here, so the owner wires behaviour and reads the
 * toggle state.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

public class DebitCreditToolbar extends ToolBarPanel {

	public ImageButton editButton;
	public ImageButton viewButton;
	public ImageButton deleteButton;
	public ImageButton addButton;
	public ImageButton trashButton;

	public ImageButton moveUpButton;
	public ImageButton moveDownButton;
	public ImageButton sortButton;

	public ImageButton linesButton;
	/**
	 * A ToggleButtonPanel rather than an ImageButton, so it keeps a selected state. Its tooltip is
	 * set through setToolTipText2 instead of setTooltip.
	 */
	public ToggleButtonPanel filterButton;

	public DebitCreditToolbar() {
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
		filterButton = new ToggleButtonPanel("columnas.png", ThemeManager.mediumSpacing);
		addButton.setTooltip(Messages.get("nuevo") + " (F7)");
		deleteButton.setTooltip(Messages.get("borrar"));
		editButton.setTooltip(Messages.get("editar"));
		viewButton.setTooltip(Messages.get("irA"));
		trashButton.setTooltip(Messages.get("papelera"));
		moveUpButton.setTooltip(Messages.get("subir"));
		moveDownButton.setTooltip(Messages.get("bajar"));
		sortButton.setTooltip(Messages.get("reordenar"));
		// listadoDe1 is filled with the apuntes message here, where ArticleLinesToolbar and
		// LineToolbar pass lineas.
		linesButton.setTooltip(Messages.format("listadoDe1", new String[] { Messages.get("apuntes") }));
		filterButton.setToolTipText2(Messages.get("debe") + " / " + Messages.get("haber"));
		addChild(addButton);
		addChild(deleteButton);
		addChild(editButton);
		addChild(viewButton);
		addChild(trashButton);
		addSeparator();
		addChild(linesButton);
		addSeparator();
		addChild(filterButton);
		addSeparator();
		addChild(moveUpButton);
		addChild(sortButton);
		addChild(moveDownButton);
		// The toggle is selected after it has been added, so the toolbar first appears with it
		// switched on.
		filterButton.setSelected3(true);
	}
}
