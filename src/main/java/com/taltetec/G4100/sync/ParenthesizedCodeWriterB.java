/*
 * Handles a selection by querying persona field 55 for the selected key and writing the value,
 * wrapped in parentheses, to the label's third text. A null lookup result writes "()".
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.util.Vector;

class ParenthesizedCodeWriterB extends ActionHandler {
	/**
	 * Label fixed at construction; the most recent selection decides what its third text shows.
	 */
	final HelpLabel label;

	ParenthesizedCodeWriterB(HelpLabel label) {
		this.label = label;
	}

	@Override
	public void onSelect(LongValue key) {
		Vector<FilterCondition> select = new Vector<>();
		select.add(new FilterCondition(PersonaTable.getPersonaTable().getField(55)));
		Vector<Value> values = DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), select, key);
		if (values != null) {
			label.setText3("(" + values.elementAt(0).asText() + ")");
		} else {
			label.setText3("()");
		}
	}
}
