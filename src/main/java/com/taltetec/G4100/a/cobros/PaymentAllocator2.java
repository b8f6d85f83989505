/*
 * Builds and drives a payment-allocation form for one document record. The constructor works out
 * which of four kinds the record is, builds a payment table, two field sections and an empty
 * third, and wraps them in a PaymentPanel view. rebuild then reloads the lists of allocated and
 * pending payments, the defaults for a new payment and the amount still open, and fills the
 * fields. distribute spreads that open amount over the payments on the table page, while confirm
 * writes a payment from the field values and allocates it. Both end in rebuild, which resets the
 * shared lists and totalAmount.
 */
package com.taltetec.G4100.a.cobros;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.BaseTextField;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.views.RecordFormController;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BankEntryTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.ExpenseInvoicePaymentTrace;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.FinancialExpensePaymentTrace;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.LaborExpense;
import com.taltetec.G4100.tables.LaborExpensePaymentTrace;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.PaymentPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.ButtonGroup;

/**
 * Holds the shared state that the constructor, rebuild, distribute, confirm and selectSection all
 * read and replace; nothing here works until rebuild has filled the lists and totalAmount.
 */
public class PaymentAllocator2
{

    /**
     * Panel whose section toggles, assign button and amount label are set by selectSection and the
     * table listener, so it must exist before the first rebuild.
     */
    PaymentPanel view;
    /**
     * Table of PaymentTable records, filtered by selectSection to one of the three key lists; its
     * current page is what distribute and the amount label work over.
     */
    SortableTable table;
    /**
     * Shows the document record; rebuild points it at the customer key each time.
     */
    RecordFormController formController;
    /**
     * Grid that lays out the sections vector built in the constructor.
     */
    ResultGridPanel sectionModel;

    /**
     * Outer index is the section, inner index the row; rebuild and confirm reach each control by
     * these positions (section 0 rows 0 to 3, section 1 rows 0 to 3), so reordering or inserting
     * rows changes which value lands in which payment field.
     */
    Vector<Vector<BasePanel>> sections = new Vector<Vector<BasePanel>>();

    /**
     * Non-null only when the record is a SalesDocument (a PurchaseInvoice included); a non-null
     * value selects the first branch in rebuild, distribute and confirm ahead of the two flags.
     */
    SalesDocument document = null;
    /**
     * customer is the key handed in as client and is used as the key of the document record in
     * every query here; the other three are reloaded by rebuild and written into each payment that
     * confirm creates.
     */
    LongValue customer, bankAccount, defaultSeries, paymentMethod;
    /**
     * Amount still open on the document: rebuild sets it to the document amount minus what is
     * already allocated, and distribute lowers it in place as it hands amounts out.
     */
    DecimalValue totalAmount;

    /**
     * Parallel lists, replaced by each rebuild: allocatedInvoices feeds section 0,
     * allocatedAmounts (keys) with allocatedValues (amounts at the same positions) feeds section
     * 1, and pendingInvoices with pendingAmounts feeds section 2 and the amount lookups.
     */
    Vector allocatedInvoices, allocatedAmounts, allocatedValues, pendingInvoices, pendingAmounts;
    
    /**
     * Only set when the record is not a SalesDocument: isInvoice for LaborExpense, isCredit for
     * BankEntryTable; with neither set, the record takes the ExpenseInvoiceTable branches.
     */
    boolean isInvoice = false, isCredit = false;

