/*
 * Defines the list setting formato_email_tpv with a default of 0 and the caption email, flagged
 * required, hidden and voice. apply sets the panel to registry table 258 and preselects a single
 * root FilterNode, constructed with 6, holding four column-2 conditions against the names of
 * registry tables 92, 94, 96 and 98. This is the same tree that the default, extensive and gift
 * format options build.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

public class TpvEmailFormatOption extends AbstractListSetting {
	
	public TpvEmailFormatOption(DatabaseSession session) {
		super(
				session,
				"formato_email_tpv",
				Messages.get("email"),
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
		// A fresh condition and value are created for every child, so the four nodes never share a
		// FilterCondition or TextValue instance.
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
		// Only the root goes into selected, and nothing removes earlier entries, so each apply
		// call adds one more root.
		selected.add(rootNode);
	}

}
