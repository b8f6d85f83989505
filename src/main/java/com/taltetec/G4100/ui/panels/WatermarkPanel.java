/*
 * Inner Swing panel of a WatermarkedPanel. It paints its children, then draws the owner's
 * watermark text over them, and it can replace its preferred width. The text, colour and fixed
 * width are read from the owner on each paint or size query, so the owner's setters take effect at
 * the next repaint or layout.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.Aplicacion;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.JPanel;

class WatermarkPanel extends JPanel {

	final WatermarkedPanel owner;

	WatermarkPanel(WatermarkedPanel ownera) {
		owner = ownera;
		
	}

	@Override
	protected void paintChildren(Graphics g) {
		try {
			super.paintChildren(g);
		} catch (Exception ex) {
			if (Aplicacion.inMavenProject) ex.printStackTrace();
		}
		// Null or all-blank text draws no watermark.
		if (owner.watermarkText != null && owner.watermarkText.trim().length() > 0) {
			Graphics2D g2d = (Graphics2D) g;
			// The font starts at size 1 and grows by 1 each step. On a 600-pixel-wide panel it
			// stops at the first size whose text is at least 520 pixels wide; a panel 80 pixels
			// wide or less keeps size 1.
			Font newFont = new Font("Arial", Font.BOLD, 1);
			JLabel lab = new JLabel();
			// Grow the font until the text nearly spans the panel width
			while (lab.getFontMetrics(newFont).stringWidth(owner.watermarkText) < owner.getPanel().getWidth() - 80)
				newFont = newFont.deriveFont(newFont.getSize() + 1f);
			// The font, composite and colour are saved and restored afterwards because this
			// Graphics object is used for the rest of the painting.
			Font backupFont = g2d.getFont();
			Composite backupComposite = g2d.getComposite();
			Color backupColor = g2d.getColor();
			g2d.setFont(newFont);
			g2d.setColor(owner.watermarkColor);
			// The text is blended at 25% opacity so the children stay visible through it.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) 0.25));
			// The text starts at x=40, matching the 80-pixel margin above. Its baseline sits at
			// half the height plus a third of the ascent, which lowers it toward the vertical
			// centre.
			g2d.drawString(owner.watermarkText, 40, owner.getPanel().getHeight() / 2 + lab.getFontMetrics(newFont).getAscent() / 3);
			
			g2d.setFont(backupFont);
			g2d.setComposite(backupComposite);
			g2d.setColor(backupColor);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		// -1 means no fixed width. Otherwise only the width is replaced and the layout's preferred
		// height is kept.
		if (owner.fixedWidth != -1) {
			Dimension d = super.getPreferredSize();
			d.width = owner.fixedWidth;
			return d;
		} else return super.getPreferredSize();
	}
}
