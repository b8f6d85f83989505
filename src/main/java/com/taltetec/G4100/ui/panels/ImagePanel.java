/*
 * Shows an ImageValue as the icon of a JLabel. When scaling is on, it refits the image to the
 * label each time the label is resized (through ResizeListener2) or a new image or size is set.
 * Each image gets an observer that repaints the label as its frames load.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.TextValue;

public class ImagePanel extends ComponentPanel {
    ImageValue image;
    boolean scaleToFit;

    public ImagePanel (ImageValue img) {
        this(img, true);
    }
    
    public ImagePanel (ImageValue img, boolean shouldScaleToFit) {
        image = img;
        scaleToFit = shouldScaleToFit;
        if (img == null)
            setComponent(new JLabel());
        else {
            setComponent(new JLabel(img.getImage()));
            // Repaints when a new frame or the whole image has arrived; returning false once
            // loading is complete or aborted tells AWT to stop sending updates.
            img.image.setImageObserver((Image imageToDraw, int infoflags, int x, int y, int width, int height) -> {
                if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0)
                    ImagePanel.this.getLabel().repaint();
                return (infoflags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) == 0;
            });
        }
        getLabel().setVerticalAlignment(JLabel.TOP);
        getLabel().addComponentListener(new ResizeListener2(this));
    }
    
    public JLabel getLabel () {
        return (JLabel)super.getComponent2();
    }

    public void setImage (ImageValue value) {
        setImage(value, true);
    }
    
    public void setImage (ImageValue value, boolean shouldScaleToFit) {
        scaleToFit = shouldScaleToFit;
        // A null value clears the icon; image then becomes null, so rescaleImage does nothing.
        if (value == null) {
            getLabel().setIcon(null);
        }
        else {
            getLabel().setIcon(value.getImage());
            if (value.image != null)
                value.image.setImageObserver((Image image1, int infoflags, int x, int y, int width, int height) -> {
                    if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0)
                        ImagePanel.this.getLabel().repaint();
                    return (infoflags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) == 0;
                });
        }
        image = value;
        rescaleImage();
    }

    /**
     * Setting preferred, minimum and maximum size to the same value keeps layout managers from
     * stretching the label, so the image is scaled into exactly this box.
     */
    public void setImageSize (int width, int height) {
        getLabel().setPreferredSize(new Dimension(width, height));
        getLabel().setMinimumSize(new Dimension(width, height));
        getLabel().setMaximumSize(new Dimension(width, height));
        getLabel().setSize(new Dimension(width, height));
        rescaleImage();
    }
    
    final void rescaleImage () {
        if (scaleToFit && image != null && image.getImage() != null) {
            int width = image.getImage().getIconWidth();
            int height = image.getImage().getIconHeight();
            // The smaller ratio fits the whole image and keeps its proportions; a 200x100 image in
            // a 50x50 label gives ratios 0.25 and 0.5, so it is drawn at 50x25.
            double ratioX = (double)getLabel().getWidth() / width;
            double ratioY = (double)getLabel().getHeight() / height;
            double ratio = Math.min(ratioX, ratioY);
            // A label not yet laid out has zero size, which gives a ratio of 0 and is skipped;
            // scaling always starts from the original image.
            if (ratio > 0) {
                ImageIcon newIcon = new ImageIcon(image.getImage().getImage().getScaledInstance((int)(width * ratio), (int)(height * ratio),
                image.smooth ? Image.SCALE_DEFAULT : Image.SCALE_SMOOTH));
                getLabel().setIcon(newIcon);
            }
        }
    }

    public void setTooltip (TextValue value) {
        if (value == null)
            getLabel().setToolTipText(null);
        else
            getLabel().setToolTipText(value.getText());
    }

    @Override
    public JComponent getComponent2 () {
        return getLabel();
    }

    /** Shows or hides the image; the rating stars show the filled or the hollow one. */
    public void setFilled (boolean shown) {
        setVisible2(shown);
    }

    /** Clicks on the image label reach the listener (opening the full-size image, for one). */
    public void addClickListener (java.awt.event.MouseListener listener) {
        getLabel().addMouseListener(listener);
    }
}
