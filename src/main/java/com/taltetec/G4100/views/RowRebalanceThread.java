/*
 * Background thread that, for each id in rows, loads the LedgerEntry rows whose field 0 equals
 * that id. It picks the one row whose column-2 range number has the minority parity and writes new
 * rows that copy that row, each carrying another row's negated column-4 value. After each id the
 * ProgressDialog is reset and checked for cancellation. The EntryEditor is refreshed once the loop
 * ends, whether it finished or was cancelled.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.LedgerEntry;

import java.util.Vector;

import javax.swing.SortOrder;

class RowRebalanceThread extends Thread {

    final Vector             rows;

    final ProgressDialog listener;

    final EntryEditor          panel;

    RowRebalanceThread(EntryEditor panel, String name, Vector rows, ProgressDialog listener) {
        super(name);
        this.panel = panel;
        this.rows = rows;
        this.listener = listener;
    }

    @Override
    public void run() {

        // The raw cast means every element of rows must be a LongValue, or iteration throws
        // ClassCastException.
        for (LongValue id : (Vector<LongValue>) rows) {
            Vector<FilterCondition> con = new Vector<>();
            con.add(new FilterCondition(LedgerEntry.fromRegistry().getKeyField()));
            con.add(new FilterCondition(LedgerEntry.fromRegistry().getField(1)));
            con.add(new FilterCondition(LedgerEntry.fromRegistry().getField(2)));
            con.add(new FilterCondition(LedgerEntry.fromRegistry().getField(3)));
            con.add(new FilterCondition(LedgerEntry.fromRegistry().getField(4)));
            con.add(new FilterCondition(LedgerEntry.fromRegistry().getField(5)));

            Vector<FilterNode> f = new Vector<>();
            f.add(new FilterNode(new FilterCondition(LedgerEntry.fromRegistry().getField(0)), id));

            // Sorting is ascending on the last condition, field 5; columns follow con, so column 0
            // is the key field, column 2 is field 2 and column 4 is field 4.
            Vector<Vector<Value>> rs = DatabaseSession.getInstance().queryFirstSorted(LedgerEntry.fromRegistry(), con, f,
                0, con.lastElement(),
                SortOrder.ASCENDING);

            int odd = 0;
            int even = 0;
            int oddIdx = -1;
            int evenIdx = -1;

            for (int i = 0; i < rs.size(); i++) {

                if (((ReferenceValue) rs.get(i).get(2)).getRange().getNumber() % 2 == 0) {
                    even++;
                    evenIdx = i;
                } else {
                    odd++;
                    oddIdx = i;
                }
            }

            int idx = -1;

            // A row is picked only when it is alone in its parity among several of the other:
            // parities odd, odd, even give even=1, odd=2 and idx=2. One of each, or all rows
            // alike, leave idx at -1 and l empty.
            if (even == 1 && odd > 1) {
                idx = evenIdx;
            } else if (odd == 1 && even > 1) {
                idx = oddIdx;
            }

            Vector<Vector> l = new Vector<>();

            if (idx > -1) {
                for (int i = 0; i < rs.size(); i++) {
                    Vector row = rs.get(i);

                    if (idx != i) {
                        Vector newRow = new Vector<Value>(rs.get(idx));
                        // Invertir
                        ((DecimalValue) row.get(4)).negate();
                        newRow.setElementAt((Value) row.get(4), 4);
                        // Column 0 is set to id so each new row is written under the same field-0
                        // value as the group.
                        newRow.setElementAt(id, 0);
                        l.add(newRow);
                    } else {
                       // The picked row is not copied; isLinked is called with its key and the
                       // result is discarded.
                       DatabaseSession.getInstance().isLinked(LedgerEntry.fromRegistry(), (LongValue) rs.get(i).get(0));
                    }
                }
            }

            Vector fi = new Vector<>();
            fi.add(LedgerEntry.fromRegistry().getField(0));
            fi.add(LedgerEntry.fromRegistry().getField(1));
            fi.add(LedgerEntry.fromRegistry().getField(2));
            fi.add(LedgerEntry.fromRegistry().getField(3));
            fi.add(LedgerEntry.fromRegistry().getField(4));
            fi.add(LedgerEntry.fromRegistry().getField(5));

            DatabaseSession.getInstance().queryAll(LedgerEntry.fromRegistry(), fi, l, false);

            listener.reset();

            // Cancellation is checked only after an id's rows are written, so the current id
            // always completes; break still reaches panel.refresh().
            if (listener.isCancelled()) {
                listener.close();
                break;
            }
        }

        panel.refresh();
    }

}
