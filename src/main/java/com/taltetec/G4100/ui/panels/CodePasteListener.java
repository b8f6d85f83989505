/*
 * Fills the code digit boxes from the clipboard when Ctrl+V is typed; the startup panel attaches
 * it only to the first digit box's inner text field.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.DeviceUtils;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.regex.Pattern;

class CodePasteListener extends KeyAdapter {
	final StartupPanel owner;

	CodePasteListener(StartupPanel owner) {
		super();
		this.owner = owner;
	}

	public void keyTyped(KeyEvent event) {
		// Ctrl+V: spread a pasted six-digit code over the digit fields
		if (event.getKeyChar() == 22) {
			String s = DeviceUtils.getClipboardText();
			// Clipboard text that is not exactly six digits after trimming is ignored, which keeps
			// the loop's index within the six entries of codeFields.
			if (s != null && Pattern.matches("\\d{6}", s.trim())) {
				char[] chars = s.trim().toCharArray();
				for (int i = 0; i < chars.length; i++) {
					char c = chars[i];
					((TextFieldPanel)owner.codeFields.get(i)).setText7(String.valueOf(c));
				}
			}
		}
	}
}
