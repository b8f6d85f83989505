/*
 * Moves every selected element right one unit for the right-arrow binding and keeps it left of a
 * usable width, then refreshes the element panel and the page.
 */
package com.taltetec.G4100.layout.editor;

import com.taltetec.G4100.element.Element2;
import com.taltetec.G4100.element.LineElement;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;

class MoveRightAction extends AbstractAction {
    final ReportEditor owner;

    MoveRightAction(ReportEditor o) {
        owner = o;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The usable width is the page width less thumbHeight and gridHeight, and every position
        // must stay below it.
        int width = owner.model.pageWidth - owner.model.thumbHeight - owner.model.gridHeight;

        for (Element2 object : (Vector<Element2>) owner.model.elements) {
            if (object instanceof LineElement) {
                object.x++;
                object.width++;

                if (object.x >= width) {
                    object.x = width - 1;
                }

                if (object.width >= width) {
                    object.width = width - 1;
                }
            } else {
                object.x++;

                // Example: with width 500, an element 100 wide at x 399 steps to 400; its right
                // edge reaches 500, so x goes back to 399.
                if (object.x + object.width >= width) {
                    object.x = width - object.width - 1;
                }
            }
        }

        owner.controller.refresh();
        owner.view.getForm().refresh();
    }
}
