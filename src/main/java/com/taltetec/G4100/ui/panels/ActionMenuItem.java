/*
 * Wraps a Swing JMenuItem in a ComponentPanel with the theme body font. Text, icon and a single
 * action listener are each optional, and a null argument leaves that part unset.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.theme.ThemeManager;

public class ActionMenuItem extends ComponentPanel {

	public ActionMenuItem(ImageValue icon, String text, ActionListener listener) {
		setComponent(new JMenuItem());
		getMenuItem().setFont(ThemeManager.bodyFont);
		if (text != null)
			getMenuItem().setText(text);
		if (icon != null)
			getMenuItem().setIcon(icon.getImage());
		if (listener != null)
			getMenuItem().addActionListener(listener);
	}

	public JMenuItem getMenuItem() {
		return (JMenuItem) super.getComponent2();
	}

	/**
	 * A null text clears the label to an empty string instead of passing null to Swing.
	 */
	public void setText4(String text) {
		if (text == null)
			getMenuItem().setText("");
		else
			getMenuItem().setText(text);
	}

	/**
	 * Returns the same menu item, so callers of the base getter get the JMenuItem.
	 */
	@Override
	public JComponent getComponent2() {
		return getMenuItem();
	}

}
