package com.taltetec.G4100.ui.field;

/**
 * Setup, refresh and print hooks; this interface fixes no call order.
 */
public interface PanelLifecycle {

	void setup();

	void refresh();

	void print();
}
