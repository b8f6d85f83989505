package com.taltetec.G4100.ui.panels;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class WatermarkedPanel extends ComponentPanel {
	public WatermarkedPanel(int modeT) {
		this();
		// A fixedWidth of -1 means no override. Any other value replaces the preferred width.
		fixedWidth = modeT;
	}

	public WatermarkedPanel() {
		setComponent(new WatermarkPanel(this));
	}

	String watermarkText = null;
	Color watermarkColor = Color.RED;

	public JPanel getPanel() {
		return((JPanel) super.getComponent2());
	}
	public void setWatermarkText(String text) {
		watermarkText = text;
		// The repaint is queued on the event dispatch thread, so the text may be set from any
		// thread.
		SwingUtilities.invokeLater(() -> getPanel().repaint());
		
	}

	int fixedWidth = -1;

	public void setFixedWidth(int width) {
		fixedWidth = width;
		getPanel().updateUI();
	}

	public void setWatermarkColor(Color color) {
		// Nothing is repainted here; the new colour shows on the next repaint.
		watermarkColor = color;
	}

	public void disableFocusTraversal() {
		// Empty key sets stop Tab and Shift+Tab from moving focus out of this panel.
		getPanel().setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet());
		getPanel().setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, new HashSet());
	}

	@Override
	public JComponent getComponent2() {
		return getPanel();
	};


	/** Other name of setWatermarkText. */
	public void setWatermark(String text) {
		setWatermarkText(text);
	}
}
