/*
 * Builds a horizontal toolbar for a report editor with reload and preview buttons. A save button
 * is added only when the stored formats' access level is 4 or more. Reload calls resetState,
 * preview calls print, and save calls save, all on the editor given to the constructor.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.tables.StoredFormats;
import com.taltetec.G4100.layout.editor.ReportEditor;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

import javax.swing.SwingConstants;

//Barra de herramientas para el editor de documentos
public class PreviewToolBar extends ToolBarPanel {

	// Crear los componentes

	ImageButton reloadButton = new ImageButton("recargar.png", ThemeManager.largeSpacing);
	ImageButton previewButton = new ImageButton("ver.png", ThemeManager.largeSpacing);
	ImageButton saveButton2 = new ImageButton("guardar.png", ThemeManager.largeSpacing);

	// Constructor
	public PreviewToolBar(ReportEditor editor) {
		super(SwingConstants.HORIZONTAL);
		// Poner los tooltips
		reloadButton.setTooltip(Messages.get("recargar"));
		previewButton.setTooltip(Messages.get("previsualizar"));
		saveButton2.setTooltip(Messages.get("guardar") + " (F6)");
		// Añadir botones
		addChild(reloadButton);
		addChild(previewButton);
		// Comprobar nivel
		if (StoredFormats.getInstance().getAccessLevel() >= 4) {
			// Below level 4 the save button stays out of the bar, although its listener is still
			// set below.
			addChild(saveButton2);
		}
		// Manejo de eventos
		reloadButton.addActionListener3(e -> editor.resetState());
		previewButton.addActionListener3(e -> editor.print());
		saveButton2.addActionListener3(e -> editor.save());
	}

}
