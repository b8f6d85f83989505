/*
 * On losing focus it resolves the typed account and, when none results or its getValue6() is 0 or
 * less, clears the line editor, playing a sound only if text was typed.
 */
package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.views.EntryEditor;

class FocusLostValidator2 extends FocusAdapter {

	final EntryEditor source;
	final JournalEntryPanel owner;

	FocusLostValidator2(JournalEntryPanel owner, EntryEditor source) {
		this.owner = owner;
		this.source = source;
	}

	public void focusLost(final FocusEvent e) {
		owner.resolveAccount();
		if(owner.accountLine == null || owner.accountLine.getValue6() <= 0) {
			if(owner.toolbar.lineEditor.getText().length() > 0) {
				SpeechUtil.playSound("mal.wav");
			}
			owner.toolbar.lineEditor.reset();
			// Focus returns to the editor only while its frame is focused, it is showing and no
			// function-key search is running.
			if(MainDesktopFrame.isFrameFocused(source.getPanel()) && owner.toolbar.lineEditor.getComponent().isShowing() && !owner.searching) {
				owner.toolbar.lineEditor.requestFocus();
			}
		}
	}
}
