/*
 * JMenu wrapper that keeps long menus usable by splitting its children into submenus of 40 once
 * more than 40 have been added.
 */
package com.taltetec.G4100.ui.panels;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.theme.ThemeManager;

public class GroupedMenu extends ComponentPanel {
	Vector children = new Vector();
	Vector groups = new Vector();

	public GroupedMenu(ImageValue icon, String text) {
		setComponent(new JMenu());
		getMenu().setFont(ThemeManager.bodyFont);
		if (text != null)
			getMenu().setText(text);
		if (icon != null)
			getMenu().setIcon(icon.getImage());
	}

	public JMenu getMenu() {
		return (JMenu) super.getComponent2();
	}

	@Override
	public void addChild(ComponentPanel child) {
		children.add(child);
		// The first 40 children go straight into the menu. After that, sizes 41, 81, 121 and so on
		// (size % 40 == 1) open a new group submenu, and every other item goes into the last
		// group.
		if (children.size() > 40) {
			if (children.size() % 40 == 1) {
				// On the 41st add, the menu is emptied and the first 40 items move into a "1 - 40"
				// group before the new item is placed.
				if (children.size() == 41) {
					removeAllChildren();
					groups.add(new GroupedMenu(null, "1 - 40"));
					super.addChild((ComponentPanel) groups.lastElement());
					for (int i = 0; i < children.size() - 1; i++)
						((GroupedMenu) groups.lastElement()).addChild((ComponentPanel) children.elementAt(i));
				}
				// The label comes from the new item's position; for example, 41 gives "41 - 80"
				// and 81 gives "81 - 120".
				groups.add(new GroupedMenu(null, children.size() + " - " + (children.size() + 40 - 1)));
				super.addChild((ComponentPanel) groups.lastElement());
				((GroupedMenu) groups.lastElement()).addChild((ComponentPanel) children.lastElement());
			} else
				((GroupedMenu) groups.lastElement()).addChild((ComponentPanel) children.lastElement());
		} else
			super.addChild((ComponentPanel) children.lastElement());
	}

	@Override
	public JComponent getComponent2() {
		return getMenu();
	}

}
