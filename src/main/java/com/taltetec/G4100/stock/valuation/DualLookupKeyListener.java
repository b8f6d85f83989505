/*
 * Fills a lookup field from a function key. F2, F3 or F12 without Shift asks buildLotLabel for a
 * label built from the two keys, and a non-null label is written into the field.
 */
package com.taltetec.G4100.stock.valuation;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DualLookupKeyListener extends KeyAdapter {

	final LongValue key1;
	final LongValue key2;
	final TextFieldPanel lookup;
	final FocusListener fallbackListener;

	DualLookupKeyListener(final LongValue key1Arg, final LongValue key2Arg, final TextFieldPanel lookupArg,
			final FocusListener listenerArg) {
		super();
		key1 = key1Arg;
		key2 = key2Arg;
		lookup = lookupArg;
		fallbackListener = listenerArg;
	}

	public void keyReleased(final KeyEvent keyEvent) {
		if (keyEvent.getKeyCode() == KeyEvent.VK_F2 || keyEvent.getKeyCode() == KeyEvent.VK_F3
				|| keyEvent.getKeyCode() == KeyEvent.VK_F12 && !keyEvent.isShiftDown()) {
			final String label = ArticleLookup.buildLotLabel(key1, key2, keyEvent);
			if (label != null) {
				lookup.setText7(label);
				// The fallback listener's focus-lost handling runs directly with a null event, so
				// that handler must not read its event.
				fallbackListener.focusLost(null);
			}
		}
	}

}
