/*
 * Shows one of two icons as a true or false status marker, three pixels smaller than the given
 * size; setStatus swaps between them.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.icons.IconLoader;

public class StatusIcon extends ImagePanel {
    
    public StatusIcon (int size) {
        super(IconLoader.load("mal.png"));
        setImageSize(size - 3, size - 3);
    }
    
    public void setStatus (boolean good) {
        if (good)
            setImage(IconLoader.load("bien.png"));
        else
            setImage(IconLoader.load("mal.png"));
    }
}
