package com.taltetec.G4100.editor;

import com.taltetec.G4100.a.accountdigits.QuickEntryDialog;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.support.callbacks.ActionHandler;

/**
 * Resource picked in the rental entry dialog (item 0): item 3, whether the resource goes in, is
 * preset to the opposite of the newest state recorded for it, so a new entry toggles it.
 */
class QuickEntryEditor extends ActionHandler {
	final LineEditor3 owner;
	final QuickEntryDialog dialog;

	QuickEntryEditor(LineEditor3 owner, QuickEntryDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onSelect(LongValue resource) {
		if (resource != null && resource.getLong() > 0)
			dialog.setFieldValue(owner.getTicket().getItem(3), new BooleanValue(!owner.findMatch(resource).getBoolean()));
	}
}
