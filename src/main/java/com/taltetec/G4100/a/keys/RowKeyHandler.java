/*
 * Listens for key releases on one row. F2, F3 or unshifted F12 fill that row's text panel with a
 * lookup label built from the row's RecordKey, and F4 opens the lot editor for the lot matching
 * the panel text. Unlike the report variant, records and handlers share the same row index.
 */
package com.taltetec.G4100.a.keys;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

class RowKeyHandler extends KeyAdapter {
    final Vector records;
    final int row;
    final LongValue context;
    final Vector handlers;

    RowKeyHandler(Vector records, int row, LongValue context, Vector handlers) {
        this.records = records;
        this.row = row;
        this.context = context;
        this.handlers = handlers;
    }

    @Override
    public void keyReleased(java.awt.event.KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_F3 || (e.getKeyCode() == KeyEvent.VK_F12 && !e.isShiftDown())) {
            // F2, F3 o F12 sin mayúsculas: rellenar el texto con el resultado de la búsqueda
            String p = ArticleLookup.buildLabelWithMatch(((RecordKey) records.elementAt(row)).key.getKey(), e, DatabaseSession.getInstance().loadRecord(Warehouse.getWarehouse(), context));
            // A null label leaves the panel text unchanged.
            if (null != p)
                ((TextFieldPanel) handlers.elementAt(row)).setText7(p);
        } else if (e.getKeyCode() == KeyEvent.VK_F4) {
            // The panel's current text is used as the search input.
            LongValue value = ArticleLookup.findLotByUsage(((RecordKey) records.elementAt(row)).key.getKey(), ((TextFieldPanel) handlers.elementAt(row)).getText5(), false);

            // The lot editor opens only for a non-null result whose value is positive.
            if (null != value && value.getValue5() > 0) {
                MenuActions.showRecordEditorFor(Lot.getInstance(), value);
            }
        }
    }
}
