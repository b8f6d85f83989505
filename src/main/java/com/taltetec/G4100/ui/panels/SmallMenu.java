/*
 * Wraps a Swing JMenu in a ComponentPanel with optional text and icon, styled with the theme's
 * headingFont22; getComponent2 returns the menu itself.
 */
package com.taltetec.G4100.ui.panels;

import javax.swing.JComponent;
import javax.swing.JMenu;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.theme.ThemeManager;

public class SmallMenu extends ComponentPanel {

	public SmallMenu(ImageValue icon, String text) {
		setComponent(new JMenu());
		if (text != null)
			getMenu().setText(text);
		if (icon != null)
			getMenu().setIcon(icon.getImage());
		getMenu().setFont(ThemeManager.headingFont22);
	}

	public JMenu getMenu() {
		return (JMenu) super.getComponent2();
	}

	@Override
	public JComponent getComponent2() {
		return getMenu();
	}

}
