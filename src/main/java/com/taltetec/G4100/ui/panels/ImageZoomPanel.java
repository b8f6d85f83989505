/*
 * Shows a document image in a scrollable panel. Ctrl with the mouse wheel zooms, and other wheel
 * events pass to the parent. A toggle switches between fitting the width and fitting the height.
 * updateLayout keeps the image centred with at least a margin on each side and resizes the
 * component to match, which the paint panel then reads.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.FileDialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;

public class ImageZoomPanel extends ComponentPanel {

    /**
     * Fixed gap in pixels around the image; offsetX is its horizontal position, never less than
     * the margin.
     */
    int margin = 20;
    int offsetX = 0;

    float	zoom = 0.6f;
    BufferedImage image;
    boolean fitWidth = false;
    Point dragStart = null;
    Rectangle2D viewRect;


    public ImageZoomPanel() {
        super();
        setComponent(new ImagePaintPanel(this));
        getComponent().setBackground(Color.GRAY);
        getComponent().addMouseWheelListener(e -> {
            if (e.isControlDown()) {
                if (e.getWheelRotation() != 0) {
                    // Each notch changes zoom by 10 percent of its current value, so at 0.6 one
                    // notch down gives 0.54. Any manual zoom leaves fit-width mode.
                    zoom +=  - (e.getWheelRotation() * 0.1 * zoom);
                    updateLayout();
                    fitWidth = false;
                }
            } else {
                // Plain wheel events are re-sent to the parent so the scroll pane still scrolls.
                getComponent().getParent().dispatchEvent(e);
            }
        });
        getComponent().addMouseListener(new ImagePanAdapter(this));
        getComponent().addMouseMotionListener(new DragScrollListener(this));
    }


    private void updateLayout() {
        if (image != null) {
            // Centres the image. A parent 1000 wide with an image 600 wide after zoom gives
            // offsetX 200 and a component width of 1000. The height is at least the parent height
            // minus 100.
            offsetX = Math.max((getComponent().getParent().getWidth() - (int)(image.getWidth()*zoom)) / 2, margin);
            getComponent().setPreferredSize(new Dimension(offsetX * 2 + (int)(image.getWidth()*zoom), Math.max(getComponent().getParent().getHeight() - 100, margin * 2 + (int)(image.getHeight()*zoom))));
            getComponent().setSize(new Dimension(offsetX * 2 + (int)(image.getWidth()*zoom), Math.max(getComponent().getParent().getHeight() - 100, margin * 2 + (int)(image.getHeight()*zoom))));
            getComponent().repaint();
        }
    }


    public void loadImage(File input) {
        image = FileDialogs.parseDocument(input).toImage();
        updateLayout();
    }


    /**
     * Requires a loaded image. Each call alternates between fitting the width of the grandparent
     * minus four margins and fitting its height minus two margins.
     */
    public void toggleFit() {
        if (!fitWidth) {
            zoom = (float)(getComponent().getParent().getParent().getWidth() - margin * 4) / image.getWidth();
        } else {
            zoom = (float)(getComponent().getParent().getParent().getHeight() - margin * 2) / image.getHeight();
        }
        fitWidth = !fitWidth;
        updateLayout();
    }


    /** The painted image component, the view of the enclosing scroll pane that drags scroll. */
    public javax.swing.JComponent getViewComponent() {
        return getComponent2();
    }
}
