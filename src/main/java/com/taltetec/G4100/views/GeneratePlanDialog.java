package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;

/**
 *  Cuadro de diálogo para la generación del plan general contable
 */
class GeneratePlanDialog extends WatermarkedPanel {
	
	final RadioButtonField option;
	final ExerciseMenu menu;
	
	GeneratePlanDialog(ExerciseMenu menu, RadioButtonField option) {
		this.menu = menu;
		this.option = option;
	}

	@Override
	public void focus() {
		option.focusField();
	}
	
}
