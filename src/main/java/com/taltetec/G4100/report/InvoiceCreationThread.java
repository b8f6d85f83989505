/*
 * Runs on its own thread to record one payment for each position i of the parallel vectors
 * seriesList, customerList, lineTaxes, lineItems, lineDescriptions and lineAmounts. For each
 * position it passes eight payment values to DatabaseSession.firstRecord. The LongValue it returns
 * becomes the payment id in one trace record per line description. The progress dialog is reset
 * after each position and closed at the end, and then onDone runs or a success message is shown.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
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

class InvoiceCreationThread extends Thread {
	final Vector seriesList;
	final Vector customerList;
	final InvoiceParams invoiceData;
	final Vector lineTaxes;
	final Vector lineItems;
	final Vector lineDescriptions;
	final Vector lineAmounts;
	final ProgressDialog progress;
	final ActionListener onDone;

	InvoiceCreationThread(String name, Vector seriesList, Vector customerList,
			InvoiceParams invoiceData, Vector lineTaxes, Vector lineItems, Vector lineDescriptions, Vector lineAmounts,
			ProgressDialog progress, ActionListener onDone) {
		super(name);
		this.seriesList = seriesList;
		this.customerList = customerList;
		this.invoiceData = invoiceData;
		this.lineTaxes = lineTaxes;
		this.lineItems = lineItems;
		this.lineDescriptions = lineDescriptions;
		this.lineAmounts = lineAmounts;
		this.progress = progress;
		this.onDone = onDone;
	}

	@Override
	public void run() {
		// These eight fields must stay in the order of the eight values built into vals below:
		// default series or customer, series number, payment date, due date, tax, start, end,
		// description.
		Vector paymentFields = new Vector();
		paymentFields.add(PaymentTable.getInstance().getField(0));
		paymentFields.add(PaymentTable.getInstance().getField(1));
		paymentFields.add(PaymentTable.getInstance().getField(2));
		paymentFields.add(PaymentTable.getInstance().getField(4));
		paymentFields.add(PaymentTable.getInstance().getField(6));
		paymentFields.add(PaymentTable.getInstance().getField(7));
		paymentFields.add(PaymentTable.getInstance().getField(18));
		paymentFields.add(PaymentTable.getInstance().getField(10));

		// Trace fields pair, in this order, with line description, payment id and amount.
		Vector tracerFields = new Vector();
		tracerFields.add(PurchaseInvoicePaymentTrace.getInstance().getField(0));
		tracerFields.add(PurchaseInvoicePaymentTrace.getInstance().getField(1));
		tracerFields.add(PurchaseInvoicePaymentTrace.getInstance().getField(2));

		// Every vector is read at index i, so each must hold at least seriesList.size() elements.
		for (int i = 0; i < seriesList.size(); i++) {
			Vector vals = new Vector();
			// The cached value must be a Long; when it is above zero it is used instead of the
			// customer at index i.
			if ((Long) ValueCache.getByName("serie_pagos_defecto").getValue() > 0) {
				vals.add(ValueCache.getByName("serie_pagos_defecto"));
			} else {
				vals.add((Value) customerList.elementAt(i));
			}
			vals.add(new LongValue(((Long) seriesList.elementAt(i))));
			vals.add(invoiceData.paymentDate);
			vals.add(invoiceData.paymentDueDate);
			vals.add((Value) lineTaxes.elementAt(i));
			vals.add(invoiceData.start);
			vals.add(invoiceData.end);
			if (invoiceData.description.isEmpty()) {// Generar descripción
													// automática
				StringBuilder sb = new StringBuilder(
						PurchaseInvoice.getInstance().getTitle(lineItems.size()));
				sb.append(" ");
				for (Value val : (Vector<Value>) lineItems.elementAt(i)) {
					sb.append(val.asText()).append(", ");
				}
				// Drops the last separator, so items A and B give "Title A, B, ", which is cut to
				// "Title A, B".
				vals.add(new TextValue(sb.substring(0, sb.length() - 2)));
			} else {
				vals.add(new TextValue(invoiceData.description));
			}
			LongValue paymentId = DatabaseSession.getInstance().firstRecord(
					PaymentTable.getInstance(), paymentFields, vals, true);
			// The inner description and amount vectors at i are read with the same j, so they need
			// equal sizes.
			for (int j = 0; j < ((Vector) lineDescriptions.elementAt(i))
					.size(); j++) {
				vals = new Vector();
				vals.add((Value) ((Vector) lineDescriptions.elementAt(i))
						.elementAt(j));
				vals.add(paymentId);
				vals.add((Value) ((Vector) lineAmounts.elementAt(i)).elementAt(j));
				DatabaseSession.getInstance()
						.firstRecord(PurchaseInvoicePaymentTrace.getInstance(),
								tracerFields, vals, false);
			}
			progress.reset();
		}
		progress.close();
		// The callback gets a null event; the success message shows only when no callback is
		// given.
		if (onDone != null)
			onDone.actionPerformed(null);
		else
			Dialogs.showInfo(Messages.get("completadoConExito"));
	}
}
