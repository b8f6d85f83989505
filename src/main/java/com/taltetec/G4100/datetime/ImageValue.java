package com.taltetec.G4100.datetime;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import com.taltetec.G4100.desktop.MainDesktopFrame;

/**
 * Un value para imagenes
 */
public class ImageValue extends Value implements Transferable {
    public ImageIcon image;
    public byte[] bytes = null;
    public boolean smooth = false;
    /**
     * Keeps the unscaled icon. scaleTo replaces only image, so toBufferedImage keeps working at
     * the original size.
     */
    public ImageIcon originalImage;
    /**
     * The same icon as image, under the name renderers and report code read it by. Fields cannot
     * be aliased, so every assignment of image in this class sets it too.
     */
    public ImageIcon icon;

    public ImageValue(final ImageIcon image) {
        this.image = image;
        originalImage = image;
        icon = image;
    }

    public ImageValue(final ImageIcon image, byte[] bytes) {
        this.bytes = bytes;
        this.image = image;
        originalImage = image;
        icon = image;
    }

    public ImageIcon getImage() {
        return image;
    }

    @Override
    public boolean equals(final Object o1) {
        // An ImageValue never compares equal to any object.
        return false;
    }

    @Override
    public Object getValue() {
        return getImage();
    }

    @Override
    public String asText() {
        return "";
    }

    /**
     * Modifica el tamaño conservando el aspect ratio
     * @param sideLength el tamaño deseado en su lado mayor
     */
    public void scaleTo(final int sideLength) {
        // The longer side becomes sideLength and the other is scaled to keep the ratio, truncated
        // to int. For example, 400x200 scaled to 100 gives 100x50. Square images take the else
        // branch, so both sides become sideLength.
        if (image.getIconWidth()>image.getIconHeight()) {
            image = new ImageIcon(image.getImage().getScaledInstance(sideLength, (int) (((double) image.getIconHeight())/((double) image.getIconWidth())*sideLength), smooth ? Image.SCALE_DEFAULT : Image.SCALE_SMOOTH));
        } else {
            image = new ImageIcon(image.getImage().getScaledInstance((int) (((double) image.getIconWidth())/((double) image.getIconHeight())*sideLength), sideLength, smooth ? Image.SCALE_DEFAULT : Image.SCALE_SMOOTH));
        }
        icon = image;
    }

    public BufferedImage toBufferedImage() {
        // Already buffered images are returned as the same instance, not as a copy.
        if (originalImage.getImage() instanceof BufferedImage) return (BufferedImage) originalImage.getImage();
        // ARGB keeps transparency when the icon is painted into a buffer.
        final BufferedImage bimage = new BufferedImage(originalImage.getIconWidth(), originalImage.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = bimage.createGraphics();
        originalImage.paintIcon(MainDesktopFrame.getInstance(), g, 0, 0);
        g.dispose();
        return bimage;
    }

    public int compareWith(final Value value) {
        // Images have no ordering; every comparison yields 0.
        return 0;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // imageFlavor is the only flavor offered.
        final DataFlavor[] r = new DataFlavor[1];
        r[0] = DataFlavor.imageFlavor;
        return r;
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
        // A null image is reported as an unsupported flavor, so callers see one exception type.
        if (!flavor.equals(DataFlavor.imageFlavor) || image == null) throw new UnsupportedFlavorException(flavor);
        else {
            // Uses the current, possibly scaled, image. TYPE_INT_RGB has no alpha channel, unlike
            // toBufferedImage.
            final BufferedImage bufferedImage = new BufferedImage(image.getIconWidth(), image.getIconHeight(), BufferedImage.TYPE_INT_RGB);
            final Graphics graphics = bufferedImage.createGraphics();
            image.paintIcon(null, graphics, 0, 0);
            graphics.dispose();
            return bufferedImage;
        }
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        // Checks against the same list getTransferDataFlavors returns.
        final DataFlavor[] flavors = getTransferDataFlavors();
        for(DataFlavor flavor1 : flavors) {
            if(flavor.equals(flavor1)) return true;
        }
        return false;
    }

    @Override
    public int compareTo(final Object o1) {
        return compareWith((Value) o1);
    }

    /** The (possibly scaled) icon, as getImage. */
    public ImageIcon getIcon() {
        return getImage();
    }

    /** The (possibly scaled) icon, as getImage. */
    public ImageIcon toIcon() {
        return getImage();
    }

    /** The (possibly scaled) icon, as getImage. */
    public ImageIcon toImageIcon() {
        return getImage();
    }

    /**
     * Set by the image decoder when the icon shown is not the frame kept in originalImage (an
     * animated image whose icon is built from the raw bytes).
     */
    public boolean miniature = false;

    /** Scales the image so its longer side is size pixels (scaleTo, under the name the tables use). */
    public void setFixedSize(int size) {
        scaleTo(size);
    }

    /** The unscaled image as a BufferedImage, as toBufferedImage. */
    public BufferedImage toImage() {
        return toBufferedImage();
    }
}
