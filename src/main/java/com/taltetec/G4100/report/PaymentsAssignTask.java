/*
 * Creates a payment record and a labor-expense trace row for each row whose values at indexes 2
 * and 3 differ. The series comes from the cached default when it is positive, and otherwise from
 * row index 1. The dates, bounds and optional description come from options and are the same for
 * every payment. Rows with equal values write nothing but still advance progress. At the end the
 * dialog closes and a success message is shown, with no listener to notify.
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
import com.taltetec.G4100.tables.LaborExpense;
import com.taltetec.G4100.tables.LaborExpensePaymentTrace;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.app.text.Messages;

import java.util.Iterator;
import java.util.Vector;

/**
 * Tarea de asignación de pagos
 */
class PaymentsAssignTask extends Thread {
    /** Filas */
    final Vector rows;
    /** Datos */
    final InvoiceParams options;
    /** Diálogo de progreso */
    final ProgressDialog progress;
    
    /**
     * Constructor
     * @param name nombre
     * @param rows filas
     * @param options datos
     * @param progress diálogo de progreso
     */
    PaymentsAssignTask(String name, Vector rows, InvoiceParams options,
                       ProgressDialog progress) {
        super(name);
        this.rows = rows;
        this.options = options;
        this.progress = progress;
    }
    
    /** Ejecutar */
    @Override
    public void run() {
        // The column order fixes the order of paymentValues: series, row index 4, two dates, the
        // amount from row index 3, start, end, then description.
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
        traceColumns.add(LaborExpensePaymentTrace.getInstance().getField(0));
        traceColumns.add(LaborExpensePaymentTrace.getInstance().getField(1));
        traceColumns.add(LaborExpensePaymentTrace.getInstance().getField(2));
        
        Iterator rowsIterator = rows.iterator(); 
        while(rowsIterator.hasNext()) {
            Vector row = (Vector)rowsIterator.next();
            // Only rows whose index-2 and index-3 values differ are paid; for example, 300 and 300
            // are skipped.
            if (!((Value)row.elementAt(2)).equals(row.elementAt(3))) {
                Vector paymentValues = new Vector();
                // A positive cached default payment series takes precedence over row index 1.
                if (((Long)ValueCache.getByName(
                        "serie_pagos_defecto").getValue()).longValue() > 0L) { //$NON-NLS-1$
                    paymentValues.add(ValueCache.getByName("serie_pagos_defecto")); //$NON-NLS-1$
                } else
                    paymentValues.add((Value)row.elementAt(1));
                paymentValues.add((Value)row.elementAt(4));
                paymentValues.add(options.paymentDate);
                paymentValues.add(options.paymentDueDate);
                ((DecimalValue)row.elementAt(3)).subtract((DecimalValue)row.elementAt(2));
                // The subtract call with index 2 as its argument runs first, so the index-3 object
                // is added in whatever state that call leaves it, both here and in the trace row.
                paymentValues.add((Value)row.elementAt(3));
                paymentValues.add(options.start);
                paymentValues.add(options.end);
                // An empty description falls back to the labor expense table's display name, a
                // space and the text of row index 5.
                if (options.description.isEmpty())
                    paymentValues.add(new TextValue(LaborExpense
                        .getInstance().getDisplayName(1) + " " + //$NON-NLS-1$
                        ((Value)row.elementAt(5)).asText()));
                else
                    paymentValues.add(new TextValue(options.description));
                // The returned key links the trace row to this payment.
                LongValue paymentId = DatabaseSession.getInstance().insert(PaymentTable.getInstance(), paymentColumns, paymentValues, true);
                // Trace values follow trace columns 0, 1 and 2: row index 0, the payment key, then
                // row index 3.
                Vector traceValues = new Vector();
                traceValues.add((Value)row.elementAt(0));
                traceValues.add(paymentId);
                traceValues.add((Value)row.elementAt(3));
                DatabaseSession.getInstance().insert(LaborExpensePaymentTrace.getInstance(), traceColumns, traceValues, false);
            }
            // Runs for skipped rows as well, so the total number of calls equals rows.size().
            progress.reset();
        }

        progress.close();
        Dialogs.showInfo(Messages.get("completadoConExito")); //$NON-NLS-1$
    }
}
