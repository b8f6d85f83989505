/*
 * Paints the popup's content: each text line in the foreground colour, then a close box in the top
 * right corner. All drawing uses the owner's alpha composite. Positions come from the owner's
 * padding and width, which OverlayPopup works out in its constructor.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

@SuppressWarnings("serial")
class OverlayPanel extends JPanel { 
	final String[] lines;
	final Color color;
	final OverlayPopup owner;
	
	OverlayPanel(OverlayPopup owner, String[] lines, Color color) {
		this.owner = owner;
		this.lines = lines;
		this.color = color;
	}
	public void paintComponent(Graphics g) {
		FontMetrics fontMetrics = owner.getPanel().getFontMetrics(ThemeManager.bodyFont);
		Graphics2D g2d = (Graphics2D)g;
		// The composite is set before super.paintComponent so the background fill is drawn just as
		// translucent as the text.
		g2d.setComposite(owner.ac);
		super.paintComponent(g);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			g2d.setFont(ThemeManager.bodyFont);
			g2d.setColor(color);
			// Lines are spaced toolbarIconSize apart, the same height getOverlaySize allows per
			// line. With size 24, padding 20 and ascent 12, the second line's baseline is at 24 +
			// 20 + 12 = 56.
			g2d.drawString(line, owner.padding, i * ThemeManager.toolbarIconSize + owner.padding + fontMetrics.getAscent());
		}
		// The frame sits one pixel outside the close icon drawn next on every side, at the top
		// right inside the padding.
		g2d.drawRect(owner.width - 1 - owner.padding - ThemeManager.mediumSpacing, owner.padding - 1, ThemeManager.mediumSpacing + 1, ThemeManager.mediumSpacing + 1);
		g2d.drawImage(IconLoader.load("cerrar.png", ThemeManager.mediumSpacing, ThemeManager.mediumSpacing, false, color).icon.getImage(), owner.width - owner.padding - ThemeManager.mediumSpacing, owner.padding, owner.getPanel());
	}
}
