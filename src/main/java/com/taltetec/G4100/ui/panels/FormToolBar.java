package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.cache.ConfigurationPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

import javax.swing.SwingConstants;

//Barra de herramientas con cancelar, recargar, guardar, historial y sincronizar
public class FormToolBar extends ToolBarPanel {

	// Componentes

	ImageButton cancelButton = new ImageButton("cancelar.png", ThemeManager.largeSpacing);
	ImageButton reloadButton2 = new ImageButton("recargar.png", ThemeManager.largeSpacing);
	ImageButton saveButton3 = new ImageButton("guardar.png", ThemeManager.largeSpacing);
	ImageButton historyButton = new ImageButton("historial.png", ThemeManager.largeSpacing);
	ImageButton modeButton2 = new ImageButton("modo.png", ThemeManager.largeSpacing);

	// Crear la barra de herramientas
	public FormToolBar(ConfigurationPanel panelConfiguracion) {
		// The listeners capture this panel, so the toolbar stays tied to one ConfigurationPanel.
		super(SwingConstants.HORIZONTAL);
		cancelButton.setTooltip(Messages.get("cancelar"));
		reloadButton2.setTooltip(Messages.get("recargar"));
		saveButton3.setTooltip(Messages.get("guardar"));
		historyButton.setTooltip(Messages.get("historialDeCambios"));
		modeButton2.setTooltip(Messages.get("sincronizar"));
		// Añadir botones
		addChild(cancelButton);
		addChild(reloadButton2);
		addChild(saveButton3);
		// The separators split the bar into three groups: editing actions, history and the mode
		// button.
		addSeparator();
		addChild(historyButton);
		addSeparator();
		addChild(modeButton2);
		// Asignar los eventos
		cancelButton.addActionListener3(e -> panelConfiguracion.clear());
		// Buttons and calls pair up like this: cancelar→clear, recargar→refresh, guardar→save,
		// historialDeCambios→openSelected, sincronizar→showResult.
		reloadButton2.addActionListener3(e -> panelConfiguracion.refresh());
		saveButton3.addActionListener3(e -> panelConfiguracion.save());
		historyButton.addActionListener3(e -> panelConfiguracion.openSelected());
		modeButton2.addActionListener3(e -> panelConfiguracion.showResult());
	}

	/**
	 * Enables the editing buttons while a settings group is open in the panel, and disables them
	 * when no group is shown.
	 */
	public void setEditMode(boolean editing) {
		cancelButton.setEnabled2(editing);
		reloadButton2.setEnabled2(editing);
		saveButton3.setEnabled2(editing);
		historyButton.setEnabled2(editing);
	}
}
