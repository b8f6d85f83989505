/*
 * A background thread that moves a set of purchase invoices into the expense invoice tables, one
 * batch at a time. For each batch of up to 1000 ids it writes header rows to the expense invoice
 * table and maps each old invoice id to the id returned for it. It then rewrites the invoice lines
 * and payment traces to point at those new ids and writes them to the expense tables. The old
 * traces are removed and queryFlag is called on the batch. Creditor and expense concept lookups go
 * through maps passed in by the caller, so they are shared by all batches. When every batch is
 * done it closes the progress dialog and calls onComplete with a null event.
 */
package com.taltetec.G4100.pricing;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.ExpenseConceptTable;
import com.taltetec.G4100.tables.ExpenseInvoicePaymentTrace;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceExpenseLines;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseInvoiceLineTable;
import com.taltetec.G4100.tables.PurchaseInvoicePaymentTrace;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SortOrder;

class TotalsLoader extends Thread {
	final Vector invoiceIds;
	final Vector invoiceFields;
	final HashMap personCache;
	final HashMap articleCache;
	final Vector expenseFields;
	final Vector lineFields;
	final boolean grouped;
	final HashMap groupTotals;
	final HashMap groupSubtotals;
	final Vector columnNames;
	final Vector headerGroups;
	final Vector fixedColumn;
	final ProgressDialog progress;
	final ActionListener onComplete;

	TotalsLoader(String name, Vector invoiceIds, Vector invoiceFields, HashMap personCache, HashMap articleCache, Vector expenseFields, Vector lineFields, boolean grouped, HashMap groupTotals, HashMap groupSubtotals, Vector columnNames, Vector headerGroups, Vector fixedColumn, ProgressDialog progress, ActionListener onComplete) {
		super(name);
		this.invoiceIds = invoiceIds;
		this.invoiceFields = invoiceFields;
		this.personCache = personCache;
		this.articleCache = articleCache;
		this.expenseFields = expenseFields;
		this.lineFields = lineFields;
		this.grouped = grouped;
		this.groupTotals = groupTotals;
		this.groupSubtotals = groupSubtotals;
		this.columnNames = columnNames;
		this.headerGroups = headerGroups;
		this.fixedColumn = fixedColumn;
		this.progress = progress;
		this.onComplete = onComplete;
	}

