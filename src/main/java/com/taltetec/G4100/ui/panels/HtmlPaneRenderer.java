/*
 * JEditorPane that turns on bilinear interpolation, quality rendering and antialiasing before each
 * paint.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JEditorPane;

class HtmlPaneRenderer extends JEditorPane {
   final HtmlPane owner;
   HtmlPaneRenderer(HtmlPane _owner) {owner = _owner;}
   @Override
   protected void paintComponent(Graphics g) {
      Graphics2D g2d = (Graphics2D) g;
      g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // The hints are set first so the superclass draws text and images with them on the same
      // Graphics.
      super.paintComponent(g2d);
   }
}
