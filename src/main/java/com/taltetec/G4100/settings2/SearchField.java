/*
 * Builds one search settings group per attachment table, captioned with the busqueda text and the
 * table title.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;

public class SearchField extends SettingsGroup {

	public SearchField(AttachmentBaseTable t) {
		super(Messages.format("campo1en2",new String[]{Messages.get("busqueda"),t.getTitle()}),30000);
		// each table gets its own id above the 30000 base
		id += t.code;
		// The key comes from ValueCache.getOptionsFor rather than a name lookup, and the table is
		// its only child. Two tables with the same code would get the same id.
		keys.add(ValueCache.getOptionsFor(t));
		children.add(t);
	}

}
