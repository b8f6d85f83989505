package com.taltetec.G4100.transfer;

import java.awt.Image;
import java.awt.datatransfer.Transferable;

/**
 * Clase abstracta que permite obtener una imagen desde un objeto Transferable
 */
public abstract class ImageTransferable implements Transferable {
    /**
     * Stays null until a subclass assigns it.
     */
    protected Image image = null;

    /**
     * The records or values the drag carries (SectionTransferable fills it); drop targets read it
     * through this type.
     */
    public java.util.Vector items;

    public Image getImage2() {
        return getDragImage();
    }

    /**
     * The image shown under the cursor while dragging: the assigned image; subclasses may supply
     * a fallback when none was set.
     */
    public Image getDragImage() {
        return image;
    }
}
