package com.taltetec.G4100.dashboard;

import java.awt.Point;

import com.taltetec.G4100.support.callbacks.PointHandler;

/** A click on an "isbue://ayuda/..." link of a help page: opens the topic it names. */
class ListenerEnlace extends PointHandler {
	final HelpBrowser browser;

	ListenerEnlace(HelpBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void handle(Object link, Point point) {
		browser.openLink(String.valueOf(link));
	}
}
