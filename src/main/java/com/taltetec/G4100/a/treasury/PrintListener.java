/*
 * Handles a point event by linking a bank statement line to a ledger entry and then opening
 * invoice assignment. When the payload is a Vector, it finds ledger entries matching the owner's
 * selection in field 1 and the payload in field 0. The first value found is written to field 13 of
 * the target BankStatementLine row. The owner is then refreshed and invoice assignment opened for
 * collectionId, whatever the payload.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.datetime.LongValue;

import java.awt.Point;
import java.util.Vector;

class PrintListener extends PointHandler {
    final TreasuryReportPanel owner;

    final LongValue target;

    final LongValue collectionId;

    @Override
    public void handle(Object o, Point location) {
        // select the other ledger entry of this one
        if (o instanceof Vector) {
            Vector f1all = new Vector();
            f1all.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.LedgerEntry.fromRegistry().getField(1)), owner.selection));// account
            // entry
            // line
            f1all.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.LedgerEntry.fromRegistry().getField(0)), ((Vector) o)));
            Vector tt = com.taltetec.G4100.access.DatabaseSession.getInstance().selectValues(com.taltetec.G4100.tables.LedgerEntry.fromRegistry(), f1all, 1);// _id
            // (not
            // line)
            if (tt.size() > 0) {
                Vector k = new Vector();
                k.add(com.taltetec.G4100.tables.BankStatementLine.getInstance().getField(13));
                Vector v = new Vector();
                v.add(((com.taltetec.G4100.datetime.Value) tt.firstElement()));
                com.taltetec.G4100.access.DatabaseSession.getInstance().updateRow(com.taltetec.G4100.tables.BankStatementLine.getInstance(), target, k, v);
            }
        }
        owner.self.refresh();
        com.taltetec.G4100.report.MenuActions.showInvoiceAssign(collectionId);
    }

    PrintListener(TreasuryReportPanel owner, LongValue bankStat, LongValue collectionKey) {
        super();
        this.owner = owner;
        target = bankStat;
        collectionId = collectionKey;
    }
}
