/*
 * Makes a click on a generated image pick it: the listener stores its image in ImageGenerator's
 * static estiloDiv, which pickImage returns, then passes the grid panel to
 * MenuActions.showFrameOf.
 */
package com.taltetec.G4100.report.imagegen;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.report.MenuActions;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ImageClickListener extends MouseAdapter {

    final ImageValue image;

    ImageClickListener(ImageValue image) {
        this.image = image;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        ImageGenerator.estiloDiv = image;
        MenuActions.showFrameOf(ImageGenerator.panelPrincipal);
    }
}
