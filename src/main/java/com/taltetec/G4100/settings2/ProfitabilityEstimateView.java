/*
 * Defines a list setting under control_rentabilidad_vista_presupues with long default 0, whose
 * label nests presupuestos in lineasDe1 and that in vistaDe1, and whose options are registry table
 * 41 narrowed by one filter node.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

public class ProfitabilityEstimateView extends AbstractListSetting {

	public ProfitabilityEstimateView(DatabaseSession session) {
		super(session, "control_rentabilidad_vista_presupues", Messages.format("vistaDe1", new String[] { Messages.format("lineasDe1", new String[] { Messages.get("presupuestos") }) }), new LongValue(0L));
	}

	@Override
	public void apply() {
		panel = Registry.tables.getTable(41);
		// Table 41 must be a Section for this cast; the node matches its item 0 against table 91's
		// code and is appended to items on every apply call.
		items.add(new FilterNode(new FilterCondition(((Section) panel).getItem(0)), new LongValue(Registry.tables.getTable(91).code)));
	}

}
