/*
 * Builds and refreshes a three-tab screen of expense invoices with their payment state: one row
 * per invoice, one row per creditor with totals, and one row per invoice payment. loadMode sets
 * the column headers, default filters, tabs and the preset date range, and runs no query. refresh
 * queries the invoices, attaches each one's last payment date, applies the in-memory filters,
 * groups the remaining invoices by creditor and fills all three tables. The rows and groups fields
 * are parallel lists that each refresh rebuilds; the creditor-tab double-click and the
 * payment-generation button read them later.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report.CashBoxOperations;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.ExpenseInvoicePaymentTrace;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.PaymentsPanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.dialog.Dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Every behaviour is keyed on the mode field, and only mode 0 has a branch in loadMode, refresh
 * and the double-click handlers. Any other value leaves the tables unfilled and makes
 * double-clicks do nothing.
 */
public class ExpensePaymentsPanel extends ActionWindow {
    PaymentsPanel panel;
    /**
     * Creditor ids in the order first met while refresh walks the invoice rows backwards. Index i
     * here matches index i of groups and of the creditor summary rows built in the same pass.
     */
    Vector rows; // creditor ids
    /**
     * Vector of vectors: groups.elementAt(i) lists the invoice ids that refresh assigned to
     * creditor rows.elementAt(i). Both fields are null until the first refresh.
     */
    Vector groups; // invoice ids for each creditor id
    String iconName = "ver.png";
    String showLabel = Messages.format("mostrar1", new String[]{Messages.get("fichas")});
    /**
     * Action for the first toolbar button, which refresh puts ahead of any other button on every
     * run.
     */
    ActionListener listener = new ListExportListener(this);
    /**
     * Read by refresh and by the double-click handlers when they run, so a later loadMode call
     * also changes what clicks do.
     */
    int mode = 0;

