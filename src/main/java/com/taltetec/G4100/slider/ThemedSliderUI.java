/*
 * Paints a JSlider in theme colours: antialiasing is switched on before the basic painting, which
 * draws the track as a thin line and the thumb as a square the width of the scroll bars, with no
 * focus highlight.
 */
package com.taltetec.G4100.slider;

import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class ThemedSliderUI extends BasicSliderUI {
	public ThemedSliderUI(final JSlider slider) {
		super(slider);
	}

	@Override
	public void paint(final Graphics g, final JComponent c) {
		final Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		super.paint(g, c);
	}

	@Override
	protected Dimension getThumbSize() {
		return new Dimension(ThemeManager.scrollBarWidth, ThemeManager.scrollBarWidth);
	}

	@Override
	public void paintTrack(final Graphics g) {
		final Graphics2D g2d = (Graphics2D) g;
		// The previous stroke is put back afterwards so later painting keeps its width.
		final Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(2));
		g2d.setColor(ThemeManager.buttonColors.border);
		// The line runs the full track width through its vertical middle.
		g2d.drawLine(trackRect.x, trackRect.y + trackRect.height / 2, trackRect.x + trackRect.width, trackRect.y + trackRect.height / 2);
		g2d.setStroke(stroke);
	}

	@Override
	public void paintThumb(final Graphics g) {
		final Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(ThemeManager.buttonColors.border);
		// Three nested fills, one pixel apart, give a border-coloured edge, a one-pixel ring in
		// borderColor and a border-coloured centre.
		g2d.fillRect(thumbRect.x, thumbRect.y, thumbRect.width, thumbRect.height);
		g2d.setColor(ThemeManager.borderColor);
		g2d.fillRect(thumbRect.x + 1, thumbRect.y + 1, thumbRect.width - 2, thumbRect.height - 2);
		g2d.setColor(ThemeManager.buttonColors.border);
		g2d.fillRect(thumbRect.x + 2, thumbRect.y + 2, thumbRect.width - 4, thumbRect.height - 4);
	}

	@Override
	public void paintFocus(final Graphics g) {
		// Evitar realce al tener el foco
	}
}
