/*
 * Creates a payment record and a financial-expense trace row for each row whose values at indexes
 * 2 and 3 differ. The series comes from the cached default when it is positive, and otherwise from
 * row index 1. The dates, bounds and optional description are taken from options for every
 * payment. Skipped rows still advance progress. Once all rows are handled, the dialog closes and a
 * success message is shown; no listener is notified.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.tables.BankEntryTable;
import com.taltetec.G4100.tables.FinancialExpensePaymentTrace;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.app.text.Messages;

import java.util.Iterator;
import java.util.Vector;

/**
 * Tarea de contabilización de pagos
 */
class PaymentsPostTask extends Thread {
    /** Filas */
    final Vector rows;
    /** Datos de la factura */
    final InvoiceParams options;
    /** Diálogo de progreso */
    final ProgressDialog progress;
    
    /**
     * Constructor
     * @param name nombre
     * @param rows filas
     * @param options datos de la factura
     * @param progress diálogo de progreso
     */
    PaymentsPostTask(String name, Vector rows, InvoiceParams options,
                     ProgressDialog progress) {
        super(name);
        this.rows = rows;
        this.options = options;
        this.progress = progress;
    }
    
    /** Ejecutar */
    @Override
    public void run() {
        // paymentValues below must follow this order: series, row index 4, two dates, the row
        // index 3 amount, start, end, then description.
        Vector paymentColumns = new Vector();
        paymentColumns.add(PaymentTable.getInstance().getField(0));
        paymentColumns.add(PaymentTable.getInstance().getField(1));
        paymentColumns.add(PaymentTable.getInstance().getField(2));
        paymentColumns.add(PaymentTable.getInstance().getField(4));
        paymentColumns.add(PaymentTable.getInstance().getField(6));
        paymentColumns.add(PaymentTable.getInstance().getField(7));
        paymentColumns.add(PaymentTable.getInstance().getField(18));
        paymentColumns.add(PaymentTable.getInstance().getField(10));
        Vector traceColumns = new Vector();
        traceColumns.add(FinancialExpensePaymentTrace.getInstance().getField(0));
        traceColumns.add(FinancialExpensePaymentTrace.getInstance().getField(1));
        traceColumns.add(FinancialExpensePaymentTrace.getInstance().getField(2));
        Iterator rowsIterator = rows.iterator(); 
        while(rowsIterator.hasNext()) {
            Vector row = (Vector)rowsIterator.next();
            // A row is posted only when its index-2 and index-3 values differ; equal values, such
            // as 80 and 80, write nothing.
            if (!((Value)row.elementAt(2)).equals(row.elementAt(3))) {
                Vector paymentValues = new Vector();
                // A positive cached default payment series replaces the row's own series at index
                // 1.
                if (((Long)ValueCache.getByName(
                        "serie_pagos_defecto").getValue()).longValue() > 0L)
                    paymentValues.add(ValueCache.getByName("serie_pagos_defecto"));
                else
                    paymentValues.add((Value)row.elementAt(1));
                paymentValues.add((Value)row.elementAt(4));
                paymentValues.add(options.paymentDate);
                paymentValues.add(options.paymentDueDate);
                ((DecimalValue)row.elementAt(3)).subtract((DecimalValue)row.elementAt(2));
                // The subtract call with index 2 as its argument runs just before, so the index-3
                // object is added in whatever state that call leaves it, here and in the trace
                // row.
                paymentValues.add((Value)row.elementAt(3));
                paymentValues.add(options.start);
                paymentValues.add(options.end);
                // With no description, the text becomes the bank entry table's display name, a
                // space and the text of row index 5.
                if (options.description.isEmpty())
                    paymentValues.add(new TextValue(BankEntryTable
                        .getInstance().getDisplayName(1) + " " + //$NON-NLS-1$
                        ((Value)row.elementAt(5)).asText()));
                else
                    paymentValues.add(new TextValue(options.description));
                // The returned key becomes the second value of the trace row.
                LongValue paymentId = DatabaseSession.getInstance().insert(
                    PaymentTable.getInstance(), paymentColumns, paymentValues, true);
                Vector traceValues = new Vector();
                // Trace values follow trace columns 0, 1 and 2: row index 0, the payment key, then
                // row index 3.
                traceValues.add((Value)row.elementAt(0));
                traceValues.add(paymentId);
                traceValues.add((Value)row.elementAt(3));
                DatabaseSession.getInstance().insert(FinancialExpensePaymentTrace
                    .getInstance(), traceColumns, traceValues, false);
            }
            // Called for every row, including skipped ones.
            progress.reset();
        }

        progress.close();
        Dialogs.showInfo(Messages.get("completadoConExito")); //$NON-NLS-1$
    }
}