    /**
     * The handlers read this.mode rather than the constructor parameter, so a later loadMode call
     * changes their behaviour. No query runs here, and the tables stay empty until refresh is
     * called.
     */
    public ExpensePaymentsPanel(final int mode) {
        super(16);

        panel = new PaymentsPanel(this);
        owner = panel.toolbar;

        panel.filterCombo.addDoubleClickListener((DoubleClickCellListener) (row, column) -> {
            // Negative row indices are ignored, so a click that falls outside the rows does
            // nothing.
            if (row > -1) {
                switch (this.mode) {
                    case 0:
                        // Column 10 is the payment-method column in the header order set by
                        // loadMode. The dialog preselects the current reference, and only an OK
                        // answer writes field 4 of that invoice and reloads everything through
                        // refresh.
                        if (column == 10) {
                            // Element 0 of every invoice row is the invoice id, and that id is the
                            // record the update targets.
                            LongValue id = (LongValue) panel.filterCombo.getRow(row).elementAt(0);
                            ReferenceValue ref = (ReferenceValue) panel.filterCombo.getRow(row).elementAt(column);
                            CodeSearchPanel search = new CodeSearchPanel(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(4)));
                            search.setValue(ref);
                            Component component = search.getComponent().getComponent2();

                            if (Dialogs.confirmMessageIn(component, Messages.get("formaDePago")) == JOptionPane.OK_OPTION) {
                                Vector fields = new Vector();
                                fields.add(ExpenseInvoiceTable.getInstance().getField(4));

                                Vector values = new Vector();
                                values.add(search.getSelection());

                                // updateLinks takes parallel field and value lists, so the single
                                // field and its single value must stay at the same position.
                                DatabaseSession.getInstance().updateLinks(ExpenseInvoiceTable.getInstance(), id, fields, values);

                                refresh();
                            }
                        } else if (column == 11) {
                            // Column 11 shows the expected payment date. The chosen date is saved
                            // to field 15, the field refresh reads into this column and tests with
                            // the delayed filter.
                            LongValue id = (LongValue) panel.filterCombo.getRow(row).elementAt(0);
                            CalendarDate date = (CalendarDate) panel.filterCombo.getRow(row).elementAt(column);
                            CampoFecha search = new CampoFecha(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(18)));
                            search.setValue(date);

                            if (Dialogs.confirmMessageIn(search.getInput(), Messages.get("fechaPrevistaDePago")) == JOptionPane.OK_OPTION) {
                                Vector fields = new Vector();
                                fields.add(ExpenseInvoiceTable.getInstance().getField(15));

                                Vector values = new Vector();
                                values.add(search.getDate());

                                DatabaseSession.getInstance().updateLinks(ExpenseInvoiceTable.getInstance(), id, fields, values);

                                refresh();
                            }
                        } else {
                            // Every other column, including id and the check column, opens the
                            // invoice's record editor. No refresh follows, so changes made there
                            // appear only after the next refresh.
                            MenuActions.showRecordEditorFor(ExpenseInvoiceTable.getInstance(),
                                                            (LongValue) panel.filterCombo.getRow(row).elementAt(0));
                        }
                        break;
                }
            }
        });
        panel.agentCombo.addDoubleClickListener((DoubleClickCellListener) (row, column) -> {
            if (row > -1) {
                switch (this.mode) {
                    case 0:
                        // The creditor table can be sorted, so the clicked row's creditor id
                        // (element 0) is looked up in rows to find its group instead of relying on
                        // the row index.
                        int index = rows.indexOf(panel.agentCombo.getRow(row).elementAt(0));

                        if (index > -1) {
                            Vector filters = new Vector();
                            // The listing is filtered to the ids in that creditor's group: exactly
                            // the invoices that passed the last refresh's filters, not all of the
                            // creditor's invoices.
                            filters.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getIdField()),
                                                       (Vector) groups.elementAt(index)));
                            MenuActions.showListing(ExpenseInvoiceTable.getInstance(), filters);
                        }
                        break;
                }
            }
        });
        panel.clientCombo.addDoubleClickListener((DoubleClickCellListener) (row, column) -> {
            if (row > -1) {
                switch (this.mode) {
                    case 0:
                        // Element 0 of a detail row is the invoice id, so a double-click on any
                        // payment line opens the invoice it belongs to, not the payment.
                        MenuActions.showRecordEditorFor(ExpenseInvoiceTable.getInstance(),
                                                        (LongValue) panel.clientCombo.getRow(row).elementAt(0));
                        break;
                }
            }
        });

        // Applies headers, tabs and the preset date range. The tables stay empty until refresh
        // runs.
        loadMode(mode);

        bindF5();
    }

    @Override
    public void refresh() {
        // The date filter holds two fields: element 0 is the lower bound and element 1 the upper.
        // Either may be empty.
        CalendarDate since = (CalendarDate) ((BaseField) panel.dateFilter.getFields().elementAt(0)).getValue();
        CalendarDate until = (CalendarDate) ((BaseField) panel.dateFilter.getFields().elementAt(1)).getValue();

        switch (this.mode) {
            case 0:
                // Scale of the creditor totals. The per-invoice remaining amount instead keeps the
                // scale of that invoice's own amount.
                int decimals = ((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue();

                // These ten query columns give each invoice row its starting layout, matching the
                // loadMode headers: 0 id, 1 series, 2 code, 3 date, 4 creditor reference, 5
                // external reference, 6 amount, 7 paid, 8 payment method, 9 expected date. Every
                // later index depends on this order.
                Vector fields = new Vector();
                fields.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getIdField()));
                fields.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(0)));
                fields.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getCodeField()));
                fields.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(1)));
                fields.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(2)));
                fields.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(3)));
                fields.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(12)));
                fields.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(14)));
                fields.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(4)));
                fields.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(15)));

                Vector params = new Vector();
                // Limits the invoices to those whose series, reached through field 0, belongs to
                // the globally selected company.
                params.add(new FilterNode(new FilterCondition(Series.getInstance().getField(0),
                                                              new FilterList((ListField) ExpenseInvoiceTable.getInstance().getField(0),
                                                                             true)),
                                          CompanySelector.getGlobalCompany()));

                // Adds the conditions the user built in the panel's filter editor.
                params.addAll(panel.filters.getCurrentFilter());

                // Each date bound on field 1 is added only when filled, so an empty bound leaves
                // that side open.
                if (!since.isEmpty()) {
                    params.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(1)), since, 3));
                }
                if (!until.isEmpty()) {
                    params.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(1)), until, 4));
                }
                // Pending selects status values 1 and 2 of field 13, and paid selects 3 and 4.
                // When neither button is selected, no status condition is added.
                if (panel.pendingButton.isSelected()) {
                    Vector statuses = new Vector();
                    statuses.add(new LongValue(1L));
                    statuses.add(new LongValue(2L));

                    params.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(13)), statuses));
                } else if (panel.paidButton.isSelected()) {
                    Vector statuses = new Vector();
                    statuses.add(new LongValue(3L));
                    statuses.add(new LongValue(4L));

                    params.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(13)), statuses));
                }
                // When checked, adds a condition comparing the expected payment date (field 15)
                // with the current date. loadMode turns this on by default.
                if (panel.delayedCheck.isSelected()) {
                    params.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(15)), new CalendarDate(true),
                                              9));
                }

                Vector src = DatabaseSession.getInstance().queryFromStart(ExpenseInvoiceTable.getInstance(), fields, params);

                // Invoice ids in query order, so position i here is row i of src. The payment-date
                // pass below maps results through this list, so it must run before any row is
                // removed from src.
                Vector values = new Vector();

                for (int i = 0; i < src.size(); i++) {
                    values.add((LongValue) ((Vector) src.elementAt(i)).elementAt(0));
                }

                FilterList payedOrNot = new FilterList();
                payedOrNot.addCriterion((ListField) ExpenseInvoicePaymentTrace.getInstance().getField(1), true);

                // Queries the payment traces of the listed invoices through a Cell2 whose output
                // is the payment date. Each result row carries an invoice reference at 0 and a
                // date at 1.
                Cell2 cell = new Cell2(8);
                cell.leftOutput = new FilterCondition(PaymentTable.getInstance().getField(2), payedOrNot);

                Vector cellFields = new Vector();
                cellFields.add(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getField(0)));

                Vector cellConditions = new Vector();
                cellConditions.add(new FilterNode(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getField(0)), values));

                Vector src2 = DatabaseSession.getInstance().queryByOperation(ExpenseInvoicePaymentTrace.getInstance(), cell, cellFields,
                                                                             cellConditions);

                // get last payment date for each row
                for (Enumeration<Vector> row = src2.elements(); row.hasMoreElements(); ) {
                    Vector rowData = row.nextElement();
                    // Trace rows refer to the invoice by reference, so its key is mapped back to
                    // the src position through values. Keys not found are skipped.
                    int index = values.indexOf(((ReferenceValue) rowData.elementAt(0)).getKey());

                    if (index > -1) {
                        ((Vector) src.elementAt(index)).add((Value) rowData.elementAt(1));
                    }
                }

                // add an empty date to rows without payments
                for (Enumeration<Vector> row = src.elements(); row.hasMoreElements(); ) {
                    Vector rowData = row.nextElement();

                    // Ten elements means no date was appended above. Padding with an empty date
                    // makes every row end with a date, so lastElement is the last payment date
                    // from here on.
                    if (rowData.size() == 10) {
                        rowData.add(new CalendarDate(false));
                    }
                }

                // filter results using last payment date filter
                CalendarDate lastPaymentSince = (CalendarDate) ((BaseField) panel.lastPaymentFilter.getFields().
                        elementAt(0)).getValue();
                CalendarDate lastPaymentUntil = (CalendarDate) ((BaseField) panel.lastPaymentFilter.getFields().
                        elementAt(1)).getValue();

                // This pass is skipped when both bounds are empty. The loop runs backwards so that
                // removing a row does not shift rows still to be checked. An invoice with no
                // payment is dropped whenever a lower bound is set.
                if (!(lastPaymentSince.isEmpty() && lastPaymentUntil.isEmpty())) {
                    for (int i = src.size() - 1; i >= 0; i--) {
                        CalendarDate date = (CalendarDate) ((Vector) src.elementAt(i)).lastElement();

                        if (!lastPaymentSince.isEmpty() && (date.isEmpty() || lastPaymentSince.compareTo(date) > 0)) {
                            src.removeElementAt(i);
                        } else if (!lastPaymentUntil.isEmpty() && lastPaymentUntil.compareTo(date) < 0) {
                            src.removeElementAt(i);
                        }
                    }
                }

                // ids collects the kept invoice ids for the detail query. pending2 receives one
                // summary row per creditor, parallel to the freshly reset rows and groups.
                Vector ids = new Vector();
                Vector pending2 = new Vector();
                rows = new Vector();
                groups = new Vector();

                for (int i = src.size() - 1; i >= 0; i--) {
                    Vector x = (Vector) src.elementAt(i);

                    // Remaining amount = amount (element 6) minus paid (element 7), computed on
                    // the raw long values and rebuilt with the amount's scale. For example, 150.00
                    // and 40.00 give 110.00.
                    DecimalValue result = FixedPointMath.fromMicros(((Long) ((Value) x.elementAt(6)).getValue()).
                            longValue() -
                            ((Long) ((Value) x.elementAt(7)).getValue()).longValue(),
                                                                    ((DecimalValue) x.elementAt(6)).getDecimals());

                    // A zero minimum disables this check. Otherwise invoices whose remaining
                    // amount is below the minimum are dropped before they reach any total, group
                    // or id list.
                    if (panel.minimumAmount.getValue().getAmount() > 0L && result.getAmount() < panel.minimumAmount.getValue().getAmount()) {
                        src.removeElementAt(i);
                    } else {
                        // Inserting at 8 shifts the payment method to 9, the expected date to 10
                        // and the last payment date to 11. The last payment date stays the final
                        // element.
                        x.insertElementAt(result, 8);

                        // Only invoices kept here enter ids, so the payment detail query below
                        // ignores invoices dropped by the filters.
                        ids.add((LongValue) x.elementAt(0));

                        LongValue key = ((ReferenceValue) x.elementAt(4)).getKey();
                        // Finds the creditor's slot. The statements after this block add the
                        // invoice id to its group and raise the summary row's count and amount,
                        // paid and remaining totals (elements 1, 3, 4, 5) by this invoice's
                        // values. For example, invoices of 100 and 50 with 30 paid give count 2,
                        // amount 150, paid 30 and remaining 120.
                        int index = rows.indexOf(key);

                        // First invoice of a creditor. A new summary row starts as [creditor id,
                        // count 0, creditor reference, amount 0, paid 0, remaining 0, empty last
                        // date], and rows, groups and pending2 each grow by one so their indices
                        // stay aligned.
                        if (index == -1) {
                            rows.add(key);
                            groups.add(new Vector());
                            pending2.add(new Vector());
                            ((Vector) pending2.lastElement()).add(key);
                            ((Vector) pending2.lastElement()).add(new IntValue(0));
                            ((Vector) pending2.lastElement()).add((Value) x.elementAt(4));
                            ((Vector) pending2.lastElement()).add(new DecimalValue(0L, decimals));
                            ((Vector) pending2.lastElement()).add(new DecimalValue(0L, decimals));
                            ((Vector) pending2.lastElement()).add(new DecimalValue(0L, decimals));
                            ((Vector) pending2.lastElement()).add(new CalendarDate(false));

                            index = rows.size() - 1;
                        }

                        ((Vector) groups.elementAt(index)).add((LongValue) x.elementAt(0));

                        ((Vector) pending2.elementAt(index)).setElementAt(new IntValue(
                                ((Integer) ((Value) ((Vector) pending2.elementAt(index)).elementAt(1)).getValue()).
                                intValue() + 1), 1);

                        ((Vector) pending2.elementAt(index)).setElementAt(FixedPointMath.fromMicros(
                                ((Long) ((Value) ((Vector) pending2.elementAt(index)).elementAt(3)).
                                getValue()).longValue() +
                                ((Long) ((Value) x.elementAt(6)).getValue()).longValue(), decimals), 3);

                        ((Vector) pending2.elementAt(index)).setElementAt(FixedPointMath.fromMicros(
                                ((Long) ((Value) ((Vector) pending2.elementAt(index)).elementAt(4)).
                                getValue()).longValue() +
                                ((Long) ((Value) x.elementAt(7)).getValue()).longValue(), decimals), 4);

                        ((Vector) pending2.elementAt(index)).setElementAt(FixedPointMath.fromMicros(
                                ((Long) ((Value) ((Vector) pending2.elementAt(index)).elementAt(5)).
                                getValue()).longValue() +
                                ((Long) ((Value) x.elementAt(8)).getValue()).longValue(), decimals), 5);

                        // Keeps the latest non-empty last-payment date among the creditor's
                        // invoices in element 6. An empty invoice date never replaces a stored
                        // one.
                        CalendarDate last3 = (CalendarDate) ((Vector) pending2.elementAt(index)).lastElement();
                        CalendarDate last2 = (CalendarDate) ((Vector) src.elementAt(i)).lastElement();

                        if (!last2.isEmpty() && (last3.isEmpty() || last2.compareTo(last3) > 0)) {
                            ((Vector) pending2.elementAt(index)).setElementAt(last2, 6);
                        }
                    }
                }

                // complete creditor information with the total of payments not assigned
                FilterList activeList = new FilterList();
                activeList.addCriterion((ListField) PaymentTable.getInstance().getField(1), true);
                activeList.addCriterion((ListField) CreditorsTable.getInstance().getField(1), false);

                // Each result row pairs a creditor id with an aggregate of payment field 19. The
                // payment criteria are applied through the creditor link, and the query is limited
                // to the creditor ids in rows.
                cell = new Cell2(4);
                cell.leftOutput = new FilterCondition(PaymentTable.getInstance().getField(19));

                cellFields = new Vector();
                cellFields.add(new FilterCondition(CreditorsTable.getInstance().getIdField(), activeList));

                cellConditions = new Vector();
                cellConditions.add(new FilterNode((FilterCondition) cellFields.firstElement(), rows));

                Vector src3 = DatabaseSession.getInstance().queryByOperation(PaymentTable.getInstance(), cell, cellFields,
                                                                             cellConditions);

                // Each summary row gets exactly one unassigned value, zero when no result row
                // matches, and then a pending value. With the unassigned value last, size-3 is the
                // remaining total (element 5) and size-1 is the unassigned total (element 7). For
                // example, remaining 120 and unassigned 20 store pending 100 at element 8.
                for (Enumeration<Vector> e1 = pending2.elements(); e1.hasMoreElements(); ) {
                    Vector agentTotal = e1.nextElement();
                    boolean found = false;

                    for (Enumeration<Vector> e2 = src3.elements(); e2.hasMoreElements(); ) {
                        Vector x = e2.nextElement();

                        if (((Value) agentTotal.firstElement()).equals(x.firstElement())) {
                            agentTotal.add((Value) x.elementAt(1));

                            found = true;

                            break;
                        }
                    }

                    if (!found) {
                        agentTotal.add(new DecimalValue(0L, decimals));
                    }

                    agentTotal.add(FixedPointMath.fromMicros(((Long) ((Value) agentTotal.elementAt(agentTotal.
                            size() - 3)).
                            getValue()).longValue() -
                                                             ((Long) ((Value) agentTotal.elementAt(agentTotal.
                                                                     size() - 1)).
                                                             getValue()).longValue(), decimals));
                }

                // complete creditor information with account balance
                LongValue provisionsAccountId = (LongValue) ValueCache.getByName("contabilidad_por_defecto");

                // The balance lookup runs only when a positive default accounting id is cached.
                // Otherwise every creditor gets a zero balance, so all summary rows still end at
                // element 9.
                if (provisionsAccountId != null && provisionsAccountId.longValue() > 0L) {
                    // Each creditor's account code is the cached creditor-account prefix followed
                    // by the creditor's own code, passed through the account code field's mask.
                    String prefix = InvoiceAccounting.formatAccountCode(ValueCache.getByName(
                            "cont_fac_g_cuenta_acreedores").getText(),
                                                                        AccountTable.getInstance().getCodeField()
                    );

                    // Builds one comma-separated list of every creditor's account code to use as a
                    // single text condition. The trailing comma and space are cut only when the
                    // list is not empty.
                    StringBuilder codes = new StringBuilder();

                    for (Enumeration<Vector> e1 = pending2.elements(); e1.hasMoreElements(); ) {
                        codes.append(MaskFormatter2.formatWithMask(prefix +
                                                                   ((ReferenceValue) e1.nextElement().elementAt(2)).getCode().getText(),
                                                                   AccountTable.getInstance().getCodeField()))
                                .append(", ");
                    }

                    if (codes.length() > 0) {
                        codes = new StringBuilder(codes.substring(0, codes.length() - 2));
                    }

                    // Requests only the account code and field 19, the value copied into each
                    // summary row as its balance.
                    Vector params2 = new Vector();
                    params2.add(new FilterCondition(AccountTable.getInstance().getCodeField()));
                    params2.add(new FilterCondition(AccountTable.getInstance().getField(19)));

                    Vector params3 = new Vector();
                    params3.add(
                            new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()),
                                           new TextValue(codes.toString()), 5)
                    );
                    // Restricts the accounts to the cached default accounting.
                    params3.add(new FilterNode(
                                    new FilterCondition(AccountTable.getInstance().getField(0)),
                                    provisionsAccountId
                            )
                    );

                    // Result rows are [account code, balance]. The next loop matches them as text
                    // against each creditor's account code, rebuilt in the same way as the list
                    // above.
                    Vector src2b = DatabaseSession.getInstance().queryOrderedFull(
                            AccountTable.getInstance(),
                            params2,
                            params3,
                            0,
                            null,
                            null,
                            false
                    );

                    for (Enumeration<Vector> e1 = pending2.elements(); e1.hasMoreElements(); ) {
                        Vector agentTotal = e1.nextElement();
                        boolean found = false;
                        // Accounts are matched when the account code equals the creditor's
                        // formatted account code, and the first account that matches wins. A
                        // creditor with no matching account gets a zero balance, so every row
                        // keeps the same length.
                        String account = String.valueOf(MaskFormatter2.formatWithMask(prefix +
                                ((ReferenceValue) agentTotal.elementAt(2)).getCode().getText(),
                                AccountTable.getInstance().getCodeField()));

                        for (Enumeration<Vector> e2 = src2b.elements(); e2.hasMoreElements(); ) {
                            Vector x = e2.nextElement();

                            if (((Value) x.firstElement()).getText().equals(account)) {
                                agentTotal.add((Value) x.elementAt(1));

                                found = true;

                                break;
                            }
                        }

                        if (!found) {
                            agentTotal.add(new DecimalValue(0L, decimals));
                        }
                    }
                } else {
                    for (Enumeration<Vector> e1 = pending2.elements(); e1.hasMoreElements(); ) {
                        Vector agentTotal = e1.nextElement();

                        agentTotal.add(new DecimalValue(0L, decimals));
                    }
                }

                // columnColors holds a single inner list of flagged creditor ids. That list is
                // passed to setRowColors together with a black list and a red list.
                Vector columnColors = new Vector();
                columnColors.add(new Vector());

                // highlight creditors whose pending amount differs from the account balance
                for (Enumeration<Vector> e1 = pending2.elements(); e1.hasMoreElements(); ) {
                    Vector agentTotal = e1.nextElement();

                    // Compares element 9, the balance, with element 8, the pending amount, through
                    // Value.equals. A creditor without a matching account is therefore flagged
                    // unless its pending value equals that zero balance.
                    if (!((Value) agentTotal.elementAt(agentTotal.size() - 1)).equals(agentTotal.elementAt(
                            agentTotal.size() - 2))) {
                        ((Vector) columnColors.lastElement()).add(((LongValue) agentTotal.elementAt(0)));
                    }
                }

                // Detail query: one row per payment trace of the kept invoices, laid out as
                // [invoice id, payment date, payment code, payment description, traced amount,
                // payment due date]. The payment columns use the active criterion on trace field
                // 1.
                FilterList active = new FilterList((ListField) ExpenseInvoicePaymentTrace.getInstance().getField(1),
                                                   true);

                fields = new Vector();
                fields.add(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getField(0)));
                fields.add(new FilterCondition(PaymentTable.getInstance().getField(2), active));
                fields.add(new FilterCondition(PaymentTable.getInstance().getCodeField(), active));
                fields.add(new FilterCondition(PaymentTable.getInstance().getDescriptionField(), active));
                fields.add(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getField(2)));
                fields.add(new FilterCondition(PaymentTable.getInstance().getField(4), active));

                params = new Vector();
                params.add(new FilterNode(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getField(0)), ids));

                Vector src4 = DatabaseSession.getInstance().queryOrderedFull(ExpenseInvoicePaymentTrace.getInstance(),
                                                                             fields,
                                                                             params,
                                                                             0,
                                                                             null,
                                                                             null,
                                                                             false);

                Vector details = new Vector();

                // Walks the invoices in src order and, for each one, scans every trace row, so the
                // cost grows with invoices times payments.
                for (Enumeration<Vector> e1 = src.elements(); e1.hasMoreElements(); ) {
                    Vector pending = e1.nextElement();
                    boolean firstRow = true;

                    // payments info
                    for (Enumeration<Vector> e2 = src4.elements(); e2.hasMoreElements(); ) {
                        Vector x = e2.nextElement();

                        if (((Value) x.firstElement()).equals(pending.firstElement())) {
                            // The first payment of an invoice carries the invoice columns: every
                            // element up to 8 except 5, the external reference. Later payments
                            // repeat only the id, with blank text elsewhere, so the invoice data
                            // shows once while each line still opens the invoice. The payment
                            // itself appears as a reference with key 0 built from its code and
                            // description.
                            if (firstRow) {
                                details.add(new Vector());
                                ((Vector) details.lastElement()).add((Value) pending.elementAt(0));
                                ((Vector) details.lastElement()).add((Value) pending.elementAt(1));
                                ((Vector) details.lastElement()).add((Value) pending.elementAt(2));
                                ((Vector) details.lastElement()).add((Value) pending.elementAt(3));
                                ((Vector) details.lastElement()).add((Value) pending.elementAt(4));
                                ((Vector) details.lastElement()).add((Value) pending.elementAt(6));
                                ((Vector) details.lastElement()).add((Value) pending.elementAt(7));
                                ((Vector) details.lastElement()).add((Value) pending.elementAt(8));
                            } else {
                                // id
                                details.add(new Vector());
                                ((Vector) details.lastElement()).add((Value) pending.elementAt(0));

                                // serie
                                ((Vector) details.lastElement()).add(new TextValue(""));

                                // documento
                                ((Vector) details.lastElement()).add(new TextValue(""));

                                // fecha
                                ((Vector) details.lastElement()).add(new TextValue(""));

                                // acreedor
                                ((Vector) details.lastElement()).add(new TextValue(""));

                                // total
                                ((Vector) details.lastElement()).add(new TextValue(""));

                                // pagado
                                ((Vector) details.lastElement()).add(new TextValue(""));

                                // resto
                                ((Vector) details.lastElement()).add(new TextValue(""));
                            }

                            // pago
                            ((Vector) details.lastElement()).add(
                                    new ReferenceValue(new LongValue(0L),
                                                       (NumericValue) x.elementAt(2),
                                                       (TextValue) x.elementAt(3))
                            );

                            // fecha
                            ((Vector) details.lastElement()).add((Value) x.elementAt(1));

                            // vencimiento
                            ((Vector) details.lastElement()).add((Value) x.elementAt(5));

                            // importe
                            ((Vector) details.lastElement()).add((Value) x.elementAt(4));

                            firstRow = false;
                        }
                    }

                    // An invoice with no payment traces still gets one detail row, with blank
                    // payment columns.
                    if (firstRow) {
                        details.add(new Vector());
                        ((Vector) details.lastElement()).add((Value) pending.elementAt(0));
                        ((Vector) details.lastElement()).add((Value) pending.elementAt(1));
                        ((Vector) details.lastElement()).add((Value) pending.elementAt(2));
                        ((Vector) details.lastElement()).add((Value) pending.elementAt(3));
                        ((Vector) details.lastElement()).add((Value) pending.elementAt(4));
                        ((Vector) details.lastElement()).add((Value) pending.elementAt(6));
                        ((Vector) details.lastElement()).add((Value) pending.elementAt(7));
                        ((Vector) details.lastElement()).add((Value) pending.elementAt(8));

                        // pago
                        ((Vector) details.lastElement()).add(new TextValue(""));

                        // fecha
                        ((Vector) details.lastElement()).add(new TextValue(""));

                        // vencimiento
                        ((Vector) details.lastElement()).add(new TextValue(""));

                        // importe
                        ((Vector) details.lastElement()).add(new TextValue(""));
                    }
                }

                // The invoice table gets src after all in-memory filters. The creditor table gets
                // the summary rows in the same order as rows and groups.
                panel.filterCombo.setRows(src);
                panel.agentCombo.setRows(pending2);

                Vector df1 = new Vector();
                df1.add(Color.black);

                Vector df2 = new Vector();
                df2.add(Color.red);

                panel.agentCombo.setRowColors(columnColors, df1, df2);

                panel.clientCombo.setRows(details);

                // fields, values and actions are reused as three parallel lists of icon names,
                // labels and listeners for setButtons. The list-export button is always first.
                fields = new Vector();
                fields.add(iconName);

                values = new Vector();
                values.add(showLabel);

                Vector actions = new Vector();
                actions.add(listener);

                // The payment button is added only when invoices remain and the pending filter is
                // selected.
                if (src.size() > 0 && panel.pendingButton.isSelected()) {
                    // generate payments for the selected invoices
                    fields.add("pagos.png");
                    values.add(Messages.format("generar1", new String[]{Messages.get("pagos")}));
                    actions.add((ActionListener) e -> {
                        // Tab 0 is the per-invoice table, where each checked row gives an invoice
                        // id directly. Tab 1 is the per-creditor table, where each checked
                        // creditor expands into all its grouped invoice ids. Tab 2, the detail
                        // table, has no branch, so the button does nothing there.
                        if (panel.tabs.getSelectedTab() == 0) {
                            Vector selectedRows = panel.filterCombo.getSelectedRows();
                            Vector selectedIds = new Vector();

                            for (Enumeration<Vector> e1 = selectedRows.elements(); e1.hasMoreElements(); ) {
                                selectedIds.add((LongValue) e1.nextElement().firstElement());
                            }

                            // Nothing happens when no row is checked.
                            if (selectedIds.size() > 0) {
                                // The payment options dialog is evaluated as an argument before
                                // generation is called. The callback passed in shows a success
                                // message and reloads the panel so the new payments appear in
                                // every tab.
                                CashBoxOperations.generatePurchasePayments(selectedIds,
                                                                           CashBoxOperations.askPaymentOptions(true),
                                                                           e1 -> {
                                                                               Dialogs.showInfo(Messages.get(
                                                                                       "completadoConExito"));

                                                                               refresh();
                                                                           }
                                );
                            }
                        } else if (panel.tabs.getSelectedTab() == 1) {
                            Vector selectedRows = panel.agentCombo.getSelectedRows();
                            Vector selectedIds = new Vector();

                            for (Enumeration<Vector> e1 = selectedRows.elements(); e1.hasMoreElements(); ) {
                                Vector row = e1.nextElement();
                                // groups and rows are read when the button is clicked, so they
                                // come from the same refresh that filled the creditor table.
                                selectedIds.addAll((Collection) groups.elementAt(rows.indexOf(row.firstElement())));
                            }

                            if (selectedIds.size() > 0) {
                                CashBoxOperations.generatePurchasePayments(selectedIds,
                                                                           CashBoxOperations.askPaymentOptions(true),
                                                                           e1 -> {
                                                                               Dialogs.showInfo(Messages.get(
                                                                                       "completadoConExito"));

                                                                               refresh();
                                                                           }
                                );
                            }
                        }
                    });
                }

                // Replaces the toolbar buttons on every refresh, so the payment button disappears
                // once its conditions no longer hold.
                panel.setButtons(fields, values, actions);

                panel.getContentPanel().updateUI();
                break;
        }
    }

    @Override
    public void setReadOnly(boolean b) {
    }

    @Override
    public void setMode(int mode) {
    }

    /**
     * Shows a popup whose single entry reloads mode 0, and only users with permission56 get it.
     * Without that permission the menu opens with no entries. Choosing the entry resets headers,
     * filters and date range and empties the invoice and creditor tables until the next refresh.
     */
    @Override
    public void setSource(ComponentPanel source) {
        PopupMenuPanel menu = new PopupMenuPanel();

        if (RolePermissions.permission56) {
            menu.addChild(new ActionMenuItem(null, Messages.format("pagoDe1", new String[]{Messages.get("gastos")}),
                                             e -> {
                                                 loadMode(0);
                                             }
            )
            );
        }

        menu.showAt(source, 10, 10);
    }

    /**
     * Configures the panel for a mode and sets the default date range. It queries nothing and
     * clears the invoice and creditor tables, so refresh must follow before data shows. The period
     * starts at 1, which takes the default branch below and clears both dates.
     */
    private void loadMode(final int mode) {
        this.mode = mode;

        int period = 1;

        switch (mode) {
            case 0: {
                // The cached preset chooses which date range the switch below writes into the date
                // filter.
                period = (int) ((Long) ValueCache.getByName("fecha_pago_gastos").getValue()).longValue();

                Vector df1 = new Vector();
                df1.add("id");
                df1.add("Sel");
                df1.add(Messages.get("serie"));
                df1.add(Messages.get("codigo"));
                df1.add(Messages.get("fecha"));
                df1.add(Messages.get("acreedor"));
                df1.add(Messages.get("referenciaExterna"));
                df1.add(Messages.get("importe"));
                df1.add(Messages.get("pagado"));
                df1.add(Messages.get("resto"));
                df1.add(Messages.get("formaDePago"));
                df1.add(Messages.get("fechaPrevista"));
                df1.add(Messages.get("fechaDeUltimoPago"));

                // The header order defines what each column means. The double-click handler treats
                // columns 10 and 11 as the payment method and expected date.
                panel.filterCombo.setColumns(df1, 5);
                panel.filterCombo.setSortColumn(0);
                panel.filterCombo.setCheckColumn(1);
                panel.filterCombo.setNumericColumns(4, new Integer[]{6, 7, 8});
                panel.filterCombo.setRows(new Vector());

                df1 = new Vector();
                df1.add("id");
                df1.add("Sel");
                df1.add(Messages.get("numeroFacturas"));
                df1.add(Messages.get("acreedor"));
                df1.add(Messages.get("importe"));
                df1.add(Messages.get("pagado"));
                df1.add(Messages.get("resto"));
                df1.add(Messages.get("fechaDeUltimoPago"));
                df1.add(Messages.get("pagosSinAsignar"));
                df1.add(Messages.get("pendiente"));
                df1.add(Messages.get("saldoContable"));

                // These headers follow the summary rows refresh builds after id and Sel: count,
                // creditor, amount, paid, remaining, last payment date, unassigned payments,
                // pending and balance.
                panel.agentCombo.setColumns(df1, 3);
                panel.agentCombo.setCheckColumn(1);
                panel.agentCombo.setSortColumn(0);
                panel.agentCombo.setNumericColumns(2, new Integer[]{3, 4, 5});
                panel.agentCombo.setRows(new Vector());

                df1 = new Vector();
                df1.add("id");
                df1.add("Sel");
                df1.add(Messages.get("serie"));
                df1.add(Messages.get("codigo"));
                df1.add(Messages.get("fecha"));
                df1.add(Messages.get("acreedor"));
                df1.add(Messages.get("total"));
                df1.add(Messages.get("pagado"));
                df1.add(Messages.get("resto"));
                df1.add(Messages.get("pago"));
                df1.add(Messages.get("fecha"));
                df1.add(Messages.get("vencimiento"));
                df1.add(Messages.get("importe"));

                // The invoice part of the headers comes first, then the payment part: payment,
                // date, due date and amount.
                panel.clientCombo.setColumns(df1, 5);
                panel.clientCombo.setCheckColumn(1);
                panel.clientCombo.setSortColumn(0);
                panel.clientCombo.setNumericColumns(4, new Integer[]{5, 6, 7, 11});

                panel.pendingButton.setSelected(true);
                panel.paidButton.setSelected(true);
                panel.allButton.setSelected(true);

                panel.pendingButton.getButton().setText(Messages.get("sinCobrar"));
                panel.paidButton.getButton().setText(Messages.get("cobradas"));

                // Shows the minimum-amount and margin fields and turns on the delayed filter,
                // which refresh then applies by default.
                panel.minimumAmount.getContainer().setVisible(true);
                panel.marginField.setVisible(true);
                panel.delayedCheck.setSelected(true);

                ((HelpLabel) panel.lastPaymentFilter.getLabels().firstElement()).setVisible(true);
                ((ComponentPanel) panel.lastPaymentFilter.getPanels().firstElement()).setVisible2(true);

                panel.toolbar.titleLabel.setText(
                        Messages.format(
                                "pagoDe1",
                                new String[]{Messages.get("gastos")}
                        ) +
                        " " + CompanySelector.getGlobalInstallation().asText()
                );

                panel.add(panel.tabs, BorderLayout.CENTER);

                // Clearing first lets loadMode run again without duplicating pages. Pages are
                // added as 0 per expense, 1 per creditor and 2 payment details, the indices the
                // payment button checks.
                panel.tabs.clearPages();
                panel.tabs.addTab(Messages.format("por1", new String[]{Messages.get("gasto")}),
                                  panel.filterCombo);
                panel.tabs.addTab(Messages.format("por1", new String[]{Messages.get("acreedor")}),
                                  panel.agentCombo);
                panel.tabs.addTab(Messages.get("detallePagos"),
                                  panel.clientCombo);
            }
            break;
        }

        // filter by date
        switch (period) {
            // Both bounds come from the same date one month back, so they span that whole calendar
            // month from its first day to its last.
            case 2:
                // last month
                CalendarDate date = (new CalendarDate(true)).addMonths(-1);

                ((BaseField) panel.dateFilter.getFields().firstElement()).setValue2(date.firstDayOfMonth());
                ((BaseField) panel.dateFilter.getFields().lastElement()).setValue2(date.lastDayOfMonth());
                break;
            // From the first day of the current year, with no upper bound.
            case 3:
                ((BaseField) panel.dateFilter.getFields().firstElement()).setValue2((new CalendarDate(true)).firstDayOfYear());
                ((BaseField) panel.dateFilter.getFields().lastElement()).clear2();
                break;
            // From the first day of the current year to the last day of the previous month. In a
            // year's first month the upper bound falls before the lower one.
            case 4:
                ((BaseField) panel.dateFilter.getFields().firstElement()).setValue2((new CalendarDate(true)).firstDayOfYear());
                ((BaseField) panel.dateFilter.getFields().lastElement()).setValue2((new CalendarDate(true)).addMonths(
                        -1).lastDayOfMonth());
                break;
            // Both bounds come from one date a week back, so they cover that week from its first
            // day to its last.
            case 5:
                // last week
                date = (new CalendarDate(true)).addWeeks(-1);

                ((BaseField) panel.dateFilter.getFields().firstElement()).setValue2(date.firstDayOfWeek());
                ((BaseField) panel.dateFilter.getFields().lastElement()).setValue2(date.lastDayOfWeek());
                break;
            // Starts at the cached report start date and leaves the upper bound open.
            case 6:
                // from first date for reports
                ((BaseField) panel.dateFilter.getFields().firstElement()).setValue2(ValueCache.getByName(
                        "fecha_incial_para_informes"));
                ((BaseField) panel.dateFilter.getFields().lastElement()).clear2();
                break;
            // Period 1, the starting value, and any unlisted value leave both bounds empty, so
            // refresh adds no date condition.
            default:
                ((BaseField) panel.dateFilter.getFields().firstElement()).clear2();
                ((BaseField) panel.dateFilter.getFields().lastElement()).clear2();
        }

        panel.toolbar.refreshLayout();
        panel.getContentPanel().updateUI();
    }

    @Override
    public void setVisible(boolean v) {
        panel.setReadOnly(v);
    }

    @Override
    public void setEnabled(boolean v) {
        panel.setContentEnabled(v);
    }

    @Override
    public WatermarkedPanel getPanel() {

        return panel;
    }
}
