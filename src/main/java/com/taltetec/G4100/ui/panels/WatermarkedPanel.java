package com.taltetec.G4100.ui.panels;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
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
	/** Other name of getPanel: the Swing panel the windows refresh after changing their layout. */
	public JPanel getContentPanel() {
		return getPanel();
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

	/** Lays an overlay (a fading notice) over this panel's children. */
	public void addOverlay(OverlayPopup overlay) {
		getPanel().add(overlay.getPanel());
	}

	/** Takes an overlay added with addOverlay off the panel. */
	public void removeOverlay(OverlayPopup overlay) {
		getPanel().remove(overlay.getPanel());
	}

	/** Other name of setEnabled2. */
	public void setUsable(boolean usable) {
		setEnabled2(usable);
	}

	/** Shows the panel's content (a collapsible header) or hides it. */
	public void setExpanded(boolean expanded) {
		setVisible2(expanded);
	}

	/** Other name of isEnabled2. */
	public boolean isActive() {
		return isEnabled2();
	}

	/** Other name of removeAllChildren. */
	public void clear() {
		removeAllChildren();
	}

	/** Other names of setLayout2. */
	public void setContentLayout(LayoutManager layout) {
		setLayout2(layout);
	}

	public void setLayoutManager(LayoutManager layout) {
		setLayout2(layout);
	}

	/** Repaints the panel. */
	public void repaint() {
		getPanel().repaint();
	}

	/** Lays the panel's children out again. */
	public void revalidate() {
		getPanel().revalidate();
	}

	/** Other name of addChild, as the editors build their confirmation panels. */
	public void addComponent(ComponentPanel child, Object constraints) {
		addChild(child, constraints);
	}

	/** Other name of setLayout2. */
	public void setPanelLayout(LayoutManager layout) {
		setLayout2(layout);
	}
}
