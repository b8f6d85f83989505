/*
 * Keyboard handler for the owner's vertical menu. Down and Up move the cursor through the owner's
 * selectNext and selectPrevious, and Enter clicks the selectable button at owner.cursorIndex. The
 * buttons form a three-level tree kept in parallel vectors: topItems[i], subItems[i][j] and
 * subSubItems[i][j][k].
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

class KeyNavigationListener2 extends KeyAdapter
{
    final VerticalMenuPanel owner;

    KeyNavigationListener2(VerticalMenuPanel owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            // Counts only selectable buttons, depth first: each top item, then each of its sub
            // items followed by that sub item's own sub-sub items. Starting at -1 makes the first
            // selectable button number 0. Example: top 0 is selectable, sub 0-0 is not, and
            // sub-sub 0-0-0 is selectable, so cursorIndex 1 clicks sub-sub 0-0-0.
            int val = -1;

            for (int i = 0; i < owner.topItems.size(); i++)
            {
                if (((TabButton) owner.topItems.elementAt(i)).isSelectable())
                {
                    val++;

                    if (val == owner.cursorIndex)
                    {
                        ((TabButton) owner.topItems.elementAt(i)).getButton().doClick();

                        // Returning right after the click stops at the first match; a cursorIndex
                        // past the last selectable button clicks nothing.
                        return;
                    }
                }

                // subItems needs an entry for every top index i, and subSubItems[i] one for every
                // j, or elementAt throws.
                for (int j = 0; j < ((Vector) owner.subItems.elementAt(i)).size();
                        j++)
                {
                    if (((TabButton) ((Vector) owner.subItems.elementAt(i)).elementAt(
                                j)).isSelectable())
                    {
                        val++;

                        if (val == owner.cursorIndex)
                        {
                            ((TabButton) ((Vector) owner.subItems.elementAt(i)).elementAt(
                                    j)).getButton().doClick();

                            return;
                        }
                    }

                    for (int k = 0;
                            k < ((Vector) ((Vector) owner.subSubItems.elementAt(i)).elementAt(
                             j)).size(); k++)
                    {
                        if (((TabButton) ((Vector) ((Vector) owner.subSubItems.elementAt(
                                            i)).elementAt(j)).elementAt(k)).isSelectable())
                        {
                            val++;

                            if (val == owner.cursorIndex)
                            {
                                ((TabButton) ((Vector) ((Vector) owner.subSubItems.elementAt(
                                                    i)).elementAt(j)).elementAt(k)).getButton().doClick();

                                return;
                            }
                        }
                    }
                }
            }
        }
        else if (e.getKeyCode() == KeyEvent.VK_DOWN)
        {
            owner.selectNext();
        }
        else if (e.getKeyCode() == KeyEvent.VK_UP)
        {
            owner.selectPrevious();
        }
    }
}
