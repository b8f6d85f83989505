/*
 * Defines a hidden list setting per Section, keyed "ci:" plus that section's caption so that each
 * section gets its own entry. The constructor fixes both the source table and the filter, so
 * apply() has nothing left to do.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

public class ImportantFieldsView extends AbstractListSetting {
	public ImportantFieldsView(DatabaseSession session, Section definition) {
		super(session, "ci:" + definition.getCaption(), 
				Messages.get("camposImportantes"), new LongValue(0L));
		hidden = true;
		this.panel = session.sessionHelper.getTable(41);
		// Matches item 0 of getTable(41) against the section's code. The cast requires that table
		// to be a Section.
		this.items.add(new FilterNode(new FilterCondition(((Section) this.panel).getItem(0)), new LongValue(definition.code)));
	}
	@Override
	public void apply() {
	}
}
