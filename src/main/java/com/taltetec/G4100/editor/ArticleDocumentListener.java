package com.taltetec.G4100.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Edits of the article text in the purchase line editor clear articleLoaded, so the text is
 * resolved again into an article before the line is saved (as the sales editor's
 * ResetTextListener does for its article field).
 */
class ArticleDocumentListener implements DocumentListener {

	final PurchaseLineEditor owner;

	ArticleDocumentListener(final PurchaseLineEditor ownerArg) {
		owner = ownerArg;
	}

	public void insertUpdate(final DocumentEvent e) {
		owner.articleLoaded = false;
	}

	public void removeUpdate(final DocumentEvent e) {
		owner.articleLoaded = false;
	}

	public void changedUpdate(final DocumentEvent e) {
		owner.articleLoaded = false;
	}
}
