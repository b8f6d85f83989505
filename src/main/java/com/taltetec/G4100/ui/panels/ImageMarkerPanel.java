/*
 * Paints the model's image scaled to fit the panel without distortion and centred in it. It then
 * draws a red dot with a white ring at the model's marked point. The scale and offsets are written
 * back to the model, so they always match the most recent paint.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

class ImageMarkerPanel extends JPanel {
	final ImagePanel2 model;

	ImageMarkerPanel(ImagePanel2 model) {
		this.model = model;
		super();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(this.model.image != null) {
			// scale the image to fit the panel and center it
			this.model.scale = Math.max((double)this.model.image.getWidth() / (double)this.getWidth(), (double)this.model.image.getHeight() / (double)this.getHeight());
			// Example: an 800 by 400 image in a 400 by 400 panel gives scale max(2, 1) = 2, so it
			// is drawn 400 by 200 at offset (0, 100).
			this.model.offsetX = (int)((double)this.getWidth() - (double)this.model.image.getWidth() / this.model.scale) / 2;
			this.model.offsetY = (int)((double)this.getHeight() - (double)this.model.image.getHeight() / this.model.scale) / 2;
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g.drawImage(this.model.image, this.model.offsetX, this.model.offsetY, (int)((double)this.model.image.getWidth() / this.model.scale), (int)((double)this.model.image.getHeight() / this.model.scale), this.model.getObserver());
			// The width and height fields hold the marked point in image pixels, and -1 in either
			// one means no marker. The point is mapped to panel space with the same scale and
			// offsets as the image.
			if(this.model.width > -1 && this.model.height > -1) {
				g.setColor(Color.RED);
				g.fillOval((int)((double)this.model.offsetX + (double)this.model.width / this.model.scale) - 4, (int)((double)this.model.offsetY + (double)this.model.height / this.model.scale) - 4, 10, 10);
				g.setColor(Color.WHITE);
				g.drawOval((int)((double)this.model.offsetX + (double)this.model.width / this.model.scale) - 4, (int)((double)this.model.offsetY + (double)this.model.height / this.model.scale) - 4, 10, 10);
			}
		}

	}
}
