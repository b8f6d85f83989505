/*
 * Fills a lookup field from a function key. F2, F3 or F12 without Shift asks buildLabelWithKey for
 * a label; a non-null label is written, then the fallback listener's focus-lost handling runs.
 */
package com.taltetec.G4100.stock.valuation;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class LookupKeyListener extends KeyAdapter {

	final LongValue key;
	final TextFieldPanel lookup;
	final FocusListener fallbackListener;

	LookupKeyListener(final LongValue keyArg, final TextFieldPanel lookupArg, final FocusListener listenerArg) {
		super();
		key = keyArg;
		lookup = lookupArg;
		fallbackListener = listenerArg;
	}

	public void keyReleased(final KeyEvent keyEvent) {
		// Shift is tested only for F12, because && binds tighter than ||.
		if (keyEvent.getKeyCode() == KeyEvent.VK_F2 || keyEvent.getKeyCode() == KeyEvent.VK_F3
				|| keyEvent.getKeyCode() == KeyEvent.VK_F12 && !keyEvent.isShiftDown()) {
			final String label = ArticleLookup.buildLabelWithKey(key, keyEvent);
			if (label != null) {
				lookup.setText7(label);
				// The event passed here is null, so the fallback handler must not read it.
				fallbackListener.focusLost(null);
			}
		}
	}

}
