/*
 * Listens for key releases on one report row. F2, F3 or unshifted F12 fill a text panel with a
 * lookup label, and F4 opens the lot editor for the lot matching the panel text. The row's
 * reference comes from element 0 of the row's inner vector, while the panel comes from handlers at
 * handlerIndex, which is separate from row.
 */
package com.taltetec.G4100.a.keys;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

class ReportKeyHandler extends KeyAdapter {
    final Vector rows;
    final int row;
    final LongValue context;
    final Vector handlers;
    final int handlerIndex;

    ReportKeyHandler(Vector rows, int row, LongValue context, Vector handlers, int handlerIndex) {
        this.rows = rows;
        this.row = row;
        this.context = context;
        this.handlers = handlers;
        this.handlerIndex = handlerIndex;
    }

    @Override
    public void keyReleased(java.awt.event.KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_F3 || (e.getKeyCode() == KeyEvent.VK_F12 && !e.isShiftDown())) {
            // F2, F3 o F12 sin mayúsculas: rellenar el texto con el resultado de la búsqueda
            String p = ArticleLookup.buildLabelWithMatch(((ReferenceValue) ((Vector) rows.elementAt(row)).elementAt(0)).getKey(), e, DatabaseSession.getInstance().loadRecord(Warehouse.getWarehouse(), context));
            // A null label leaves the panel text unchanged.
            if (null != p)
                ((TextFieldPanel) handlers.elementAt(handlerIndex)).setText7(p);
        } else if (e.getKeyCode() == KeyEvent.VK_F4) {
            // The panel's current text is the search input.
            LongValue value = ArticleLookup.findLotByUsage(((ReferenceValue) ((Vector) rows.elementAt(row)).elementAt(0)).getKey(), ((TextFieldPanel) handlers.elementAt(handlerIndex)).getText5(), false);

            // The editor opens only for a non-null lot with a positive value.
            if (null != value && value.getValue5() > 0) {
                MenuActions.showRecordEditorFor(Lot.getInstance(), value);
            }
        }
    }
}
