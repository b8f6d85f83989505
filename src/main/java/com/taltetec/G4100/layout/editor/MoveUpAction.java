/*
 * Moves every selected element up one unit for the up-arrow binding and keeps y at 0 or more, then
 * refreshes the element panel and the page.
 */
package com.taltetec.G4100.layout.editor;

import com.taltetec.G4100.element.Element2;
import com.taltetec.G4100.element.LineElement;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;

class MoveUpAction extends AbstractAction {
    final ReportEditor owner;

    MoveUpAction(ReportEditor o) {
        owner = o;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        for (Element2 object : (Vector<Element2>) owner.model.elements) {
            // Lines move both end rows, and each stops at 0 separately, so a line from y 0 to 5
            // becomes 0 to 4.
            if (object instanceof LineElement) {
                object.y--;
                object.height--;

                if (object.y < 0) {
                    object.y = 0;
                }

                if (object.height < 0) {
                    object.height = 0;
                }
            } else {
                object.y--;

                if (object.y < 0) {
                    object.y = 0;
                }
            }
        }

        owner.controller.refresh();
        owner.view.getForm().refresh();
    }
}
