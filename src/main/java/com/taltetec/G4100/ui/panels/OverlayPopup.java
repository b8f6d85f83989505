/*
 * Builds a translucent overlay that shows lines of text with a close box. It sizes itself from the
 * widest line and reports that through getOverlaySize. Outside clicks go to the given listener
 * through OutsideClickListener, and setAlpha changes the opacity later with a repaint.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.taltetec.G4100.theme.ThemeManager;

/**
 * Popup superpuesto a otro componente.
 */
public class OverlayPopup extends ComponentPanel { 
	AlphaComposite ac;
	String[] lines;
	int width;
	int padding = ThemeManager.scale(20);
	@SuppressWarnings("serial")
	public OverlayPopup(Color foregroundColor, Color backgroundColor, String[] lines, ActionListener l) {
		this.lines = lines;
		// It starts at 80% opacity, blended over what lies beneath.
		ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f);
		width = 0;
		
		// The component must be set first, because getPanel reads it to get the font metrics
		// below.
		this.setComponent(new OverlayPanel(this, lines, foregroundColor));
		
		FontMetrics fontMetrics = getPanel().getFontMetrics(ThemeManager.bodyFont);
		for (int i = 0; i < lines.length; i++) {
			int width = fontMetrics.stringWidth(lines[i]);
			// The first line shares its row with the close box, so it needs padding / 2 +
			// mediumSpacing more room. With padding 20, mediumSpacing 16 and a 100-pixel first
			// line, that gives 126; if that line is the widest, adding both paddings gives a width
			// of 166.
			if (i == 0) {
				width += padding / 2 + ThemeManager.mediumSpacing;
			}
			if (width > this.width) {
				this.width = width;
			}
		}
		this.width = this.width + 2 * padding;
		this.addMouseListener2(new OutsideClickListener(this, l));
		this.getPanel().setBackground(backgroundColor);
	}
	
	public JPanel getPanel() {
		return (JPanel)super.getComponent2();
	}

	/**
	 * derive keeps the blending rule and changes only the alpha; the repaint is queued on the
	 * event thread.
	 */
	public void setAlpha(float a) {
		ac = ac.derive(a);
		SwingUtilities.invokeLater(() -> getPanel().repaint());
	}
	
	public float getAlpha() {
		return ac.getAlpha();
	}
	
	public Dimension getOverlaySize() {
		return new Dimension(width, ThemeManager.toolbarIconSize * lines.length + 2 * padding);
	}
	@Override
	public JComponent getComponent2() {
		return getPanel();
	}
}
