package com.taltetec.G4100.dashboard;

/**
 * A click on a help link in the text chunks between a page's videos: opens the topic it names,
 * as ListenerEnlace does for headlines.
 */
class ListenerVideoHtml extends ListenerEnlace {

	ListenerVideoHtml(HelpBrowser browser) {
		super(browser);
	}
}
