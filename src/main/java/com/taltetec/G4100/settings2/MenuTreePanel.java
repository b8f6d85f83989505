/*
 * Fills a settings group with one key per menu item of positive code, visited depth first from
 * MenuBuilder.mainMenuPlus. Each item's indent is stored in the key's multiValued field.
 */
package com.taltetec.G4100.settings2;

import java.util.Iterator;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.menu.MenuItem;

public class MenuTreePanel extends SettingsGroup {
  public MenuTreePanel(int id){
		super(Messages.get("menu"), id);

		addMenuItems(MenuBuilder.mainMenuPlus(), 0);
	}

	// Walks the menu tree, indenting each level by 30
	public void addMenuItems(MenuItem m, int deep){
		// The root starts at 0, so its children get 30 and grandchildren 60. A skipped item still
		// passes the deeper value to its children.
		if (m.code > 0) {
			keys.add(ValueCache.getViewFor(m));
			((Setting) keys.lastElement()).multiValued = deep;
		}

		for (Iterator iterator = m.children.iterator(); iterator.hasNext(); )
			addMenuItems((MenuItem) iterator.next(), deep + 30);
	}
}
