/*
 * Makes a new ChatMainPanel the single component this panel shows.
 */
package com.taltetec.G4100.ui.panels;

public class ChatWindow extends ComponentPanel {
	public ChatWindow() {
		setComponent(new ChatMainPanel());
	}
}
