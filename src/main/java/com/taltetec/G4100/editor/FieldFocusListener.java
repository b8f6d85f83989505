/*
 * Handles the article field losing focus: loadArticleFromCode runs first. Then, when no
 * superimposed search is open, no article with a positive value is selected and the text is not
 * "=0", the field is restored. It is also cleared if its frame has focus, it is showing and no
 * search is running.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.desktop.MainDesktopFrame;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FieldFocusListener extends FocusAdapter {
	final LineItemsController owner;
	final ContextMenu editor;

	FieldFocusListener(LineItemsController owner, ContextMenu c) {
		this.owner = owner;
		editor = c;
	}

	@Override
	public void focusLost(FocusEvent e) {
		owner.loadArticleFromCode();
		// Revisar si selecciono articulo pero con stock cero
		if (!owner.superimposedSearch
				&& (owner.selectedArticle == null || owner.selectedArticle.getLong() <= 0)
				&& !owner.lineForm.articleField.getText().equals("=0")
				) {
			// The warning sound plays only when something was typed.
			if (owner.lineForm.articleField.getText().length() > 0)
				SpeechUtil.playSound("mal.wav");
			owner.lineForm.articleField.restoreValue();
			if (MainDesktopFrame
					.isFrameFocused(editor.getPanel())
					&& owner.lineForm.articleField.getComponent().isShowing()
					&& !owner.inSearch)
				owner.lineForm.articleField.clear2();
		}
	}
}
