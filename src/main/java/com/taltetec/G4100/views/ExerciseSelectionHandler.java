/*
 * Opens the exercise record whose id is reported by the import that ExerciseMenu starts, using the
 * menu passed in at construction.
 */
package com.taltetec.G4100.views;

import java.awt.Point;

import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.datetime.LongValue;

/**
 *  Abrir la ficha de ejercicio seleccionada
 */
class ExerciseSelectionHandler extends PointHandler {
	
	final ExerciseMenu menu;
	
	ExerciseSelectionHandler(ExerciseMenu menu) {
		this.menu = menu;
	}

	@Override
	public void handle(Object event, Point position) {
		// A null id opens nothing.
		LongValue idEjercicio = (LongValue) event;
		if (idEjercicio != null) {
			menu.openRecord(idEjercicio);
		}
	}
	
}
