/*
 * Menu item that acts like a check box by swapping between two theme-tinted icons. Each click
 * flips the stored selected flag, updates the icon, then passes the event to every registered
 * listener. setSelected changes the state and icon without notifying anyone.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

public class CheckMenuItem extends ComponentPanel {
	ImageIcon selectedIcon;
	ImageIcon unselectedIcon;

	/**
	 * Raw vector of ActionListener filled by the constructor and addListener; duplicates are kept,
	 * and each entry is called once per click.
	 */
	Vector listeners = new Vector();
	boolean selected = false;

	/** Key of the stored row that keeps this item's state, or null until one is saved. */
	public Object existingRecord;

	public CheckMenuItem(String text, ActionListener listener) {
		// The dark theme tints the icons with the foreground color and other themes use the field
		// background; both are sized to the base font size.
		if (ThemeManager.isDarkTheme()) {
			selectedIcon = IconLoader.load("cbSeleccionado.png", ThemeManager.baseFontSize, ThemeManager.baseFontSize,
					false, ThemeManager.foregroundColor).icon;
			unselectedIcon = IconLoader.load("cbNoSeleccionado.png", ThemeManager.baseFontSize, ThemeManager.baseFontSize,
					false, ThemeManager.foregroundColor).icon;
		} else {
			selectedIcon = IconLoader.load("cbSeleccionado.png", ThemeManager.baseFontSize, ThemeManager.baseFontSize,
					false, ThemeManager.fieldBackground).icon;
			unselectedIcon = IconLoader.load("cbNoSeleccionado.png", ThemeManager.baseFontSize,
					ThemeManager.baseFontSize, false, ThemeManager.fieldBackground).icon;
		}

		setComponent(new JMenuItem());
		getMenuItem().setUI(new MenuItemUI());
		getMenuItem().setFont(ThemeManager.bodyFont);
		if (text != null)
			getMenuItem().setText(text);

		getMenuItem().setIcon(unselectedIcon);
		if (listener != null)
			listeners.add(listener);
		// The only listener on the JMenuItem itself; it calls the vector's listeners afterwards,
		// so they already see the toggled state.
		getMenuItem().addActionListener(l -> {
			selected = !selected;
			getMenuItem().setIcon(selected ? selectedIcon : unselectedIcon);
			for (ActionListener al : (Vector<ActionListener>) listeners)
				al.actionPerformed(l);
		});
	}

	public void addListener(ActionListener listener) {
		listeners.add(listener);
	}

	public JMenuItem getMenuItem() {
		return (JMenuItem) super.getComponent2();
	}

	/**
	 * Sets the state from code: it updates the icon but fires no listeners, unlike a click.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		getMenuItem().setIcon(selected ? selectedIcon : unselectedIcon);
	}

	/** Other name of setSelected. */
	public void setChecked(boolean selected) {
		setSelected(selected);
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public JComponent getComponent2() {
		return getMenuItem();
	}

}
