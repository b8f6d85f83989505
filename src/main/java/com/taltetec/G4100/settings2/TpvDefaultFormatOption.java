/*
 * Defines the list setting formato_defecto_tpv with a default of 0 and the caption normal, flagged
 * required, hidden and voice. apply shows registry table 258 and adds to selected one root
 * FilterNode, built with 6, whose four children each compare column 2 with the name of registry
 * table 92, 94, 96 or 98. The email, extensive and gift options build the same tree, while the
 * origins option uses tables 91, 93, 95 and 97.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

public class TpvDefaultFormatOption extends AbstractListSetting {
	
	public TpvDefaultFormatOption(DatabaseSession session) {
		super(
				session,
				"formato_defecto_tpv",
				Messages.get("normal"),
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
		// Each child gets its own FilterCondition and TextValue; the locals are only reassigned,
		// so no two children share an object.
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
		// The whole tree is added as one entry. selected is not cleared first, so repeated apply
		// calls accumulate trees.
		selected.add(rootNode);
	}

}
