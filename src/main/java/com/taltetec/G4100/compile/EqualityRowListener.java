/*
 * Writes one value into the selected node's field for every row dropped from the target section,
 * then notifies the owner's change listeners. Notification happens only when the drop source
 * matches the target, so a drop from another section has no effect at all.
 */
package com.taltetec.G4100.compile;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.sections.SectionTransferable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Section;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.Vector;

class EqualityRowListener extends PointHandler {

	final SelectionPanel owner;
	final Section target;
	final Value value;
	
	EqualityRowListener(SelectionPanel receptor, Section handler, Value value) {
		owner = receptor;
		target = handler;
		this.value = value;
	}
	
	@Override
	public void handle(Object object, Point point) {
		// aplica el valor a las filas recibidas de la sección
		SectionTransferable bundle = (SectionTransferable) object;
		if (bundle.source.equals(target)) {
			Vector fields = new Vector();
			fields.add(owner.selectedNode.field);
			Vector values = new Vector();
			// A ReferenceValue is stored as given. Any other value is cast to a LongValue id,
			// which the session resolves against the source table of the selected ListField. The
			// field must therefore be a ListField whose source is an AttachmentBaseTable, or the
			// casts fail.
			if (value instanceof ReferenceValue) {
				values.add(value);
			} else {
				values.add(DatabaseSession.getInstance().resolveValue((AttachmentBaseTable) ((ListField) owner.selectedNode.field).getSource(), (LongValue) value));
			}
			for (LongValue entity : (Vector<LongValue>) bundle.items)
				DatabaseSession.getInstance().updateLinks(target, entity, fields, values);
			// Listeners run once, after all rows have been updated.
			for (ActionListener listener : owner.changeListeners)
				listener.actionPerformed(null);
		}
	}

}
