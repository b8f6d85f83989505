/*
 * Mouse listener for an EntryEditor's table. On a right-click while the panel's mode is 1, it
 * queries twelve related values for the first selected record and opens a viewer for each value
 * that is positive. Result index i matches the i-th condition added to cons, and the switch maps
 * each index to a record editor or traceability view, so reordering cons changes which viewer
 * opens. One click can open several viewers.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AccountingAmortizationLineTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BankEntryTable;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.FiscalAmortizationLineTable;
import com.taltetec.G4100.tables.FixedAssetModule;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.LaborExpense;
import com.taltetec.G4100.tables.PaymentRemittance;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.TrasvaseTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

class TablePopupListener extends MouseAdapter {

    /**
     * The AttachmentBaseTable received as jTable; its fields 7 to 25 build the query.
     */
    final AttachmentBaseTable session;
    final EntryEditor              panel;

    TablePopupListener(EntryEditor panel, AttachmentBaseTable jTable) {
        this.panel = panel;
        this.session = jTable;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only the right button (BUTTON3) in mode 1 triggers the lookup; the selection must then
        // be non-empty, since firstElement() throws NoSuchElementException on an empty Vector.
        if (e.getButton() == MouseEvent.BUTTON3 && panel.mode == 1) {
            LongValue id = (LongValue) panel.selection.firstElement();

            Vector<FilterCondition> cons = new Vector<>();

            cons.add(new FilterCondition(session.getField(7)));
            cons.add(new FilterCondition(session.getField(8)));
            cons.add(new FilterCondition(session.getField(9)));
            cons.add(new FilterCondition(session.getField(10)));
            cons.add(new FilterCondition(session.getField(11)));
            cons.add(new FilterCondition(session.getField(12)));
            cons.add(new FilterCondition(session.getField(18)));
            // Indices 7 and 8 query field 0 of the fiscal and accounting amortization line tables,
            // each filtered by a list field of session (16 and 17); both indices open
            // FixedAssetModule.
            cons.add(new FilterCondition(FiscalAmortizationLineTable.getInstance().getField(0),
                new FilterList((ListField) session.getField(16), true)));
            cons.add(new FilterCondition(AccountingAmortizationLineTable.getInstance().getField(0),
                new FilterList((ListField) session.getField(17), true)));
            cons.add(new FilterCondition(session.getField(20)));
            cons.add(new FilterCondition(session.getField(21)));
            cons.add(new FilterCondition(session.getField(25)));

            Vector<Value> v = DatabaseSession.getInstance().queryByAgent(session, cons, id);

            for (int i = 0; i < v.size(); i++) {
                // Each value is unboxed as a Long, and only values above 0 open a viewer. For
                // example, results 0, 5, 0 and so on open only case 1, showTraceabilityForward
                // with the key of index 1. The value is then cast to ReferenceValue to obtain that
                // key.
                if ((Long) v.elementAt(i).getValue() > 0)
                    switch (i) {
                        case 0:
                            // Case 0 casts the invoice view to BaseTable, and cases 2 and 5 cast
                            // the found remittance instances to AttachmentBaseTable, before
                            // opening them.
                            MenuActions.showTraceability((BaseTable) InvoiceListView.getInvoiceView(), ((ReferenceValue) v.elementAt(i)).getKey());
                            break;
                        case 1:
                            MenuActions.showTraceabilityForward(((ReferenceValue) v.elementAt(i)).getKey());
                            break;
                        case 2:
                            MenuActions.showRecordEditorFor((AttachmentBaseTable) CollectionRemittance.findInstance(), (((ReferenceValue) v.elementAt(i)).getKey()));
                            break;
                        case 3:
                            MenuActions.showRecordEditorFor(PurchaseInvoice.getInstance(), (((ReferenceValue) v.elementAt(i)).getKey()));
                            break;
                        case 4:
                            MenuActions.showTraceabilityBackward(((ReferenceValue) v.elementAt(i)).getKey());
                            break;
                        case 5:
                            MenuActions.showRecordEditorFor((AttachmentBaseTable) PaymentRemittance.findInstance(), (((ReferenceValue) v.elementAt(i)).getKey()));
                            break;
                        case 6:
                            MenuActions.showTraceabilityFor((((ReferenceValue) v.elementAt(i)).getKey()), ExpenseInvoiceTable.getInstance());
                            break;
                        case 7:
                        case 8:
                            MenuActions.showTraceabilityFor((((ReferenceValue) v.elementAt(i)).getKey()), FixedAssetModule.getInstance());
                            break;
                        case 9:
                            MenuActions.showRecordEditorFor(TrasvaseTable.getInstance(), (((ReferenceValue) v.elementAt(i)).getKey()));
                            break;
                        case 10:
                            MenuActions.showTraceabilityFor((((ReferenceValue) v.elementAt(i)).getKey()), LaborExpense.getInstance());
                            break;
                        case 11:
                            MenuActions.showTraceabilityFor((((ReferenceValue) v.elementAt(i)).getKey()), BankEntryTable.getInstance());
                    }
            }
        }
    }
}
