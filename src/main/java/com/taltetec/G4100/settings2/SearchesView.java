/*
 * Declares a hidden per-section list setting whose key is "vb:" plus the section caption,
 * defaulting to 0. Its caption is built from vistaPara1 with busquedas.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

public class SearchesView extends AbstractListSetting {

	public SearchesView(DatabaseSession session, Section s) {
		super(session, "vb:"+s.getCaption(), Messages.format("vistaPara1",new String[]{Messages.get("busquedas")}), new LongValue(0L));
		hidden = true;
		// Bound at construction like ListingView and RecordView, so apply is empty. The cast on
		// the next line needs this table to be a Section.
		panel = session.sessionHelper.getTable(41);
		// only offer the views that belong to the given section
		items.add(new FilterNode(new FilterCondition(((Section)panel).getItem(0)),new LongValue(s.code)));
	}

	@Override
	public void apply() {
	}

}
