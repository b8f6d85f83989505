package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.ShortcutDatePanel;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.DocumentSummaryPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Window that owns a DocumentSummaryPanel and recomputes its tiles from the supplier filter; the
 * panel-management overrides at the end delegate to the summary panel or do nothing.
 */
@SuppressWarnings("serial")
public class BalanceSummaryPanel extends ActionWindow {

    /**
     * Summary panel whose tiles, header label, date selector and accounting fields are written by
     * refresh() and wired to listeners in the constructor; getPanel() returns it as this window's
     * panel.
     */
    DocumentSummaryPanel summary;
    /**
     * Filter over the supplier table; its current filter is reused by refresh() and by every
     * listener, either through getFilteredRows for document tables or through getCurrentFilter for
     * supplier id lookups.
     */
    FilterPanel filterPanel;

    /**
     * Comma-and-space joined list of account keys found by the last refresh(); reset to empty at
     * the start of the accounting section, so an empty value makes both accounting listeners do
     * nothing.
     */
    String selectedAccountNames = "";

    /**
     * Id of the last account row read in refresh(); only meaningful to accountingRecords when
     * selectedAccountNames holds a single name, because with several rows it keeps just the final
     * one.
     */
    LongValue selectedAccount = null;
    /**
     * Default accounting read once from the value cache when the window is built; refresh() does
     * not reload it, so a change to the cached value is seen only by a newly built window.
     */
    LongValue defaultAccount = (LongValue) ValueCache.getByName("contabilidad_por_defecto");

