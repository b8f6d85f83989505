package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;

/**
 * Completion of the credit rows' posting (CreditsMenuListener): the owning panel is refreshed.
 */
class CreditsMenuCallback extends PointHandler {
	final CreditsMenuListener menu;

	CreditsMenuCallback(CreditsMenuListener creditsMenuListener) {
		menu = creditsMenuListener;
	}

	/**
	 * Both arguments are ignored; completion only triggers a refresh of the owning panel.
	 */
	@Override public void handle(Object o, Point p) {
		menu.owner.refresh();
	}
}
