/*
 * Declares a hidden per-section list setting whose key is "vf:" plus the section caption,
 * defaulting to 0. It uses the same table 41 and code filter as ListingView.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

public class RecordView extends AbstractListSetting {

	public RecordView(DatabaseSession session, Section s) {
		super(session, "vf:"+s.getCaption(), Messages.get("ficha"), new LongValue(0L));
		hidden = true;
		// The panel is set in the constructor, which is why apply does nothing. The panel must be
		// a Section for the cast below to succeed.
		panel = session.sessionHelper.getTable(41);
		// The first item of that table is matched against the section's code, as in ListingView
		// and SearchesView.
		items.add(new FilterNode(new FilterCondition(((Section)panel).getItem(0)),new LongValue(s.code)));
	}

	@Override
	public void apply() {
	}

}
