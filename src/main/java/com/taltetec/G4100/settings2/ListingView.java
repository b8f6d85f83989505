/*
 * Declares a hidden per-section list setting whose key is "vt:" plus the section caption. Each
 * section therefore stores its own listing choice, with a default of 0.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

public class ListingView extends AbstractListSetting {

	public ListingView(DatabaseSession session, Section s) {
		super(session, "vt:"+s.getCaption(), Messages.get("listado"), new LongValue(0L));
		hidden = true;
		// The panel is bound here rather than in apply, so the empty apply below is enough. It
		// must be a Section, or the cast on the next line throws ClassCastException.
		panel = session.sessionHelper.getTable(41);
		// The filter compares the first item of that table with the section's code.
		items.add(new FilterNode(new FilterCondition(((Section)panel).getItem(0)),new LongValue(s.code)));
	}

	@Override
	public void apply() {
	}

}
