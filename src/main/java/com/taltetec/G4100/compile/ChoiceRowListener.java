/*
 * Handles rows dropped from a section. When the drop comes from the target section, each
 * transferred row id gets the option field set to a false value through the database session. The
 * owner's change listeners are notified afterwards.
 */
package com.taltetec.G4100.compile;

import com.taltetec.G4100.core.sections.SectionTransferable;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.Section;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.Vector;

class ChoiceRowListener extends PointHandler {

	final SelectionPanel owner;
	final Section target;
	final Field option;
	
	ChoiceRowListener(SelectionPanel receptor, Section handler, Field option) {
		owner = receptor;
		target = handler;
		this.option = option;
	}
	
	@Override
	public void handle(Object object, Point point) {
		// aplica el valor falso a las filas recibidas de la sección
		SectionTransferable bundle = (SectionTransferable) object;
		// Drops from any other section write nothing, but the change listeners below still run.
		if (bundle.source.equals(target)){
			Vector fields = new Vector();
			fields.add(option);
			Vector values = new Vector();
			// The type of the false value follows the selected node's field: a DateTime for a
			// CheckField, a CalendarDate for anything else.
			if (owner.selectedNode.field instanceof CheckField)
				values.add(new DateTime(false));
			else
				values.add(new CalendarDate(false));
			// fields and values are parallel one-element vectors, so each updateLinks call writes
			// only the option field for one row id.
			for (LongValue entity : (Vector<LongValue>) bundle.items)
				DatabaseSession.getInstance().updateLinks(target, entity, fields, values);
		}
		for (ActionListener listener : owner.changeListeners)
			listener.actionPerformed(null);
	}

}
