/*
 * Builds a hidden list setting per section, keyed "mf:" plus the section caption, long default 0;
 * its panel is fixed in the constructor from session helper entry 41, so apply() stays empty.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

public class MiniCardItem extends AbstractListSetting
{
	public MiniCardItem(DatabaseSession es, Section section)
	{
		super(es, "mf:" + section.getCaption(), Messages.get("miniFicha"), new LongValue(0));

		hidden = true;

		panel = es.sessionHelper.get(41);

		// Filters the list to rows whose first panel item equals this section's code; the cast
		// requires entry 41 to be a Section.
		items.add(new FilterNode(new FilterCondition(
			((Section) panel).getItem(0)), new LongValue(
			section.code)));
	}

	@Override
	public void apply()
	{
	}
}
