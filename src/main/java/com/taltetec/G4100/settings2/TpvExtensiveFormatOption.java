/*
 * Defines the list setting formato_extenso_tpv with a default of 0 and the caption extenso,
 * flagged required, hidden and voice. On apply it shows registry table 258 and adds to selected a
 * root FilterNode, built with 6, whose four children test column 2 against the names of registry
 * tables 92, 94, 96 and 98 in that order. Only the origins option uses the odd-numbered tables
 * instead.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

public class TpvExtensiveFormatOption extends AbstractListSetting {
	
	public TpvExtensiveFormatOption(DatabaseSession session) {
		super(
				session,
				"formato_extenso_tpv",
				Messages.get("extenso"),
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
		// The condition and value locals are reassigned rather than reused, so each of the four
		// children owns distinct objects.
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
		// The root is appended to selected without clearing it, so calling apply twice leaves two
		// identical trees.
		selected.add(rootNode);
	}

}
