/*
 * When the article code field loses focus, loadArticle resolves the code. A non-empty code that
 * does not resolve plays a sound and is selected for retyping, and a modified line is saved.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.views.ContextMenu;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class CodeFieldFocusLostListener extends FocusAdapter {

	final ContextMenu validator;
	final PurchaseLineEditor owner;

	CodeFieldFocusLostListener(final PurchaseLineEditor ownerArg, final ContextMenu validatorArg) {
		super();
		owner = ownerArg;
		validator = validatorArg;
	}

	public void focusLost(final FocusEvent focusEvent) {
		// Runs first and always; its return value later decides whether focus skips past the
		// quantity field.
		final boolean createdArticle = owner.loadArticle();

		// An open overlay search and the literal code "=0" are both exempt from the rejection
		// below.
		if (!owner.overlaySearch && (owner.currentArticleId == null || owner.currentArticleId.getValue5() <= 0)
				&& !owner.formPanel.codeField.getText5().equals("=0")) {
			if (owner.formPanel.codeField.getText5().length() > 0) {
				SpeechUtil.playSound("mal.wav");
			}
			owner.formPanel.codeField.selectAll2();
			if (MainDesktopFrame.isFrameFocused(validator.getPanel())
					&& owner.formPanel.codeField.textField().isShowing() && !owner.searchRunning) {
				owner.formPanel.codeField.focus();
			}
		}
		// Calling transferFocus from the quantity input moves on to the next component, so
		// quantity entry is skipped when loadArticle returned true.
		if (owner.suggestQuantityOne && createdArticle) {
			owner.formPanel.quantityField.getInput().textField().transferFocus();
		}
		// Same save step as the amount field: a zero quantity becomes DecimalValue(1000000, 0),
		// then canSave runs and the flag is cleared.
		if (owner.linesModified) {
			if (owner.formPanel.quantityField.commitValue().getAmount().longValue() == 0) {
				owner.formPanel.quantityField.setValue2(new DecimalValue(1000000, 0));
			}
			owner.canSave();
			owner.linesModified = false;
		}
	}

}
