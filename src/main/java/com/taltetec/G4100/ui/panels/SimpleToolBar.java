package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.tables.Blueprint;
import com.taltetec.G4100.editor2.ShapeEditor;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

import javax.swing.SwingConstants;

//Barra de herramientas para el editor de planos
public class SimpleToolBar extends ToolBarPanel {

	// Crear los componentes
	ImageButton reloadButton = new ImageButton("recargar.png", ThemeManager.largeSpacing);
	ImageButton saveButton = new ImageButton("guardar.png", ThemeManager.largeSpacing);

	/**
	 * Toolbar for ShapeEditor in which reload calls init and save calls save.
	 */
	public SimpleToolBar(ShapeEditor editor) {
		super(SwingConstants.HORIZONTAL);
		// Poner los tooltips
		reloadButton.setTooltip(Messages.get("recargar"));
		saveButton.setTooltip(Messages.get("guardar"));
		// Añadir botón de recargar
		addChild(reloadButton);
		// Añadir botón de guardar si corresponde
		if (Blueprint.getBlueprintsInstance().getAccessLevel() >= 4) {
			// Save is added only when the Blueprint access level is 4 or above.
			addChild(saveButton);
		}
		// Gestión de los oyentes de los botones
		reloadButton.addActionListener3(e -> editor.init());
		// The listener is attached at every level; only the presence of the button depends on
		// access.
		saveButton.addActionListener3(e -> {
			editor.save();
		});
	}

}
