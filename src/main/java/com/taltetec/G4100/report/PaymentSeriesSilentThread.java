/*
 * Creates one payment per labour-expense item from parallel vectors indexed together: item ids,
 * fallback series, the value for field 6, description parts, and per-item source and target lists.
 * After each payment is inserted, one trace row is written for every source and target pair,
 * linking it to the new payment id. When all items are processed, the progress dialog closes and a
 * success message is always shown, since no completion listener exists here.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.tables.LaborExpense;
import com.taltetec.G4100.tables.LaborExpensePaymentTrace;
import com.taltetec.G4100.tables.PaymentTable;

import java.util.Vector;

/**
 * All vectors passed in must be at least as long as the id vector, because each is read at the
 * same index.
 */
class PaymentSeriesSilentThread extends Thread {
    final ProgressDialog progress;
    final Vector itemIds;
    final Vector defaultValues;
    final InvoiceParams config;
    final Vector lineCodes;
    final Vector lineValues;
    final Vector lineSources;
    final Vector lineTargets;

    PaymentSeriesSilentThread(String name, Vector ids, Vector defaults, InvoiceParams params, Vector codes, Vector values, Vector sources, Vector targets, ProgressDialog progressDialog) {
        super(name);
        this.itemIds = ids;
        this.defaultValues = defaults;
        this.config = params;
        this.lineCodes = codes;
        this.lineValues = values;
        this.lineSources = sources;
        this.lineTargets = targets;
        this.progress = progressDialog;
    }

    @Override
    public void run() {
        // The eight payment columns pair by position with the eight values added per item: series,
        // id, payment date, due date, line code, start, end and description.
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
        // The loop follows itemIds, so a shorter parallel vector makes elementAt throw partway
        // through, after earlier payments were already written.
        for (int idx = 0; idx < this.itemIds.size(); idx++) {
            Vector inputValues = new Vector();
            // A positive serie_pagos_defecto setting replaces the per-item fallback series.
            if (((Long) ValueCache.getByName("serie_pagos_defecto").getValue()).longValue() > 0L) {
                inputValues.add(ValueCache.getByName("serie_pagos_defecto"));
            } else {
                inputValues.add(this.defaultValues.elementAt(idx));
            }
            // Item ids arrive as raw Long objects and are wrapped in LongValue here.
            inputValues.add(new LongValue(((Long) this.itemIds.elementAt(idx)).longValue()));
            inputValues.add(this.config.paymentDate);
            inputValues.add(this.config.paymentDueDate);
            inputValues.add(this.lineCodes.elementAt(idx));
            inputValues.add(this.config.start);
            inputValues.add(this.config.end);
            if (this.config.description.isEmpty()) {
                // The name level passed is the number of items, not the number of parts for this
                // item. The parts are then joined with ", " and the last two characters are cut.
                // For parts "A" and "B" this gives the name, a space and "A, B".
                StringBuilder builder = new StringBuilder(LaborExpense.getInstance().getNameByLevel(this.lineValues.size()));
                builder.append(" ");
                for (Value v : (Vector<Value>) this.lineValues.elementAt(idx)) {
                    builder.append(v.asText()).append(", ");
                }
                inputValues.add(new TextValue(builder.substring(0, builder.length() - 2)));
            } else {
                inputValues.add(new TextValue(this.config.description));
            }
            // The id returned for the new payment links every trace row written for this item.
            LongValue inputId = DatabaseSession.getInstance().firstRecord(PaymentTable.getInstance(), paymentColumns, inputValues, true);
            // Sources and targets at the same index are paired, so each target list must be at
            // least as long as its source list.
            for (int i = 0; i < ((Vector) this.lineSources.elementAt(idx)).size(); i++) {
                Vector traceValues = new Vector();
                traceValues.add(((Vector<Value>) this.lineSources.elementAt(idx)).elementAt(i));
                traceValues.add(inputId);
                traceValues.add(((Vector<Value>) this.lineTargets.elementAt(idx)).elementAt(i));
                DatabaseSession.getInstance().firstRecord(LaborExpensePaymentTrace.getInstance(), traceColumns, traceValues, false);
            }
            // Progress advances once per item, after its payment and all its trace rows are
            // written.
            this.progress.reset();
        }
        this.progress.close();
        Dialogs.showInfo(Messages.get("completadoConExito"));
    }
}
