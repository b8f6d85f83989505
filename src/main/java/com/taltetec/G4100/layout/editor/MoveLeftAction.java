/*
 * Moves every selected element left one unit for the left-arrow binding and keeps x at 0 or more,
 * then refreshes the element panel and the page.
 */
package com.taltetec.G4100.layout.editor;

import com.taltetec.G4100.element.Element2;
import com.taltetec.G4100.element.LineElement;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;

class MoveLeftAction extends AbstractAction {
    final ReportEditor owner;

    MoveLeftAction(ReportEditor o) {
        owner = o;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        for (Element2 object : (Vector<Element2>) owner.model.elements) {
            // Both line ends move and each stops at 0 separately, so a line from x 0 to 10 becomes
            // 0 to 9 rather than moving.
            if (object instanceof LineElement) {
                object.x--;
                object.width--;

                if (object.x < 0) {
                    object.x = 0;
                }

                if (object.width < 0) {
                    object.width = 0;
                }
            } else {
                object.x--;

                if (object.x < 0) {
                    object.x = 0;
                }
            }
        }

        owner.controller.refresh();
        owner.view.getForm().refresh();
    }
}
