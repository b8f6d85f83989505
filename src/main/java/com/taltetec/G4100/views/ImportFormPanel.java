package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Panel de selección de fechas para la importación de llamadas SUTIL
 */
class ImportFormPanel extends WatermarkedPanel {

	final SutilImportPanel panel;
	final CampoFecha model;
	
	ImportFormPanel(SutilImportPanel panel, CampoFecha model) {
		
		this.panel = panel;
		this.model = model;
		
	}
	
	/**
	 * Focus goes to the start-date field.
	 */
	@Override
	public void focus() {
		
		// Se delega en el campo de fecha inicial
		model.focus();
		
	}
	
}
