/*
 * Handles focus loss on a line whose article id is positive. When applyLotBarcode succeeds, a
 * modified line is saved; otherwise the lot text is selected so the user can correct it.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.views.ContextMenu;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class AmountFocusLostListener extends FocusAdapter {

	final ContextMenu validator;
	final PurchaseLineEditor owner;

	AmountFocusLostListener(final PurchaseLineEditor ownerArg, final ContextMenu validatorArg) {
		super();
		owner = ownerArg;
		validator = validatorArg;
	}

	public void focusLost(final FocusEvent focusEvent) {
		if (owner.currentArticleId != null && owner.currentArticleId.getValue5() > 0) {
			if (owner.applyLotBarcode()) {
				// A zero quantity becomes DecimalValue(1000000, 0) before canSave runs, and
				// clearing linesModified keeps later focus losses from saving again.
				if (owner.linesModified) {
					if (owner.formPanel.quantityField.commitValue().getAmount().longValue() == 0) {
						owner.formPanel.quantityField.setValue2(new DecimalValue(1000000, 0));
					}
					owner.canSave();
					owner.linesModified = false;
				}
			} else {
				owner.formPanel.lotField.selectAll2();
				// Focus goes back to the lot field only when the validator panel's frame is
				// focused, the lot field is showing and no search is running.
				if (MainDesktopFrame.isFrameFocused(validator.getPanel())
						&& owner.formPanel.lotField.textField().isShowing() && !owner.searchRunning) {
					owner.formPanel.lotField.focus();
				}
			}
		}
	}

}
