/*
 * On selection, reads a reference from one field in entry 1 of owner.tabs. It looks up that key's
 * field 3 in PaymentMethods and writes the result into another field of the same entry.
 */
package com.taltetec.G4100.app.cobros;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.PaymentMethods;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;

import java.util.Vector;

class ReceiptListener extends ActionHandler {

	ReceiptListener(PaymentAllocator owner) {
		this.owner = owner;
	}

	@Override
	public void onSelect(LongValue receiptId) {
		// receiptId is unused; the key comes from the first control of the panel at index 1.
		ReferenceValue assignedTo = (ReferenceValue) ((BaseField) ((BasePanel) ((Vector) owner.tabs.get(1)).get(1))
				.getControls().firstElement()).getValue();

		// An empty reference skips the lookup and leaves the target field unchanged.
		if (!assignedTo.isEmpty2()) {
			Vector filters = new Vector();
			filters.add(new FilterCondition(PaymentMethods.getInstance().getField(3)));

			Vector result = DatabaseSession.getInstance().queryByAgent(PaymentMethods.getInstance(), filters, assignedTo.getKey());

			// The target is the first control of the panel at index 3.
			if (result != null) {
				((BaseField) ((BasePanel) ((Vector) owner.tabs.get(1)).get(3)).getControls().firstElement())
						.setValue2((Value) result.firstElement());
			}
		}
	}

	final PaymentAllocator owner;
}
