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

    public Image getImage2() {
        return image;
    }
}
