/*
 * Creates one payment record for each entry in ids, then links each payment to its targets through
 * trace rows. ids, defaultSeries, customers, groups, targets and sources are parallel vectors read
 * with the same index. The dates, bounds and description come from options and are shared by all
 * payments. When options.description is empty, each payment gets a text made of a table display
 * name and the values of its group. No listener is notified; the progress dialog closes and a
 * success message is shown.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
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
 * Tarea de asignación de pagos agrupados
 */
class IndexedPaymentsAssignTask extends Thread {
    /** Identificadores */
    final Vector ids;
    /** Series */
    final Vector defaultSeries;
    /** Datos */
    final InvoiceParams options;
    /** Proveedores */
    final Vector customers;
    /** Movimientos */
    final Vector groups;
    /** Gastos */
    final Vector targets;
    /** Detalle */
    final Vector sources;
    /** Diálogo de progreso */
    final ProgressDialog progress;
    
    /**
     * Constructor
     * @param name nombre
     * @param ids identificadores
     * @param defaultSeries series
     * @param options datos
     * @param customers proveedores
     * @param groups movimientos
     * @param targets gastos
     * @param sources detalle
     * @param progress diálogo de progreso
     */
    IndexedPaymentsAssignTask(String name, Vector ids, Vector defaultSeries,
                              InvoiceParams options, Vector customers, Vector groups,
                              Vector targets, Vector sources, ProgressDialog progress) {
        super(name);
        this.ids = ids;
        this.defaultSeries = defaultSeries;
        this.options = options;
        this.customers = customers;
        this.groups = groups;
        this.targets = targets;
        this.sources = sources;
        this.progress = progress;
    }
    
    /** Ejecutar*/
    @Override
    public void run() {
        // The column order fixes the order of paymentValues below: series, id, payment date, due
        // date, customer, start, end, then description.
        Vector paymentColumns =  new Vector();
        paymentColumns.add(PaymentTable.getInstance().getField(0));
        paymentColumns.add(PaymentTable.getInstance().getField(1));
        paymentColumns.add(PaymentTable.getInstance().getField(2));
        paymentColumns.add(PaymentTable.getInstance().getField(4));
        paymentColumns.add(PaymentTable.getInstance().getField(6));
        paymentColumns.add(PaymentTable.getInstance().getField(7));
        paymentColumns.add(PaymentTable.getInstance().getField(18));
        paymentColumns.add(PaymentTable.getInstance().getField(10));
        // Trace rows hold a target value, the new payment key and the matching source value.
        Vector traceColumns = new Vector();
        traceColumns.add(FinancialExpensePaymentTrace.getInstance().getField(0));
        traceColumns.add(FinancialExpensePaymentTrace.getInstance().getField(1));
        traceColumns.add(FinancialExpensePaymentTrace.getInstance().getField(2));
        for(int i = 0; i < ids.size(); i++) {
            Vector paymentValues = new Vector();
            // A positive cached default payment series overrides defaultSeries.elementAt(i); the
            // cache is read again on each iteration.
            if (((Long)ValueCache.getByName("serie_pagos_defecto").getValue()).longValue() > 0L)
                paymentValues.add(ValueCache.getByName("serie_pagos_defecto"));
            else
                paymentValues.add((Value)defaultSeries.elementAt(i));
            // ids holds Long objects, which are wrapped here.
            paymentValues.add(new LongValue(((Long)ids.elementAt(i)).longValue()));
            paymentValues.add(options.paymentDate);
            paymentValues.add(options.paymentDueDate);
            paymentValues.add((Value)customers.elementAt(i));
            paymentValues.add(options.start);
            paymentValues.add(options.end);
            if (options.description.isEmpty()) {
                StringBuilder builder = new StringBuilder(BankEntryTable
                    .getInstance().getDisplayName(groups
                    .size()));
                builder.append(" ");
                Iterator groupsIterator = 
                        ((Vector)groups.elementAt(i)).iterator(); 
                // Each value's text is followed by ", "; for example, group values 5 and 9 build
                // "<name> 5, 9, ".
                while(groupsIterator.hasNext()) {
                    Value e = (Value)groupsIterator.next();
                    builder.append(e.asText()).append(", "); //$NON-NLS-1$
                }
                // Dropping the last two characters removes the trailing ", ", which gives "<name>
                // 5, 9" in the example.
                paymentValues.add(new TextValue(builder.substring(0, builder.length() - 2)));
            } else
                paymentValues.add(new TextValue(options.description));
            // The returned key is shared by every trace row of payment i.
            LongValue paymentId = DatabaseSession.getInstance().insert(
                PaymentTable.getInstance(), paymentColumns, paymentValues, true);
            // Pairs targets and sources by j, so sources.elementAt(i) must be at least as long as
            // targets.elementAt(i); groups only feed the description.
            for (int j = 0; j < ((Vector)targets.elementAt(i)).size(); j++) {
                Vector traceValues = new Vector();
                traceValues.add((Value)((Vector)targets.elementAt(i)).elementAt(j));
                traceValues.add(paymentId);
                traceValues.add((Value)((Vector)sources.elementAt(i)).elementAt(j));
                DatabaseSession.getInstance().insert(FinancialExpensePaymentTrace
                    .getInstance(), traceColumns, traceValues, false);
            }

            // Called once per payment, after its trace rows.
            progress.reset();
        }

        progress.close();
        Dialogs.showInfo(Messages.get("completadoConExito")); //$NON-NLS-1$
    }
}
