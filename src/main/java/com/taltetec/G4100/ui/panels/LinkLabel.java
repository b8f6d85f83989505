/*
 * Wraps a JLabel styled as a link, with a hand cursor and the link font, in a ComponentPanel; a
 * click runs the given ActionListener through LinkLabelClickAdapter.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Cursor;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinkLabel extends ComponentPanel {

	public LinkLabel(String etiqueta, ActionListener action) {
		JLabel b = new JLabel();
		b.setText(etiqueta);
		b.setCursor(new Cursor(Cursor.HAND_CURSOR));
		b.setFont(ThemeManager.linkFont);
		b.addMouseListener(new LinkLabelClickAdapter(this, action));
		setComponent(b);
	}

	/**
	 * Casts the component stored by the constructor back to JLabel.
	 */
	public JLabel getLabel() {
		return (JLabel) super.getComponent2();
	}

	@Override
	public JComponent getComponent2() {
		return getLabel();
	}
}