	@Override
	public void run() {
		Vector invoiceFilter = new Vector();
		// The ids given by the caller restrict the query, and the sorted result holds the invoice
		// ids that get split into batches.
		invoiceFilter.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getKeyField()), this.invoiceIds));
		Vector invoices = DatabaseSession.getInstance().querySorted(PurchaseInvoice.getInstance(), invoiceFilter, new FilterCondition(PurchaseInvoice.getInstance().getSortField()), SortOrder.ASCENDING);

		Vector batch;
		// Invoices are processed in batches of 1000
		for(int start = 0; start < invoices.size(); start += batch.size()) {
			batch = new Vector();

			for(int index = start; index < start + 1000 && index < invoices.size(); ++index) {
				batch.add((LongValue)invoices.get(index));
			}

			// Maps each old invoice id, as a long, to the LongValue returned for its new row. It
			// is rebuilt for each batch, so lines and traces only resolve against their own batch.
			HashMap newIds = new HashMap();
			Vector batchFilter = new Vector();
			batchFilter.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getKeyField()), batch));
			// invoiceFields must put the invoice key first, and creditor, person and person name
			// last, because the loop below strips those columns by position.
			Vector invoiceRows = DatabaseSession.getInstance().queryOrderedFull(PurchaseInvoice.getInstance(), this.invoiceFields, batchFilter, 0, new FilterCondition(PurchaseInvoice.getInstance().getSortField()), SortOrder.ASCENDING, false);
			Vector oldIds = new Vector();
			Iterator invoiceIterator = invoiceRows.iterator();

			while(invoiceIterator.hasNext()) {
				Vector invoiceRow = (Vector)invoiceIterator.next();
				// oldIds keeps the ids in row order, so index i lines up with the i-th id returned
				// when the rows are written.
				oldIds.add((LongValue)invoiceRow.get(0));
				invoiceRow.removeElementAt(0);
				// The last three columns are removed from the end in this order: person name,
				// person, then creditor. After that the row holds only the fields to copy.
				String personName = ((Value)invoiceRow.get(invoiceRow.size() - 1)).asText();
				invoiceRow.removeElementAt(invoiceRow.size() - 1);
				LongValue person = (LongValue)invoiceRow.get(invoiceRow.size() - 1);
				invoiceRow.removeElementAt(invoiceRow.size() - 1);
				LongValue creditor = (LongValue)invoiceRow.get(invoiceRow.size() - 1);
				invoiceRow.removeElementAt(invoiceRow.size() - 1);
				// The resolved value is cached per creditor id, person id and person name in a map
				// shared by all batches, so each combination is looked up once.
				invoiceRow.add((Value)this.personCache.computeIfAbsent(Arrays.asList(creditor.getId(), person.getId(), personName), (key) -> {
					// A person id already present in articleCache short-circuits the lookup and
					// reuses that entry.
					if (this.articleCache.containsKey(person.getId())) {
						return (LongValue)this.articleCache.get(person.getId());
					} else {
						LongValue resolvedPerson;
						// Without a person id, the person is looked up by name in the persona
						// table through firstRecord.
						if (person.isEmptyValue()) {
							Vector personFields = new Vector();
							personFields.add(PersonaTable.getPersonaTable().getField(0));
							Vector personValues = new Vector();
							personValues.add(new TextValue(personName));
							resolvedPerson = DatabaseSession.getInstance().firstRecord(PersonaTable.getPersonaTable(), personFields, personValues, true);
						} else {
							resolvedPerson = person;
						}

						// The creditor record is looked up by the person name and the resolved
						// person, and the result becomes the row's new last column in place of the
						// three removed ones.
						Vector creditorFields = new Vector();
						creditorFields.add(CreditorsTable.getInstance().getField(0));
						creditorFields.add(CreditorsTable.getInstance().getField(1));
						Vector creditorValues = new Vector();
						creditorValues.add(new TextValue(personName));
						creditorValues.add(resolvedPerson);
						return DatabaseSession.getInstance().firstRecord(CreditorsTable.getInstance(), creditorFields, creditorValues, true);
					}
				}));
			}

			// The write is skipped for an empty batch result, so no empty vector is passed to
			// queryAll.
			if (!invoiceRows.isEmpty()) {
				Vector createdIds = DatabaseSession.getInstance().queryAll(ExpenseInvoiceTable.getInstance(), this.expenseFields, invoiceRows, true);

				// This pairing relies on createdIds holding one id per invoice row, in the same
				// order as invoiceRows.
				for(int index = 0; index < invoiceRows.size(); ++index) {
					newIds.put(((LongValue)oldIds.get(index)).getId(), (LongValue)createdIds.get(index));
				}
			}

			Vector lineFilter = new Vector();
			lineFilter.add(new FilterNode(new FilterCondition(PurchaseInvoiceLineTable.getInstance().getField(0)), batch));
			// These are the lines of this batch's invoices, selected by the invoice reference in
			// the line table's first field.
			Vector lineRows = DatabaseSession.getInstance().queryFromStart(PurchaseInvoiceLineTable.getInstance(), this.lineFields, lineFilter);
			Iterator lineIterator = lineRows.iterator();

			// The loop body runs once: the break at its end exits after the batch's lines, traces
			// and flag call are handled.
			while(true) {
				while(lineIterator.hasNext()) {
					Vector lineRow = (Vector)lineIterator.next();
					// Element 0 is repointed from the old invoice to its new id. An old id missing
					// from newIds would put null here.
					lineRow.setElementAt((Value)newIds.get(((ReferenceValue)lineRow.get(0)).getKey().getId()), 0);
					CurrencyValue currency = (CurrencyValue)lineRow.get(4);
					// The currency value read at element 4 is used below by both the grouped
					// conversion and the concept lookup.
					if (this.grouped) {
						DecimalValue amount = (DecimalValue)lineRow.get(2);
						// The divisor is 1000000 plus the currency value's cents times 100; for
						// example, cents of 2100 give 1210000. The quotient is turned back into a
						// decimal value with the amount's own number of decimals.
						lineRow.setElementAt(FixedPointMath.fromMicros(FixedPointMath.divideToMicros(amount.getAmount(), 1000000L + currency.getCents() * 100L).longValue(), amount.getDecimals()), 2);
					}

					// The last column holds a concept reference. It is replaced by an expense
					// concept value cached in groupTotals by concept id. groupSubtotals, keyed by
					// the concept tag text, is checked first. Otherwise the concept is looked up
					// by tag and currency.
					ReferenceValue concept = (ReferenceValue)lineRow.get(lineRow.size() - 1);
					lineRow.removeElementAt(lineRow.size() - 1);
					lineRow.add((Value)this.groupTotals.computeIfAbsent(concept.getId(), (key) -> {
						if (this.groupSubtotals.containsKey(concept.getTag().asText())) {
							return (LongValue)this.groupSubtotals.get(concept.getTag().asText());
						} else {
							Vector conceptFields = new Vector();
							conceptFields.add(ExpenseConceptTable.getInstance().getField(0));
							conceptFields.add(ExpenseConceptTable.getInstance().getField(1));
							Vector conceptValues = new Vector();
							conceptValues.add(concept.getTag());
							conceptValues.add(currency);
							return DatabaseSession.getInstance().firstRecord(ExpenseConceptTable.getInstance(), conceptFields, conceptValues, true);
						}
					}));
				}

				if (!lineRows.isEmpty()) {
					// The rewritten lines, now pointing at the new invoice ids, are written to the
					// invoice expense lines table using columnNames.
					DatabaseSession.getInstance().queryAll(InvoiceExpenseLines.getInvoiceExpenseLines(), this.columnNames, lineRows, false);
				}

				Vector traceFilter = new Vector();
				traceFilter.add(new FilterNode(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getField(0)), batch));
				// The traces are read before removeRecords deletes them with the same filter.
				// Reversing the order would leave nothing to copy.
				Vector traceRows = DatabaseSession.getInstance().queryFromStart(PurchaseInvoicePaymentTrace.getInstance(), this.headerGroups, traceFilter);
				DatabaseSession.getInstance().removeRecords(PurchaseInvoicePaymentTrace.getInstance(), traceFilter);
				Iterator traceIterator = traceRows.iterator();

				while(traceIterator.hasNext()) {
					Vector traceRow = (Vector)traceIterator.next();
					// Each trace row is repointed to the new invoice id, just like the lines
					// above.
					traceRow.setElementAt((Value)newIds.get(((ReferenceValue)traceRow.get(0)).getKey().getId()), 0);
				}

				if (!traceRows.isEmpty()) {
					DatabaseSession.getInstance().queryAll(ExpenseInvoicePaymentTrace.getInstance(), this.fixedColumn, traceRows, false);
				}

				// The flag call covers the whole batch, so each of its invoices gets the same
				// false value.
				DatabaseSession.getInstance().queryFlag(PurchaseInvoice.getInstance(), batch, false);
				Iterator batchIterator = batch.iterator();

				// reset() is called once per invoice in the batch, so the progress dialog gets one
				// call per invoice handled.
				while(batchIterator.hasNext()) {
					LongValue invoice = (LongValue)batchIterator.next();
					this.progress.reset();
				}
				break;
			}
		}

		// This runs even when no invoices matched, so the dialog is always closed and onComplete
		// still fires.
		this.progress.close();
		if (this.onComplete != null) {
			this.onComplete.actionPerformed(null);
		}

	}
}
