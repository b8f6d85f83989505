/*
 * Fills a settings group by walking the menu tree depth first from the root returned by
 * MenuBuilder.mainMenuPlus, adding one key for each item the check below accepts.
 */
package com.taltetec.G4100.settings2;

import java.util.Iterator;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.menu.MenuItem;

public class AutoRunListPanel extends SettingsGroup {
    public AutoRunListPanel(int id){
		super(Messages.get("ejecutarAlEntrar"), id);

		addAutoRunItems(MenuBuilder.mainMenuPlus());
	}

	public void addAutoRunItems(MenuItem m){
		// Only items with a positive code and an action get a key, but the children of a skipped
		// item are still visited.
		if(m.code > 0 && m.action != null){
			keys.add(ValueCache.getPrinterFor(m));
		}

		for (Iterator iterator = m.children.iterator(); iterator.hasNext(); )
			addAutoRunItems((MenuItem) iterator.next());
	}
}
