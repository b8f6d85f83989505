/*
 * ActionMenuItem that replaces the body font set by its parent constructor with the theme's
 * headingFont22, and otherwise keeps the same text, icon and listener handling.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionListener;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.theme.ThemeManager;

public class SmallActionMenuItem extends ActionMenuItem {

	public SmallActionMenuItem(ImageValue icon, String text, ActionListener listener) {
		super(icon, text, listener);
		getMenuItem().setFont(ThemeManager.headingFont22);
	}

}
