/*
 * Gives focus to the first text panel found when scanning index by index across three parallel
 * vectors. At each index it checks the first list, then the second, then the third.
 */
package com.taltetec.G4100.a.keys;

import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Vector;

class FirstNonNullNotifier extends WatermarkedPanel {
    final Vector firstList;
    final Vector secondList;
    final Vector thirdList;

    FirstNonNullNotifier(Vector firstList, Vector secondList, Vector thirdList) {
        this.firstList = firstList;
        this.secondList = secondList;
        this.thirdList = thirdList;
    }

    @Override
    public void focus() {
        int n = 0;

        // The loop exits only through a break, so some index must hold a panel in one list before
        // elementAt runs past any list's end.
        while (true) {
            if (null != firstList.elementAt(n)) {
                ((TextFieldPanel) firstList.elementAt(n)).focus();
                break;
            }

            if (null != secondList.elementAt(n)) {
                ((TextFieldPanel) secondList.elementAt(n)).focus();
                break;
            }

            if (null != thirdList.elementAt(n)) {
                ((TextFieldPanel) thirdList.elementAt(n)).focus();
                break;
            }

            n += 1;
        }
    }
}
