/*
 * Listens for key releases on one form row. F2 searches the finishes catalogue and writes the
 * chosen entry's text into the row's text panel, and F4 opens the finish-set editor for the row's
 * reference. The records, handlers and entries vectors are all read at the same row index, so they
 * must stay aligned.
 */
package com.taltetec.G4100.a.keys;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

class ActionKeyHandler extends KeyAdapter {
    final Vector records;
    final int row;
    final Vector handlers;
    final Vector entries;

    ActionKeyHandler(Vector records, int row, Vector handlers, Vector entries) {
        this.records = records;
        this.row = row;
        this.handlers = handlers;
        this.entries = entries;
    }

    @Override
    public void keyReleased(java.awt.event.KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_F2) {
            Vector filter = new Vector();
            // The search is pre-filtered on the catalogue's first field and matched against this
            // row's value in records.
            filter.add(new FilterNode(new FilterCondition(Acabados.find().getField(0)), (Value) records.elementAt(row)));

            ReferenceValue code = AccountSearch.search((CatalogBase) Acabados.find(), filter);
            if (null != code) {
                Vector filters = new Vector();
                filters.add(new FilterCondition(Acabados.find().getField(1)));

                // This runs only for a non-null search result. Field 1 of the chosen record is
                // fetched by the result's key, and the first returned value becomes the panel
                // text.
                Vector fields = DatabaseSession.getInstance().queryByAgent(Acabados.find(), filters, code.getKey());
                if (null != fields)
                    ((TextFieldPanel) handlers.elementAt(row)).setText7(((Value) fields.firstElement()).asText());
            }
        } else if (e.getKeyCode() == KeyEvent.VK_F4 && null != ((RecordKey) entries.elementAt(row)).key.getKey() && ((RecordKey) entries.elementAt(row)).key.getKey().getValue5() > 0) {
            // F4 acts only when the row's entry holds a non-null key whose getValue5 is positive.
            // The null test comes first, so getValue5 is never called on null.
            LongValue record = ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), ((RecordKey) entries.elementAt(row)).key.getKey());

            // The editor opens only for a non-null reference with a positive value.
            if (null != record && record.getValue5() > 0)
                MenuActions.showRecordEditorFor(FinishSetTable.getInstance(), record);
        }
    }
}
