/*
 * Handles a double click by selecting, on the owner's panel, the tab stored in the first list
 * editor bound to an ArticleSupplierTable.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.editor.ListEditor;
import com.taltetec.G4100.editor.TicketLinesBase;
import com.taltetec.G4100.tables.ArticleSupplierTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

/**
 * Opens the selected item of the first list editor on an ArticleSupplierTable
 * when the user double clicks.
 */
class ItemDoubleClickOpener extends MouseAdapter
{
    final ArticuloPanel owner;

    ItemDoubleClickOpener(ArticuloPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent me)
    {
        // A click count of 2 or more counts as a double click; single clicks do nothing.
        if (me.getClickCount() > 1) {
            TicketLinesBase currentEditor;

            // Every element of owner.bindings must be a TicketLinesBase or the cast throws.
            for (Iterator itr = owner.bindings.iterator(); itr.hasNext();) {
                currentEditor = (TicketLinesBase) itr.next();

                if (currentEditor instanceof ListEditor
                    && (currentEditor.getTicket() instanceof ArticleSupplierTable)) {
                    owner.panel.setSelectedTab(
                        currentEditor.selectedIndex);

                    // Only the first matching editor is used; with no match no tab changes.
                    break;
                }
            }
        }
    }
}
