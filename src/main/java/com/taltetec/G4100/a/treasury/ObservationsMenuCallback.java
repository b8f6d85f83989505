/*
 * Posting callback for ObservationsMenuListener: it ignores its object and point and refreshes
 * that listener's owner panel.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;

class ObservationsMenuCallback extends PointHandler {
	final ObservationsMenuListener menu;

	ObservationsMenuCallback(ObservationsMenuListener observationsMenuListener) {
		menu = observationsMenuListener;
	}

	@Override public void handle(Object o, Point p) {
		menu.owner.refresh();
	}
}
