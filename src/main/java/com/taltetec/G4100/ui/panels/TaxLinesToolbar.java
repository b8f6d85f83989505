/*
 * Builds a one-row toolbar for document lines. Its groups, separated from each other, are: add,
 * delete, edit, view and trash; a lines-list button; a taxes toggle; move-up, sort and move-down;
 * and a merge button. Every control is a public field built at declaration. The constructor only
 * sets tooltips and order, so the owner attaches behaviour and reads the toggle state.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

public class TaxLinesToolbar extends ToolBarPanel {

	public ImageButton editButton = new ImageButton("editar.png", ThemeManager.mediumSpacing);
	/**
	 * A toggle rather than a plain button. Its tooltip uses the IVAIncluido message, and unlike
	 * DebitCreditToolbar's toggle its selection is not set here.
	 */
	public ToggleButtonPanel taxesButton = new ToggleButtonPanel("impuestos.png", ThemeManager.mediumSpacing);
	public ImageButton deleteButton = new ImageButton("borrar.png", ThemeManager.mediumSpacing);
	public ImageButton viewButton = new ImageButton("ver.png", ThemeManager.mediumSpacing);
	public ImageButton addButton = new ImageButton("nuevo.png", ThemeManager.mediumSpacing);
	public ImageButton trashButton = new ImageButton("papelera.png", ThemeManager.mediumSpacing);

	public ImageButton moveUpButton = new ImageButton("flecha_arriba.png", ThemeManager.mediumSpacing);
	public ImageButton moveDownButton = new ImageButton("flecha_abajo.png", ThemeManager.mediumSpacing);
	public ImageButton sortButton = new ImageButton("ordenar.png", ThemeManager.mediumSpacing);
	/**
	 * Merge is the only control after the last separator. Its tooltip uses the
	 * unirLineasDelMismoArticulo message.
	 */
	public ImageButton mergeButton = new ImageButton("unir.png", ThemeManager.mediumSpacing);

	public ImageButton linesButton = new ImageButton("lineas-doc.png", ThemeManager.mediumSpacing);

	public TaxLinesToolbar() {
		super(1);
		addButton.setTooltip(Messages.get("nuevo") + " (F7)");
		deleteButton.setTooltip(Messages.get("borrar"));
		editButton.setTooltip(Messages.get("editar"));
		viewButton.setTooltip(Messages.get("irA"));
		trashButton.setTooltip(Messages.get("papelera"));
		// Toggles take their tooltip through setToolTipText2, while image buttons use setTooltip.
		taxesButton.setToolTipText2(Messages.get("IVAIncluido"));
		moveUpButton.setTooltip(Messages.get("subir"));
		moveDownButton.setTooltip(Messages.get("bajar"));
		sortButton.setTooltip(Messages.get("reordenar"));
		mergeButton.setTooltip(Messages.get("unirLineasDelMismoArticulo"));
		linesButton.setTooltip(Messages.format("listadoDe1", new String[] { Messages.get("lineas") }));
		addChild(addButton);
		addChild(deleteButton);
		addChild(editButton);
		addChild(viewButton);
		addChild(trashButton);
		addSeparator();
		addChild(linesButton);
		addSeparator();
		addChild(taxesButton);
		addSeparator();
		addChild(moveUpButton);
		addChild(sortButton);
		addChild(moveDownButton);
		addSeparator();
		addChild(mergeButton);
	}
}