    /**
     * Wires every summary tile to a listener that opens the list behind that figure; a non-null
     * key fixes the filter to one supplier, disables editing of the header input and computes the
     * figures immediately, while a null key leaves the tiles unfilled until refresh() is called.
     */
    public BalanceSummaryPanel( NumericValue key ) {
        super(10);

        // The filter panel works on suppliers; every document figure is narrowed to the suppliers
        // this filter selects.
        filterPanel = new FilterPanel(ProveedorTable.getInstance());
        summary = new DocumentSummaryPanel(this, filterPanel.getFilterView());
        // The summary header becomes the owner used by the ActionWindow base class, so that base
        // behaviour targets the header rather than the window itself.
        owner = summary.header;

        // Opens every budget of the filtered suppliers inside the date range, with no state
        // condition; both budget total tiles share this listener.
        ActionListener orderTotal = new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                FilterList filters = new FilterList();

                // The criterion names the budget table's field 3 so that getFilteredRows can
                // express the supplier filter as nodes against that table; every document listener
                // repeats this with its own table.
                filters.addCriterion((ListField) PurchaseBudgetDocument.getInstance().getField(3),
                        true);

                // Copying into a new Vector lets the date nodes be appended without touching the
                // collection returned by getFilteredRows.
                Vector<FilterNode> cc = new Vector<FilterNode>(filterPanel.getFilteredRows(filters));

                // operator 3 = from date, 4 = to date
                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0))
                        .isEmpty()) {
                    // Item 0 of the date selector is the start; when it is empty no lower bound is
                    // added, so the list is open on that side.
                    final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(0)).getDate();

                    cc.add(new FilterNode(new FilterCondition(PurchaseBudgetDocument.getInstance()
                            .getField(1)), start, 3));
                }
                // Item 1 is the end date; both bounds apply to field 1 of the budget table, the
                // same field refresh() bounds for the budget tiles.
                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1))
                        .isEmpty()) {
                    final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(1)).getDate();

                    cc.add(new FilterNode(new FilterCondition(PurchaseBudgetDocument.getInstance()
                            .getField(1)), end, 4));
                }

                // The boolean flag is passed as true by every document and payment listener in
                // this class.
                MenuActions.showListingWithFlag(PurchaseBudgetDocument.getInstance(), cc, true);
            }
        };

        // Opens the filtered budgets whose field 16 equals 1, which is the state refresh() counts
        // into the budget pending tiles.
        ActionListener orderTotals = new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                FilterList filters = new FilterList();

                filters.addCriterion((ListField) PurchaseBudgetDocument.getInstance().getField(3),
                        true);

                Vector<FilterNode> cc = new Vector<FilterNode>(filterPanel.getFilteredRows(filters));

                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0))
                        .isEmpty()) {
                    final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(0)).getDate();

                    cc.add(new FilterNode(new FilterCondition(PurchaseBudgetDocument.getInstance()
                            .getField(1)), start, 3));
                }
                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1))
                        .isEmpty()) {
                    final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(1)).getDate();

                    cc.add(new FilterNode(new FilterCondition(PurchaseBudgetDocument.getInstance()
                            .getField(1)), end, 4));
                }

                // This node has no operator argument, unlike the date nodes, and compares field 16
                // with the single value 1.
                cc.add(new FilterNode(new FilterCondition(PurchaseBudgetDocument.getInstance()
                        .getField(16)), new LongValue(1L)));
                MenuActions.showListingWithFlag(PurchaseBudgetDocument.getInstance(), cc, true);
            }
        };

        // Opens the filtered budgets whose field 16 is in the list 3 to 7, the same states
        // refresh() adds into the budget accepted tiles.
        ActionListener orderSelect5 = new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                FilterList filters = new FilterList();

                filters.addCriterion((ListField) PurchaseBudgetDocument.getInstance().getField(3),
                        true);

                Vector<FilterNode> cc = new Vector<FilterNode>(filterPanel.getFilteredRows(filters));

                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0))
                        .isEmpty()) {
                    final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(0)).getDate();

                    cc.add(new FilterNode(new FilterCondition(PurchaseBudgetDocument.getInstance()
                            .getField(1)), start, 3));
                }
                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1))
                        .isEmpty()) {
                    final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(1)).getDate();

                    cc.add(new FilterNode(new FilterCondition(PurchaseBudgetDocument.getInstance()
                            .getField(1)), end, 4));
                }

                // Operator 5 is given a comma-separated text of state numbers; the accounting
                // listener uses the same operator with a comma-separated list of account keys.
                cc.add(new FilterNode(new FilterCondition(PurchaseBudgetDocument.getInstance()
                        .getField(16)), new TextValue("3,4,5,6,7"), 5));

                MenuActions.showListingWithFlag(PurchaseBudgetDocument.getInstance(), cc, true);
            }

        };

        // Opens all purchase orders of the filtered suppliers inside the date range, with no state
        // condition.
        ActionListener ordersTotal = new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                FilterList filters = new FilterList();

                filters.addCriterion((ListField) PurchaseOrderDocument.getInstance().getField(3),
                        true);

                Vector<FilterNode> cc = new Vector<FilterNode>(filterPanel.getFilteredRows(filters));

                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0))
                        .isEmpty()) {
                    final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(0)).getDate();

                    cc.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance()
                            .getField(1)), start, 3));
                }
                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1))
                        .isEmpty()) {
                    final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(1)).getDate();

                    cc.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance()
                            .getField(1)), end, 4));
                }
                MenuActions.showListingWithFlag(PurchaseOrderDocument.getInstance(), cc, true);
            }
        };

        // Opens purchase orders of the filtered suppliers in the date range, further limited by
        // field 40 and by field 16 in the list 4 and 5.
        ActionListener ordersSelect = new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                FilterList filters = new FilterList();

                filters.addCriterion((ListField) PurchaseOrderDocument.getInstance().getField(3),
                        true);

                Vector<FilterNode> cc = new Vector<FilterNode>(filterPanel.getFilteredRows(filters));

                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0))
                        .isEmpty()) {
                    final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(0)).getDate();

                    cc.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance()
                            .getField(1)), start, 3));
                }
                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1))
                        .isEmpty()) {
                    final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(1)).getDate();

                    cc.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance()
                            .getField(1)), end, 4));
                }

                // Both extra nodes use operator 10 with comma-separated text; refresh() restricts
                // field 16 with the same "4,5" list for the order pending tiles.
                cc.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance()
                        .getField(40)), new TextValue("1,2"), 10));

                cc.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance()
                        .getField(16)), new TextValue("4,5"), 10));

                MenuActions.showListingWithFlag(PurchaseOrderDocument.getInstance(), cc, true);
            }
        };

        // Wraps ordersSelect in a mouse listener built with this window; it is attached to the two
        // order pending tiles in addition to their action listener.
        ServeMenuListener orderMenuListener = new ServeMenuListener(this, ordersSelect);

        // Opens all delivery notes of the filtered suppliers in the date range; the delivery note
        // table has its own field 3 criterion and field 1 date bounds.
        ActionListener purchaseTotal = new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                FilterList filters = new FilterList();

                filters.addCriterion((ListField) DeliveryNotes.getInstance().getField(3),
                        true);

                Vector<FilterNode> cc = new Vector<FilterNode>(filterPanel.getFilteredRows(filters));

                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0))
                        .isEmpty()) {
                    final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(0)).getDate();

                    cc.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(1)),
                            start, 3));
                }
                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1))
                        .isEmpty()) {
                    final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(1)).getDate();

                    cc.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(1)),
                            end, 4));
                }
                MenuActions.showListingWithFlag(DeliveryNotes.getInstance(), cc, true);
            }
        };

        // Opens delivery notes limited by field 40 and by field 16 in the list 5 and 6, the list
        // refresh() uses for the delivery note pending tiles.
        ActionListener deliverySelect = new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                FilterList filters = new FilterList();

                filters.addCriterion((ListField) DeliveryNotes.getInstance().getField(3),
                        true);

                Vector<FilterNode> cc = new Vector<FilterNode>(filterPanel.getFilteredRows(filters));

                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0))
                        .isEmpty()) {
                    final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(0)).getDate();

                    cc.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(1)),
                            start, 3));
                }
                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1))
                        .isEmpty()) {
                    final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(1)).getDate();

                    cc.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(1)),
                            end, 4));
                }

                cc.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(40)),
                        new TextValue("1,2"), 10));

                cc.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(16)),
                        new TextValue("5,6"), 10));

                MenuActions.showListingWithFlag(DeliveryNotes.getInstance(), cc, true);
            }
        };

        // Mouse listener wrapping deliverySelect, attached to both delivery note pending tiles
        // alongside their action listener.
        InvoiceMenuListener purchaseMenuListener = new InvoiceMenuListener(this, deliverySelect);

        // Opens every purchase invoice of the filtered suppliers in the date range, bounded on the
        // invoice table's field 1.
        ActionListener invoiceTotal = new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                FilterList filters = new FilterList();

                filters.addCriterion((ListField) PurchaseInvoice.getInstance().getField(3),
                        true);

                Vector<FilterNode> cc = new Vector<FilterNode>(filterPanel.getFilteredRows(filters));

                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0))
                        .isEmpty()) {
                    final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(0)).getDate();

                    cc.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(1)),
                            start, 3));
                }
                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1))
                        .isEmpty()) {
                    final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(1)).getDate();

                    cc.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(1)),
                            end, 4));
                }

                MenuActions.showListingWithFlag(PurchaseInvoice.getInstance(), cc, true);
            }
        };

        // Opens purchase invoices limited by field 40 in the list 1 and 2, the same condition
        // refresh() applies for the invoice pending tiles; invoices get no field 16 condition.
        ActionListener invoiceSelect = new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                FilterList filters = new FilterList();

                filters.addCriterion((ListField) PurchaseInvoice.getInstance().getField(3),
                        true);

                Vector<FilterNode> cc = new Vector<FilterNode>(filterPanel.getFilteredRows(filters));

                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0))
                        .isEmpty()) {
                    final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(0)).getDate();

                    cc.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(1)),
                            start, 3));
                }
                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1))
                        .isEmpty()) {
                    final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(1)).getDate();

                    cc.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(1)),
                            end, 4));
                }

                cc.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(40)),
                        new TextValue("1,2"), 10));

                MenuActions.showListingWithFlag(PurchaseInvoice.getInstance(), cc, true);
            }
        };

        // Payments are not filtered through getFilteredRows; instead the supplier ids matching the
        // current filter are fetched first and the payment table's field 1 is matched against that
        // id list.
        ActionListener paymentTotal = new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                Vector<FilterCondition> cc = new Vector<FilterCondition>();

                cc.add(new FilterCondition(ProveedorTable.getInstance().getField(1)));

                // Selects only field 1 of the supplier table under the panel's current filter,
                // starting at page 0; each returned row therefore holds the id as its element 0.
                Vector<Vector<?>> vt = DatabaseSession.getInstance().selectPage(ProveedorTable.getInstance(),
                        cc, filterPanel.getCurrentFilter(), 0, null, null, false);

                Vector<LongValue> ids = new Vector<LongValue>();

                for (Vector<?> element0 : vt) {
                    // Each id is cast to LongValue; with no matching supplier the list stays empty
                    // and the node below carries an empty id list.
                    ids.add((LongValue) element0.elementAt(0));
                }

                Vector<FilterNode> cc2 = new Vector<FilterNode>();

                // A node built from a Vector instead of a single value matches field 1 against the
                // whole id list; the dates below bound field 2, the payment date used by
                // refresh().
                cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(1)), ids));

                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0))
                        .isEmpty()) {
                    final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(0)).getDate();

                    cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(2)),
                            start, 3));
                }
                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1))
                        .isEmpty()) {
                    final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(1)).getDate();

                    cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(2)),
                            end, 4));
                }

                // Same flagged listing call as the document listeners, aimed at the payment table.
                MenuActions.showListingWithFlag(PaymentTable.getInstance(), cc2, true);
            }
        };

        // Opens the filtered suppliers' payments in the date range whose field 4 is tomorrow or
        // later, using operator 3, the operator the start-date bounds use.
        ActionListener paymentUnpaid = new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                Vector<FilterCondition> cc = new Vector<FilterCondition>();

                cc.add(new FilterCondition(ProveedorTable.getInstance().getField(1)));

                Vector<Vector<?>> vt = DatabaseSession.getInstance().selectPage(ProveedorTable.getInstance(),
                        cc, filterPanel.getCurrentFilter(), 0, null, null, false);

                Vector<LongValue> ids = new Vector<LongValue>();

                for (Vector<?> element0 : vt) {
                    ids.add((LongValue) element0.elementAt(0));
                }

                Vector<FilterNode> cc2 = new Vector<FilterNode>();

                cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(1)), ids));

                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0))
                        .isEmpty()) {
                    final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(0)).getDate();

                    cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(2)),
                            start, 3));
                }
                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1))
                        .isEmpty()) {
                    final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(1)).getDate();

                    cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(2)),
                            end, 4));
                }
                // new CalendarDate(true) is today's date here, and addDays(1) moves it one day
                // forward, so a payment due today is left out.
                cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(4)),
                        new CalendarDate(true).addDays(1), 3));

                MenuActions.showListingWithFlag(PaymentTable.getInstance(), cc2, true);
            }
        };

        // Opens payments whose field 8 equals 4; refresh() counts state 4 into the payment paid
        // tiles that this listener is bound to.
        ActionListener paymentNone = new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                Vector<FilterCondition> cc = new Vector<FilterCondition>();

                cc.add(new FilterCondition(ProveedorTable.getInstance().getField(1)));

                Vector<Vector<?>> vt = DatabaseSession.getInstance().selectPage(ProveedorTable.getInstance(),
                        cc, filterPanel.getCurrentFilter(), 0, null, null, false);

                Vector<LongValue> ids = new Vector<LongValue>();

                for (Vector<?> element0 : vt) {
                    ids.add((LongValue) element0.elementAt(0));
                }

                Vector<FilterNode> cc2 = new Vector<FilterNode>();

                cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(1)), ids));

                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0))
                        .isEmpty()) {
                    final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(0)).getDate();

                    cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(2)),
                            start, 3));
                }
                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1))
                        .isEmpty()) {
                    final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(1)).getDate();

                    cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(2)),
                            end, 4));
                }

                cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(8)),
                        new LongValue(4L)));

                MenuActions.showListingWithFlag(PaymentTable.getInstance(), cc2, true);
            }
        };

        // Opens payments whose field 8 equals 5; refresh() counts state 5 into the payment unpaid
        // tiles, which are wired to this listener.
        ActionListener paymentAll = new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                Vector<FilterCondition> cc = new Vector<FilterCondition>();

                cc.add(new FilterCondition(ProveedorTable.getInstance().getField(1)));

                Vector<Vector<?>> vt = DatabaseSession.getInstance().selectPage(ProveedorTable.getInstance(),
                        cc, filterPanel.getCurrentFilter(), 0, null, null, false);

                Vector<LongValue> ids = new Vector<LongValue>();

                for (Vector<?> element0 : vt) {
                    ids.add((LongValue) element0.elementAt(0));
                }

                Vector<FilterNode> cc2 = new Vector<FilterNode>();

                cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(1)), ids));

                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0))
                        .isEmpty()) {
                    final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(0)).getDate();

                    cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(2)),
                            start, 3));
                }
                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1))
                        .isEmpty()) {
                    final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(1)).getDate();

                    cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(2)),
                            end, 4));
                }

                cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(8)),
                        new LongValue(5L)));

                MenuActions.showListingWithFlag(PaymentTable.getInstance(), cc2, true);
            }
        };

        // Opens all incidents of the filtered suppliers in the range; incidents match supplier ids
        // on field 1 and are bounded on field 9 instead of field 1 or 2.
        ActionListener incidentTotal = new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                Vector<FilterCondition> cc = new Vector<FilterCondition>();

                cc.add(new FilterCondition(ProveedorTable.getInstance().getField(1)));

                Vector<Vector<?>> vt = DatabaseSession.getInstance().selectPage(ProveedorTable.getInstance(),
                        cc, filterPanel.getCurrentFilter(), 0, null, null, false);

                Vector<LongValue> ids = new Vector<LongValue>();

                for (Vector<?> element0 : vt) {
                    ids.add((LongValue) element0.elementAt(0));
                }

                Vector<FilterNode> cc2 = new Vector<FilterNode>();

                cc2.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getField(1)), ids));

                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0))
                        .isEmpty()) {
                    final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(0)).getDate();

                    cc2.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getField(9)),
                            start, 3));
                }
                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1))
                        .isEmpty()) {
                    final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(1)).getDate();

                    cc2.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getField(9)),
                            end, 4));
                }

                // Incidents go through showListing with a Section cast and no flag, unlike the
                // payment and document listeners.
                MenuActions.showListing((Section) IncidentModule.getInstance(), cc2);
            }
        };

        // Same filter as incidentTotal plus a field 13 condition, matching the second count that
        // refresh() shows on the incident amount tile.
        ActionListener incidentOpen = new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                Vector<FilterCondition> cc = new Vector<FilterCondition>();

                cc.add(new FilterCondition(ProveedorTable.getInstance().getField(1)));

                Vector<Vector<?>> vt = DatabaseSession.getInstance().selectPage(ProveedorTable.getInstance(),
                        cc, filterPanel.getCurrentFilter(), 0, null, null, false);

                Vector<LongValue> ids = new Vector<LongValue>();

                for (Vector<?> element0 : vt) {
                    ids.add((LongValue) element0.elementAt(0));
                }

                Vector<FilterNode> cc2 = new Vector<FilterNode>();

                cc2.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getField(1)), ids));

                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0))
                        .isEmpty()) {
                    final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(0)).getDate();

                    cc2.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getField(9)),
                            start, 3));
                }
                if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1))
                        .isEmpty()) {
                    final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector
                            .getItems().elementAt(1)).getDate();

                    cc2.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getField(9)),
                            end, 4));
                }

                // The field 13 node carries a null value with operator 12, so the operator alone
                // defines the test; refresh() appends the same node.
                cc2.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getField(13)),
                        null, 12));

                MenuActions.showListing((Section) IncidentModule.getInstance(), cc2);
            }
        };

        // Shows the accounts found by the last refresh(): a listing when several matched, a record
        // editor when one matched, nothing when none did.
        ActionListener accountingRecords = new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                if (selectedAccountNames.length() > 0) {
                    // refresh() joins names with ", " and trims the final separator, so the
                    // separator remains only when two or more accounts were found.
                    if (selectedAccountNames.contains(", ")) {
                        Vector<FilterNode> cc = new Vector<FilterNode>();
                        // Filters the account table's key field with operator 5 against the joined
                        // key list, e.g. "A1, A2" lists both accounts.
                        cc.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getKeyField()),
                                new TextValue(selectedAccountNames), 5));
                        MenuActions.showListing((Section) AccountTable.getInstance(), cc);
                    } else {
                        // With a single name, selectedAccount holds that row's id, so the editor
                        // opens that account directly.
                        MenuActions.showRecordEditorFor((AttachmentBaseTable) AccountTable.getInstance(),
                                selectedAccount);
                    }

                }
            }
        };

        // Opens the accounting control with no company reference and the joined account keys as
        // text; nothing happens until refresh() has found at least one account.
        ActionListener accountingOpen = new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                if (selectedAccountNames.length() > 0) {
                    MenuActions.showAccountingControlForCompany((ReferenceValue) null, new TextValue(
                            selectedAccountNames));
                }
            }
        };

        // Each figure has a count tile and an amount tile, and both tiles of a pair share one
        // listener, so clicking either opens the same list.
        summary.budgetTotalCount.addActionListener(orderTotal);
        summary.budgetTotalAmount.addActionListener(orderTotal);
        // The budget pending tiles show state 1 and open that state; the accepted tiles show
        // states 3 to 7 and open those.
        summary.budgetPendingCount.addActionListener(orderTotals);
        summary.budgetPendingAmount.addActionListener(orderTotals);
        summary.budgetAcceptedCount.addActionListener(orderSelect5);
        summary.budgetAcceptedAmount.addActionListener(orderSelect5);

        summary.orderTotalCount.addActionListener(ordersTotal);
        summary.orderTotalAmount.addActionListener(ordersTotal);
        summary.orderPendingCount.addActionListener(ordersSelect);
        // Only the order and delivery note pending tiles also receive a mouse listener.
        summary.orderPendingCount.addMouseListener(orderMenuListener);
        summary.orderPendingAmount.addActionListener(ordersSelect);
        summary.orderPendingAmount.addMouseListener(orderMenuListener);

        summary.deliveryNoteTotalCount.addActionListener(purchaseTotal);
        summary.deliveryNoteTotalAmount.addActionListener(purchaseTotal);
        summary.deliveryNotePendingCount.addActionListener(deliverySelect);
        summary.deliveryNotePendingCount.addMouseListener(purchaseMenuListener);
        summary.deliveryNotePendingAmount.addActionListener(deliverySelect);
        summary.deliveryNotePendingAmount.addMouseListener(purchaseMenuListener);

        summary.invoiceTotalCount.addActionListener(invoiceTotal);
        summary.invoiceTotalAmount.addActionListener(invoiceTotal);
        summary.invoicePendingCount.addActionListener(invoiceSelect);
        summary.invoicePendingAmount.addActionListener(invoiceSelect);

        summary.paymentTotalCount.addActionListener(paymentTotal);
        summary.paymentTotalAmount.addActionListener(paymentTotal);
        summary.paymentPendingCount.addActionListener(paymentUnpaid);
        summary.paymentPendingAmount.addActionListener(paymentUnpaid);
        summary.paymentPaidCount.addActionListener(paymentNone);
        summary.paymentPaidAmount.addActionListener(paymentNone);
        summary.paymentUnpaidCount.addActionListener(paymentAll);
        summary.paymentUnpaidAmount.addActionListener(paymentAll);

        // Unlike the other pairs, the two incident tiles get different listeners because they show
        // two different counts.
        summary.incidentCount.addActionListener(incidentTotal);
        summary.incidentAmount.addActionListener(incidentOpen);

        summary.accountingBalance.addActionListener(accountingRecords);
        summary.accountingIcon.addActionListener(accountingOpen);

        bindF5();

        // With a supplier key the window opens already narrowed to that supplier and cannot be
        // re-filtered by the user.
        if (key != null) {
            Vector<FilterNode> filter = new Vector<FilterNode>();
            filter.add(new FilterNode(new FilterCondition(ProveedorTable.getInstance().getKeyField()), key));
            // The key filter is applied before refresh() so that the first computation already
            // sees it.
            filterPanel.applyFilterRows(filter);
            // Goes through the overridden setEnabled, which sets the summary panel inactive.
            setEnabled(false);
            summary.header.inputField.setEditable(false);
            // This is the only refresh() call in the constructor; with a null key the tiles stay
            // unfilled until refresh() is called from elsewhere.
            refresh();
        }
    }

    /**
     * Recomputes all counts and totals shown in the summary from the current filter and date
     * range.
     */
    @Override
    public void refresh() {

        // Only the supplier description field is selected, to build the header caption.
        Vector<FilterCondition> cc = new Vector<FilterCondition>();
        cc.add(new FilterCondition(ProveedorTable.getInstance().getDescriptionField()));

        Vector<Vector<?>> records = DatabaseSession.getInstance().select((Section) ProveedorTable.getInstance(),
                cc, filterPanel.getCurrentFilter());

        // Caption trace: descriptions A, B, C give "A, " then "A, B, "; at the third row the last
        // ", " is cut and " y otros  " appended, giving "A, B y otros  ", and the final step
        // replaces the two trailing spaces with "." to give "A, B y otros."; one row gives "A.",
        // no rows give "".
        String caption = "";

        for (int n = 0; n < records.size(); n++) {
            if (n >= 2) {
                // The two trailing spaces exist so that the generic trim after the loop can remove
                // two characters here as it does for ", ".
                caption = caption.substring(0, caption.length() - 2) + " y otros  ";
                break;
            }
            caption += ((Value) records.elementAt(n).firstElement()).asText() + ", ";
        }
        // Skipped when no supplier matched, which leaves the header label empty.
        if (caption.length() > 0) {
            caption = caption.substring(0, caption.length() - 2) + ".";
        }
        summary.headerLabel.setText(caption);

        // The cached value must hold an Integer, otherwise the cast throws; the same decimals are
        // used for every amount tile.
        final int decimals = ((Integer) ValueCache.getByName("decimales_precios_totales")
                .getValue()).intValue();

        // A Cell2 whose leftOutput is field 21 makes aggregate return an amount per row, read
        // below as a DecimalValue; passing a null cell instead yields a row count read as an
        // IntValue.
        Cell2 cell = new Cell2(4);
        cell.leftOutput = new FilterCondition(PurchaseBudgetDocument.getInstance().getField(21));

        Vector<FilterCondition> keys = new Vector<FilterCondition>();
        // Grouping by field 16 gives one row per state, which lets the loops below split budgets
        // by state.
        keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getField(16)));

        FilterList filters = new FilterList();
        filters.addCriterion((ListField) PurchaseBudgetDocument.getInstance().getField(3),
                true);

        // Same supplier and date filter construction as the budget listeners, so the tiles agree
        // with the lists they open.
        Vector<FilterNode> cc2 = new Vector<FilterNode>(filterPanel.getFilteredRows(filters));

        // operator 3 = from date, 4 = to date
        if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0)).isEmpty()) {
            final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector.getItems()
                    .elementAt(0)).getDate();

            cc2.add(new FilterNode(new FilterCondition(PurchaseBudgetDocument.getInstance().getField(1)),
                    start, 3));
        }
        if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1)).isEmpty()) {
            final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector.getItems()
                    .elementAt(1)).getDate();

            cc2.add(new FilterNode(new FilterCondition(PurchaseBudgetDocument.getInstance().getField(1)),
                    end, 4));
        }

        // records holds one row per state with element 0 the state reference and element 1 the
        // summed field 21.
        records = DatabaseSession.getInstance().aggregate(PurchaseBudgetDocument.getInstance(), cell, keys,
                cc2);

        // The null cell produces counts with the same grouping and filter, so pendings pairs each
        // state with its row count.
        Vector<Vector<?>> pendings = DatabaseSession.getInstance().aggregate(
                (Section) PurchaseBudgetDocument.getInstance(), (Cell2) null, keys, cc2);

        long budgetTotalCount = 0;
        long budgetTotalAmount = 0;

        long od_pendingCount = 0;
        long od_pendingAmount = 0;

        long od_totalCount = 0;
        long od_totalAmount = 0;

        // rows are grouped by state: element 0 is the state, element 1 the count or sum
        for (Vector<?> element1 : pendings) {
            // Every state row adds to the total before the switch, so states other than 1 and 3 to
            // 7 still appear in the total tile.
            budgetTotalCount += ((IntValue) element1.elementAt(1)).getInteger().intValue();

            // The state is a reference; its key's integer picks the bucket, and states with no
            // case are only counted in the total.
            switch (((ReferenceValue) element1.elementAt(0)).getKey().getInteger().intValue()) {
            case 1:
                od_totalCount += ((IntValue) element1.elementAt(1)).getInteger().intValue();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                od_pendingCount += ((IntValue) element1.elementAt(1)).getInteger().intValue();
                break;
            }

        }

        for (Vector<?> element1 : records) {
            // Amounts are accumulated as the long returned by getAmount and converted to text only
            // when displayed.
            budgetTotalAmount += ((DecimalValue) element1.elementAt(1)).getAmount();

            switch (((ReferenceValue) element1.elementAt(0)).getKey().getInteger().intValue()) {
            case 1:
                od_totalAmount += ((DecimalValue) element1.elementAt(1)).getAmount();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                od_pendingAmount += ((DecimalValue) element1.elementAt(1)).getAmount();
                break;
            }
        }

        // Each amount goes through FixedPointMath.fromMicros with the cached decimals before being
        // shown.
        summary.budgetTotalCount.setText(String.valueOf(budgetTotalCount));
        summary.budgetTotalAmount.setText(FixedPointMath.fromMicros(budgetTotalAmount, decimals)
                .asText());
        // The pending tiles take the state 1 bucket, the bucket orderTotals opens.
        summary.budgetPendingCount.setText(String.valueOf(od_totalCount));
        summary.budgetPendingAmount.setText(FixedPointMath.fromMicros(od_totalAmount, decimals)
                .asText());
        // The accepted tiles take the states 3 to 7 bucket, the bucket orderSelect5 opens.
        summary.budgetAcceptedCount.setText(String.valueOf(od_pendingCount));
        summary.budgetAcceptedAmount.setText(FixedPointMath.fromMicros(od_pendingAmount, decimals)
                .asText());

        // ==========================================================

        Cell2 cell2 = new Cell2(4);
        // Orders sum their own field 21 through a separate cell so that cell can be reused for
        // both order aggregations.
        cell2.leftOutput = new FilterCondition(PurchaseOrderDocument.getInstance().getField(21));

        // The FilterList is rebuilt for the order table so that getFilteredRows targets that
        // table's field 3.
        filters = new FilterList();
        filters.addCriterion((ListField) PurchaseOrderDocument.getInstance().getField(3),
                true);

        cc2 = new Vector<FilterNode>(filterPanel.getFilteredRows(filters));

        if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0)).isEmpty()) {
            final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector.getItems()
                    .elementAt(0)).getDate();

            cc2.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getField(1)),
                    start, 3));
        }
        if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1)).isEmpty()) {
            final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector.getItems()
                    .elementAt(1)).getDate();

            cc2.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getField(1)),
                    end, 4));
        }

        // With an empty grouping list the aggregate is ungrouped, so the value sits in element 0
        // rather than element 1.
        records = DatabaseSession.getInstance().aggregate(PurchaseOrderDocument.getInstance(), cell2,
                new Vector<FilterCondition>(), cc2);

        pendings = DatabaseSession.getInstance().aggregate((Section) PurchaseOrderDocument.getInstance(),
                (Cell2) null, new Vector<FilterCondition>(), cc2);

        long opCount = 0;
        long opAmount = 0;

        long opPendingCount = 0;
        long opPendingAmount = 0;

        // Looping rather than reading a single row keeps the total at 0 when the result is empty.
        for (Vector<?> element1 : pendings) {
            opCount += ((IntValue) element1.elementAt(0)).getInteger().intValue();
        }
        for (Vector<?> element1 : records) {
            opAmount += ((DecimalValue) element1.elementAt(0)).getAmount();
        }

        // These nodes are appended to the same cc2 after the totals were read, so the pending
        // figures are a subset of the same supplier and date filter; appending them earlier would
        // shrink the totals too.
        cc2.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getField(40)),
                new LongValue(3L), 1));

        // Field 16 restricted to the list 4 and 5 with operator 10, the same list ordersSelect
        // uses.
        cc2.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getField(16)),
                new TextValue("4,5"), 10));

        // The same cell2 is reused, so the pending amount sums the same field 21 as the order
        // total.
        records = DatabaseSession.getInstance().aggregate(PurchaseOrderDocument.getInstance(), cell2,
                new Vector<FilterCondition>(), cc2);
        pendings = DatabaseSession.getInstance().aggregate((Section) PurchaseOrderDocument.getInstance(),
                (Cell2) null, new Vector<FilterCondition>(), cc2);

        for (Vector<?> element1 : pendings) {
            opPendingCount += ((IntValue) element1.elementAt(0)).getInteger().intValue();
        }
        for (Vector<?> element1 : records) {
            opPendingAmount += ((DecimalValue) element1.elementAt(0)).getAmount();
        }

        // The order tiles show the unrestricted totals first, then the pending subset computed
        // from the extended filter.
        summary.orderTotalCount.setText(String.valueOf(opCount));
        summary.orderTotalAmount.setText(FixedPointMath.fromMicros(opAmount, decimals).asText());
        summary.orderPendingCount.setText(String.valueOf(opPendingCount));
        summary.orderPendingAmount.setText(FixedPointMath.fromMicros(opPendingAmount, decimals)
                .asText());

        // ==========================================================

        Cell2 cell3 = new Cell2(4);
        // Delivery notes follow the order pattern: total first, then a subset of the same filter.
        cell3.leftOutput = new FilterCondition(DeliveryNotes.getInstance().getField(21));

        filters = new FilterList();
        filters.addCriterion((ListField) DeliveryNotes.getInstance().getField(3),
                true);

        cc2 = new Vector<FilterNode>(filterPanel.getFilteredRows(filters));

        if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0)).isEmpty()) {
            final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector.getItems()
                    .elementAt(0)).getDate();

            cc2.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(1)),
                    start, 3));
        }
        if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1)).isEmpty()) {
            final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector.getItems()
                    .elementAt(1)).getDate();

            cc2.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(1)),
                    end, 4));
        }

        // Ungrouped sum and count of delivery notes for the filtered suppliers and dates.
        records = DatabaseSession.getInstance().aggregate(DeliveryNotes.getInstance(), cell3,
                new Vector<FilterCondition>(), cc2);

        pendings = DatabaseSession.getInstance().aggregate((Section) DeliveryNotes.getInstance(),
                (Cell2) null, new Vector<FilterCondition>(), cc2);

        long deliveryCount = 0;
        long deliveryAmount = 0;

        long deliveryPendingCount = 0;
        long deliveryPendingAmount = 0;

        for (Vector<?> element1 : pendings) {
            deliveryCount += ((IntValue) element1.elementAt(0)).getInteger().intValue();
        }
        for (Vector<?> element1 : records) {
            deliveryAmount += ((DecimalValue) element1.elementAt(0)).getAmount();
        }

        // Appended after the totals, as for orders, with field 16 limited to the list 5 and 6.
        cc2.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(40)),
                new LongValue(3L), 1));

        cc2.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(16)),
                new TextValue("5,6"), 10));

        records = DatabaseSession.getInstance().aggregate(DeliveryNotes.getInstance(), cell3,
                new Vector<FilterCondition>(), cc2);

        pendings = DatabaseSession.getInstance().aggregate((Section) DeliveryNotes.getInstance(),
                (Cell2) null, new Vector<FilterCondition>(), cc2);

        for (Vector<?> element1 : pendings) {
            deliveryPendingCount += ((IntValue) element1.elementAt(0)).getInteger().intValue();
        }
        for (Vector<?> element1 : records) {
            deliveryPendingAmount += ((DecimalValue) element1.elementAt(0)).getAmount();
        }

        // Total and pending delivery note figures are written to their tiles here.
        summary.deliveryNoteTotalCount.setText(String.valueOf(deliveryCount));
        summary.deliveryNoteTotalAmount.setText(FixedPointMath.fromMicros(deliveryAmount,
                decimals).asText());
        summary.deliveryNotePendingCount.setText(String.valueOf(deliveryPendingCount));
        summary.deliveryNotePendingAmount.setText(FixedPointMath.fromMicros(deliveryPendingAmount,
                decimals).asText());

        // ==========================================================

        Cell2 cell4 = new Cell2(4);
        // Invoices reuse the pattern with their own field 21 cell and field 3 criterion.
        cell4.leftOutput = new FilterCondition(PurchaseInvoice.getInstance().getField(21));

        filters = new FilterList();
        filters.addCriterion((ListField) PurchaseInvoice.getInstance().getField(3),
                true);

        cc2 = new Vector<FilterNode>(filterPanel.getFilteredRows(filters));

        if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0)).isEmpty()) {
            final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector.getItems()
                    .elementAt(0)).getDate();

            cc2.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(1)),
                    start, 3));
        }
        if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1)).isEmpty()) {
            final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector.getItems()
                    .elementAt(1)).getDate();

            cc2.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(1)),
                    end, 4));
        }

        records = DatabaseSession.getInstance().aggregate(PurchaseInvoice.getInstance(), cell4,
                new Vector<FilterCondition>(), cc2);
        pendings = DatabaseSession.getInstance().aggregate((Section) PurchaseInvoice.getInstance(),
                (Cell2) null, new Vector<FilterCondition>(), cc2);

        long invoiceCount = 0;
        long invoiceAmount = 0;

        long invoicePendingCount = 0;
        long invoicePendingAmount = 0;

        for (Vector<?> element1 : pendings) {
            invoiceCount += ((IntValue) element1.elementAt(0)).getInteger().intValue();
        }
        for (Vector<?> element1 : records) {
            invoiceAmount += ((DecimalValue) element1.elementAt(0)).getAmount();
        }

        // The invoice pending subset adds only the field 40 list 1 and 2 condition to the already
        // used filter.
        cc2.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(40)),
                new TextValue("1,2"), 10));

        records = DatabaseSession.getInstance().aggregate(PurchaseInvoice.getInstance(), cell4,
                new Vector<FilterCondition>(), cc2);

        pendings = DatabaseSession.getInstance().aggregate((Section) PurchaseInvoice.getInstance(),
                (Cell2) null, new Vector<FilterCondition>(), cc2);

        for (Vector<?> element1 : pendings) {
            invoicePendingCount += ((IntValue) element1.elementAt(0)).getInteger().intValue();
        }
        for (Vector<?> element1 : records) {
            invoicePendingAmount += ((DecimalValue) element1.elementAt(0)).getAmount();
        }

        summary.invoiceTotalCount.setText(String.valueOf(invoiceCount));
        summary.invoiceTotalAmount
                .setText(FixedPointMath.fromMicros(invoiceAmount, decimals).asText());
        summary.invoicePendingCount.setText(String.valueOf(invoicePendingCount));
        summary.invoicePendingAmount.setText(FixedPointMath
                .fromMicros(invoicePendingAmount, decimals).asText());

        // ==========================================================

        Vector<FilterCondition> paymentFilter = new Vector<FilterCondition>();
        // Payments and incidents need supplier ids instead of getFilteredRows nodes, so the ids
        // are fetched once here and kept in clientIds for both sections.
        paymentFilter.add(new FilterCondition(ProveedorTable.getInstance().getField(1)));

        Vector<Vector<?>> customers = DatabaseSession.getInstance().selectPage(ProveedorTable.getInstance(),
                paymentFilter, filterPanel.getCurrentFilter(), 0, null, null, false);

        // The list may be empty when no supplier matches; the payment and incident nodes are still
        // built with it.
        Vector<LongValue> clientIds = new Vector<LongValue>();
        for (Vector<?> element0 : customers) {
            clientIds.add((LongValue) element0.elementAt(0));
        }

        Cell2 cell5 = new Cell2(4);
        // Payment amounts are summed from field 6 rather than field 21.
        cell5.leftOutput = new FilterCondition(PaymentTable.getInstance().getField(6));

        Vector<FilterCondition> orderFields = new Vector<FilterCondition>();
        // Grouping by field 8 gives one row per payment state, the field paymentNone and
        // paymentAll filter on.
        orderFields.add(new FilterCondition(PaymentTable.getInstance().getField(8)));

        cc2 = new Vector<FilterNode>();
        // Payments match field 1 against the id list and, below, are bounded by dates on field 2.
        cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(1)), clientIds));

        if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0)).isEmpty()) {
            final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector.getItems()
                    .elementAt(0)).getDate();

            cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(2)),
                    start, 3));
        }
        if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1)).isEmpty()) {
            final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector.getItems()
                    .elementAt(1)).getDate();

            cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(2)),
                    end, 4));
        }

        // Count total payments, grouped by state
        records = DatabaseSession.getInstance().aggregate(PaymentTable.getInstance(), cell5, orderFields,
                cc2);

        // Row counts for the same grouping, so element 0 is the state and element 1 the count.
        pendings = DatabaseSession.getInstance().aggregate((Section) PaymentTable.getInstance(),
                (Cell2) null, orderFields, cc2);

        // Shared between both loops; it is reassigned from each row before the switch reads it.
        ReferenceValue state = null;

        long paymentTotalCount = 0;
        long paymentTotalAmount = 0;

        long paymentPaidCount = 0;
        long paymentPaidAmount = 0;

        long paymentPendingCount = 0;
        long paymentPendingAmount = 0;

        long orderToPaidCount = 0;
        long orderToPaidAmount = 0;

        for (Vector<?> element1 : pendings) {
            // Every state adds to the payment total, whether or not it has a bucket below.
            paymentTotalCount += ((IntValue) element1.elementAt(1)).getInteger().intValue();

            state = (ReferenceValue) element1.elementAt(0);

            switch (state.getKey().getInteger().intValue()) {
            // State 4 feeds the paid tiles, the same state paymentNone opens.
            case 4:
                paymentPaidCount += ((IntValue) element1.elementAt(1)).getInteger().intValue();
                break;
            // State 5 feeds the unpaid tiles, the same state paymentAll opens.
            case 5:
                orderToPaidCount += ((IntValue) element1.elementAt(1)).getInteger().intValue();
                break;
            }
        }

        for (Vector<?> element1 : records) {
            paymentTotalAmount += ((DecimalValue) element1.elementAt(1)).getAmount();

            state = (ReferenceValue) element1.elementAt(0);

            switch (state.getKey().getInteger().intValue()) {
            case 4:
                paymentPaidAmount += ((DecimalValue) element1.elementAt(1)).getAmount();
                break;
            case 5:
                orderToPaidAmount += ((DecimalValue) element1.elementAt(1)).getAmount();
                break;
            }
        }

        // Payments whose field 4 date is before today
        cc2.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getField(4)),
                new CalendarDate(true), 8));

        // The date condition is appended to the grouped filter but these calls pass an empty
        // grouping list, so the pending figures come back ungrouped in element 0.
        records = DatabaseSession.getInstance().aggregate(PaymentTable.getInstance(), cell5,
                new Vector<FilterCondition>(), cc2);
        pendings = DatabaseSession.getInstance().aggregate((Section) PaymentTable.getInstance(),
                (Cell2) null, new Vector<FilterCondition>(), cc2);

        // Pending payments are not split by state; every payment passing the field 4 test is
        // counted.
        for (Vector<?> element1 : pendings) {
            paymentPendingCount += ((IntValue) element1.elementAt(0)).getInteger().intValue();
        }
        for (Vector<?> element1 : records) {
            paymentPendingAmount += ((DecimalValue) element1.elementAt(0)).getAmount();
        }

        // The four payment tile pairs are written here; the unpaid pair shows the state 5 bucket.
        summary.paymentTotalCount.setText(String.valueOf(paymentTotalCount));
        summary.paymentTotalAmount.setText(FixedPointMath.fromMicros(paymentTotalAmount, decimals)
                .asText());
        summary.paymentPendingCount.setText(String.valueOf(paymentPendingCount));
        summary.paymentPendingAmount.setText(FixedPointMath.fromMicros(paymentPendingAmount,
                decimals).asText());
        summary.paymentPaidCount.setText(String.valueOf(paymentPaidCount));
        summary.paymentPaidAmount.setText(FixedPointMath.fromMicros(paymentPaidAmount, decimals)
                .asText());
        summary.paymentUnpaidCount.setText(String.valueOf(orderToPaidCount));
        summary.paymentUnpaidAmount.setText(FixedPointMath.fromMicros(orderToPaidAmount, decimals)
                .asText());

        // ==========================================================

        Vector<FilterNode> incidentFilter = new Vector<FilterNode>();
        // Incidents reuse the supplier ids already fetched for payments, so no second supplier
        // query is made.
        incidentFilter.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getField(1)),
                clientIds));

        if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(0)).isEmpty()) {
            final CalendarDate start = ((ShortcutDatePanel) summary.dateSelector.getItems()
                    .elementAt(0)).getDate();

            incidentFilter.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getField(9)),
                    start, 3));
        }
        if (!((ShortcutDatePanel) summary.dateSelector.getItems().elementAt(1)).isEmpty()) {
            final CalendarDate end = ((ShortcutDatePanel) summary.dateSelector.getItems()
                    .elementAt(1)).getDate();

            incidentFilter.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getField(9)),
                    end, 4));
        }

        // A plain row count of incidents for the suppliers and date range, shown on the incident
        // count tile.
        long cabinetItems = DatabaseSession.getInstance().count(IncidentModule.getInstance(), incidentFilter);

        // Appended after the first count, so the second count is a subset of the first under the
        // field 13 operator 12 test.
        incidentFilter.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getField(13)),
                null, 12));
        long cabinetAmount = DatabaseSession.getInstance().count(IncidentModule.getInstance(), incidentFilter);

        // Both incident tiles show counts; the amount tile shows the second, restricted count, not
        // a sum.
        summary.incidentCount.setText(String.valueOf(cabinetItems));
        summary.incidentAmount.setText(String.valueOf(cabinetAmount));

        // Accounting totals

        selectedAccountNames = "";

        // A missing default accounting or an id below 1 shows a note built from the message keys
        // and a zero balance, and leaves selectedAccountNames empty.
        if (defaultAccount == null || defaultAccount.getLong() < 1L) {
            summary.accountingNote.setText(Messages.format("noHay1PorDefecto", new String[] { Messages.get("contabilidad") }));
            summary.accountingBalance.setText(FixedPointMath.fromMicros(0L, decimals).asText());
        } else {

            final Vector<FilterCondition> cc3 = new Vector<FilterCondition>();

            cc3.add(new FilterCondition(AccountingTable.getInstance().getKeyField()));
            cc3.add(new FilterCondition(AccountingTable.getInstance().getDescriptionField()));

            // Reads the key and description of the default accounting record by its id.
            Vector<?> data = DatabaseSession.getInstance().fetchRecord(AccountingTable.getInstance(), cc3,
                    defaultAccount);

            // When no record exists the balance is set to zero and the accounting note keeps its
            // previous text.
            if (data == null) {
                summary.accountingBalance.setText(FixedPointMath.fromMicros(0L, decimals).asText());
            } else {
                // The note shows the accounting key in brackets followed by its description, e.g.
                // "[K] D".
                summary.accountingNote
                        .setText("["
                                + ((Value) data.firstElement()).asText()

                                + "] " + ((Value) data.elementAt(1)).asText());

                // Builds the account code prefix from the cached supplier account setting,
                // formatted against the account table's code field.
                String filter = InvoiceAccounting.formatAccountCode(ValueCache.getByName(
                        "cont_fac_c_cuenta_proveedores").asText(), AccountTable.getInstance()
                        .getCodeField());

                final Vector<FilterCondition> codeFields = new Vector<FilterCondition>();
                // Only the supplier key field is selected, under the same current filter as the
                // rest of refresh().
                codeFields.add(new FilterCondition(ProveedorTable.getInstance().getKeyField()));

                Vector<Vector<?>> vdata = DatabaseSession.getInstance().select((Section) ProveedorTable.getInstance(), codeFields, filterPanel.getCurrentFilter());

                StringBuilder info = new StringBuilder();
                // For each supplier key K, the prefix P and K are concatenated as P+K and masked
                // with the account code field, and the results are joined with ", ".
                for (Vector<?> vdatum : vdata) {
                    info.append(
                            MaskFormatter2.formatWithMask(
                                    filter
                                            + ((Value) vdatum.firstElement())
                                                    .asText(),
                                    AccountTable.getInstance().getCodeField()))
                            .append(", ");
                }

                // Removes the last ", "; with no suppliers info stays empty and the key node below
                // receives an empty list.
                if (info.length() > 0) {
                    info = new StringBuilder(info.substring(0, info.length() - 2));
                }

                final Vector<FilterCondition> cc4 = new Vector<FilterCondition>();

                // The selection returns, per account, the key at element 0, field 19 at element 1
                // and the id at element 2, which the loop below reads by position.
                cc4.add(new FilterCondition(AccountTable.getInstance().getKeyField()));
                cc4.add(new FilterCondition(AccountTable.getInstance().getField(19)));
                cc4.add(new FilterCondition(AccountTable.getInstance().getIdField()));

                Vector<FilterNode> cc5 = new Vector<FilterNode>();
                // Operator 5 matches the account key against the comma-separated list of masked
                // codes.
                cc5.add(new FilterNode(
                        new FilterCondition(AccountTable.getInstance().getKeyField()),
                        new TextValue(info.toString()), 5));
                // Field 0 must equal the default accounting id, so only accounts of that
                // accounting are summed.
                cc5.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getField(0)), defaultAccount));

                Vector<Vector<?>> companies = DatabaseSession.getInstance().select((Section) AccountTable.getInstance(), cc4, cc5);

                long sum = 0;
                for (Vector<?> companyValues : companies) {
                    // The balance is the sum of field 19 over every matching account; with no rows
                    // it stays 0.
                    sum += ((DecimalValue) companyValues.elementAt(1)).getAmount();
                    selectedAccountNames += ((Value) companyValues.elementAt(0)).asText() + ", ";

                    // Overwritten on each row, so after the loop it holds the id of the last
                    // account returned.
                    selectedAccount = (LongValue) companyValues.elementAt(2);
                }

                // The trailing separator is cut here, which is what lets accountingRecords detect
                // a single account by the absence of ", ".
                if (selectedAccountNames.length() > 0) {
                    selectedAccountNames = selectedAccountNames.substring(0, selectedAccountNames.length() - 2);
                }

                // The summed balance is displayed with the same decimals as the other amounts.
                summary.accountingBalance.setText(FixedPointMath.fromMicros(sum, decimals).asText());
            }
        }
    }

    /**
     * Read-only mode has no effect on this window.
     */
    @Override
    public void setReadOnly( boolean b ) {
    }

    /**
     * The mode value is ignored.
     */
    @Override
    public void setMode( int mode ) {
    }

    /**
     * Setting a source panel has no effect on this window.
     */
    @Override
    public void setSource( ComponentPanel s ) {

    }

    /**
     * Passes the flag to summary.setLocked without calling the superclass, so this override does
     * not itself change the window's visibility.
     */
    @Override
    public void setVisible( boolean b ) {
        summary.setLocked(b);
    }

    @Override
    public void setEnabled( boolean b ) {
        // Enabling is forwarded to the summary panel's setActive, which is what the constructor's
        // setEnabled(false) reaches.
        summary.setActive(b);
    }

    /**
     * The summary panel is the component this window presents.
     */
    @Override
    public WatermarkedPanel getPanel() {
        return summary;
    }
}
