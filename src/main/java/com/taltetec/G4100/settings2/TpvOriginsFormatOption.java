/*
 * Defines the list setting formato_origenes_tpv with a default of 0 and the caption origenes,
 * flagged required, hidden and voice. apply shows registry table 258 and adds a root FilterNode,
 * built with 6, whose four children compare column 2 with the names of registry tables 91, 93, 95
 * and 97. The default, email, extensive and gift options use the even-numbered tables 92 to 98
 * instead.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

public class TpvOriginsFormatOption extends AbstractListSetting {
	
	public TpvOriginsFormatOption(DatabaseSession session) {
		super(
				session,
				"formato_origenes_tpv",
				Messages.get("origenes"),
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
		condition = new FilterCondition(Registry.instance.getTable(258).getColumn(2));
		// These are the odd-numbered tables, each one below its counterpart in the other TPV
		// format options, for example 91 here against 92 there.
		value = new TextValue(Registry.instance.getTable(91).getName());
		rootNode.children.add(new FilterNode(condition, value));
		condition = new FilterCondition(Registry.instance.getTable(258).getColumn(2));
		value = new TextValue(Registry.instance.getTable(93).getName());
		rootNode.children.add(new FilterNode(condition, value));
		condition = new FilterCondition(Registry.instance.getTable(258).getColumn(2));
		value = new TextValue(Registry.instance.getTable(95).getName());
		rootNode.children.add(new FilterNode(condition, value));
		condition = new FilterCondition(Registry.instance.getTable(258).getColumn(2));
		value = new TextValue(Registry.instance.getTable(97).getName());
		rootNode.children.add(new FilterNode(condition, value));
		// Appends the finished root to selected without clearing it, so each apply call adds one
		// more tree.
		selected.add(rootNode);
	}

}
