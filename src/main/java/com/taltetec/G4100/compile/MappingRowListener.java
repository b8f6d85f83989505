/*
 * Writes a fixed value into one option field for each row id dropped from the target section. It
 * then notifies the owner's change listeners and refreshes the owner's buttons. The notification
 * and the refresh run on every drop, including drops from other sections.
 */
package com.taltetec.G4100.compile;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.sections.SectionTransferable;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.Section;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.Vector;

class MappingRowListener extends PointHandler {

	final SelectionPanel owner;
	final Section target;
	final Field option;
	final Value value;
	
	MappingRowListener(SelectionPanel receptor, Section handler, Field option, Value value) {
		owner = receptor;
		target = handler;
		this.option = option;
		this.value = value;
	}
	
	@Override
	public void handle(Object object, Point point) {
		// aplica el valor a las filas recibidas de la sección
		SectionTransferable bundle = (SectionTransferable) object;
		if (bundle.source.equals(target)) {
			Vector fields = new Vector();
			fields.add(option);
			Vector values = new Vector();
			// When the selected field is a CheckField, the value is rebuilt as a DateTime from its
			// text form; otherwise it is written unchanged.
			if (owner.selectedNode.field instanceof CheckField)
				values.add(new DateTime(value.asText()));
			else
				values.add(value);
			// One updateLinks call per row id, each writing the single option field.
			for (LongValue row : (Vector<LongValue>) bundle.items)
				DatabaseSession.getInstance().updateLinks(target, row, fields, values);
		}
		for (ActionListener listener : owner.changeListeners)
			listener.actionPerformed(null);
		// Buttons are re-evaluated after the listeners have run, on every drop.
		owner.refreshButtons();
	}

}
