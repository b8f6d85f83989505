/*
 * Paints the CellPainter's cached image once, scaled by owner.scale and placed at x = gap, y =
 * margin, asking the owner to render first when nothing is cached yet.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

// Panel que se encarga de dibujar la textura
class TexturePanel extends JPanel {
  final CellPainter owner;

  TexturePanel(CellPainter cellPainter) {
    owner = cellPainter;
  }

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    // The width and height reads below rely on render having set cachedImage.
    if (owner.cachedImage == null) owner.render();
    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    ((Graphics2D)g).setPaint(new TexturePaint(owner.cachedImage,
      new Rectangle2D.Float(owner.gap, owner.margin, (int)(owner.scale * owner.cachedImage.getWidth()), (int)(owner.scale * owner.cachedImage.getHeight()))));
    // The fill uses the texture's own anchor rectangle, so exactly one scaled copy is drawn; for
    // example, scale 0.5 and a 200x100 image fill 100x50.
    g.fillRect(owner.gap, owner.margin, (int)(owner.scale * owner.cachedImage.getWidth()), (int)(owner.scale * owner.cachedImage.getHeight()));
  }
}
