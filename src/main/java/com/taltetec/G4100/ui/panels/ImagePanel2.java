package com.taltetec.G4100.ui.panels;

import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * Panel con imagen y marcador sobre ella.  Permite transformar coordenadas.
 */
public class ImagePanel2 extends ComponentPanel {
    BufferedImage image = null;  //Imagen completa
    double scale;                //Escala de la imagen respecto a original
    int    offsetX, offsetY;     //Desplazamiento
    int    width, height;        //Ancho y alto de la imagen reducida

    /** Nuevo panel de imagen */
    public ImagePanel2() {
        setComponent(new ImageMarkerPanel(this));
        getComponent2().setFocusable(true);
    }
    
    /** Establece la imagen y su tamaño reducido */
    public void setImage(BufferedImage image, int width, int height) {
        this.image  = image;
        this.width  = width;
        this.height = height;
        // The refresh is queued on the event thread, so the fields change at once and the view
        // catches up later.
        SwingUtilities.invokeLater(() -> getComponent2().updateUI());
    }
    
    /** Convierte un punto de pantalla en uno de la imagen */
    public Point toImagePoint(Point p) {
        // Without an image the point comes back unchanged.
        if (image == null) {
            return p;
        }
        // Screen to image is subtract the offset, then multiply by scale: offset 10 and scale 2.0
        // turn screen x 60 into image x 100.
        int x = (int) ((p.x - offsetX) * scale);
        int y = (int) ((p.y - offsetY) * scale);
        // Points left of or above the image, or past its width or height, give null.
        if (x < 0 || x > image.getWidth() || y < 0 || y > image.getHeight()) {
            return null;
        }
        return new Point(x, y);
    }
    

    /** The marker component that paints the image; it is notified as the image loads. */
    public java.awt.image.ImageObserver getObserver() {
        return getComponent2();
    }
}