    /**
     * Order matters here: the table, the sections and the view are all built before rebuild,
     * because rebuild calls selectSection, which sets view toggles and loads the table.
     */
    public PaymentAllocator2(AttachmentBaseTable doc, LongValue client)
    {
        int mode = 0; // 0: sales document, 1: purchase invoice, 2: expense
        if (doc instanceof SalesDocument)
        {
            document = (SalesDocument) doc;
            // A PurchaseInvoice only reaches mode 1 after passing the SalesDocument test, so it
            // keeps a non-null document as well.
            if (doc instanceof PurchaseInvoice) mode = 1;
        }
        else
        {
            mode = 2;
            if (doc instanceof LaborExpense) isInvoice = true;
            if (doc instanceof BankEntryTable) isCredit = true;
        }

        customer = client;

        // Form over the document record itself; rebuild later applies the customer key to it.
        formController = new RecordFormController(doc, Messages.get("documento"), true);

        // Row action opens the payment record editor on the first key of the table's current page.
        table = new SortableTable(PaymentTable.getInstance(), true, (e, rs) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) PaymentTable.getInstance(), (LongValue)
                table.getCurrentPageKeys().elementAt(0)), false);
        // Recomputes the amount label whenever the table fires, so it depends on rebuild having
        // already filled pendingInvoices and pendingAmounts.
        table.addListener(e ->
        {
            long totalP = 0;
            int precisionP = 0;
            for (LongValue kd: (Vector<LongValue>) table.getPageKeys())
            {
                // Looks the key up among pending payments first, so amounts already known from
                // buildPendingFunds need no query.
                int pos = pendingInvoices.indexOf(kd);
                DecimalValue d;
                if (pos > -1) d = (DecimalValue) pendingAmounts.elementAt(pos);
                else
                {
                    // Otherwise reads field 6 of that payment record directly, taking the first
                    // value returned.
                    Vector params = new Vector();
                    params.add(new FilterCondition(PaymentTable.getInstance().getField(6)));
                    d = (DecimalValue) DatabaseSession.getInstance().queryByAgent(PaymentTable.getInstance(), params, kd).elementAt(0);
                }

                // Raw amounts are summed as longs; example: page amounts of 30.00 and 12.50 at the
                // same precision show as 42.50.
                totalP += d.getAmount();
                // The precision is overwritten per key, so the label uses the last key's decimals,
                // and an empty page shows zero with precision 0.
                precisionP = d.getDecimals();
            }
            // fromMicros turns the raw sum and precision back into a value whose text goes into
            // the label.
            view.amountLabel.setText3(Messages.get("importe") + ": " + FixedPointMath.fromMicros(totalP, precisionP).asText());
        });

        // Section 0: three combo rows for payment fields 2, 3 and 4, then an action row for field
        // 10; rebuild fills them with dates and a text line.
        sections.add(new Vector<BasePanel>());
        sections.lastElement().add(new ComboPanel(new FilterCondition(PaymentTable.getInstance().getField(2))));
        sections.lastElement().add(new ComboPanel(new FilterCondition(PaymentTable.getInstance().getField(3))));
        sections.lastElement().add(new ComboPanel(new FilterCondition(PaymentTable.getInstance().getField(4))));
        sections.lastElement().add(new ActionRow(new FilterCondition(PaymentTable.getInstance().getField(10))));

        // Section 1: the amount row for field 6, then rows for fields 7, 18 and 8; confirm reads
        // the amount from row 0.
        sections.add(new Vector<BasePanel>());
        sections.lastElement().add(new ComboBoxPanel(new FilterCondition(PaymentTable.getInstance().getField(6))));
        sections.lastElement().add(new FieldRow(new FilterCondition(PaymentTable.getInstance().getField(7))));
        sections.lastElement().add(new FieldRow(new FilterCondition(PaymentTable.getInstance().getField(18))));
        sections.lastElement().add(new FieldRow(new FilterCondition(PaymentTable.getInstance().getField(8))));

        // Third section is left without rows.
        sections.add(new Vector<BasePanel>());

        sectionModel = new ResultGridPanel(sections);

        // The view receives this instance, the form and table panels, the section grid and the
        // mode.
        view = new PaymentPanel(this, formController.getPanel(), table.getPanel(), sectionModel, mode);

        // First load; it also picks the initial section for the table.
        rebuild();
    }

    /**
     * Reloads all state for the current record: chooses one of four branches by document and the
     * flags, each of which collects earlier allocations, pending payments and the open amount,
     * then fills both sections.
     */
    private void rebuild()
    {
        // Points the form at the record keyed by customer before anything else reloads.
        formController.applyKey(customer);

        // New vectors on every call, so repeated rebuilds after distribute or confirm never stack
        // old keys on new ones.
        allocatedInvoices = new Vector();
        allocatedAmounts = new Vector();
        allocatedValues = new Vector();
        pendingInvoices = new Vector();
        pendingAmounts = new Vector();
        
        if (document != null)
        {
            // Sales-document branch: asks PaymentAllocator for the allocation data of this
            // document and key.
            Vector<Vector> allocationInfo = PaymentAllocator.distributeSingle(document, customer);

            // For a purchase invoice, element 7 of that data is cut down to the single customer
            // key before the summary is built.
            if (document instanceof PurchaseInvoice)
            {
                ((Vector<LongValue>) allocationInfo.elementAt(7)).clear();
                ((Vector<LongValue>) allocationInfo.elementAt(7)).add(customer);
            }

            // Element 4 of the summary gives keys for section 0; elements 5, 6 and 7 give the
            // section 1 keys and amounts.
            Vector summaryData = PaymentAllocator.buildCollectionSummary(allocationInfo);

            for (LongValue kr: ((Vector<LongValue>) summaryData.elementAt(4)))
            {
                allocatedInvoices.add(kr);
            }

            // Running raw total of everything already set against the document; it is subtracted
            // from the document amount further down.
            long totalPrev = 0;

            // For sales documents other than a purchase invoice, field 6 of every payment in
            // allocatedInvoices also counts toward the earlier total.
            if (!(document instanceof PurchaseInvoice))
            {
                Vector fields = new Vector();
                fields.add(new FilterCondition(PaymentTable.getInstance().getField(6)));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getKeyField()), allocatedInvoices));
                // One row per matching payment, each holding the single requested field at
                // position 0.
                Vector<Vector> prevAllocations = DatabaseSession.getInstance().queryFromStart((BaseTable) PaymentTable.getInstance(), fields, filters);
                for (Vector fv: prevAllocations)
                {
                    DecimalValue dv = (DecimalValue) fv.elementAt(0);
                    totalPrev += dv.getAmount();
                }
            }

            // The loop length comes from element 5 but it reads elements 6 and 7 at the same
            // index, so all three must be at least as long as element 5.
            for (int c = 0; c < ((Vector) summaryData.elementAt(5)).size(); c++)
            {
                allocatedAmounts.add((LongValue) ((Vector) summaryData.elementAt(6)).elementAt(c));
                allocatedValues.add((DecimalValue) ((Vector) summaryData.elementAt(7)).elementAt(c));

                // Each allocated amount adds its raw amount to totalPrev as well as to the
                // parallel lists.
                totalPrev += ((DecimalValue) ((Vector) summaryData.elementAt(7)).elementAt(c)).getAmount();
            }

            // Restriction that follows field 3 of the document to ProveedorTable field 1; the
            // returned reference key is the one passed to buildPendingFunds.
            Vector restriction = new Vector();
            FilterList fl = new FilterList();
            fl.addCriterion((ListField) document.getField(3), Boolean.TRUE);
            restriction.add(new FilterCondition(ProveedorTable.getInstance().getField(1), fl));

            LongValue k = ((ReferenceValue) DatabaseSession.getInstance().queryByAgent(document, restriction, customer).elementAt(0)).getKey();

            // Element 0 of the result holds the pending payment keys and element 1 their amounts,
            // at matching positions.
            Vector summaryInfo = PaymentAllocator.buildPendingFunds(k);

            for (int c = 0; c < ((Vector) summaryInfo.elementAt(0)).size(); c++)
            {
                pendingInvoices.add((LongValue) ((Vector) summaryInfo.elementAt(0)).elementAt(c));
                pendingAmounts.add((DecimalValue) ((Vector) summaryInfo.elementAt(1)).elementAt(c));
            }

            // A purchase invoice with nothing in allocatedInvoices opens on section 1; every other
            // case here opens on section 0.
            if (allocatedInvoices.size() > 0 || !(document instanceof PurchaseInvoice)) selectSection(0);
            else selectSection(1);

            // The order of params2 fixes the rv2 positions read below: 0 date (field 1), 1 amount
            // (field 21), 2 and 3 method fields 2 and 11 via field 6, 4 reference via field 3, 5
            // field 0, 6 auxiliary, 7 series field 18, 8 field 9, 9 method field 17.
            Vector params2 = new Vector();
            params2.add(new FilterCondition(document.getField(1)));
            params2.add(new FilterCondition(document.getField(21)));
            FilterList flTmp = new FilterList();
            flTmp.addCriterion((ListField) document.getField(6), Boolean.TRUE);
            params2.add(new FilterCondition(PaymentMethodTable.getInstance().getField(2), flTmp));
            params2.add(new FilterCondition(PaymentMethodTable.getInstance().getField(11), flTmp));
            FilterList flTmp3 = new FilterList();
            flTmp3.addCriterion((ListField) document.getField(3), Boolean.TRUE);
            params2.add(new FilterCondition(ProveedorTable.getInstance().getField(1), flTmp3));
            params2.add(new FilterCondition(document.getField(0)));
            params2.add(new FilterCondition(document.getAuxiliaryField()));
            params2.add(new FilterCondition(Series.getInstance().getField(18), new FilterList((ListField) document.getField(0), Boolean.TRUE)));
            params2.add(new FilterCondition(document.getField(9)));
            params2.add(new FilterCondition(PaymentMethodTable.getInstance().getField(17), flTmp));

            Vector rv2 = DatabaseSession.getInstance().queryByAgent(document, params2, customer);

            // Payment date shown in row 0 of section 0.
            CalendarDate cdPago = ((CalendarDate) rv2.elementAt(0));
            // Row 2 date is the payment date plus the integer day count from position 3; example:
            // a count of 30 gives a date thirty days later.
            CalendarDate cdPagoDisplay = cdPago.addDays(((IntValue) rv2.elementAt(3)).getInteger());

            // Reference keys from positions 4, 5 and 7 become the bank account, series and method
            // written by confirm.
            bankAccount = ((ReferenceValue) rv2.elementAt(4)).getKey();
            defaultSeries = ((ReferenceValue) rv2.elementAt(5)).getKey();
            
            // A positive value under the cache name serie_pagos_defecto replaces the series read
            // from the record.
            if ((Long) ValueCache.getByName("serie_pagos_defecto").getValue() > 0) defaultSeries = (LongValue)ValueCache.getByName("serie_pagos_defecto");

            paymentMethod = ((ReferenceValue) rv2.elementAt(7)).getKey();

            // Starts at zero with the document amount's decimals, adds the amount, then subtracts
            // totalPrev read at 6 decimals; example: amount 500 with 200 already allocated leaves
            // 300.
            totalAmount = new DecimalValue(0, ((DecimalValue) rv2.elementAt(1)).getDecimals());
            totalAmount.add((DecimalValue) rv2.elementAt(1));
            totalAmount.subtract(new DecimalValue(totalPrev, 6));

            ((BaseField) sections.firstElement().elementAt(0).getControls().firstElement()).setValue2(cdPago);
            ((BaseField) sections.firstElement().elementAt(1).getControls().firstElement()).setValue2(new CalendarDate(true));
            ((BaseField) sections.firstElement().elementAt(2).getControls().firstElement()).setValue2(cdPagoDisplay);
            ((BaseField) sections.firstElement().elementAt(3).getControls().firstElement()).setValue2(new TextValue(document.getLabel(1) + " " + ((Value) rv2.elementAt(6)).asText() + " " +
                    ((Value) rv2.elementAt(8)).asText()));

            ((BaseField) sections.elementAt(1).elementAt(0).getControls().firstElement()).setValue2(totalAmount);
            ((BaseField) sections.elementAt(1).elementAt(1).getControls().firstElement()).setValue2((Value) ((ReferenceValue) rv2.elementAt(2)).getKey());
            ((BaseField) sections.elementAt(1).elementAt(2).getControls().firstElement()).setValue2(((Value) rv2.get(9)));
            ((BaseField) sections.elementAt(1).elementAt(3).getControls().firstElement()).restoreValue();
        }
        else if (isInvoice)
        {
            // LaborExpense branch: earlier allocations come from LaborExpensePaymentTrace rows
            // whose field 0 equals customer, and allocatedInvoices stays empty.
            CalendarDate cdPago;
            long totalPrev = 0;

            Vector fos = new Vector();
            fos.add(new FilterCondition(LaborExpensePaymentTrace.getInstance().getField(1)));
            fos.add(new FilterCondition(LaborExpensePaymentTrace.getInstance().getField(2)));

            Vector filters1 = new Vector();
            filters1.add(new FilterNode(new FilterCondition(LaborExpensePaymentTrace.getInstance().getField(0)), customer));

            // Each row holds the payment key at position 0 and the allocated amount at position 1,
            // as requested in fos.
            Vector allocTraceInfo = DatabaseSession.getInstance().queryOrderedFull(LaborExpensePaymentTrace.getInstance(), fos, filters1, 0, null, null, false);

            for (int i = 0; i < allocTraceInfo.size(); i++)
            {
                // Keys go to allocatedAmounts and amounts to allocatedValues at the same index,
                // while totalPrev sums the raw amounts.
                allocatedAmounts.add((LongValue) ((Vector) allocTraceInfo.elementAt(i)).elementAt(0));
                allocatedValues.add((DecimalValue) ((Vector) allocTraceInfo.elementAt(i)).elementAt(1));

                totalPrev += ((DecimalValue) ((Vector) allocTraceInfo.elementAt(i)).elementAt(1)).getAmount();
            }

            // Follows LaborExpense field 2 to AgentTable field 1 to get the key for
            // buildPendingFunds.
            Vector restriction = new Vector();
            FilterList fl = new FilterList();
            fl.addCriterion((ListField) LaborExpense.getInstance().getField(2), Boolean.TRUE);
            restriction.add(new FilterCondition(AgentTable.getInstance().getField(1), fl));

            LongValue k = ((ReferenceValue) DatabaseSession.getInstance().queryByAgent(LaborExpense.getInstance(), restriction, customer).elementAt(0)).getKey();

            Vector summaryInfo = PaymentAllocator.buildPendingFunds(k);

            for (int c = 0; c < ((Vector) summaryInfo.elementAt(0)).size(); c++)
            {
                pendingInvoices.add((LongValue) ((Vector) summaryInfo.elementAt(0)).elementAt(c));
                pendingAmounts.add((DecimalValue) ((Vector) summaryInfo.elementAt(1)).elementAt(c));
            }

            // This branch opens on section 1 every time.
            selectSection(1);

            // rv2 positions: 0 date (field 1), 1 amount (field 17), 2 agent reference via field 2,
            // 3 field 0, 4 auxiliary, 5 series field 18.
            Vector params2 = new Vector();
            params2.add(new FilterCondition(LaborExpense.getInstance().getField(1)));
            params2.add(new FilterCondition(LaborExpense.getInstance().getField(17)));
            FilterList flTmp = new FilterList();
            flTmp.addCriterion((ListField) LaborExpense.getInstance().getField(2), Boolean.TRUE);
            params2.add(new FilterCondition(AgentTable.getInstance().getField(1), flTmp));
            params2.add(new FilterCondition(LaborExpense.getInstance().getField(0)));
            params2.add(new FilterCondition(LaborExpense.getInstance().getAuxiliaryField()));
            params2.add(new FilterCondition(Series.getInstance().getField(18), new FilterList((ListField) LaborExpense.getInstance().getField(0), Boolean.TRUE)));

            Vector rv2 = DatabaseSession.getInstance().queryByAgent(LaborExpense.getInstance(), params2, customer);

            cdPago = ((CalendarDate) rv2.elementAt(0));

            // Positions 2, 3 and 5 supply the bank account, series and method; there is no day
            // count, so row 2 gets a plain CalendarDate instead of an offset date.
            bankAccount = ((ReferenceValue) rv2.elementAt(2)).getKey();
            defaultSeries = ((ReferenceValue) rv2.elementAt(3)).getKey();
            
            if ((Long) ValueCache.getByName("serie_pagos_defecto").getValue() > 0) defaultSeries = (LongValue)ValueCache.getByName("serie_pagos_defecto");

            paymentMethod = ((ReferenceValue) rv2.elementAt(5)).getKey();

            // Same open-amount rule as the sales branch: record amount minus totalPrev read at 6
            // decimals.
            totalAmount = new DecimalValue(0, ((DecimalValue) rv2.elementAt(1)).getDecimals());
            totalAmount.add((DecimalValue) rv2.elementAt(1));
            totalAmount.subtract(new DecimalValue(totalPrev, 6));

            ((BaseField) sections.firstElement().elementAt(0).getControls().firstElement()).setValue2(cdPago);
            ((BaseField) sections.firstElement().elementAt(1).getControls().firstElement()).setValue2(new CalendarDate(true));
            ((BaseField) sections.firstElement().elementAt(2).getControls().firstElement()).setValue2(new CalendarDate(false));
            ((BaseField) sections.firstElement().elementAt(3).getControls().firstElement()).setValue2(new TextValue(Messages.get("gastoLaboral") + " " + ((Value) rv2.elementAt(4)).asText()));

            ((BaseField) sections.elementAt(1).elementAt(0).getControls().firstElement()).setValue2(totalAmount);
            ((BaseField) sections.elementAt(1).elementAt(1).getControls().firstElement()).restoreValue();
            ((BaseField) sections.elementAt(1).elementAt(2).getControls().firstElement()).restoreValue();
            ((BaseField) sections.elementAt(1).elementAt(3).getControls().firstElement()).restoreValue();
        }
        else if (isCredit)
        {
            // BankEntryTable branch: earlier allocations come from FinancialExpensePaymentTrace
            // rows keyed by customer, and it opens on section 1.
            CalendarDate cdPago, cdPagoDisplay;
            long totalPrev = 0;

            Vector fos = new Vector();
            fos.add(new FilterCondition(FinancialExpensePaymentTrace.getInstance().getField(1)));
            fos.add(new FilterCondition(FinancialExpensePaymentTrace.getInstance().getField(2)));

            Vector filters1 = new Vector();
            filters1.add(new FilterNode(new FilterCondition(FinancialExpensePaymentTrace.getInstance().getField(0)), customer));

            Vector allocTraceInfo = DatabaseSession.getInstance().queryOrderedFull(FinancialExpensePaymentTrace.getInstance(), fos, filters1, 0, null, null, false);

            for (int i = 0; i < allocTraceInfo.size(); i++)
            {
                allocatedAmounts.add((LongValue) ((Vector) allocTraceInfo.elementAt(i)).elementAt(0));
                allocatedValues.add((DecimalValue) ((Vector) allocTraceInfo.elementAt(i)).elementAt(1));

                totalPrev += ((DecimalValue) ((Vector) allocTraceInfo.elementAt(i)).elementAt(1)).getAmount();
            }

            // One filter list with two criteria (BankEntryTable field 1 and FinancialProductTable
            // field 17) is used both for the pending-funds key and again at position 2 of params2.
            Vector restriction = new Vector();
            FilterList fl = new FilterList();
            fl.addCriterion((ListField) BankEntryTable.getInstance().getField(1), Boolean.TRUE);
            fl.addCriterion((ListField) FinancialProductTable.getInstance().getField(17), Boolean.TRUE);
            restriction.add(new FilterCondition(CreditorsTable.getInstance().getField(1), fl));

            LongValue k = ((ReferenceValue) DatabaseSession.getInstance().queryByAgent(BankEntryTable.getInstance(), restriction, customer).elementAt(0)).getKey();
            Vector summaryInfo = PaymentAllocator.buildPendingFunds(k);

            for (int c = 0; c < ((Vector) summaryInfo.elementAt(0)).size(); c++)
            {
                pendingInvoices.add((LongValue) ((Vector) summaryInfo.elementAt(0)).elementAt(c));
                pendingAmounts.add((DecimalValue) ((Vector) summaryInfo.elementAt(1)).elementAt(c));
            }

            selectSection(1);

            // rv2 positions: 0 date (field 2), 1 amount (field 14), 2 creditor reference, 3 field
            // 0, 4 auxiliary, 5 series field 18, then method fields 2, 11 and 17 via field 16 at
            // positions 6, 7 and 8.
            Vector params2 = new Vector();
            params2.add(new FilterCondition(BankEntryTable.getInstance().getField(2)));
            params2.add(new FilterCondition(BankEntryTable.getInstance().getField(14)));
            params2.add(new FilterCondition(CreditorsTable.getInstance().getField(1), fl));
            params2.add(new FilterCondition(BankEntryTable.getInstance().getField(0)));
            params2.add(new FilterCondition(BankEntryTable.getInstance().getAuxiliaryField()));
            params2.add(new FilterCondition(Series.getInstance().getField(18), new FilterList((ListField) BankEntryTable.getInstance().getField(0), Boolean.TRUE)));
            FilterList flTmp3 = new FilterList();
            flTmp3.addCriterion((ListField) BankEntryTable.getInstance().getField(16), Boolean.TRUE);
            params2.add(new FilterCondition(PaymentMethodTable.getInstance().getField(2), flTmp3));
            params2.add(new FilterCondition(PaymentMethodTable.getInstance().getField(11), flTmp3));
            params2.add(new FilterCondition(PaymentMethodTable.getInstance().getField(17), flTmp3));

            Vector rv2 = DatabaseSession.getInstance().queryByAgent(BankEntryTable.getInstance(), params2, customer);

            cdPago = ((CalendarDate) rv2.elementAt(0));
            // Here the day count sits at position 7, not 3, because the method fields come last in
            // this query.
            cdPagoDisplay = cdPago.addDays(((IntValue) rv2.elementAt(7)).getInteger());

            bankAccount = ((ReferenceValue) rv2.elementAt(2)).getKey();
            defaultSeries = ((ReferenceValue) rv2.elementAt(3)).getKey();
            
            if ((Long) ValueCache.getByName("serie_pagos_defecto").getValue() > 0) defaultSeries = (LongValue)ValueCache.getByName("serie_pagos_defecto");

            paymentMethod = ((ReferenceValue) rv2.elementAt(5)).getKey();

            // Open amount is the entry amount minus totalPrev read at 6 decimals.
            totalAmount = new DecimalValue(0, ((DecimalValue) rv2.elementAt(1)).getDecimals());
            totalAmount.add((DecimalValue) rv2.elementAt(1));
            totalAmount.subtract(new DecimalValue(totalPrev, 6));

            ((BaseField) sections.firstElement().elementAt(0).getControls().firstElement()).setValue2(cdPago);
            ((BaseField) sections.firstElement().elementAt(1).getControls().firstElement()).setValue2(new CalendarDate(true));
            ((BaseField) sections.firstElement().elementAt(2).getControls().firstElement()).setValue2(cdPagoDisplay);
            ((BaseField) sections.firstElement().elementAt(3).getControls().firstElement()).setValue2(new TextValue(Messages.get("gastoFinanciero") + " " + ((Value) rv2.elementAt(4)).asText()));

            ((BaseField) sections.elementAt(1).elementAt(0).getControls().firstElement()).setValue2(totalAmount);
            ((BaseField) sections.elementAt(1).elementAt(1).getControls().firstElement()).setValue2((Value) ((ReferenceValue) rv2.elementAt(6)).getKey());
            ((BaseField) sections.elementAt(1).elementAt(2).getControls().firstElement()).setValue2(((Value) rv2.get(8)));
            ((BaseField) sections.elementAt(1).elementAt(3).getControls().firstElement()).restoreValue();
        }
        else
        {
            // ExpenseInvoiceTable branch, taken when document is null and neither flag is set;
            // earlier allocations come from ExpenseInvoicePaymentTrace rows keyed by customer.
            CalendarDate cdPago, cdPagoDisplay;
            long totalPrev = 0;

            Vector fos = new Vector();
            fos.add(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getField(1)));
            fos.add(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getField(2)));

            Vector filters1 = new Vector();
            filters1.add(new FilterNode(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getField(0)), customer));

            Vector allocTraceInfo = DatabaseSession.getInstance().queryOrderedFull(ExpenseInvoicePaymentTrace.getInstance(), fos, filters1, 0, null, null, false);

            for (int i = 0; i < allocTraceInfo.size(); i++)
            {
                allocatedAmounts.add((LongValue) ((Vector) allocTraceInfo.elementAt(i)).elementAt(0));
                allocatedValues.add((DecimalValue) ((Vector) allocTraceInfo.elementAt(i)).elementAt(1));

                totalPrev += ((DecimalValue) ((Vector) allocTraceInfo.elementAt(i)).elementAt(1)).getAmount();
            }

            // Follows ExpenseInvoiceTable field 2 to CreditorsTable field 1 for the pending-funds
            // key.
            Vector restriction = new Vector();
            FilterList fl = new FilterList();
            fl.addCriterion((ListField) ExpenseInvoiceTable.getInstance().getField(2), Boolean.TRUE);
            restriction.add(new FilterCondition(CreditorsTable.getInstance().getField(1), fl));

            LongValue k = ((ReferenceValue) DatabaseSession.getInstance().queryByAgent(ExpenseInvoiceTable.getInstance(), restriction, customer).elementAt(0)).getKey();
            Vector summaryInfo = PaymentAllocator.buildPendingFunds(k);

            for (int c = 0; c < ((Vector) summaryInfo.elementAt(0)).size(); c++)
            {
                pendingInvoices.add((LongValue) ((Vector) summaryInfo.elementAt(0)).elementAt(c));
                pendingAmounts.add((DecimalValue) ((Vector) summaryInfo.elementAt(1)).elementAt(c));
            }

            // This branch opens on section 1 every time.
            selectSection(1);

            // rv2 positions follow the sales layout: 0 date (field 1), 1 amount (field 12), 2 and
            // 3 method fields via field 4, 4 creditor reference, 5 field 0, 6 auxiliary, 7 series,
            // 8 field 3, 9 method field 17.
            Vector params2 = new Vector();
            params2.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(1)));
            params2.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(12)));
            FilterList flTmp2 = new FilterList();
            flTmp2.addCriterion((ListField) ExpenseInvoiceTable.getInstance().getField(4), Boolean.TRUE);
            params2.add(new FilterCondition(PaymentMethodTable.getInstance().getField(2), flTmp2));
            params2.add(new FilterCondition(PaymentMethodTable.getInstance().getField(11), flTmp2));
            FilterList flTmp3 = new FilterList();
            flTmp3.addCriterion((ListField) ExpenseInvoiceTable.getInstance().getField(2), Boolean.TRUE);
            params2.add(new FilterCondition(CreditorsTable.getInstance().getField(1), flTmp3));
            params2.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(0)));
            params2.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getAuxiliaryField()));
            params2.add(new FilterCondition(Series.getInstance().getField(18), new FilterList((ListField) ExpenseInvoiceTable.getInstance().getField(0), Boolean.TRUE)));
            params2.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(3)));
            params2.add(new FilterCondition(PaymentMethodTable.getInstance().getField(17), flTmp2));

            Vector rv2 = DatabaseSession.getInstance().queryByAgent(ExpenseInvoiceTable.getInstance(), params2, customer);

            // Row 2 gets the date plus the day count from position 3, as in the sales branch.
            cdPago = ((CalendarDate) rv2.elementAt(0));
            cdPagoDisplay = cdPago.addDays(((IntValue) rv2.elementAt(3)).getInteger());

            bankAccount = ((ReferenceValue) rv2.elementAt(4)).getKey();
            defaultSeries = ((ReferenceValue) rv2.elementAt(5)).getKey();
            
            if ((Long) ValueCache.getByName("serie_pagos_defecto").getValue() > 0) defaultSeries = (LongValue)ValueCache.getByName("serie_pagos_defecto");

            paymentMethod = ((ReferenceValue) rv2.elementAt(7)).getKey();

            // Open amount is the invoice amount minus totalPrev read at 6 decimals.
            totalAmount = new DecimalValue(0, ((DecimalValue) rv2.elementAt(1)).getDecimals());
            totalAmount.add((DecimalValue) rv2.elementAt(1));
            totalAmount.subtract(new DecimalValue(totalPrev, 6));

            ((BaseField) sections.firstElement().elementAt(0).getControls().firstElement()).setValue2(cdPago);
            ((BaseField) sections.firstElement().elementAt(1).getControls().firstElement()).setValue2(new CalendarDate(true));
            ((BaseField) sections.firstElement().elementAt(2).getControls().firstElement()).setValue2(cdPagoDisplay);
            ((BaseField) sections.firstElement().elementAt(3).getControls().firstElement()).setValue2(new TextValue(Messages.get("gasto") + " " + ((Value) rv2.elementAt(6)).asText() + " " +
                    ((Value) rv2.elementAt(8)).asText()));

            ((BaseField) sections.elementAt(1).elementAt(0).getControls().firstElement()).setValue2(totalAmount);
            ((BaseField) sections.elementAt(1).elementAt(1).getControls().firstElement()).setValue2((Value) ((ReferenceValue) rv2.elementAt(2)).getKey());
            ((BaseField) sections.elementAt(1).elementAt(2).getControls().firstElement()).setValue2(((Value) rv2.get(9)));
            ((BaseField) sections.elementAt(1).elementAt(3).getControls().firstElement()).restoreValue();
        }
    }

    /**
     * Spreads totalAmount over the payments on the current table page in page order, calling the
     * allocation method that matches the record kind, and reloads everything with rebuild when it
     * stops.
     */
    public void distribute()
    {
        // Uses only the keys of the page currently shown, so what is spread depends on the section
        // and page selected.
        for (LongValue kp: ((Vector<LongValue>) table.getPageKeys()))
        {
            // Same amount lookup as the table listener: the in-memory pending amount first, else
            // field 6 of the payment record.
            int pos = pendingInvoices.indexOf(kp);
            DecimalValue d;
            if (pos > -1) d = (DecimalValue) pendingAmounts.elementAt(pos);
            else
            {
                Vector params = new Vector();
                params.add(new FilterCondition(PaymentTable.getInstance().getField(6)));
                d = (DecimalValue) DatabaseSession.getInstance().queryByAgent(PaymentTable.getInstance(), params, kp).elementAt(0);
}

            // The remaining amount is reduced by each payment taken whole. A payment whose available
            // amount d is at least totalAmount gets only totalAmount, or nothing when totalAmount
            // is zero or negative, and the walk stops there. A smaller payment gets its whole d
            // and the walk goes on. Example: totalAmount 100 and page amounts 30 then 200 give 30
            // to the first payment and 70 to the second, then the walk stops.
            if (totalAmount.getAmount() <= d.getAmount())
            {
                if (totalAmount.getAmount() > 0)
                {
                    if (document != null) PaymentAllocator.reassignInvoiceAlt(customer, kp, totalAmount);
                    else if (isInvoice) PaymentAllocator.updateTypeV(customer, kp, totalAmount);
                    else if (isCredit) PaymentAllocator.updateTypeU(customer, kp, totalAmount);
                    else PaymentAllocator.updateTypeT(customer, kp, totalAmount);
                }

                // Reloads after the last allocation so the lists and totalAmount reflect what was
                // just stored.
                rebuild();
                return;
            }
            else
            {
                if (document != null) PaymentAllocator.reassignInvoiceAlt(customer, kp, d);
                else if (isInvoice) PaymentAllocator.updateTypeV(customer, kp, d);
                else if (isCredit) PaymentAllocator.updateTypeU(customer, kp, d);
                else PaymentAllocator.updateTypeT(customer, kp, d);
                // subtract changes totalAmount in place, so the next key is compared against the
                // reduced remainder.
                totalAmount.subtract(d);
            }
        }

        // Reached when every page key was taken whole and some amount may still be open.
        rebuild();
    }

    /**
     * Creates one payment from the section values: rejects a zero or negative amount unless the
     * user confirms, offers a choice when the amount exceeds totalAmount, writes the record,
     * allocates it by record kind, then rebuilds.
     */
    public void confirm()
    {
        // The amount typed in row 0 of section 1 drives every check below.
        DecimalValue dv = (DecimalValue) ((BaseField) sections.elementAt(1).elementAt(0).getControls().firstElement()).getValue();

        // A non-zero dialog result counts as declining: the field is reset, focus returns to it,
        // and nothing is written.
        if (dv.getAmount().longValue() == 0 && Dialogs.confirmMessage(Messages.format("1QuiereContinuar", new String[]{Messages.get("atencionImporteCero")}))!=0)
        {
            ((BaseField) sections.elementAt(1).elementAt(0).getControls().firstElement()).reset();
            ((BaseTextField) sections.elementAt(1).elementAt(0).getControls().firstElement()).getInput().focus();
            return;
        }

        // Negative amounts get the same confirm-or-reset treatment with their own message.
        if (dv.getAmount() < 0 && Dialogs.confirmMessage(Messages.format("1QuiereContinuar", new String[]{Messages.get("atencionImporteNegativo")}))!=0)
        {
            ((BaseField)sections.elementAt(1).elementAt(0).getControls().firstElement()).reset();
            ((BaseTextField) sections.elementAt(1).elementAt(0).getControls().firstElement()).getInput().focus();
            return;
        }

        // Stays true unless the over-amount dialog chooses the second option; it decides whether
        // only the open amount or the whole payment is allocated.
        boolean dist = true;

        // Example: totalAmount 300 and typed 500 open the dialog; the first option allocates 300,
        // the second allocates 500.
        if (dv.getAmount() > totalAmount.getAmount())
        {
            WatermarkedPanel wp = new WatermarkedPanel();
            wp.setLayout2(new GridBagLayout());

            int y = 0;

            HelpLabel mt = new HelpLabel(Messages.get("atencionIndicadoMenorPendiente"));
            wp.addChild(mt, new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

            RadioButtonField rb0 = new RadioButtonField(Messages.format("asignar1", new String[]{Messages.get("importePendienteFactura")}));
            RadioButtonField rb1 = new RadioButtonField(Messages.format("asignar1", new String[]{Messages.get("importeCobro")}));

            ButtonGroup bg = new ButtonGroup();
            bg.add(rb0.getRadioButton());
            bg.add(rb1.getRadioButton());
            // The first option is preselected, so accepting the dialog unchanged allocates only
            // the open amount.
            rb0.setSelected2(true);

            wp.addChild(rb0, new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            wp.addChild(rb1, new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

            // Declining this dialog also resets and refocuses the amount field without writing
            // anything.
            if (Dialogs.confirmMessageIn(wp, Messages.get("confirmacion"))!=0)
            {
                ((BaseField) sections.elementAt(1).elementAt(0).getControls().firstElement()).reset();
                ((BaseTextField) sections.elementAt(1).elementAt(0).getControls().firstElement()).getInput().focus();
                return;
            }

            dist = rb0.isSelected2();
        }

        // fields and values are parallel: the value at each position is written to the field at
        // that position, so both lists must keep the same order.
        Vector fields = new Vector();
        fields.add(PaymentTable.getInstance().getField(2));
        fields.add(PaymentTable.getInstance().getField(3));
        fields.add(PaymentTable.getInstance().getField(7));
        fields.add(PaymentTable.getInstance().getField(4));
        fields.add(PaymentTable.getInstance().getField(1));
        fields.add(PaymentTable.getInstance().getField(0));
        fields.add(PaymentTable.getInstance().getField(9));
        fields.add(PaymentTable.getInstance().getField(6));
        fields.add(PaymentTable.getInstance().getField(8));
        fields.add(PaymentTable.getInstance().getField(10));
        fields.add(PaymentTable.getInstance().getField(15));
        fields.add(PaymentTable.getInstance().getField(18));

        Vector values = new Vector();
        values.add(((BaseField) sections.firstElement().elementAt(0).getControls().firstElement()).getValue());
        values.add(((BaseField) sections.firstElement().elementAt(1).getControls().firstElement()).getValue());
        values.add(((BaseField) sections.elementAt(1).elementAt(1).getControls().firstElement()).getValue());
        values.add(((BaseField) sections.firstElement().elementAt(2).getControls().firstElement()).getValue());
        values.add(bankAccount);
        values.add(defaultSeries);
        // Field 9 takes the current key from the application's connection state.
        values.add(Aplicacion.connectionState.getCurrentKey());
        values.add(dv);
        values.add(((BaseField) sections.elementAt(1).elementAt(3).getControls().firstElement()).getValue());
        values.add(((BaseField) sections.firstElement().elementAt(3).getControls().firstElement()).getValue());
        // The reference in row 2 of section 1 goes into field 18 and may also change the method.
        ReferenceValue refc = (ReferenceValue) ((BaseField) sections.elementAt(1).elementAt(2).getControls().firstElement()).getValue();
        // The method defaults to the one loaded by rebuild; a non-empty reference whose field 31
        // in FinancialProductTable is also non-empty supplies the method instead.
        LongValue mod = paymentMethod;
        if (!refc.isEmpty2())
        {
            Vector filters = new Vector();
            filters.add(new FilterCondition(FinancialProductTable.getInstance().getField(31)));
            Vector tmp = DatabaseSession.getInstance().queryByAgent(FinancialProductTable.getInstance(), filters, refc.getKey());
            if(tmp!=null&&!((Value)tmp.firstElement()).isEmpty2()) mod=((ReferenceValue)tmp.firstElement()).getKey();
        }
        values.add(mod);
        values.add(refc);

        // firstRecord takes the field and value lists and returns the key kr that the allocation
        // calls below work on.
        LongValue kr = DatabaseSession.getInstance().firstRecord(PaymentTable.getInstance(), fields, values, true);

        // Tested before the general document check because a purchase invoice also has a non-null
        // document.
        if (document instanceof PurchaseInvoice)
        {
            if (dv.getAmount() > totalAmount.getAmount() && dist) PaymentAllocator.reassignInvoiceAlt(customer, kr, totalAmount);
            else PaymentAllocator.reassignInvoiceAlt(customer, kr, dv);
        }
        else if (document != null)
        {
            // Other sales documents pass the record and the one payment key as single-element
            // vectors with no amount, so dist plays no part here.
            Vector rv = new Vector();
            rv.add(customer);

            Vector pagos = new Vector();
            pagos.add(kr);

            PaymentAllocator.applyUpdates(document, rv, PaymentTable.getInstance(), pagos);
        }
        else if (isInvoice)
        {
            // Same rule as the purchase branch: with the first option chosen, only the open amount
            // is allocated, otherwise the whole typed amount.
            if (dv.getAmount() > totalAmount.getAmount() && dist) PaymentAllocator.updateTypeV(customer, kr, totalAmount);
            else PaymentAllocator.updateTypeV(customer, kr, dv);
        }
        else if (isCredit)
        {
            if (dv.getAmount() > totalAmount.getAmount() && dist) PaymentAllocator.updateTypeU(customer, kr, totalAmount);
            else PaymentAllocator.updateTypeU(customer, kr, dv);
        }
        else
        {
            if (dv.getAmount() > totalAmount.getAmount() && dist) PaymentAllocator.updateTypeT(customer, kr, totalAmount);
            else PaymentAllocator.updateTypeT(customer, kr, dv);
        }

        // Reloads so the new payment and the reduced open amount show up.
        rebuild();
    }

    /**
     * Loads the table with one of three key lists (0 allocatedInvoices, 1 allocatedAmounts, 2
     * pendingInvoices) and marks the matching toggle in the view.
     */
    public void selectSection(int i)
    {
        Vector filters = new Vector();

        switch (i)
        {
            case 0:
                filters.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getKeyField()), allocatedInvoices));
                view.pagosACuentaToggle.setSelected2(true);
                break;

            case 1:
                filters.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getKeyField()), allocatedAmounts));
                view.pagosAsignadosToggle.setSelected2(true);
                break;

            case 2:
                filters.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getKeyField()), pendingInvoices));
                view.pagosSinAsignarToggle.setSelected2(true);
                break;
        }

        // Loads the table with the key filter chosen above, which replaces the records it showed
        // before.
        table.loadRecords(filters);

        // Section 1 hides the assign button and amount label; sections 0 and 2 show them.
        if (i == 1)
        {
            view.assignButton.setVisible2(false);
            view.amountLabel.setVisible2(false);
        }
        else
        {
            view.assignButton.setVisible2(true);
            view.amountLabel.setVisible2(true);
        }
    }

    /**
     * Wraps the view in a scroll panel at the centre of a new border-layout panel.
     */
    public WatermarkedPanel buildPanel()
    {
        WatermarkedPanel wp = new WatermarkedPanel();
        wp.setLayout2(new BorderLayout());
        wp.addChild(new ScrollPanel(view), BorderLayout.CENTER);

        return wp;
    }


  /** The payment form's window content, as the desktop opens it (PaymentAllocator2 in the menus). */
  public WatermarkedPanel getPanel()
  {
    // Each call builds a new wrapper around the same view through buildPanel.
    return buildPanel();
  }
}
