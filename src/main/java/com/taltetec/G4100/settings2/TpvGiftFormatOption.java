/*
 * Defines the list setting formato_regalo_tpv with a default of 0 and the caption regalo, flagged
 * required, hidden and voice. apply points the panel at registry table 258 and preselects one root
 * FilterNode, constructed with 6, whose four children compare column 2 with the names of registry
 * tables 92, 94, 96 and 98. This matches the default, email and extensive format options.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

public class TpvGiftFormatOption extends AbstractListSetting {
	
	public TpvGiftFormatOption(DatabaseSession session) {
		super(
				session,
				"formato_regalo_tpv",
				Messages.get("regalo"),
				new LongValue(0L)
		);
		required = true;
		hidden = true;
		voice = true;
	}
	
	@Override
	public void apply() {
		panel = Registry.instance.getTable(258);
		// one condition on column 2 of table 258 per table name
		FilterNode rootNode = new FilterNode(6);
		FilterCondition condition;
		TextValue value;
		// Each child is built from a newly created FilterCondition and TextValue, so no instance
		// is shared across the four nodes.
		condition = new FilterCondition(Registry.instance.getTable(258).getColumn(2));
		value = new TextValue(Registry.instance.getTable(92).getName());
		rootNode.children.add(new FilterNode(condition, value));
		condition = new FilterCondition(Registry.instance.getTable(258).getColumn(2));
		value = new TextValue(Registry.instance.getTable(94).getName());
		rootNode.children.add(new FilterNode(condition, value));
		condition = new FilterCondition(Registry.instance.getTable(258).getColumn(2));
		value = new TextValue(Registry.instance.getTable(96).getName());
		rootNode.children.add(new FilterNode(condition, value));
		condition = new FilterCondition(Registry.instance.getTable(258).getColumn(2));
		value = new TextValue(Registry.instance.getTable(98).getName());
		rootNode.children.add(new FilterNode(condition, value));
		// Adds only the root node. Because selected is not emptied here, each apply call appends
		// another root.
		selected.add(rootNode);
	}

}
