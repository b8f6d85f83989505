package com.taltetec.G4100.editor;

import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.desktop.MainDesktopFrame;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Runs when the line editor loses focus. It acts only when an article with a positive id is
 * selected.
 */
class FocusLostSaver extends FocusAdapter {
	final SalesLineEditor3 owner;
	final ContextMenu context;
	FocusLostSaver(SalesLineEditor3 owner, ContextMenu context) { this.owner=owner; this.context=context; }
	public @Override void focusLost(FocusEvent e) {
		if (owner.articleRef!=null&&owner.articleRef.getId()>0) {
			// If lot search applies, pending extras are saved. Otherwise the lot text is selected
			// and may take focus back.
			if (owner.applyLotSearch()) {
				if (owner.extrasChanged) {
					// sin valor asignado se toma 1000000 como valor por defecto
					if (owner.form.quantityField.getValue().getNumber().longValue()==0) owner.form.quantityField.setValue(new DecimalValue(1000*1000,0));
					owner.canSave();
					// Clearing the flag stops the next focus loss from saving the same extras
					// again.
					owner.extrasChanged=false;
				}
			} else {
				owner.form.lotField.selectAll();
				// Takes focus back only if its window is current, the lot field is showing and no
				// search is running.
				if (MainDesktopFrame.isCurrent(context.getOwnerWindow())&&owner.form.lotField.getComponent().isShowing()&&!owner.searching) owner.form.lotField.focus();
			}
		}
	}
}
