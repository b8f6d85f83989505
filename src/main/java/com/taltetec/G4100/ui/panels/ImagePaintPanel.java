/*
 * Paints the owner's image scaled by its zoom, with its left edge at the owner's offsetX and its
 * top at the margin. All geometry is read from the owning ImageZoomPanel at paint time, so a
 * repaint after a change to zoom or offset shows the new layout.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

class ImagePaintPanel extends JPanel {

    final ImageZoomPanel owner;


    ImagePaintPanel(ImageZoomPanel owner) {
        super();
        this.owner = owner;
    }


    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Nothing beyond the background is drawn until an image is loaded.
        if (owner.image != null) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            ((Graphics2D) g).setPaint(new TexturePaint(owner.image, new Rectangle2D.Float(owner.offsetX, owner.margin, (int)(owner.zoom * owner.image.getWidth()), (int)(owner.zoom * owner.image.getHeight()))));
            // The texture is anchored at and sized to exactly this rectangle, so filling it draws
            // the image once, stretched to the zoomed size, with the quality hints set above.
            g.fillRect(owner.offsetX, owner.margin, (int)(owner.zoom * owner.image.getWidth()), (int)(owner.zoom * owner.image.getHeight()));
        }
    }
}
