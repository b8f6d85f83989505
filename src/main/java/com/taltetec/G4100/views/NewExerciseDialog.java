package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.field.IntegerField;

/**
 *  Cuadro de diálogo para crear una contabilidad por defecto 
 */
class NewExerciseDialog extends WatermarkedPanel {
	
	final IntegerField form;
	final ExerciseMenu menu;
	
	NewExerciseDialog(ExerciseMenu menu, IntegerField form) {
		this.menu = menu;
		this.form = form;
	}

	@Override
	public void focus() {
		form.reset();
	}
	
}
