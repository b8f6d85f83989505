/*
 * Lets a six-digit code pasted with Ctrl+V fill one digit per field across a list of
 * TextFieldPanels.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;
import java.util.regex.Pattern;

class PasteDigitsListener extends KeyAdapter {
	final Vector fields;

	PasteDigitsListener(Vector fields) {
		this.fields = fields;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		char key = e.getKeyChar();
		// Ctrl+V: reparte un código de 6 dígitos entre los campos
		if (key == 22) {
			String c = DeviceUtils.getClipboardText();
			// Trimmed text " 123456 " puts "1" to "6" into fields 0 to 5; other text is ignored,
			// and fewer than six fields make get throw.
			if (c != null && Pattern.matches("\\d{6}", c.trim())) {
				char[] d = c.trim().toCharArray();
				for (int i = 0; i < d.length; i++) {
					((TextFieldPanel) fields.get(i)).setFieldText(String.valueOf(d[i]));
				}
			}
		}

	}
}
