/*
 * Links rows from four source tables to journal records, and creates a new journal record for any
 * row that has no close enough match. Each public method reads its source in keyset batches of
 * 1000. For each row it builds an account code, queries LedgerEntry lines near the row's date on
 * that account, and scores every journal key it finds. It then either writes the row key into a
 * link field of JournalEntries through updateLinks, or inserts a new JournalEntries record through
 * firstRecord. The methods share no state; the set of journal keys already linked lives only for
 * one call, and progress and cancellation go through the ProgressDialog passed in.
 */
package com.taltetec.G4100.a.invoicing;

import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

/**
 * Only static methods and no fields, so nothing carries over between calls except what each method
 * writes through DatabaseSession.
 */
public class LedgerPoster {
    
    /**
     * Matches each InvoiceListView row against journal records. Each candidate journal key is
     * scored by how far the row's columns 4 and 5 are from the ledger amounts posted to the
     * customer account and to accounts starting with "477" within 14 days of the row's date.
     */
    public static void postInvoices(ProgressDialog dialog, LongValue entry) {
        dialog.setMessage(Messages.format("contabilizacionDe1", new String[]{Messages.get("facturas")}));
        // Counts every row of the view, since the filter vector is empty, and hands that total to
        // the dialog before any row is processed.
        dialog.advance(DatabaseSession.getInstance().countFor(InvoiceListView.getInvoiceView(), new Vector<FilterNode>()));
        // One FilterList built on view field 3 is shared by both PersonaTable criteria, so both
        // columns are reached through the same list field.
        FilterList customer = new FilterList((ListField) InvoiceListView.getInvoiceView().getField(3), true);
        // The row loop reads positions 0 to 7 of each returned row, and eight criteria are listed
        // here, so change both together.
        Vector<FilterCondition> summaryQueryCriteria = new Vector<>();
        summaryQueryCriteria.add(new FilterCondition(InvoiceListView.getInvoiceView().getKey()));
        summaryQueryCriteria.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(1)));
        summaryQueryCriteria.add(new FilterCondition(PersonaTable.getPersonaTable().getAuxiliaryField(), customer));
        summaryQueryCriteria.add(new FilterCondition(PersonaTable.getPersonaTable().getField(64), customer));
        summaryQueryCriteria.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(21)));
        summaryQueryCriteria.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(20)));
        summaryQueryCriteria.add(new FilterCondition(Series.getInstance().getAuxiliaryField(),
                new FilterList((ListField) InvoiceListView.getInvoiceView().getField(0), true)));
        summaryQueryCriteria.add(new FilterCondition(InvoiceListView.getInvoiceView().getAuxiliaryField()));
        // A single key boundary starting at 0; the batch loop overwrites its value with the last
        // processed key before each query.
        Vector<FilterNode> summaryQueryBoundaries = new Vector<FilterNode>();
        summaryQueryBoundaries.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getKey()),
                new LongValue(0L), 8));
        // Both lists are used in the entry criteria and again in the per-row boundaries, so
        // criteria and boundaries are reached through the same LedgerEntry fields 0 and 1.
        FilterList entryEvaluationCriteria = new FilterList((ListField) LedgerEntry.fromRegistry().getField(0), true);
        FilterList entryAccountEvaluationCriteria = new FilterList((ListField) LedgerEntry.fromRegistry().getField(1), true);
        // The scoring loop reads each ledger row as position 0 (journal key), position 1 (account
        // text, compared as text) and position 2 (amount cast to long).
        Vector<FilterCondition> entryQueryCriteria = new Vector<>();
        entryQueryCriteria.add(new FilterCondition(JournalEntries.getInstance().getKey(), entryEvaluationCriteria));
        entryQueryCriteria.add(new FilterCondition(AccountTable.getInstance().getAuxiliaryField(), entryAccountEvaluationCriteria));
        entryQueryCriteria.add(new FilterCondition(LedgerEntry.fromRegistry().getField(4)));
        // The customer account is compared with equals, while this one is compared with
        // startsWith, so any ledger account beginning with these digits adds to the credit side.
        String supplierAccountForEntryMatching = "477";
        String customerAccountPrefix = "430";
        // Journal keys already linked during this call, so two source rows never get the same
        // journal record. Records created by firstRecord are not added here.
        HashSet<Long> entryMatched = new HashSet<>();
        long customerLow = 0;
        Vector<Vector<Value>> customers;
        // The loop stops only when queryFirst returns an empty batch, so it ends only if the
        // boundary set from customerLow moves past the rows already read.
        do {
            // The boundary node is reused; only its value changes, so the query's criteria and
            // operator stay fixed across batches.
            summaryQueryBoundaries.get(0).value = new LongValue(customerLow);
            // Reads at most 1000 rows per round trip. The outer loop asks for the next batch after
            // the last key seen.
            customers = DatabaseSession.getInstance().queryFirst(InvoiceListView.getInvoiceView(), summaryQueryCriteria, summaryQueryBoundaries, 1000);
            for (Vector<Value> customerData : customers) {
                String customerAccount;
                // A non-blank column 3 is used as the account as it is. Otherwise the prefix is
                // joined to column 2, so column 2 "17" gives "43017", and either text is then
                // passed through the AccountTable auxiliary field's mask.
                if (!customerData.get(3).asText().trim().isEmpty())
                    customerAccount = MaskFormatter2.formatWithMask(customerData.get(3).asText().trim(),
                            AccountTable.getInstance().getAuxiliaryField());
                else
                    customerAccount = MaskFormatter2.formatWithMask(customerAccountPrefix + customerData.get(2).asText(),
                            AccountTable.getInstance().getAuxiliaryField());
                // Rebuilt for every row because the date bounds and the account text come from
                // that row.
                Vector<FilterNode> entryQueryBoundaries = new Vector<FilterNode>();
                // Two bounds on journal field 1: one at the row's date from column 1 and one 14
                // days later. Column 1 must hold a CalendarDate, or the cast below throws.
                entryQueryBoundaries.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(1),
                        entryEvaluationCriteria),
                        customerData.get(1), 3));
                entryQueryBoundaries.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(1),
                        entryEvaluationCriteria),
                        ((CalendarDate) customerData.get(1)).addDays(14), 9));
                // A grouping node whose two children carry the derived account and the fixed "477"
                // text.
                entryQueryBoundaries.add(new FilterNode(6));
                entryQueryBoundaries.lastElement().children.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField(),
                        entryAccountEvaluationCriteria), new TextValue(customerAccount))); 
                entryQueryBoundaries.lastElement().children.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField(),
                        entryAccountEvaluationCriteria), new TextValue(supplierAccountForEntryMatching), 13));
                // Fetches every ledger line inside those bounds with no batch limit, so a busy
                // account over a long window returns all its lines at once.
                Vector<Vector<Value>> entries = DatabaseSession.getInstance().queryFromStart(LedgerEntry.fromRegistry(),
                        entryQueryCriteria, entryQueryBoundaries);
                // One running result per journal key, so lines of the same journal record add up
                // together.
                HashMap<Long, CalculationResult> entryMatching = new HashMap<>();
                for (Vector<Value> subfile : entries) {
                    long key = (long) subfile.get(0).getValue();
                    // A key seen for the first time starts from columns 4 and 5 of the source row.
                    // Later lines of that key keep adjusting the same object.
                    CalculationResult left = entryMatching.getOrDefault(key, new CalculationResult((long) customerData.get(4).getValue(),
                            (long) customerData.get(5).getValue()));
                    // Ledger amounts on the exact customer account are subtracted from the debit
                    // side.
                    if (subfile.get(1).asText().equals(customerAccount)) {
                        left.setDebit((long) left.getDebit() - (long) subfile.get(2).getValue());
                    }
                    // Amounts on any account starting with "477" are added to the credit side. If
                    // the customer account itself starts with "477", both branches apply to the
                    // same line.
                    if (subfile.get(1).asText().startsWith(supplierAccountForEntryMatching)) {
                        left.setCredit((long) left.getCredit() + (long) subfile.get(2).getValue());
                    }
                    // Needed so that a result created by getOrDefault is kept; for an existing key
                    // it stores the same object again.
                    entryMatching.put(key, left);
                }
                // Pick the closest journal entry not linked yet
                LongValue idInEntries = null;
                // Starts at the largest long so that the first unlinked key always becomes the
                // candidate.
                long minimumDifference = Long.MAX_VALUE;
                for (Map.Entry<Long, CalculationResult> evaluatedEntry : entryMatching.entrySet()) {
                    // Example: columns 4 and 5 are 12100 and -2100, and the journal has a 12100
                    // line on the customer account and a 2100 line on a "477" account. Debit
                    // becomes 0 and credit becomes 0, giving a difference of 0.
                    long difference = Math.abs((long) evaluatedEntry.getValue().getCredit()) +
                            Math.abs((long) evaluatedEntry.getValue().getDebit());
                    // Strict less-than keeps the first key met on a tie, and HashMap iteration
                    // order decides which key that is.
                    if (difference < minimumDifference && !entryMatched.contains(evaluatedEntry.getKey())) {
                        idInEntries = new LongValue(evaluatedEntry.getKey());
                        minimumDifference = difference;
                    }
                }
                // A new journal record is created when no unlinked key was found or the best one
                // is more than 100000 away; a key at exactly 100000 is still linked.
                if (idInEntries == null || minimumDifference > 100000)
                {
                    // Raw vector of field descriptors whose order must match entryValues below,
                    // position by position.
                    Vector entryFieldsData = new Vector<>();
                    entryFieldsData.add(JournalEntries.getInstance().getField(0));
                    entryFieldsData.add(JournalEntries.getInstance().getField(7));
                    entryFieldsData.add(JournalEntries.getInstance().getField(1));
                    entryFieldsData.add(JournalEntries.getInstance().getField(14));
                    entryFieldsData.add(JournalEntries.getInstance().getField(2));
                    Vector<Value> entryValues = new Vector<>();
                    // The caller's entry value goes into field 0 of every record created in this
                    // call.
                    entryValues.add(entry);
                    entryValues.add(customerData.get(0));
                    entryValues.add(customerData.get(1));
                    entryValues.add(new BooleanValue(false));
                    // The description joins the localized word with columns 6 and 7 of the row,
                    // separated by spaces.
                    entryValues.add(new TextValue(Messages.get("factura") + " " + customerData.get(6).asText() + " " + customerData.get(7).asText()));
                    // Inserts the new journal record from the parallel field and value vectors.
                    DatabaseSession.getInstance().firstRecord(JournalEntries.getInstance(), entryFieldsData, entryValues, false);
                } else {
                    // Recorded before the update so later rows in this call skip this journal key.
                    entryMatched.add(idInEntries.getLong());
                    Vector updatedFields = new Vector<>();
                    updatedFields.add(JournalEntries.getInstance().getField(7));
                    Vector<Value> updatedValues = new Vector<>();
                    updatedValues.add(customerData.get(0));
                    // Writes the invoice key from column 0 into journal field 7 of the chosen
                    // record only.
                    DatabaseSession.getInstance().updateLinks(JournalEntries.getInstance(), idInEntries, updatedFields, updatedValues);
                }
                // Advances the keyset position after every row, so a later batch resumes after the
                // last processed key.
                customerLow = (long) customerData.get(0).getValue();
                dialog.resetSubProgress();
                // Cancellation is checked after each row, so writes already made for earlier rows
                // remain.
                if (dialog.isCancelled())
                    return;
            }
        } while (!customers.isEmpty());

    }
    
    /**
     * Runs the same batch, account, scoring and link-or-insert steps as postInvoices, over
     * PurchaseInvoice. It uses ProveedorTable columns, prefix "400" with "472", journal field 10,
     * and opposite signs when scoring.
     */
    public static void postPurchaseInvoices(ProgressDialog dialog, LongValue entry) {
        dialog.setMessage(Messages.format("contabilizacionDe1", new String[]{Messages.get("facturasDeCompras")}));
        dialog.advance(DatabaseSession.getInstance().countFor(PurchaseInvoice.getInstance(), new Vector<FilterNode>()));
        // Built on PurchaseInvoice field 3 and shared by both ProveedorTable criteria, as in
        // postInvoices.
        FilterList customer = new FilterList((ListField) PurchaseInvoice.getInstance().getField(3), true);
        Vector<FilterCondition> summaryQueryCriteria = new Vector<>();
        summaryQueryCriteria.add(new FilterCondition(PurchaseInvoice.getInstance().getKey()));
        summaryQueryCriteria.add(new FilterCondition(PurchaseInvoice.getInstance().getField(1)));
        summaryQueryCriteria.add(new FilterCondition(ProveedorTable.getInstance().getAuxiliaryField(), customer));
        summaryQueryCriteria.add(new FilterCondition(ProveedorTable.getInstance().getField(21), customer));
        summaryQueryCriteria.add(new FilterCondition(PurchaseInvoice.getInstance().getField(21)));
        summaryQueryCriteria.add(new FilterCondition(PurchaseInvoice.getInstance().getField(20)));
        summaryQueryCriteria.add(new FilterCondition(Series.getInstance().getAuxiliaryField(),
                new FilterList((ListField) PurchaseInvoice.getInstance().getField(0), true)));
        summaryQueryCriteria.add(new FilterCondition(PurchaseInvoice.getInstance().getAuxiliaryField()));
        Vector<FilterNode> summaryQueryBoundaries = new Vector<FilterNode>();
        summaryQueryBoundaries.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getKey()),
                new LongValue(0L), 8));
        FilterList entryEvaluationCriteria = new FilterList((ListField) LedgerEntry.fromRegistry().getField(0), true);
        FilterList entryAccountEvaluationCriteria = new FilterList((ListField) LedgerEntry.fromRegistry().getField(1), true);
        Vector<FilterCondition> entryQueryCriteria = new Vector<>();
        entryQueryCriteria.add(new FilterCondition(JournalEntries.getInstance().getKey(), entryEvaluationCriteria));
        entryQueryCriteria.add(new FilterCondition(AccountTable.getInstance().getAuxiliaryField(), entryAccountEvaluationCriteria));
        entryQueryCriteria.add(new FilterCondition(LedgerEntry.fromRegistry().getField(4)));
        // Ledger accounts starting with "472" feed the credit side; the derived supplier account
        // is matched with equals.
        String supplierAccountForEntryMatching = "472";
        String supplierAccountPrefix = "400";
        HashSet<Long> entryMatched = new HashSet<>();
        long supplierLow = 0;
        Vector<Vector<Value>> suppliers;
        do {
            summaryQueryBoundaries.get(0).value = new LongValue(supplierLow);
            suppliers = DatabaseSession.getInstance().queryFirst(PurchaseInvoice.getInstance(), summaryQueryCriteria, summaryQueryBoundaries, 1000);
            for (Vector<Value> supplierData : suppliers) {
                String supplierAccount;
                if (!supplierData.get(3).asText().trim().isEmpty())
                    supplierAccount = MaskFormatter2.formatWithMask(supplierData.get(3).asText().trim(),
                            AccountTable.getInstance().getAuxiliaryField());
                else
                    supplierAccount = MaskFormatter2.formatWithMask(supplierAccountPrefix + supplierData.get(2).asText(),
                            AccountTable.getInstance().getAuxiliaryField());
                Vector<FilterNode> entryQueryBoundaries = new Vector<FilterNode>();
                entryQueryBoundaries.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(1),
                        entryEvaluationCriteria),
                        supplierData.get(1), 3));
                entryQueryBoundaries.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(1),
                        entryEvaluationCriteria),
                        ((CalendarDate) supplierData.get(1)).addDays(14), 9));
                entryQueryBoundaries.add(new FilterNode(6));
                entryQueryBoundaries.lastElement().children.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField(),
                        entryAccountEvaluationCriteria), new TextValue(supplierAccount))); 
                entryQueryBoundaries.lastElement().children.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField(),
                        entryAccountEvaluationCriteria), new TextValue(supplierAccountForEntryMatching), 13));
                Vector<Vector<Value>> entries = DatabaseSession.getInstance().queryFromStart(LedgerEntry.fromRegistry(),
                        entryQueryCriteria, entryQueryBoundaries);
                HashMap<Long, CalculationResult> entryMatching = new HashMap<>();
                for (Vector<Value> subfile : entries) {
                    long key = (long) subfile.get(0).getValue();
                    // Example: columns 4 and 5 are -1210 and 210, with a 1210 line on the supplier
                    // account and a 210 line on a "472" account. Debit becomes 0 and credit
                    // becomes 0, giving a difference of 0.
                    CalculationResult left = entryMatching.getOrDefault(key, new CalculationResult((long) supplierData.get(4).getValue(),
                            (long) supplierData.get(5).getValue()));
                    if (subfile.get(1).asText().equals(supplierAccount)) {
                        // Here supplier-account amounts are added to debit, the reverse of
                        // postInvoices.
                        left.setDebit((long) left.getDebit() + (long) subfile.get(2).getValue());
                    }
                    if (subfile.get(1).asText().startsWith(supplierAccountForEntryMatching)) {
                        // And "472" amounts are subtracted from credit, again the reverse of
                        // postInvoices.
                        left.setCredit((long) left.getCredit() - (long) subfile.get(2).getValue());
                    }
                    entryMatching.put(key, left);
                }
                // Pick the closest journal entry not linked yet
                LongValue idInEntries = null;
                long minimumDifference = Long.MAX_VALUE;
                for (Map.Entry<Long, CalculationResult> evaluatedEntry : entryMatching.entrySet()) {
                    long difference = Math.abs((long) evaluatedEntry.getValue().getCredit()) +
                            Math.abs((long) evaluatedEntry.getValue().getDebit());
                    if (difference < minimumDifference && !entryMatched.contains(evaluatedEntry.getKey())) {
                        idInEntries = new LongValue(evaluatedEntry.getKey());
                        minimumDifference = difference;
                    }
                }
                // Same 100000 cut-off and tie rule as postInvoices.
                if (idInEntries == null || minimumDifference > 100000)
                {
                    Vector entryFieldsData = new Vector<>();
                    entryFieldsData.add(JournalEntries.getInstance().getField(0));
                    // Field 10 is both the link field set on new records and the one updateLinks
                    // writes below.
                    entryFieldsData.add(JournalEntries.getInstance().getField(10));
                    entryFieldsData.add(JournalEntries.getInstance().getField(1));
                    entryFieldsData.add(JournalEntries.getInstance().getField(14));
                    entryFieldsData.add(JournalEntries.getInstance().getField(2));
                    Vector<Value> entryValues = new Vector<>();
                    entryValues.add(entry);
                    entryValues.add(supplierData.get(0));
                    entryValues.add(supplierData.get(1));
                    entryValues.add(new BooleanValue(false));
                    entryValues.add(new TextValue(Messages.get("facturaDeCompras") + " " + supplierData.get(6).asText() + " " + supplierData.get(7).asText()));
                    // The description uses the localized purchase-invoice word followed by columns
                    // 6 and 7.
                    DatabaseSession.getInstance().firstRecord(JournalEntries.getInstance(), entryFieldsData, entryValues, false);
                } else {
                    entryMatched.add(idInEntries.getLong());
                    Vector updatedFields = new Vector<>();
                    // Links the purchase invoice key from column 0 through field 10.
                    updatedFields.add(JournalEntries.getInstance().getField(10));
                    Vector<Value> updatedValues = new Vector<>();
                    updatedValues.add(supplierData.get(0));
                    DatabaseSession.getInstance().updateLinks(JournalEntries.getInstance(), idInEntries, updatedFields, updatedValues);
                }
                supplierLow = (long) supplierData.get(0).getValue();
                dialog.resetSubProgress();
                // Stops after the current row when the dialog is cancelled; earlier links and
                // inserts are kept.
                if (dialog.isCancelled())
                    return;
            }
        } while (!suppliers.isEmpty());
    }

    /**
     * Links CollectionsList rows to journal records. Each candidate is scored by a single amount
     * and not by a debit and credit pair; it uses a 25-day window, the "430" prefix only, and
     * journal field 8.
     */
    public static void postCollections(ProgressDialog dialog, LongValue entry) {
        dialog.setMessage(Messages.format("contabilizacionDe1", new String[]{Messages.get("cobros")}));
        dialog.advance(DatabaseSession.getInstance().countFor(CollectionsList.getInstance(), new Vector<FilterNode>()));
        // The list field here is CollectionsList field 1, shared by both PersonaTable criteria.
        FilterList customer = new FilterList((ListField) CollectionsList.getInstance().getField(1), true);
        Vector<FilterCondition> summaryQueryCriteria = new Vector<>();
        summaryQueryCriteria.add(new FilterCondition(CollectionsList.getInstance().getKey()));
        // Field 2 supplies the date read as column 1 of each row, and this list has seven
        // criteria, read as positions 0 to 6.
        summaryQueryCriteria.add(new FilterCondition(CollectionsList.getInstance().getField(2)));
        summaryQueryCriteria.add(new FilterCondition(PersonaTable.getPersonaTable().getAuxiliaryField(), customer));
        summaryQueryCriteria.add(new FilterCondition(PersonaTable.getPersonaTable().getField(64), customer));
        summaryQueryCriteria.add(new FilterCondition(CollectionsList.getInstance().getField(6)));
        summaryQueryCriteria.add(new FilterCondition(Series.getInstance().getAuxiliaryField(),
                new FilterList((ListField) CollectionsList.getInstance().getField(0), true)));
        summaryQueryCriteria.add(new FilterCondition(CollectionsList.getInstance().getAuxiliaryField()));
        Vector<FilterNode> summaryQueryBoundaries = new Vector<>();
        summaryQueryBoundaries.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getKey()),
                new LongValue(0L), 8));
        FilterList entryEvaluationCriteria = new FilterList((ListField) LedgerEntry.fromRegistry().getField(0), true);
        FilterList entryAccountEvaluationCriteria = new FilterList((ListField) LedgerEntry.fromRegistry().getField(1), true);
        // Unlike the invoice methods, the account is not among the returned columns. The third
        // criterion reads through ConceptTable by LedgerEntry field 2, and its numeric value is
        // tested for parity below.
        Vector<FilterCondition> entryQueryCriteria = new Vector<>();
        entryQueryCriteria.add(new FilterCondition(JournalEntries.getInstance().getKey(), entryEvaluationCriteria));
        entryQueryCriteria.add(new FilterCondition(LedgerEntry.fromRegistry().getField(4)));
        entryQueryCriteria.add(new FilterCondition(ConceptTable.getInstance().getAuxiliaryField(),
                new FilterList((ListField) LedgerEntry.fromRegistry().getField(2), true)));
        // Only one account is involved here, so there is no second prefix and no grouping node.
        String customerAccountPrefix = "430";
        HashSet<Long> entryMatched = new HashSet<>();
        long customerLow = 0;
        Vector<Vector<Value>> customers;
        do {
            summaryQueryBoundaries.get(0).value = new LongValue(customerLow);
            customers = DatabaseSession.getInstance().queryFirst(CollectionsList.getInstance(), summaryQueryCriteria, summaryQueryBoundaries, 1000);
            for (Vector<Value> customerData : customers) {
                String customerAccount;
                if (!customerData.get(3).asText().trim().isEmpty())
                    customerAccount = MaskFormatter2.formatWithMask(customerData.get(3).asText().trim(),
                            AccountTable.getInstance().getAuxiliaryField());
                else
                    customerAccount = MaskFormatter2.formatWithMask(customerAccountPrefix + customerData.get(2).asText(),
                            AccountTable.getInstance().getAuxiliaryField());
                Vector<FilterNode> entryQueryBoundaries = new Vector<>();
                entryQueryBoundaries.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(1),
                        entryEvaluationCriteria),
                        customerData.get(1), 3));
                // The upper date bound is 25 days after the row's date, wider than the 14 days
                // used for invoices.
                entryQueryBoundaries.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(1),
                        entryEvaluationCriteria),
                        ((CalendarDate) customerData.get(1)).addDays(25), 9));
                // A single account bound on the derived customer account, with no operator
                // argument.
                entryQueryBoundaries.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField(),
                        entryAccountEvaluationCriteria), new TextValue(customerAccount)));
                Vector<Vector<Value>> entries = DatabaseSession.getInstance().queryFromStart(LedgerEntry.fromRegistry(),
                        entryQueryCriteria, entryQueryBoundaries);
                // Maps each journal key straight to its distance; there is no running debit or
                // credit.
                HashMap<Long, Long> entryMatching = new HashMap<>();
                for (Vector<Value> subfile : entries) {
                    // Only lines whose column 2 number is even are scored. Java's remainder keeps
                    // the sign, so negative even numbers also pass, since -4 % 2 is 0.
                    if (((NumericValue) subfile.get(2)).getNumber() % 2L == 0L) {
                        long key = (long) subfile.get(0).getValue();
                        // The line amount is added to the collection's column 4, so a line of -500
                        // against a collection of 500 scores 0, while +500 against 500 scores
                        // 1000.
                        long difference = Math.abs((long) subfile.get(1).getValue() +
                                (long) customerData.get(4).getValue());
                        // A journal key with several even lines keeps only the distance of the
                        // last such line returned.
                        entryMatching.put(key, difference);
                    }
                }
                // Pick the closest journal entry not linked yet
                LongValue idInEntries = null;
                long minimumDifference = Long.MAX_VALUE;
                for (Map.Entry<Long, Long> evaluatedEntry : entryMatching.entrySet()) {
                    // Math.abs is negative only for Long.MIN_VALUE, so the >= 0 test drops just
                    // that case. Otherwise selection follows the same strict less-than and
                    // unlinked rule as the invoice methods.
                    if (evaluatedEntry.getValue() >= 0 && evaluatedEntry.getValue() < minimumDifference 
                            && !entryMatched.contains(evaluatedEntry.getKey())) {
                        idInEntries = new LongValue(evaluatedEntry.getKey());
                        minimumDifference = evaluatedEntry.getValue();
                    }
                }
                // Same 100000 cut-off as the other methods.
                if (idInEntries == null || minimumDifference > 100000)
                {
                    Vector entryFieldsData = new Vector<>();
                    entryFieldsData.add(JournalEntries.getInstance().getField(0));
                    // Field 8 is the link field for collections, both on insert and on update.
                    entryFieldsData.add(JournalEntries.getInstance().getField(8));
                    entryFieldsData.add(JournalEntries.getInstance().getField(1));
                    entryFieldsData.add(JournalEntries.getInstance().getField(14));
                    entryFieldsData.add(JournalEntries.getInstance().getField(2));
                    Vector<Value> entryValues = new Vector<>();
                    entryValues.add(entry);
                    entryValues.add(customerData.get(0));
                    entryValues.add(customerData.get(1));
                    entryValues.add(new BooleanValue(false));
                    // Collections take the description text from columns 5 and 6, not 6 and 7,
                    // because this source returns one column fewer.
                    entryValues.add(new TextValue(Messages.get("cobro") + " " + customerData.get(5).asText() + " " + customerData.get(6).asText()));
                    DatabaseSession.getInstance().firstRecord(JournalEntries.getInstance(), entryFieldsData, entryValues, false);
                } else {
                    entryMatched.add(idInEntries.getLong());
                    Vector updatedFields = new Vector<>();
                    // Writes the collection key from column 0 into field 8 of the matched journal
                    // record.
                    updatedFields.add(JournalEntries.getInstance().getField(8));
                    Vector<Value> updatedValues = new Vector<>();
                    updatedValues.add(customerData.get(0));
                    DatabaseSession.getInstance().updateLinks(JournalEntries.getInstance(), idInEntries, updatedFields, updatedValues);
                }
                customerLow = (long) customerData.get(0).getValue();
                dialog.resetSubProgress();
                if (dialog.isCancelled())
                    return;
            }
        } while (!customers.isEmpty());

    }
    
    /**
     * Mirrors postCollections over PaymentTable. It uses ProveedorTable columns, prefix "400", odd
     * concept numbers, subtraction when scoring, and journal field 11.
     */
    public static void postPayments(ProgressDialog dialog, LongValue entry) {
        dialog.setMessage(Messages.format("contabilizacionDe1", new String[]{Messages.get("pagos")}));
        dialog.advance(DatabaseSession.getInstance().countFor(PaymentTable.getInstance(), new Vector<FilterNode>()));
        // Starts from PaymentTable field 1 and adds ProveedorTable field 1 with false, so the list
        // used by both supplier criteria holds two list fields.
        FilterList customer = new FilterList((ListField) PaymentTable.getInstance().getField(1), true);
        customer.addCriterion((ListField) ProveedorTable.getInstance().getField(1), false);
        Vector<FilterCondition> summaryQueryCriteria = new Vector<>();
        summaryQueryCriteria.add(new FilterCondition(PaymentTable.getInstance().getKey()));
        summaryQueryCriteria.add(new FilterCondition(PaymentTable.getInstance().getField(2)));
        summaryQueryCriteria.add(new FilterCondition(ProveedorTable.getInstance().getAuxiliaryField(), customer));
        summaryQueryCriteria.add(new FilterCondition(ProveedorTable.getInstance().getField(21), customer));
        summaryQueryCriteria.add(new FilterCondition(PaymentTable.getInstance().getField(6)));
        summaryQueryCriteria.add(new FilterCondition(Series.getInstance().getAuxiliaryField(),
                new FilterList((ListField) PaymentTable.getInstance().getField(0), true)));
        summaryQueryCriteria.add(new FilterCondition(PaymentTable.getInstance().getAuxiliaryField()));
        Vector<FilterNode> summaryQueryBoundaries = new Vector<>();
        summaryQueryBoundaries.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getKey()),
                new LongValue(0L), 8));
        FilterList entryEvaluationCriteria = new FilterList((ListField) LedgerEntry.fromRegistry().getField(0), true);
        FilterList entryAccountEvaluationCriteria = new FilterList((ListField) LedgerEntry.fromRegistry().getField(1), true);
        Vector<FilterCondition> entryQueryCriteria = new Vector<>();
        entryQueryCriteria.add(new FilterCondition(JournalEntries.getInstance().getKey(), entryEvaluationCriteria));
        entryQueryCriteria.add(new FilterCondition(LedgerEntry.fromRegistry().getField(4)));
        entryQueryCriteria.add(new FilterCondition(ConceptTable.getInstance().getAuxiliaryField(),
                new FilterList((ListField) LedgerEntry.fromRegistry().getField(2), true)));
        // Though named for customers, this prefix builds the fallback account from the
        // ProveedorTable code in column 2.
        String customerAccountPrefix = "400";
        HashSet<Long> entryMatched = new HashSet<>();
        long customerLow = 0;
        Vector<Vector<Value>> customers;
        do {
            summaryQueryBoundaries.get(0).value = new LongValue(customerLow);
            customers = DatabaseSession.getInstance().queryFirst(PaymentTable.getInstance(), summaryQueryCriteria, summaryQueryBoundaries, 1000);
            for (Vector<Value> customerData : customers) {
                String customerAccount;
                if (!customerData.get(3).asText().trim().isEmpty())
                    customerAccount = MaskFormatter2.formatWithMask(customerData.get(3).asText().trim(),
                            AccountTable.getInstance().getAuxiliaryField());
                else
                    customerAccount = MaskFormatter2.formatWithMask(customerAccountPrefix + customerData.get(2).asText(),
                            AccountTable.getInstance().getAuxiliaryField());
                Vector<FilterNode> entryQueryBoundaries = new Vector<>();
                entryQueryBoundaries.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(1),
                        entryEvaluationCriteria),
                        customerData.get(1), 3));
                entryQueryBoundaries.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(1),
                        entryEvaluationCriteria),
                        ((CalendarDate) customerData.get(1)).addDays(25), 9));
                entryQueryBoundaries.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField(),
                        entryAccountEvaluationCriteria), new TextValue(customerAccount)));
                Vector<Vector<Value>> entries = DatabaseSession.getInstance().queryFromStart(LedgerEntry.fromRegistry(),
                        entryQueryCriteria, entryQueryBoundaries);
                HashMap<Long, Long> entryMatching = new HashMap<>();
                for (Vector<Value> subfile : entries) {
                    // Only lines whose column 2 number has remainder 1 count. A negative odd
                    // number gives -1 and is skipped.
                    if (((NumericValue) subfile.get(2)).getNumber() % 2L == 1L) {
                        long key = (long) subfile.get(0).getValue();
                        // Subtracting here, where postCollections adds: a line of 500 against a
                        // payment of 500 scores 0, and a line of 480 scores 20.
                        long difference = Math.abs((long) subfile.get(1).getValue() -
                                (long) customerData.get(4).getValue());
                        entryMatching.put(key, difference);
                    }
                }
                // Pick the closest journal entry not linked yet
                LongValue idInEntries = null;
                long minimumDifference = Long.MAX_VALUE;
                // Same selection as postCollections: non-negative, strictly smaller and not yet
                // linked in this call.
                for (Map.Entry<Long, Long> evaluatedEntry : entryMatching.entrySet()) {
                    if (evaluatedEntry.getValue() >= 0 && evaluatedEntry.getValue() < minimumDifference 
                            && !entryMatched.contains(evaluatedEntry.getKey())) {
                        idInEntries = new LongValue(evaluatedEntry.getKey());
                        minimumDifference = evaluatedEntry.getValue();
                    }
                }
                if (idInEntries == null || minimumDifference > 100000)
                {
                    Vector entryFieldsData = new Vector<>();
                    entryFieldsData.add(JournalEntries.getInstance().getField(0));
                    // Field 11 carries the payment key on both inserted and updated journal
                    // records.
                    entryFieldsData.add(JournalEntries.getInstance().getField(11));
                    entryFieldsData.add(JournalEntries.getInstance().getField(1));
                    entryFieldsData.add(JournalEntries.getInstance().getField(14));
                    entryFieldsData.add(JournalEntries.getInstance().getField(2));
                    Vector<Value> entryValues = new Vector<>();
                    entryValues.add(entry);
                    entryValues.add(customerData.get(0));
                    entryValues.add(customerData.get(1));
                    entryValues.add(new BooleanValue(false));
                    // Description from the localized payment word and columns 5 and 6.
                    entryValues.add(new TextValue(Messages.get("pago") + " " + customerData.get(5).asText() + " " + customerData.get(6).asText()));
                    DatabaseSession.getInstance().firstRecord(JournalEntries.getInstance(), entryFieldsData, entryValues, false);
                } else {
                    entryMatched.add(idInEntries.getLong());
                    Vector updatedFields = new Vector<>();
                    updatedFields.add(JournalEntries.getInstance().getField(11));
                    Vector<Value> updatedValues = new Vector<>();
                    updatedValues.add(customerData.get(0));
                    DatabaseSession.getInstance().updateLinks(JournalEntries.getInstance(), idInEntries, updatedFields, updatedValues);
                }
                customerLow = (long) customerData.get(0).getValue();
                dialog.resetSubProgress();
                // Returns at once when cancelled; the do-while does not run another batch.
                if (dialog.isCancelled())
                    return;
            }
        } while (!customers.isEmpty());

    }
}
