/*
 * Runs on its own thread to record a payment for each invoice row whose elements 2 and 3 differ,
 * using the same eight payment fields and three trace fields as the creation thread. Element 3 is
 * sent both as the tax value and as the trace amount. Element 4 is the series number, element 0 is
 * the trace's first value, and element 5 feeds the automatic description. Rows that are skipped
 * still advance the progress dialog.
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
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseInvoicePaymentTrace;
import com.taltetec.G4100.app.text.Messages;

import java.awt.event.ActionListener;
import java.util.Vector;

class InvoiceUpdateThread extends Thread {
	final Vector invoiceRows;
	final InvoiceParams invoiceData;
	final ProgressDialog progress;
	final ActionListener onDone;

	InvoiceUpdateThread(String name, Vector invoiceRows, InvoiceParams invoiceData,
			ProgressDialog progress, ActionListener onDone) {
		super(name);
		this.invoiceRows = invoiceRows;
		this.invoiceData = invoiceData;
		this.progress = progress;
		this.onDone = onDone;
	}

	@Override
	public void run() {
		Vector paymentFields = new Vector();
		paymentFields.add(PaymentTable.getInstance().getField(0));
		paymentFields.add(PaymentTable.getInstance().getField(1));
		paymentFields.add(PaymentTable.getInstance().getField(2));
		paymentFields.add(PaymentTable.getInstance().getField(4));
		paymentFields.add(PaymentTable.getInstance().getField(6));
		paymentFields.add(PaymentTable.getInstance().getField(7));
		paymentFields.add(PaymentTable.getInstance().getField(18));
		paymentFields.add(PaymentTable.getInstance().getField(10));

		Vector tracerFields = new Vector();
		tracerFields.add(PurchaseInvoicePaymentTrace.getInstance().getField(0));
		tracerFields.add(PurchaseInvoicePaymentTrace.getInstance().getField(1));
		tracerFields.add(PurchaseInvoicePaymentTrace.getInstance().getField(2));

		// Each row must be a Vector with at least six elements, and elements 2 and 3 must be
		// DecimalValues.
		for (Vector invoiceRow : (Vector<Vector>) invoiceRows) {
			// A row whose elements 2 and 3 are equal, for example both 100.00, creates no records.
			if (!((Value) invoiceRow.elementAt(2)).equals(invoiceRow.elementAt(3))) {
				Vector vals = new Vector();
				// A cached default series above zero is used instead of the row's element 1.
				if ((Long) ValueCache.getByName("serie_pagos_defecto").getValue() > 0) {
					vals.add(ValueCache.getByName("serie_pagos_defecto"));
				} else {
					vals.add((Value) invoiceRow.elementAt(1));
				}
				vals.add((Value) invoiceRow.elementAt(4));
				vals.add(invoiceData.paymentDate);
				vals.add(invoiceData.paymentDueDate);
				((DecimalValue) invoiceRow.elementAt(3)).subtract((DecimalValue) invoiceRow.elementAt(2));
				vals.add((Value) invoiceRow.elementAt(3));
				vals.add(invoiceData.start);
				vals.add(invoiceData.end);
				// The automatic text is the one-item title, a space, and the text of element 5.
				if (invoiceData.description.isEmpty()) {// Generar descripción automática
					StringBuilder sb = new StringBuilder(
							PurchaseInvoice.getInstance().getTitle(1));
					sb.append(" ");
					sb.append(((Value) invoiceRow.elementAt(5)).asText());
					vals.add(new TextValue(sb.toString()));
				} else {
					vals.add(new TextValue(invoiceData.description));
				}
				// The returned LongValue links the trace record below to this payment.
				LongValue paymentId = DatabaseSession.getInstance().firstRecord(
						PaymentTable.getInstance(), paymentFields, vals, true);
				vals = new Vector();
				vals.add((Value) invoiceRow.elementAt(0));
				vals.add(paymentId);
				vals.add((Value) invoiceRow.elementAt(3));
				DatabaseSession.getInstance().firstRecord(
						PurchaseInvoicePaymentTrace.getInstance(), tracerFields, vals, false);
			}
			progress.reset();
		}
		progress.close();
		// The callback gets a null event; otherwise a success message is shown.
		if (onDone != null)
			onDone.actionPerformed(null);
		else
			Dialogs.showInfo(Messages.get("completadoConExito"));
	}
}
