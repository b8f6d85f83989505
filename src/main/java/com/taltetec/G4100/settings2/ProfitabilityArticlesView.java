/*
 * Defines a list setting under control_rentabilidad_vista_articulos with long default 0, whose
 * options are registry table 41 narrowed by one filter node.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

public class ProfitabilityArticlesView extends AbstractListSetting {

	public ProfitabilityArticlesView(DatabaseSession session) {
		super(session, "control_rentabilidad_vista_articulos", Messages.format("vistaDe1", new String[] { Messages.get("articulos") }), new LongValue(0L));
	}

	@Override
	public void apply() {
		panel = Registry.tables.getTable(41);
		// Table 41 must be a Section for this cast to succeed; the node matches the section's item
		// 0 against table 64's code and is appended to items on every apply call, which does not
		// clear items first.
		items.add(new FilterNode(new FilterCondition(((Section) panel).getItem(0)), new LongValue(Registry.tables.getTable(64).code)));
	}

}
