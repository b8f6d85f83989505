/*
 * Defines a hidden list setting per Section, keyed "ca:" plus that section's caption, and
 * captioned by avisoDe1 filled with the repetidos message. The constructor sets up everything, so
 * apply() does nothing.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

public class RepeatedWarningsView extends AbstractListSetting {
	public RepeatedWarningsView(DatabaseSession session, Section definition) {
		super(session, "ca:" + definition.getCaption(), 
				Messages.format("avisoDe1", new String[] {Messages.get("repetidos")}), new LongValue(0L));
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
