/*
 * Moves every selected element down one unit for the down-arrow binding, then refreshes the
 * element panel and the page. Each element is kept inside the selected band, and this code uses
 * the band's version as the band height.
 */
package com.taltetec.G4100.layout.editor;

import com.taltetec.G4100.element.Element2;
import com.taltetec.G4100.element.LineElement;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;

class MoveDownAction extends AbstractAction {
    final ReportEditor owner;

    MoveDownAction(ReportEditor o) {
        owner = o;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        for (Element2 object : (Vector<Element2>) owner.model.elements) {
            // For lines, y and height are the two end rows, so both move, and each end is clamped
            // on its own.
            if (object instanceof LineElement) {
                object.y++;
                object.height++;

                if (object.y >= owner.model.selectedBand.version) {
                    object.y = owner.model.selectedBand.version - 1;
                }

                if (object.height >= owner.model.selectedBand.version) {
                    object.height = owner.model.selectedBand.version - 1;
                }
            } else {
                object.y++;

                // Example: with version 100, an element of height 20 at y 79 steps to 80; 80 + 20
                // reaches 100, so y goes back to 79.
                if (object.y + object.height >= owner.model.selectedBand.version) {
                    object.y = owner.model.selectedBand.version - object.height - 1;
                }
            }
        }

        owner.controller.refresh();
        owner.view.getForm().refresh();
    }
}
