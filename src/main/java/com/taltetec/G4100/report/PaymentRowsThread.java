/*
 * A worker thread that turns selected expense-invoice rows into payment records. Each row whose
 * values at indexes 2 and 3 differ gets one payment row and one trace row linking the invoice to
 * that payment. The progress dialog advances once per row and is closed at the end. Then either
 * the completion listener is called with a null event or a success message is shown, both on this
 * worker thread.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.tables.ExpenseInvoicePaymentTrace;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.PaymentTable;

import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * The caller supplies the rows, the shared InvoiceParams, an open ProgressDialog and an optional
 * listener. Everything happens in run.
 */
class PaymentRowsThread extends Thread {
    final ProgressDialog progress;
    final ActionListener completionListener;
    final Vector rows;
    final InvoiceParams config;

    PaymentRowsThread(String name, Vector list, InvoiceParams params, ProgressDialog progressDialog, ActionListener completionListener) {
        super(name);
        this.rows = list;
        this.config = params;
        this.progress = progressDialog;
        this.completionListener = completionListener;
    }

    @Override
    public void run() {
        // These eight columns pair by position with the eight values collected per row below:
        // series, id, payment date, due date, amount, start, end and description. Reordering
        // either list breaks the mapping.
        Vector paymentColumns = new Vector();
        paymentColumns.add(PaymentTable.getInstance().getField(0));
        paymentColumns.add(PaymentTable.getInstance().getField(1));
        paymentColumns.add(PaymentTable.getInstance().getField(2));
        paymentColumns.add(PaymentTable.getInstance().getField(4));
        paymentColumns.add(PaymentTable.getInstance().getField(6));
        paymentColumns.add(PaymentTable.getInstance().getField(7));
        paymentColumns.add(PaymentTable.getInstance().getField(18));
        paymentColumns.add(PaymentTable.getInstance().getField(10));
        // The three trace columns receive the invoice row id, the new payment id and the amount,
        // in that order.
        Vector traceColumns = new Vector();
        traceColumns.add(ExpenseInvoicePaymentTrace.getInstance().getField(0));
        traceColumns.add(ExpenseInvoicePaymentTrace.getInstance().getField(1));
        traceColumns.add(ExpenseInvoicePaymentTrace.getInstance().getField(2));
        for (Vector row : (Vector<Vector>) this.rows) {
            // Rows whose elements 2 and 3 are equal are skipped, but they still advance the
            // progress dialog.
            if (!((Value) row.elementAt(2)).equals(row.elementAt(3))) {
                Vector inputValues = new Vector();
                // A positive serie_pagos_defecto setting overrides the series carried in each row
                // at index 1.
                if (((Long) ValueCache.getByName("serie_pagos_defecto").getValue()).longValue() > 0L) {
                    inputValues.add(ValueCache.getByName("serie_pagos_defecto"));
                } else {
                    inputValues.add(row.elementAt(1));
                }
                inputValues.add(row.elementAt(4));
                inputValues.add(this.config.paymentDate);
                inputValues.add(this.config.paymentDueDate);
                ((DecimalValue) row.elementAt(3)).subtract((DecimalValue) row.elementAt(2));
                inputValues.add(row.elementAt(3));
                inputValues.add(this.config.start);
                inputValues.add(this.config.end);
                // An empty description is replaced by the level-1 name of the expense invoice
                // table, a space and the text of row element 5.
                if (this.config.description.isEmpty()) {
                    inputValues.add(new TextValue(ExpenseInvoiceTable.getInstance().getNameByLevel(1) + " " + ((Value) row.elementAt(5)).asText()));
                } else {
                    inputValues.add(new TextValue(this.config.description));
                }
                // Passing true makes firstRecord return the new payment's id, which the trace
                // insert below needs. The trace insert passes false and ignores its result.
                LongValue inputId = DatabaseSession.getInstance().firstRecord(PaymentTable.getInstance(), paymentColumns, inputValues, true);
                Vector traceValues = new Vector();
                traceValues.add(row.elementAt(0));
                traceValues.add(inputId);
                traceValues.add(row.elementAt(3));
                DatabaseSession.getInstance().firstRecord(ExpenseInvoicePaymentTrace.getInstance(), traceColumns, traceValues, false);
            }
            this.progress.reset();
        }
        // The dialog is closed before notifying, so the listener runs with the progress window
        // already gone.
        this.progress.close();
        if (this.completionListener != null) {
            this.completionListener.actionPerformed(null);
        } else {
            Dialogs.showInfo(Messages.get("completadoConExito"));
        }
    }
}
