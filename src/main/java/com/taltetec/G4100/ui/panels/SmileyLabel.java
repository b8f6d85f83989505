/*
 * Image panel showing a happy or sad face, scaled to a square of the given size.
 */
package com.taltetec.G4100.ui.panels;

import javax.swing.SwingUtilities;

import com.taltetec.G4100.icons.IconLoader;

public class SmileyLabel extends ImagePanel {

	public SmileyLabel(int size, boolean initialHappy) {
		super(IconLoader.load("triste.png"));
		setImageSize(size, size);
		// The starting face is applied later on the event thread; until then the sad image shows.
		SwingUtilities.invokeLater(() -> setHappy(initialHappy));
	}

	public void setHappy(boolean happy) {
		if (happy) {
			setImage(IconLoader.load("feliz.png"));
		} else {
			setImage(IconLoader.load("triste.png"));
		}
	}
}
