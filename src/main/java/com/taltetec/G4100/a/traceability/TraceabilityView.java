/*
 * Builds a Swing panel that shows, for one source record, the sales, purchase, expense, payment,
 * manufacturing, attachment and journal records linked to it, and lets the user open each of them.
 * A constructor fixes the mode and the source section, initComponents creates the option radios
 * and the reusable tables once, and loadData then gathers key lists, through PaymentAllocator or
 * through direct trace and journal queries depending on mode and source type. loadData hands those
 * lists to layoutPanel, directly or through three overloads that fill the missing lists with empty
 * vectors. layoutPanel rebuilds mainPanel in the simple, extended or lines arrangement picked by
 * the view radios, and every radio click runs loadData again. The lines arrangement stores
 * salesDocuments and purchaseDocuments for the lines tables' double-click handlers, and can write
 * a flag on document lines before reloading.
 */
package com.taltetec.G4100.a.traceability;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.BankEntryTable;
import com.taltetec.G4100.tables.LaborExpense;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.FixedAssetModule;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.AccountingAmortizationLineTable;
import com.taltetec.G4100.tables.FiscalAmortizationLineTable;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.tables.PurchaseInvoiceLineTable;
import com.taltetec.G4100.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.tables.PurchaseBudgetLineTable;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.PresupuestosLineasView;
import com.taltetec.G4100.tables.UnionDocumentos;
import com.taltetec.G4100.tables.PurchaseInvoicePaymentTrace;
import com.taltetec.G4100.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.tables.ExpenseInvoicePaymentTrace;
import com.taltetec.G4100.tables.FinancialExpensePaymentTrace;
import com.taltetec.G4100.tables.LaborExpensePaymentTrace;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;

/**
 * View component that displays the traceability of a document.
 * Provides simplified and extended views plus a line-level view.
 *
 * <p>Modes:
 * <ul>
 *   <li>0 - Document (sales or purchase) traceability</li>
 *   <li>1 - Collection (cobro) traceability - from a collection/payment</li>
 *   <li>2 - Manufacturing, fixed asset, expense, labor expense or financial expense traceability</li>
 * </ul>
 */
public class TraceabilityView {

    /** Mode of operation: document (0), collection/payment (1) or other records (2). */
    int mode;

    /** Section of the source document. */
    Section source;

    /** Primary key of the source document. */
    LongValue document;

    /** Main panel containing all traceability panels. */
    WatermarkedPanel mainPanel = new WatermarkedPanel();

    /** Panel for search options (simple/extended). */
    WatermarkedPanel searchPanel;

    /** Panel for view options (simple/lines/extended). */
    WatermarkedPanel viewPanel;

    /** Radio button for simplified search mode. */
    RadioButtonField searchSimpleButton;

    /** Radio button for extended search mode. */
    RadioButtonField searchExtendedButton;

    /** Radio button for simplified view mode. */
    RadioButtonField viewSimpleButton;

    /** Radio button for extended view mode. */
    RadioButtonField viewExtendedButton;

    /** Radio button for line-level view mode. */
    RadioButtonField viewLinesButton;

    /** Table for sales budgets. */
    SortableTable salesBudgets;
    /** Table for sales orders. */
    SortableTable salesOrders;
    /** Table for sales delivery notes (albaranes). */
    SortableTable salesDeliveryNotes;
    /** Table for sales invoices (facturas). */
    SortableTable salesInvoices;
    /** Table for sales contracts. */
    SortableTable salesContracts;
    /** Table for sales advance payments (entrega a cuenta). */
    SortableTable salesAdvances;
    /** Table for sales collections (cobros). */
    SortableTable salesCollections;

    /** Table for financial expenses (gastos financieros). */
    SortableTable financialExpenses;

    /** Table for purchase budgets. */
    SortableTable purchaseBudgets;
    /** Table for purchase orders. */
    SortableTable purchaseOrders;
    /** Table for purchase delivery notes (entradas). */
    SortableTable purchaseEntries;
    /** Table for purchase invoices (facturas de compra). */
    SortableTable purchaseInvoices;
    /** Table for purchase advance payments (pagos a cuenta). */
    SortableTable purchaseAdvances;
    /** Table for purchase invoice payments (pagos). */
    SortableTable salesPayments;

    /** Table for journal entries (asientos contables). */
    SortableTable journalEntries;

    /** Table for manufacturing orders (fabricación). */
    SortableTable manufacturingOrders;

    /** Table for expenses (gastos). */
    SortableTable expenses;
    /** Table for expense payments. */
    SortableTable expensePayments;

    /** Table for labor expenses (gastos laborales). */
    SortableTable laborExpenses;
    /** Table for labor expense payments. */
    SortableTable laborPayments;

    /** Table for financial expense payments. */
    SortableTable financialPayments;

    /** Panel showing sales documents. */
    DataTablePanel2 salesTable;
    /** Panel showing purchase documents. */
    DataTablePanel2 purchasesTable;
    /** Panel showing manufacturing documents. */
    DataTablePanel2 manufacturingTable;
    /** Panel showing accounting entries. */
    DataTablePanel2 accountingTable;
    /** Panel showing all related documents. */
    DataTablePanel2 documentsTable;

    /** Panel showing sales line detail by product. */
    DataTablePanel2 salesLinesTable;
    /** Panel showing purchase line detail by product. */
    DataTablePanel2 purchaseLinesTable;

    /** Sales documents vector: [budgets, orders, delivery notes, invoices]. */
    Vector salesDocuments;

    /** Purchase documents vector: [budgets, orders, entries, invoices]. */
    Vector purchaseDocuments;


    /**
     * Creates a new TraceabilityView for a document.
     *
     * @param table    the section (table) of the source document
     * @param document the primary key of the source document
     */
    public TraceabilityView(BaseTable table, LongValue document) {
        // Plain Object construction; all state is set by the assignments that follow, and the
        // order of the last two calls matters.
        super();
        // Mode 0 sends loadData through PaymentAllocator's single-document distribution, or its
        // group distribution when the source is a ContractDocument.
        mode = 0;
        this.source = table;
        this.document = document;
        // initComponents has to run before loadData, because loadData resets the sorters of tables
        // created there and reads the radio selection that initComponents sets from the cached
        // preferences.
        initComponents();
        loadData();
    }

    /**
     * Creates a new TraceabilityView for a collection/payment.
     *
     * @param document       the primary key of the collection/payment
     * @param isCollection   true for collection (CollectionsList), false for payment
     */
    public TraceabilityView(LongValue document, boolean isCollection) {
        super();
        // Mode 1 routes loadData through invoice groups or debt groups depending on which section
        // is chosen on the next line.
        mode = 1;
        // The chosen section also decides later whether the expense, labor and financial payment
        // traces are queried, because loadData only runs those lookups when the source is not a
        // CollectionsList.
        this.source = isCollection ? CollectionsList.getInstance() : PaymentTable.getInstance();
        this.document = document;
        initComponents();
        loadData();
    }

    /**
     * Creates a new TraceabilityView for manufacturing, fixed asset, or expense.
     *
     * @param document the primary key of the document
     * @param section  the section (table) of the document
     */
    public TraceabilityView(LongValue document, Section section) {
        super();
        // Mode 2 expects the section to be a ManufacturingTable, FixedAssetModule,
        // ExpenseInvoiceTable, LaborExpense or BankEntryTable; any other section type matches no
        // branch in loadData, so nothing is laid out.
        mode = 2;
        this.source = section;
        this.document = document;
        initComponents();
        loadData();
    }

    /**
     * Initializes all UI components.
     */
    private void initComponents() {

        // BorderLayout lets the scroll panel that layoutPanel adds at CENTER take the whole area.
        mainPanel.setLayout2(new BorderLayout());

        // The view and search option panels are built once here and re-added to each fresh content
        // panel by layoutPanel, so the radio state survives every reload.
        viewPanel = new WatermarkedPanel();
        viewPanel.setBorder2(new StyledTitledBorder(Messages.get("vista")));

        searchPanel = new WatermarkedPanel();
        searchPanel.setBorder2(new StyledTitledBorder(Messages.get("busqueda")));

        // The same message key labels both the simple search radio and the simple view radio; they
        // are told apart only by the panel each one sits in.
        searchSimpleButton = new RadioButtonField(Messages.get("simplificada"));
        searchExtendedButton = new RadioButtonField(Messages.get("extendida"));

        viewSimpleButton = new RadioButtonField(Messages.get("simplificada"));
        viewLinesButton = new RadioButtonField(Messages.get("lineas"));
        viewExtendedButton = new RadioButtonField(Messages.get("extendida"));

        // One listener serves all five radios and ignores its event. loadData reads the current
        // selection itself, so any click rebuilds the whole display from scratch.
        ActionListener actionListener = e -> loadData();
        
        searchSimpleButton.addActionListener4(actionListener);
        searchExtendedButton.addActionListener4(actionListener);
        viewSimpleButton.addActionListener4(actionListener);
        viewLinesButton.addActionListener4(actionListener);
        viewExtendedButton.addActionListener4(actionListener);

        // The search radios and the view radios sit in separate button groups, so exactly one
        // search option and one view option stay selected, independently of each other.
        ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(searchSimpleButton.getRadioButton());
        buttonGroup1.add(searchExtendedButton.getRadioButton());

        ButtonGroup buttonGroup2 = new ButtonGroup();
        buttonGroup2.add(viewSimpleButton.getRadioButton());
        buttonGroup2.add(viewLinesButton.getRadioButton());
        buttonGroup2.add(viewExtendedButton.getRadioButton());

        // The cached preference must hold a Long or the cast fails. Only the value 2 preselects
        // the extended view, and any other number falls back to the simple view; the lines view is
        // never preselected.
        if (((Long) (ValueCache.getByName("vista_trazabilidad").getValue())).longValue() == 2L)
            viewExtendedButton.setSelected2(true);
        else
            viewSimpleButton.setSelected2(true);

        // Same rule for the search option: a stored 2 selects the extended (cascade) search,
        // anything else the simple one.
        if (((Long) (ValueCache.getByName("busqueda_trazabilidad").getValue())).longValue() == 2L)
            searchExtendedButton.setSelected2(true);
        else
            searchSimpleButton.setSelected2(true);

        searchPanel.addChild(searchSimpleButton);
        searchPanel.addChild(searchExtendedButton);

        viewPanel.addChild(viewSimpleButton);
        viewPanel.addChild(viewLinesButton);
        viewPanel.addChild(viewExtendedButton);

        // The order of these headers is a contract with the rows built in layoutPanel: a type code
        // at 0, the record key at 1, a group label at 2, then the four queried columns.
        Vector columnNames = new Vector();

        columnNames.add("doc");
        columnNames.add("id");
        columnNames.add(Messages.get("documento"));
        columnNames.add(Messages.get("fecha"));
        columnNames.add(Messages.get("serie"));
        columnNames.add(Messages.get("codigo"));
        columnNames.add(Messages.get("total"));

        salesTable = new DataTablePanel2(columnNames, 2);

        // Columns 0 and 1 are hidden from view but stay in each row's values, which is where the
        // double-click handler reads the type code and the key.
        salesTable.hideColumn(0);
        salesTable.hideColumn(1);

        salesTable.setTitledBorder(new StyledTitledBorder(Messages.get("ventas")));

        // The type code in column 0 selects the section to open. Codes 1 to 7 match the IntValue
        // that layoutPanel puts in front of each sales row; a row with code 3, for example, opens
        // its key through AlbaranView.
        salesTable.setDoubleClickListener((DoubleClickCellListener) (row, column) -> {
            int documentType = ((IntValue) salesTable.getRowValues(row).elementAt(0)).getInteger();
            LongValue documentKey = (LongValue) salesTable.getRowValues(row).elementAt(1);
            BaseTable documentTable = null;
            switch (documentType) {
            case 1:
                documentTable = BudgetDocument.getStandardInstance();
                break;
            case 2:
                documentTable = OrderDocument.getStandardInstance();
                break;
            case 3:
                documentTable = AlbaranView.getAlbaran();
                break;
            case 4:
                documentTable = InvoiceListView.getInvoiceView();
                break;
            case 5:
                documentTable = ContractDocument.getStandard();
                break;
            case 6:
            // Codes 6 and 7 both open the collection list: advance rows hold collection keys
            // directly, and collection-trace rows hold the collection key reached through the
            // trace's link field.
            case 7:
                documentTable = CollectionsList.getInstance();
                break;
            }
            // An unknown code leaves documentTable null, so double-clicking such a row does
            // nothing.
            if (documentTable != null)
                MenuActions.showRecordEditorFor((AttachmentBaseTable) documentTable, documentKey);
        });

        // The purchases table reuses the same header vector instance as the sales table, so both
        // share one column layout.
        purchasesTable = new DataTablePanel2(columnNames, 2);

        purchasesTable.hideColumn(0);
        purchasesTable.hideColumn(1);

        // The border title joins two message keys with a slash, because this panel also lists
        // expenses and their payments.
        purchasesTable
                .setTitledBorder(new StyledTitledBorder(Messages.get("compras") + " / " + Messages.get("gastos")));

        purchasesTable.setDoubleClickListener((DoubleClickCellListener) (row, column) -> {
            int documentType = ((IntValue) purchasesTable.getRowValues(row).elementAt(0)).getInteger();
            LongValue documentKey = (LongValue) purchasesTable.getRowValues(row).elementAt(1);
            BaseTable documentTable = null;
            switch (documentType) {
            case 1:
                documentTable = PurchaseBudgetDocument.getInstance();
                break;
            case 2:
                documentTable = PurchaseOrderDocument.getInstance();
                break;
            case 3:
                documentTable = DeliveryNotes.getInstance();
                break;
            case 4:
                documentTable = PurchaseInvoice.getInstance();
                break;
            // Codes 6, 7 and 9 all carry payment keys: advance rows hold them directly, and
            // invoice payment rows (7) and expense, labor or financial payment rows (9) hold the
            // payment key reached through the trace table.
            case 6:
            case 7:
            case 9:
                documentTable = PaymentTable.getInstance();
                break;
            case 8:
                documentTable = ExpenseInvoiceTable.getInstance();
                break;
            // Codes 8, 10 and 11 belong to expense invoices, labor expenses and bank entries; the
            // numbers only have to match what layoutPanel writes into column 0.
            case 10:
                documentTable = LaborExpense.getInstance();
                break;
            case 11:
                documentTable = BankEntryTable.getInstance();
                break;
            }
            if (documentTable != null)
                MenuActions.showRecordEditorFor((AttachmentBaseTable) documentTable, documentKey);
        });

        // Document rows come from buildRows, whose four queried columns line up with these headers
        // in the same order.
        Vector documentsColumnNames = new Vector();

        documentsColumnNames.add("id");
        documentsColumnNames.add(Messages.get("asociado"));
        documentsColumnNames.add(Messages.get("fecha"));
        documentsColumnNames.add(Messages.get("documento"));

        documentsTable = new DataTablePanel2(documentsColumnNames, 3);

        // The hidden key column holds the DocumentEntity key that the double-click handler passes
        // on.
        documentsTable.hideColumn(0);

        documentsTable.setTitledBorder(new StyledTitledBorder(Messages.get("documentos")));

        documentsTable.setDoubleClickListener((DoubleClickCellListener) (row, column) -> {
            // The DocumentEntity key from the hidden column goes to DeviceUtils.openSupportLink
            // rather than to a record editor.
            DeviceUtils.openSupportLink((LongValue) documentsTable.getRowValues(row).get(0));
        });

        // Manufacturing rows are shown exactly as queried, with no type code or label inserted, so
        // the key sits at column 0.
        Vector manufacturingColumnNames = new Vector();

        manufacturingColumnNames.add("id");
        manufacturingColumnNames.add(Messages.get("fecha"));
        manufacturingColumnNames.add(Messages.get("serie"));
        manufacturingColumnNames.add(Messages.get("codigo"));

        manufacturingTable = new DataTablePanel2(manufacturingColumnNames, 1);

        manufacturingTable.hideColumn(0);

        manufacturingTable.setTitledBorder(new StyledTitledBorder(Messages.get("fabricacion")));

        manufacturingTable.setDoubleClickListener((DoubleClickCellListener) (row, column) -> {
            LongValue key = (LongValue) manufacturingTable.getRowValues(row).elementAt(0);
            // Only manufacturing orders appear in this table, so no type switch is needed before
            // opening the editor.
            MenuActions.showRecordEditorFor((AttachmentBaseTable) ManufacturingTable.getInstance(), key);
        });

        Vector accountingColumnNames = new Vector();

        // Journal rows are also shown as queried; the hidden column 0 holds the entry key used by
        // the double-click handler.
        accountingColumnNames.add("id");
        accountingColumnNames.add(Messages.get("fecha"));
        accountingColumnNames.add(Messages.get("descripcion"));
        accountingColumnNames.add(Messages.get("codigo"));

        accountingTable = new DataTablePanel2(accountingColumnNames, 2);

        accountingTable.hideColumn(0);

        accountingTable.setTitledBorder(new StyledTitledBorder(Messages.get("asientos")));

        accountingTable.setDoubleClickListener((DoubleClickCellListener) (row, column) -> {
            LongValue key = (LongValue) accountingTable.getRowValues(row).elementAt(0);
            MenuActions.showRecordEditorFor((AttachmentBaseTable) JournalEntries.getInstance(), key);
        });

        Vector salesLinesColumnNames = new Vector();

        // One row per item: the item reference comes first, then four stage totals separated by "
        // x" columns. During layout, each "  x" column receives the unflagged quantity of the
        // stage on its left, or a status value that replaces it.
        salesLinesColumnNames.add(Messages.get("articulo"));
        salesLinesColumnNames.add(Messages.get("presupuestos"));
        salesLinesColumnNames.add("  x");
        salesLinesColumnNames.add(Messages.get("pedidos"));
        salesLinesColumnNames.add("  x");
        salesLinesColumnNames.add(Messages.get("albaranes"));
        salesLinesColumnNames.add("  x");
        salesLinesColumnNames.add(Messages.get("facturas"));

        salesLinesTable = new DataTablePanel2(salesLinesColumnNames, 0);

        salesLinesTable.setTitledBorder(new StyledTitledBorder(Messages.get("ventas")));

        // The clicked column picks the action: column 0 opens the item, and columns 1 to 7 open a
        // listing of that stage's lines for the same item within the traced documents.
        salesLinesTable.setDoubleClickListener((DoubleClickCellListener) (row, column) -> {

            // The row's first cell is the item reference. It supplies the key for the article
            // editor and is also the filter value matched against item 1 of the line sections.
            ReferenceValue item = (ReferenceValue) salesLinesTable.getRowValues(row).elementAt(0);

            switch (column) {
            case 0:
                MenuActions.showRecordEditorFor(Articles.getInstance(), item.getKey());
                break;
            case 1:
            case 2:
                Value value = salesLinesTable.getRowValues(row).elementAt(column);
                // Unflagged cells may have been replaced by a blank TextValue, a BooleanValue tick
                // or a "   ?" marker during layout. Clicking such a cell, or a zero quantity,
                // opens nothing.
                if( !( value instanceof DecimalValue) || ((Long) value.getValue()).longValue() == 0L )
                    break;
                // Limits the listing to lines whose item 0 is among the budget keys stored in
                // salesDocuments slot 0, and whose item 1 is the clicked item.
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(PresupuestosLineasView.getPresupuestosLineas().getItem(0)),
                        (Vector) salesDocuments.elementAt(0)));
                filters.add(
                        new FilterNode(new FilterCondition(PresupuestosLineasView.getPresupuestosLineas().getItem(1)),
                                item));
                // The "  x" column narrows the listing to lines whose item 20 is false, which are
                // the same lines that were summed into that column.
                if (column == 2)
                    filters.add(new FilterNode(
                            new FilterCondition(PresupuestosLineasView.getPresupuestosLineas().getItem(20)),
                            new BooleanValue(false)));
                MenuActions.showListingFromVector(PresupuestosLineasView.getPresupuestosLineas(), filters);
                break;
            case 3:
            case 4:
                value = salesLinesTable.getRowValues(row).elementAt(column);
                if( !( value instanceof DecimalValue) || ((Long) value.getValue()).longValue() == 0L )
                    break;
                filters = new Vector();
                // Order lines are filtered against the order keys in salesDocuments slot 1; the
                // rest mirrors the budget case.
                filters.add(new FilterNode(new FilterCondition(PedidosLineasView.getPedidosLineas().getItem(0)),
                        (Vector) salesDocuments.elementAt(1)));
                filters.add(
                        new FilterNode(new FilterCondition(PedidosLineasView.getPedidosLineas().getItem(1)), item));
                if (column == 4)
                    filters.add(new FilterNode(
                            new FilterCondition(PedidosLineasView.getPedidosLineas().getItem(20)),
                            new BooleanValue(false)));
                MenuActions.showListingFromVector(PedidosLineasView.getPedidosLineas(), filters);
                break;
            case 5:
            case 6:
                value = salesLinesTable.getRowValues(row).elementAt(column);
                if( !( value instanceof DecimalValue) || ((Long) value.getValue()).longValue() == 0L )
                    break;
                filters = new Vector();
                // Delivery note lines are filtered against salesDocuments slot 2.
                filters.add(
                        new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getItem(0)),
                                (Vector) salesDocuments.elementAt(2)));
                filters.add(
                        new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getItem(1)), item));
                if (column == 6)
                    filters.add(new FilterNode(
                            new FilterCondition(DeliveryNoteLines.getInstance().getItem(20)),
                            new BooleanValue(false)));
                MenuActions.showListingFromVector(DeliveryNoteLines.getInstance(), filters);
                break;
            case 7:
                // The invoice column has no "  x" companion and is never replaced, so it always
                // holds a decimal and only the zero check is needed.
                if(((Long) salesLinesTable.getRowValues(row).elementAt(column).getValue()).longValue() == 0L )
                    break;
                filters = new Vector();
                // Invoice lines are filtered against salesDocuments slot 3, with no flag
                // condition.
                filters.add(
                        new FilterNode(new FilterCondition(FacturasLineasView.getFacturasLineas().getItem(0)),
                                (Vector) salesDocuments.elementAt(3)));
                filters.add(
                        new FilterNode(new FilterCondition(FacturasLineasView.getFacturasLineas().getItem(1)), item));
                MenuActions.showListingFromVector(FacturasLineasView.getFacturasLineas(), filters);
                break;
            }
        });

        Vector purchaseLinesColumnNames = new Vector();

        purchaseLinesColumnNames.add(Messages.get("articulo"));
        purchaseLinesColumnNames.add(Messages.get("presupuestos"));
        purchaseLinesColumnNames.add("  x");
        purchaseLinesColumnNames.add(Messages.get("pedidos"));
        purchaseLinesColumnNames.add("  x");
        purchaseLinesColumnNames.add(Messages.get("entradas"));
        purchaseLinesColumnNames.add("  x");
        purchaseLinesColumnNames.add(Messages.get("facturas"));

        purchaseLinesTable = new DataTablePanel2(purchaseLinesColumnNames, 0);

        purchaseLinesTable.setTitledBorder(new StyledTitledBorder(Messages.get("compras")));

        // Mirrors the sales lines handler on the purchase line sections, reading document keys
        // from purchaseDocuments; the flag used for the "  x" columns is item 15 instead of item
        // 20.
        purchaseLinesTable.setDoubleClickListener((DoubleClickCellListener) (row, column) -> {

            ReferenceValue item = (ReferenceValue) purchaseLinesTable.getRowValues(row).elementAt(0);

            switch (column) {
            case 0:
                MenuActions.showRecordEditorFor(Articles.getInstance(), item.getKey());
                break;
            case 1:
            case 2:
                Value value = purchaseLinesTable.getRowValues(row).elementAt(column);
                if( !( value instanceof DecimalValue) || ((Long) value.getValue()).longValue() == 0L )
                    break;
                Vector filters = new Vector();
                // Purchase budget lines are filtered by purchaseDocuments slot 0 and the clicked
                // item.
                filters.add(
                        new FilterNode(new FilterCondition(PurchaseBudgetLineTable.getInstance().getItem(0)),
                                (Vector) purchaseDocuments.elementAt(0)));
                filters.add(
                        new FilterNode(new FilterCondition(PurchaseBudgetLineTable.getInstance().getItem(1)),
                                item));
                // Adds the unflagged-only condition on item 15 for the budget "  x" column.
                if (column == 2)
                    filters.add(new FilterNode(
                            new FilterCondition(PurchaseBudgetLineTable.getInstance().getItem(15)),
                            new BooleanValue(false)));
                MenuActions.showListingFromVector(PurchaseBudgetLineTable.getInstance(), filters);
                break;
            case 3:
            case 4:
                value = purchaseLinesTable.getRowValues(row).elementAt(column);
                if( !( value instanceof DecimalValue) || ((Long) value.getValue()).longValue() == 0L )
                    break;
                filters = new Vector();
                // Purchase order lines are filtered by purchaseDocuments slot 1; column 4 adds the
                // item 15 = false condition.
                filters.add(
                        new FilterNode(new FilterCondition(PurchaseOrderLineTable.getInstance().getItem(0)),
                                (Vector) purchaseDocuments.elementAt(1)));
                filters.add(
                        new FilterNode(new FilterCondition(PurchaseOrderLineTable.getInstance().getItem(1)),
                                item));
                if (column == 4)
                    filters.add(new FilterNode(
                            new FilterCondition(PurchaseOrderLineTable.getInstance().getItem(15)),
                            new BooleanValue(false)));
                MenuActions.showListingFromVector(PurchaseOrderLineTable.getInstance(), filters);
                break;
            case 5:
            case 6:
                value = purchaseLinesTable.getRowValues(row).elementAt(column);
                if( !( value instanceof DecimalValue) || ((Long) value.getValue()).longValue() == 0L )
                    break;
                filters = new Vector();
                // Purchase entry lines are filtered by purchaseDocuments slot 2; column 6 adds the
                // item 15 = false condition.
                filters.add(
                        new FilterNode(
                                new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getItem(0)),
                                (Vector) purchaseDocuments.elementAt(2)));
                filters.add(
                        new FilterNode(
                                new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getItem(1)),
                                item));
                if (column == 6)
                    filters.add(new FilterNode(
                            new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getItem(15)),
                            new BooleanValue(false)));
                MenuActions.showListingFromVector(PurchaseDeliveryNoteLineTable.getInstance(), filters);
                break;
            case 7:
                // As on the sales side, the invoice column is never replaced, so only a zero
                // quantity is skipped.
                if(((Long) purchaseLinesTable.getRowValues(row).elementAt(column).getValue()).longValue() == 0L )
                    break;
                filters = new Vector();
                filters.add(
                        new FilterNode(
                                new FilterCondition(PurchaseInvoiceLineTable.getInstance().getItem(0)),
                                (Vector) purchaseDocuments.elementAt(3)));
                filters.add(
                        new FilterNode(
                                new FilterCondition(PurchaseInvoiceLineTable.getInstance().getItem(1)),
                                item));
                MenuActions.showListingFromVector(PurchaseInvoiceLineTable.getInstance(), filters);
                break;
            }
        });
    }

    /**
     * Loads traceability data according to the current mode and the search option,
     * and lays out the result panels.
     */
    @SuppressWarnings("unchecked")
    private void loadData() {

        // Clears any sort left from the previous load so the new rows show in the order they were
        // built, with each group's label on its first row.
        salesTable.getSorter().setSortKeys(null);
        purchasesTable.getSorter().setSortKeys(null);
        manufacturingTable.getSorter().setSortKeys(null);
        accountingTable.getSorter().setSortKeys(null);
        salesLinesTable.getSorter().setSortKeys(null);
        purchaseLinesTable.getSorter().setSortKeys(null);

        // Each mode builds its key lists differently, but all of them end in a layoutPanel call,
        // directly or through an overload, except a fixed asset that has no journal entries or an
        // unknown section type.
        switch (mode) {
        case 0: {
            Vector tt7Docs = new Vector();
            Vector tt8Sales = new Vector();
            Vector t9Docs = new Vector();
            Vector tt10Docs = new Vector();
            Vector tt8Purch = new Vector();
            Vector t11Docs = new Vector();

            Vector allocationResult;
            // A contract is first wrapped into groups by buildSingleGroups and then distributed as
            // groups. Any other document goes through the single-document distribution. In both
            // paths the extended search radio selects the cascade variant.
            if (source instanceof ContractDocument) {
                Vector docGroups = PaymentAllocator.buildSingleGroups(document);
                if (searchExtendedButton.isSelected2())
                    allocationResult = PaymentAllocator.distributeGroupsCascade(docGroups);
                else
                    allocationResult = PaymentAllocator.distributeGroups(docGroups);
            } else if (searchExtendedButton.isSelected2())
                allocationResult = PaymentAllocator.distributeSingleCascade(source, document);
            else
                allocationResult = PaymentAllocator.distributeSingle(source, document);

            // The summary splits the allocation into indexed vectors: 0 holds advance collections,
            // 4 advance payments, 1 and 2 paired collection traces and collection keys, and 5 and
            // 6 paired invoice payment traces and payment keys, as the loops below read them.
            Vector splitSets = PaymentAllocator.buildCollectionSummary(allocationResult);

            // Element 3 of the allocation result, which layoutPanel treats as the sales invoice
            // group, goes to fetchGoReverse; the resulting keys are passed as the contracts list.
            Vector filterKeys = PaymentAllocator.fetchGoReverse((Vector) allocationResult.elementAt(3));

            // A contract source adds itself to the contract keys when fetchGoReverse did not
            // return it, so the contract is listed in the simple and extended views.
            if (source instanceof ContractDocument)
                if (!filterKeys.contains(document))
                    filterKeys.add(document);

            // Summary element 0 becomes tt7Docs, which is passed as the advance collections list.
            for (Value value : (Vector<Value>) splitSets.elementAt(0))
                tt7Docs.add((LongValue) value);

            // Summary element 4 becomes tt8Sales, which despite its name is passed as the advance
            // payments list.
            for (Value value : (Vector<Value>) splitSets.elementAt(4))
                tt8Sales.add((LongValue) value);

            // Vectors 1 and 2 are copied with one shared index, so each collection trace keeps the
            // position of its collection. The extended view maps a clicked trace back to its
            // collection through this position.
            for (int i = 0; i < ((Vector) splitSets.elementAt(1)).size(); i++) {
                tt10Docs.add((LongValue) ((Vector) splitSets.elementAt(1)).elementAt(i));
                t9Docs.add((LongValue) ((Vector) splitSets.elementAt(2)).elementAt(i));
            }

            // The same position pairing holds for invoice payment traces (summary 5) and their
            // payments (summary 6).
            for (int i = 0; i < ((Vector) splitSets.elementAt(5)).size(); i++) {
                t11Docs.add((LongValue) ((Vector) splitSets.elementAt(5)).elementAt(i));
                tt8Purch.add((LongValue) ((Vector) splitSets.elementAt(6)).elementAt(i));
            }

            // The collectPending result is passed in the manufacturing keys slot.
            Vector pendingDocs = PaymentAllocator.collectPending(allocationResult);

            // allocationResult is passed as documentGroups, so its elements 0 to 7 must be the
            // four sales document groups followed by the four purchase groups.
            layoutGrid(tt7Docs, tt8Sales, t9Docs, tt10Docs, t11Docs, tt8Purch, filterKeys, pendingDocs,
                    allocationResult);
            break;
        }

        case 1: {

            Vector t7Docs = new Vector();
            Vector tt8Sales = new Vector();
            Vector t9Docs = new Vector();
            Vector tt10Docs = new Vector();
            Vector tt8Purch = new Vector();
            Vector t11Docs = new Vector();

            // A collection source builds groups from invoices and a payment source from debts.
            // From here on, both use the same distribution and summary steps as the contract path
            // of mode 0.
            Vector groups;
            if (source instanceof CollectionsList)
                groups = PaymentAllocator.buildInvoiceGroups(document);
            else
                groups = PaymentAllocator.buildDebtGroups(document);

            Vector distResult;
            if (searchExtendedButton.isSelected2())
                distResult = PaymentAllocator.distributeGroupsCascade(groups);
            else
                distResult = PaymentAllocator.distributeGroups(groups);

            Vector result = PaymentAllocator.buildCollectionSummary(distResult);

            // As in mode 0, element 3 of the distribution leads to the contract keys through
            // fetchGoReverse.
            Vector t11Keys = PaymentAllocator.fetchGoReverse((Vector) distResult.elementAt(3));

            for (Value value : (Vector<Value>) result.elementAt(0))
                t7Docs.add((LongValue) value);

            for (Value value : (Vector<Value>) result.elementAt(4))
                tt8Sales.add((LongValue) value);

            // Keeps traces and collections paired by index, which the extended view's
            // trace-to-collection lookup needs.
            for (int i = 0; i < ((Vector) result.elementAt(1)).size(); i++) {
                tt10Docs.add((LongValue) ((Vector) result.elementAt(1)).elementAt(i));
                t9Docs.add((LongValue) ((Vector) result.elementAt(2)).elementAt(i));
            }

            // Keeps invoice payment traces and their payments paired by index. The expense, labor
            // and financial payments appended later continue this same list.
            for (int i = 0; i < ((Vector) result.elementAt(5)).size(); i++) {
                t11Docs.add((LongValue) ((Vector) result.elementAt(5)).elementAt(i));
                tt8Purch.add((LongValue) ((Vector) result.elementAt(6)).elementAt(i));
            }

            // The expense, labor and financial lists stay empty for a collection source and fill
            // only in the payment branch below.
            Vector gastoKeys = new Vector();
            Vector gastoInvoices = new Vector();
            Vector gastoLaboralKeys = new Vector();
            Vector gastoLaboralInvoices = new Vector();
            Vector gastoFinKeys = new Vector();
            Vector gastoFinInvoices = new Vector();
            Vector allEntregasIds = new Vector();

            // A collection source adds itself as an advance collection unless it already appears
            // as a collection key or an advance, so the traced collection is listed even when
            // nothing was allocated to it.
            if (source instanceof CollectionsList) {
                if (!t9Docs.contains(document) && !t7Docs.contains(document))
                    t7Docs.add(document);
            } else {
                // Expense payment traces are searched for every payment found so far (payments and
                // advance payments) plus the source payment itself.
                Vector foundIds = new Vector();
                foundIds.addAll(tt8Purch);
                foundIds.addAll(tt8Sales);
                foundIds.add(document);

                // Requested columns come back in this order: the trace key, then the trace's item
                // 1, which is collected as a payment key, then item 0, which is collected as an
                // expense key.
                Vector columns = new Vector();
                columns.add(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getHelper()));
                columns.add(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getItem(1)));
                columns.add(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getItem(0)));

                Vector filters = new Vector();
                // Item 1 is matched against the payment keys collected in foundIds.
                filters.add(new FilterNode(new FilterCondition(
                        ExpenseInvoicePaymentTrace.getInstance().getItem(1)), foundIds));

                Vector candidates = DatabaseSession.getInstance().queryOrderedFull(
                        ExpenseInvoicePaymentTrace.getInstance(), columns, filters, 0, null, null, false);

                // These payments are appended after the summary's invoice payments, and the labor
                // and then financial ones follow. The extended view computes its payment indexes
                // from exactly this order.
                for (Vector candidate : (Vector<Vector>) candidates) {
                    gastoKeys.add((LongValue) candidate.elementAt(0));
                    tt8Purch.add((LongValue) candidate.elementAt(1));
                    gastoInvoices.add((LongValue) candidate.elementAt(2));
                }

                // Journal entries whose item 18 matches one of the found expense keys are added to
                // the entry list. The lookup is skipped when no expense trace was found.
                if (!gastoInvoices.isEmpty()) {
                    Vector treeNodes = new Vector();
                    // The condition is wrapped as a child of a parent node built with code 6, the
                    // same shape used for every journal lookup in this method.
                    treeNodes.add(new FilterNode(6));

                    ((FilterNode) treeNodes.lastElement()).children.add(new FilterNode(new FilterCondition(
                            JournalEntries.getInstance().getItem(18)), gastoInvoices));
                    allEntregasIds.addAll(DatabaseSession.getInstance().queryUnsorted(JournalEntries.getInstance(), treeNodes));
                }

                // The labor expense lookup repeats the expense one on LaborExpensePaymentTrace,
                // with the same column order.
                Vector columns2 = new Vector();
                columns2.add(new FilterCondition(LaborExpensePaymentTrace.getInstance().getHelper()));
                columns2.add(new FilterCondition(LaborExpensePaymentTrace.getInstance().getItem(1)));
                columns2.add(new FilterCondition(LaborExpensePaymentTrace.getInstance().getItem(0)));

                Vector filters2 = new Vector();
                filters2.add(new FilterNode(new FilterCondition(
                        LaborExpensePaymentTrace.getInstance().getItem(1)), foundIds));

                Vector candidates2 = DatabaseSession.getInstance().queryOrderedFull(
                        LaborExpensePaymentTrace.getInstance(), columns2, filters2, 0, null, null, false);

                // Labor payments go into tt8Purch after the expense payments, keeping the offset
                // order relied on by the extended view.
                for (Vector candidate : (Vector<Vector>) candidates2) {
                    gastoLaboralKeys.add((LongValue) candidate.elementAt(0));
                    tt8Purch.add((LongValue) candidate.elementAt(1));
                    gastoLaboralInvoices.add((LongValue) candidate.elementAt(2));
                }

                // Journal entries for labor expenses are matched on item 21.
                if (!gastoLaboralInvoices.isEmpty()) {
                    Vector treeNodes = new Vector();
                    treeNodes.add(new FilterNode(6));

                    ((FilterNode) treeNodes.lastElement()).children.add(new FilterNode(new FilterCondition(
                            JournalEntries.getInstance().getItem(21)), gastoLaboralInvoices));
                    allEntregasIds
                            .addAll(DatabaseSession.getInstance().queryUnsorted(JournalEntries.getInstance(), treeNodes));
                }

                // The financial expense lookup repeats the pattern on
                // FinancialExpensePaymentTrace.
                Vector columns3 = new Vector();
                columns3.add(new FilterCondition(FinancialExpensePaymentTrace.getInstance().getHelper()));
                columns3.add(new FilterCondition(FinancialExpensePaymentTrace.getInstance().getItem(1)));
                columns3.add(new FilterCondition(FinancialExpensePaymentTrace.getInstance().getItem(0)));

                Vector filters3 = new Vector();
                filters3.add(new FilterNode(new FilterCondition(
                        FinancialExpensePaymentTrace.getInstance().getItem(1)), foundIds));

                Vector candidates3 = DatabaseSession.getInstance().queryOrderedFull(
                        FinancialExpensePaymentTrace.getInstance(), columns3, filters3, 0, null, null, false);

                // Financial payments are appended last to tt8Purch, after the invoice, expense and
                // labor payments.
                for (Vector candidate : (Vector<Vector>) candidates3) {
                    gastoFinKeys.add((LongValue) candidate.elementAt(0));
                    tt8Purch.add((LongValue) candidate.elementAt(1));
                    gastoFinInvoices.add((LongValue) candidate.elementAt(2));
                }

                // Journal entries for financial expenses are matched on item 25.
                if (!gastoFinInvoices.isEmpty()) {
                    Vector treeNodes = new Vector();
                    treeNodes.add(new FilterNode(6));

                    ((FilterNode) treeNodes.lastElement()).children.add(new FilterNode(new FilterCondition(
                            JournalEntries.getInstance().getItem(25)), gastoFinInvoices));
                    allEntregasIds
                            .addAll(DatabaseSession.getInstance().queryUnsorted(JournalEntries.getInstance(), treeNodes));
                }

                // The source payment is listed as an advance payment unless it already appears as
                // a payment or an advance, so it always has a row to open.
                if (!tt8Purch.contains(document) && !tt8Sales.contains(document))
                    tt8Sales.add(document);
            }

            // As in mode 0, the collectPending result is passed in the manufacturing keys slot.
            Vector pendingDocs = PaymentAllocator.collectPending(distResult);

            // This is the only call in mode 1 that fills all sixteen lists. The expense, labor and
            // financial trace keys go into their trace slots, and their expense keys into the
            // expense, labor expense and bank entry slots.
            layoutPanel(
                    t7Docs, tt8Sales, t9Docs, tt10Docs, t11Docs, tt8Purch, t11Keys, pendingDocs, allEntregasIds,
                    gastoInvoices, gastoKeys, distResult,
                    gastoLaboralInvoices, gastoLaboralKeys, gastoFinInvoices, gastoFinKeys);

            break;
        }

        case 2:
            // A manufacturing order is traced through payment groups built from its key and then
            // handled like the other group distributions.
            if (source instanceof ManufacturingTable) {

                Vector tt7Docs = new Vector();
                Vector tt8Sales = new Vector();
                Vector t9Docs = new Vector();
                Vector tt10Docs = new Vector();
                Vector tt8Purch = new Vector();
                Vector t11Docs = new Vector();

                Vector manufacturingGroups = PaymentAllocator.buildPaymentGroups(document);

                Vector manufacturingResult;
                if (searchExtendedButton.isSelected2())
                    manufacturingResult = PaymentAllocator.distributeGroupsCascade(manufacturingGroups);
                else
                    manufacturingResult = PaymentAllocator.distributeGroups(manufacturingGroups);

                Vector manufacturingResult2 = PaymentAllocator.buildCollectionSummary(manufacturingResult);

                // Element 3 of the distribution again feeds fetchGoReverse, whose result is passed
                // as contracts.
                Vector manufacturingInvoiceKeys = PaymentAllocator.fetchGoReverse((Vector) manufacturingResult.elementAt(3));

                for (Value value : (Vector<Value>) manufacturingResult2.elementAt(0))
                    tt7Docs.add((LongValue) value);

                for (Value value : (Vector<Value>) manufacturingResult2.elementAt(4))
                    tt8Sales.add((LongValue) value);

                for (int i = 0; i < ((Vector) manufacturingResult2.elementAt(1)).size(); i++) {
                    tt10Docs.add((LongValue) ((Vector) manufacturingResult2.elementAt(1)).elementAt(i));
                    t9Docs.add((LongValue) ((Vector) manufacturingResult2.elementAt(2)).elementAt(i));
                }

                for (int i = 0; i < ((Vector) manufacturingResult2.elementAt(5)).size(); i++) {
                    t11Docs.add((LongValue) ((Vector) manufacturingResult2.elementAt(5)).elementAt(i));
                    tt8Purch.add((LongValue) ((Vector) manufacturingResult2.elementAt(6)).elementAt(i));
                }

                // collectUnpaid receives the source key as well as the distribution. Its result
                // fills the manufacturing slot, and the next step makes sure the traced order is
                // part of it.
                Vector manufacturingPending = PaymentAllocator.collectUnpaid(manufacturingResult, document);

                // The source order is added if collectUnpaid left it out, so the manufacturing
                // panel shows it.
                if (!manufacturingPending.contains(document))
                    manufacturingPending.add(document);

                layoutGrid(
                        tt7Docs, tt8Sales, t9Docs, tt10Docs, t11Docs, tt8Purch, manufacturingInvoiceKeys,
                        manufacturingPending, manufacturingResult);

            } else if (source instanceof FixedAssetModule) {

                // Fiscal amortization lines are selected by item 0 matching the asset key. The
                // returned vector is later used directly as a key list.
                Vector filters = new Vector();
                filters.add(new FilterNode(
                        new FilterCondition(FiscalAmortizationLineTable.getInstance().getItem(0)), document));

                Vector fiscalLines = DatabaseSession.getInstance().queryUnsorted(
                        FiscalAmortizationLineTable.getInstance(), filters);

                // Accounting amortization lines are selected the same way.
                Vector filters2 = new Vector();
                filters2.add(new FilterNode(
                        new FilterCondition(AccountingAmortizationLineTable.getInstance().getItem(0)), document));

                Vector accountingLines = DatabaseSession.getInstance().queryUnsorted(
                        AccountingAmortizationLineTable.getInstance(), filters2);

                // The two amortization line lists become two children under one parent node built
                // with code 6: item 16 is matched against the fiscal lines and item 17 against the
                // accounting lines.
                Vector filters3 = new Vector();

                filters3.add(new FilterNode(6));

                ((FilterNode) filters3.lastElement()).children.add(new FilterNode(
                        new FilterCondition(JournalEntries.getInstance().getItem(16)), fiscalLines));

                ((FilterNode) filters3.lastElement()).children.add(new FilterNode(
                        new FilterCondition(JournalEntries.getInstance().getItem(17)), accountingLines));

                Vector entries = DatabaseSession.getInstance().queryUnsorted(JournalEntries.getInstance(), filters3);

                // Layout runs only when at least one journal entry matched; otherwise no layout
                // call is made and the main panel is left as it was.
                if (entries.size() > 0) {
                    // Eight empty groups stand in for documentGroups, because layoutPanel reads
                    // elements 0 to 7 before checking their sizes.
                    Vector emptyDocs = new Vector();
                    emptyDocs.add(new Vector());
                    emptyDocs.add(new Vector());
                    emptyDocs.add(new Vector());
                    emptyDocs.add(new Vector());
                    emptyDocs.add(new Vector());
                    emptyDocs.add(new Vector());
                    emptyDocs.add(new Vector());
                    emptyDocs.add(new Vector());

                    // Only the entry keys are non-empty here, so the journal panel is the only
                    // result panel that can appear.
                    layoutGridWithLines(
                            new Vector(), new Vector(), new Vector(), new Vector(), new Vector(), new Vector(),
                            new Vector(), new Vector(), entries, new Vector(), new Vector(), emptyDocs);
                }

            } else if (source instanceof ExpenseInvoiceTable) {

                // Only the trace key and item 1 (the payment) are requested, because item 0 is the
                // source expense and is already known.
                Vector columns = new Vector();
                columns.add(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getHelper()));
                columns.add(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getItem(1)));

                Vector filters = new Vector();
                filters.add(new FilterNode(
                        new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getItem(0)), document));

                Vector existingPaymentTraces = DatabaseSession.getInstance().queryOrderedFull(
                        ExpenseInvoicePaymentTrace.getInstance(), columns, filters, 0, null, null, false);

                Vector paymentKeys = new Vector();

                Vector traceKeys = new Vector();

                // Trace keys and payment keys are collected with the same index. Because there are
                // no invoice payment traces in this path, the extended view's offset is zero and
                // trace i maps to paymentKeys[i].
                for (Vector existingTrace : (Vector<Vector>) existingPaymentTraces) {
                    traceKeys.add((LongValue) existingTrace.elementAt(0));
                    paymentKeys.add((LongValue) existingTrace.elementAt(1));
                }

                Vector emptyDocs = new Vector();
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());

                // The source expense is put in its own list so that it is shown as the expense
                // row.
                Vector expenseKeys = new Vector();
                expenseKeys.add(document);

                filters = new Vector();

                // Journal entries for this expense are matched on item 18 against the single
                // source key.
                filters.add(new FilterNode(6));

                ((FilterNode) filters.lastElement()).children.add(new FilterNode(new FilterCondition(
                        JournalEntries.getInstance().getItem(18)), document));

                Vector entries = DatabaseSession.getInstance().queryUnsorted(JournalEntries.getInstance(), filters);

                // The payments go into the payment keys slot and the trace keys into the expense
                // payment traces slot, which makes the expense payment block render them with type
                // code 9.
                layoutGridWithLines(
                        new Vector(), new Vector(), new Vector(), new Vector(), new Vector(),
                        paymentKeys, new Vector(), new Vector(),
                        entries, expenseKeys, traceKeys, emptyDocs);

            } else if (source instanceof LaborExpense) {

                // The labor expense branch mirrors the expense branch on LaborExpensePaymentTrace.
                Vector columns = new Vector();
                columns.add(new FilterCondition(LaborExpensePaymentTrace.getInstance().getHelper()));
                columns.add(new FilterCondition(LaborExpensePaymentTrace.getInstance().getItem(1)));

                Vector filters = new Vector();
                filters.add(new FilterNode(
                        new FilterCondition(LaborExpensePaymentTrace.getInstance().getItem(0)), document));

                Vector existingPaymentTraces = DatabaseSession.getInstance().queryOrderedFull(
                        LaborExpensePaymentTrace.getInstance(), columns, filters, 0, null, null, false);

                Vector paymentKeys = new Vector();

                Vector traceKeys = new Vector();

                // Traces and payments are paired by index. With no invoice or expense traces, the
                // labor offset in the extended view is zero.
                for (Vector existingTrace : (Vector<Vector>) existingPaymentTraces) {
                    traceKeys.add((LongValue) existingTrace.elementAt(0));
                    paymentKeys.add((LongValue) existingTrace.elementAt(1));
                }

                Vector emptyDocs = new Vector();
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());

                Vector laborExpenseKeys = new Vector();
                laborExpenseKeys.add(document);

                filters = new Vector();

                // Journal entries for the labor expense are matched on item 21.
                filters.add(new FilterNode(6));

                ((FilterNode) filters.lastElement()).children.add(new FilterNode(new FilterCondition(
                        JournalEntries.getInstance().getItem(21)), document));

                Vector entries = DatabaseSession.getInstance().queryUnsorted(JournalEntries.getInstance(), filters);

                // The source key goes into the labor expense slot and the traces into the labor
                // payment traces slot; the expense slots stay empty.
                layoutGridWithLinesAndAdvances(
                        new Vector(), new Vector(), new Vector(), new Vector(), new Vector(),
                        paymentKeys, new Vector(), new Vector(),
                        entries, new Vector(), new Vector(), emptyDocs, laborExpenseKeys, traceKeys);

            } else if (source instanceof BankEntryTable) {

                // The bank entry branch mirrors the others on FinancialExpensePaymentTrace.
                Vector columns = new Vector();
                columns.add(new FilterCondition(FinancialExpensePaymentTrace.getInstance().getHelper()));
                columns.add(new FilterCondition(FinancialExpensePaymentTrace.getInstance().getItem(1)));

                Vector filters = new Vector();
                filters.add(new FilterNode(
                        new FilterCondition(FinancialExpensePaymentTrace.getInstance().getItem(0)), document));

                Vector existingPaymentTraces = DatabaseSession.getInstance().queryOrderedFull(
                        FinancialExpensePaymentTrace.getInstance(), columns, filters, 0, null, null, false);

                Vector paymentKeys = new Vector();

                Vector traceKeys = new Vector();

                // Same index pairing as the other payment traces, so a financial trace at position
                // i opens paymentKeys[i] when the other trace lists are empty.
                for (Vector existingTrace : (Vector<Vector>) existingPaymentTraces) {
                    traceKeys.add((LongValue) existingTrace.elementAt(0));
                    paymentKeys.add((LongValue) existingTrace.elementAt(1));
                }

                Vector emptyDocs = new Vector();
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());
                emptyDocs.add(new Vector());

                Vector bankEntryKeys = new Vector();
                bankEntryKeys.add(document);

                filters = new Vector();

                // Journal entries for the bank entry are matched on item 25.
                filters.add(new FilterNode(6));

                ((FilterNode) filters.lastElement()).children.add(new FilterNode(new FilterCondition(
                        JournalEntries.getInstance().getItem(25)), document));

                Vector entries = DatabaseSession.getInstance().queryUnsorted(JournalEntries.getInstance(), filters);

                // layoutPanel is called directly because no overload fills the last two slots. The
                // bank entry key and its traces go there, while the labor slots receive empty
                // vectors.
                layoutPanel(
                        new Vector(), new Vector(), new Vector(), new Vector(), new Vector(),
                        paymentKeys, new Vector(), new Vector(),
                        entries, new Vector(), new Vector(), emptyDocs, new Vector(), new Vector(),
                        bankEntryKeys, traceKeys);

            }
            break;
        }
    }

    /**
     * Loads the documents attached to the given records, prefixing the associated
     * column with the record type's title.
     *
     * @param collectionTable the section the records belong to
     * @param recordKeys      the keys of the records
     * @return a Vector of rows for the documents panel
     */
    private Vector buildRows(AttachmentBaseTable collectionTable, Vector recordKeys) {

        // Finds the link table that joins collectionTable records to DocumentEntity rows. Each
        // query below goes through it.
        UnionDocumentos unionDocumentos = UnionDocumentos.findUnionDocumentos(collectionTable);

        // Two filter lists walk from the link row to its document (item 0) and to its owning
        // record (item 1), so one query can mix columns of both.
        FilterList unionDocumentoFilter = new FilterList(
                (ListField) unionDocumentos.getItem(0), true);
        FilterList paymentDocumentFilter = new FilterList(
                (ListField) unionDocumentos.getItem(1), true);

        // Row layout: the document key, the owning record's auxiliary field, DocumentEntity item 3
        // and item 0. This matches the documents table headers, whose key column is hidden.
        Vector columns = new Vector();
        columns.add(new FilterCondition(DocumentEntity.getInstance().getHelper(),
                unionDocumentoFilter));
        columns.add(new FilterCondition(collectionTable.getAuxiliaryField(),
                paymentDocumentFilter));
        columns.add(new FilterCondition(DocumentEntity.getInstance().getItem(3),
                unionDocumentoFilter));
        columns.add(new FilterCondition(DocumentEntity.getInstance().getItem(0),
                unionDocumentoFilter));

        Vector filters = new Vector();
        // Only link rows whose item 1 is one of the given record keys are returned.
        filters.add(new FilterNode(new FilterCondition(unionDocumentos.getItem(1)), recordKeys));

        Vector documents = DatabaseSession.getInstance().queryFromStart(unionDocumentos, columns, filters);

        // The associated cell is replaced in place by the section title and the record's text. For
        // example, a title T and a code C give "T C", which tells apart documents coming from
        // different sections in the one table.
        for (Vector documentRow : (Vector<Vector>) documents)
            documentRow.setElementAt(
                    new TextValue(collectionTable.getTitle(1) + " " + ((Value) documentRow.get(1)).asText()), 1);

        // Callers append these rows to the shared documents list, so the documents table mixes the
        // attachments of every group shown.
        return documents;
    }

    /**
     * Overload for layout without journal entries, expenses and expense payment traces.
     */
    private void layoutGrid(Vector advanceCollections, Vector advancePayments, Vector collectionKeys,
                            Vector collectionTraces, Vector invoicePaymentTraces, Vector paymentKeys,
                            Vector contracts, Vector manufacturingKeys, Vector documentGroups) {
        // Passes three fresh empty vectors for entries, expenses and expense traces. Any journal
        // keys layoutPanel adds therefore land in a vector only this call holds.
        layoutGridWithLines(
                advanceCollections, advancePayments, collectionKeys, collectionTraces, invoicePaymentTraces,
                paymentKeys, contracts, manufacturingKeys, new Vector(), new Vector(), new Vector(),
                documentGroups);
    }

    /**
     * Overload for layout without labor expense data.
     */
    private void layoutGridWithLines(Vector advanceCollections, Vector advancePayments, Vector collectionKeys,
                                     Vector collectionTraces, Vector invoicePaymentTraces, Vector paymentKeys,
                                     Vector contracts, Vector manufacturingKeys, Vector entryKeys,
                                     Vector expenseKeys, Vector expensePaymentTraces, Vector documentGroups) {
        // Fills the two labor slots with empty vectors before going on to the next overload.
        layoutGridWithLinesAndAdvances(
                advanceCollections, advancePayments, collectionKeys, collectionTraces, invoicePaymentTraces,
                paymentKeys, contracts, manufacturingKeys, entryKeys, expenseKeys, expensePaymentTraces,
                documentGroups, new Vector(), new Vector());
    }

    /**
     * Overload for layout without financial expense data.
     */
    private void layoutGridWithLinesAndAdvances(Vector advanceCollections, Vector advancePayments,
                                                Vector collectionKeys, Vector collectionTraces,
                                                Vector invoicePaymentTraces, Vector paymentKeys, Vector contracts,
                                                Vector manufacturingKeys, Vector entryKeys, Vector expenseKeys,
                                                Vector expensePaymentTraces, Vector documentGroups,
                                                Vector laborExpenseKeys, Vector laborPaymentTraces) {
        // Fills the two financial slots with empty vectors; after this every caller reaches the
        // full sixteen-list layoutPanel.
        layoutPanel(
                advanceCollections, advancePayments, collectionKeys, collectionTraces, invoicePaymentTraces,
                paymentKeys, contracts, manufacturingKeys, entryKeys, expenseKeys, expensePaymentTraces,
                documentGroups, laborExpenseKeys, laborPaymentTraces, new Vector(), new Vector());
    }

    /**
     * Lays out all traceability panels in the main panel based on the current
     * view option.
     *
     * @param advanceCollections     sales advance (entrega a cuenta) keys
     * @param advancePayments        purchase advance (pago a cuenta) keys
     * @param collectionKeys         collection keys, paired with the collection traces
     * @param collectionTraces       sales invoice collection trace keys
     * @param invoicePaymentTraces   purchase invoice payment trace keys
     * @param paymentKeys            payment keys, paired in order with the invoice, expense,
     *                               labor and financial payment traces
     * @param contracts              contract keys
     * @param manufacturingKeys      manufacturing order keys
     * @param entryKeys              journal entry keys; more are added while laying out
     * @param expenseKeys            expense keys
     * @param expensePaymentTraces   expense payment trace keys
     * @param documentGroups         sales budgets, orders, delivery notes, invoices, then
     *                               purchase budgets, orders, entries, invoices
     * @param laborExpenseKeys       labor expense keys
     * @param laborPaymentTraces     labor expense payment trace keys
     * @param bankEntryKeys          financial expense (bank entry) keys
     * @param financialPaymentTraces financial expense payment trace keys
     */
    @SuppressWarnings("unchecked")
    private void layoutPanel(Vector advanceCollections, Vector advancePayments, Vector collectionKeys,
                             Vector collectionTraces, Vector invoicePaymentTraces, Vector paymentKeys,
                             Vector contracts, Vector manufacturingKeys, Vector entryKeys, Vector expenseKeys,
                             Vector expensePaymentTraces, Vector documentGroups, Vector laborExpenseKeys,
                             Vector laborPaymentTraces, Vector bankEntryKeys, Vector financialPaymentTraces) {

        // Row 0 of the content grid holds the option panels, and each result block goes on a later
        // row.
        int currentRow = 0;

        // Drops everything from the previous load, so each call builds the content from nothing.
        mainPanel.removeAllChildren();

        WatermarkedPanel contentPanel = new WatermarkedPanel();

        // The scroll panel wraps a new content panel each time, which lets the content grow beyond
        // the preferred size set at the end.
        mainPanel.addChild(new ScrollPanel(contentPanel), BorderLayout.CENTER);

        contentPanel.setLayout2(new GridBagLayout());

        // The view options take grid column 0 and the search options column 1 on row 0. Result
        // blocks below span both columns.
        contentPanel.addChild(viewPanel, new GridBagConstraints(0, currentRow, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));

        contentPanel.addChild(searchPanel, new GridBagConstraints(1, currentRow, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));

        currentRow++;

        // The simple view puts one compact row per record into the sales, purchase, manufacturing,
        // accounting and documents tables, laid side by side.
        if (viewSimpleButton.isSelected2()) {

            // Collects attachment rows from every group shown, for the documents table.
            Vector documents = new Vector();

            WatermarkedPanel watermarkedPanel = new WatermarkedPanel();

            watermarkedPanel.setLayout2(new GridBagLayout());

            Vector documentsVenta = new Vector();

            // Sales budgets: the queried columns are the key, item 1, item 0, the auxiliary field
            // and item 21. After the type code goes in at 0 and the label at 2, each row reads
            // [code, key, label, item 1, item 0, aux, item 21], in header order.
            if (((Vector) documentGroups.elementAt(0)).size() > 0) {

                Vector columns = new Vector();

                columns.add(new FilterCondition(BudgetDocument.getStandardInstance().getHelper()));
                columns.add(new FilterCondition(BudgetDocument.getStandardInstance().getItem(1)));
                columns.add(new FilterCondition(BudgetDocument.getStandardInstance().getItem(0)));
                columns.add(new FilterCondition(BudgetDocument.getStandardInstance().getAuxiliaryField()));
                columns.add(new FilterCondition(BudgetDocument.getStandardInstance().getItem(21)));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getHelper()),
                        (Vector) documentGroups.elementAt(0)));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        (Section) BudgetDocument.getStandardInstance(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    // Code 1 tells the sales double-click handler to open the row through
                    // BudgetDocument.
                    dato.insertElementAt(new IntValue(1), 0);
                    // Only the first row of a group gets the label. Three budgets, for example,
                    // show it on the first row and blanks on the next two, which visually groups
                    // them.
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("presupuesto")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsVenta.add(dato);
                }

                // The attachments of every budget go into the shared documents list.
                documents.addAll(buildRows(BudgetDocument.getStandardInstance(), (Vector) documentGroups.elementAt(0)));
            }

            // Sales orders use the same column set and layout, with type code 2.
            if (((Vector) documentGroups.elementAt(1)).size() > 0) {

                Vector columns = new Vector();

                columns.add(new FilterCondition(OrderDocument.getStandardInstance().getHelper()));
                columns.add(new FilterCondition(OrderDocument.getStandardInstance().getItem(1)));
                columns.add(new FilterCondition(OrderDocument.getStandardInstance().getItem(0)));
                columns.add(new FilterCondition(OrderDocument.getStandardInstance().getAuxiliaryField()));
                columns.add(new FilterCondition(OrderDocument.getStandardInstance().getItem(21)));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getHelper()),
                        (Vector) documentGroups.elementAt(1)));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        (Section) OrderDocument.getStandardInstance(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(2), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("pedido")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsVenta.add(dato);
                }

                documents.addAll(buildRows(OrderDocument.getStandardInstance(), (Vector) documentGroups.elementAt(1)));
            }

            // Sales delivery notes use type code 3 and the AlbaranView section.
            if (((Vector) documentGroups.elementAt(2)).size() > 0) {

                Vector columns = new Vector();

                columns.add(new FilterCondition(AlbaranView.getAlbaran().getHelper()));
                columns.add(new FilterCondition(AlbaranView.getAlbaran().getItem(1)));
                columns.add(new FilterCondition(AlbaranView.getAlbaran().getItem(0)));
                columns.add(new FilterCondition(AlbaranView.getAlbaran().getAuxiliaryField()));
                columns.add(new FilterCondition(AlbaranView.getAlbaran().getItem(21)));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getHelper()),
                        (Vector) documentGroups.elementAt(2)));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        (Section) AlbaranView.getAlbaran(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(3), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("albaran")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsVenta.add(dato);
                }

                documents.addAll(buildRows(AlbaranView.getAlbaran(), (Vector) documentGroups.elementAt(2)));
            }

            // Sales invoices use type code 4 and the InvoiceListView section.
            if (((Vector) documentGroups.elementAt(3)).size() > 0) {

                Vector columns = new Vector();

                columns.add(new FilterCondition(InvoiceListView.getInvoiceView().getHelper()));
                columns.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)));
                columns.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(0)));
                columns.add(new FilterCondition(InvoiceListView.getInvoiceView().getAuxiliaryField()));
                columns.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(21)));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getHelper()),
                        (Vector) documentGroups.elementAt(3)));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        (Section) InvoiceListView.getInvoiceView(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(4), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("factura")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsVenta.add(dato);
                }

                // fetchT7 over the invoice keys adds journal keys to entryKeys. The caller's
                // vector is changed, which is why the overloads pass fresh vectors.
                entryKeys.addAll(PaymentAllocator.fetchT7((Vector) documentGroups.elementAt(3)));
                documents.addAll(buildRows(InvoiceListView.getInvoiceView(), (Vector) documentGroups.elementAt(3)));
            }

            // Contracts use type code 5 and are taken from the contracts list, not from
            // documentGroups.
            if (contracts.size() > 0) {

                Vector columns = new Vector();

                columns.add(new FilterCondition(ContractDocument.getStandard().getHelper()));
                columns.add(new FilterCondition(ContractDocument.getStandard().getItem(1)));
                columns.add(new FilterCondition(ContractDocument.getStandard().getItem(0)));
                columns.add(new FilterCondition(ContractDocument.getStandard().getAuxiliaryField()));
                columns.add(new FilterCondition(ContractDocument.getStandard().getItem(21)));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getHelper()),
                        contracts));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        (Section) ContractDocument.getStandard(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(5), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("contrato")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsVenta.add(dato);
                }

                documents.addAll(buildRows(ContractDocument.getStandard(), contracts));
            }

            // Advance collections read item 2, item 0, the auxiliary field and item 6 of
            // CollectionsList. These are other field positions than in the document sections, but
            // they fill the same four display columns.
            if (advanceCollections.size() > 0) {

                Vector columns = new Vector();

                columns.add(new FilterCondition(CollectionsList.getInstance().getHelper()));
                columns.add(new FilterCondition(CollectionsList.getInstance().getItem(2)));
                columns.add(new FilterCondition(CollectionsList.getInstance().getItem(0)));
                columns.add(new FilterCondition(CollectionsList.getInstance().getAuxiliaryField()));
                columns.add(new FilterCondition(CollectionsList.getInstance().getItem(6)));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getHelper()),
                        advanceCollections));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        (Section) CollectionsList.getInstance(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(6), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("entregaACuenta")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsVenta.add(dato);
                }

                // fetchT8 over the advance collection keys adds their journal keys.
                entryKeys.addAll(PaymentAllocator.fetchT8(advanceCollections));
                documents.addAll(buildRows(CollectionsList.getInstance(), advanceCollections));
            }

            // Collection rows are queried from the trace table. The CollectionsList columns are
            // reached through the trace's item 1, so the hidden key column holds the collection
            // key that code 7 opens, while the last column comes from trace item 2.
            if (collectionTraces.size() > 0) {

                FilterList filtroT = new FilterList(
                        (ListField) SalesInvoiceCollectionTrace.getInstance().getItem(1), true);

                Vector columns = new Vector();

                columns.add(new FilterCondition(CollectionsList.getInstance().getHelper(), filtroT));
                columns.add(new FilterCondition(CollectionsList.getInstance().getItem(2), filtroT));
                columns.add(new FilterCondition(CollectionsList.getInstance().getItem(0), filtroT));
                columns.add(new FilterCondition(CollectionsList.getInstance().getAuxiliaryField(), filtroT));
                columns.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(2)));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getHelper()),
                        collectionTraces));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        SalesInvoiceCollectionTrace.getInstance(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(7), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("cobro")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsVenta.add(dato);
                }

                // The journal keys and attachments are taken from collectionKeys, not from the
                // trace keys, because they belong to the collections themselves.
                entryKeys.addAll(PaymentAllocator.fetchT8(collectionKeys));
                documents.addAll(buildRows(CollectionsList.getInstance(), collectionKeys));
            }

            // The sales table is added only when it has rows, at grid column 0 spanning two rows.
            // An absent table leaves its column empty, and GridBagLayout gives an empty column no
            // width.
            if (!documentsVenta.isEmpty()) {
                salesTable.setData(documentsVenta);
                watermarkedPanel.addChild(salesTable, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
            }

            // Purchase rows are gathered separately but feed the same shared documents and entry
            // lists.
            Vector documentsCompra = new Vector();

            // Purchase budgets reuse type code 1. The purchase double-click handler reads it as
            // PurchaseBudgetDocument.
            if (((Vector) documentGroups.elementAt(4)).size() > 0) {

                Vector columns = new Vector();

                columns.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getHelper()));
                columns.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getItem(1)));
                columns.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getItem(0)));
                columns.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getAuxiliaryField()));
                columns.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getItem(21)));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(PurchaseBudgetDocument.getInstance().getHelper()),
                        (Vector) documentGroups.elementAt(4)));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        (Section) PurchaseBudgetDocument.getInstance(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(1), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("presupuesto")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsCompra.add(dato);
                }

                documents.addAll(buildRows(PurchaseBudgetDocument.getInstance(), (Vector) documentGroups.elementAt(4)));
            }

            // Purchase orders use type code 2 and group 5.
            if (((Vector) documentGroups.elementAt(5)).size() > 0) {

                Vector columns = new Vector();

                columns.add(new FilterCondition(PurchaseOrderDocument.getInstance().getHelper()));
                columns.add(new FilterCondition(PurchaseOrderDocument.getInstance().getItem(1)));
                columns.add(new FilterCondition(PurchaseOrderDocument.getInstance().getItem(0)));
                columns.add(new FilterCondition(PurchaseOrderDocument.getInstance().getAuxiliaryField()));
                columns.add(new FilterCondition(PurchaseOrderDocument.getInstance().getItem(21)));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getHelper()),
                        (Vector) documentGroups.elementAt(5)));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        (Section) PurchaseOrderDocument.getInstance(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(2), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("pedido")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsCompra.add(dato);
                }

                documents.addAll(buildRows(PurchaseOrderDocument.getInstance(), (Vector) documentGroups.elementAt(5)));
            }

            // Purchase entries use type code 3, group 6 and the DeliveryNotes section.
            if (((Vector) documentGroups.elementAt(6)).size() > 0) {

                Vector columns = new Vector();

                columns.add(new FilterCondition(DeliveryNotes.getInstance().getHelper()));
                columns.add(new FilterCondition(DeliveryNotes.getInstance().getItem(1)));
                columns.add(new FilterCondition(DeliveryNotes.getInstance().getItem(0)));
                columns.add(new FilterCondition(DeliveryNotes.getInstance().getAuxiliaryField()));
                columns.add(new FilterCondition(DeliveryNotes.getInstance().getItem(21)));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getHelper()),
                        (Vector) documentGroups.elementAt(6)));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        (Section) DeliveryNotes.getInstance(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(3), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("entrada")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsCompra.add(dato);
                }

                documents.addAll(buildRows(DeliveryNotes.getInstance(), (Vector) documentGroups.elementAt(6)));
            }

            // Purchase invoices use type code 4 and group 7.
            if (((Vector) documentGroups.elementAt(7)).size() > 0) {

                Vector columns = new Vector();

                columns.add(new FilterCondition(PurchaseInvoice.getInstance().getHelper()));
                columns.add(new FilterCondition(PurchaseInvoice.getInstance().getItem(1)));
                columns.add(new FilterCondition(PurchaseInvoice.getInstance().getItem(0)));
                columns.add(new FilterCondition(PurchaseInvoice.getInstance().getAuxiliaryField()));
                columns.add(new FilterCondition(PurchaseInvoice.getInstance().getItem(21)));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getHelper()),
                        (Vector) documentGroups.elementAt(7)));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        (Section) PurchaseInvoice.getInstance(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(4), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("factura")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsCompra.add(dato);
                }

                // fetchT10 over the purchase invoice keys adds their journal keys.
                entryKeys.addAll(PaymentAllocator.fetchT10((Vector) documentGroups.elementAt(7)));
                documents.addAll(buildRows(PurchaseInvoice.getInstance(), (Vector) documentGroups.elementAt(7)));
            }

            // Advance payments use type code 6 and read the PaymentTable fields at the same
            // positions as the advance collections block.
            if (advancePayments.size() > 0) {

                Vector columns = new Vector();

                columns.add(new FilterCondition(PaymentTable.getInstance().getHelper()));
                columns.add(new FilterCondition(PaymentTable.getInstance().getItem(2)));
                columns.add(new FilterCondition(PaymentTable.getInstance().getItem(0)));
                columns.add(new FilterCondition(PaymentTable.getInstance().getAuxiliaryField()));
                columns.add(new FilterCondition(PaymentTable.getInstance().getItem(6)));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getHelper()),
                        advancePayments));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        (Section) PaymentTable.getInstance(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(6), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("entregaACuenta")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsCompra.add(dato);
                }

                // fetchT11 over the advance payment keys adds their journal keys.
                entryKeys.addAll(PaymentAllocator.fetchT11(advancePayments));
                documents.addAll(buildRows(PaymentTable.getInstance(), advancePayments));
            }

            // Invoice payment rows come from the trace table, with the payment columns reached
            // through trace item 1. Their key column therefore holds the payment key that code 7
            // opens.
            if (invoicePaymentTraces.size() > 0) {

                FilterList filtroT = new FilterList(
                        (ListField) PurchaseInvoicePaymentTrace.getInstance().getItem(1), true);

                Vector columns = new Vector();

                columns.add(new FilterCondition(PaymentTable.getInstance().getHelper(), filtroT));
                columns.add(new FilterCondition(PaymentTable.getInstance().getItem(2), filtroT));
                columns.add(new FilterCondition(PaymentTable.getInstance().getItem(0), filtroT));
                columns.add(new FilterCondition(PaymentTable.getInstance().getAuxiliaryField(), filtroT));
                columns.add(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getItem(2)));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getHelper()),
                        invoicePaymentTraces));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        PurchaseInvoicePaymentTrace.getInstance(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(7), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("pago")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsCompra.add(dato);
                }

                // fetchT11 is given the whole paymentKeys list, which in mode 1 also holds the
                // expense, labor and financial payments.
                entryKeys.addAll(PaymentAllocator.fetchT11(paymentKeys));
            }

            // Expense invoices use type code 8 and take their last column from item 12.
            if (expenseKeys.size() > 0) {

                Vector columns = new Vector();

                columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getHelper()));
                columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(1)));
                columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(0)));
                columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getAuxiliaryField()));
                columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(12)));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getHelper()),
                        expenseKeys));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        (Section) ExpenseInvoiceTable.getInstance(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(8), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("gasto")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsCompra.add(dato);
                }

                documents.addAll(buildRows(ExpenseInvoiceTable.getInstance(), expenseKeys));
            }

            // Expense payments use type code 9. The payment columns are reached through item 1 of
            // the expense trace.
            if (expensePaymentTraces.size() > 0) {

                FilterList filtroT = new FilterList(
                        (ListField) ExpenseInvoicePaymentTrace.getInstance().getItem(1),
                        true);

                Vector columns = new Vector();

                columns.add(new FilterCondition(PaymentTable.getInstance().getHelper(), filtroT));
                columns.add(new FilterCondition(PaymentTable.getInstance().getItem(2), filtroT));
                columns.add(new FilterCondition(PaymentTable.getInstance().getItem(0), filtroT));
                columns.add(new FilterCondition(PaymentTable.getInstance().getAuxiliaryField(), filtroT));
                columns.add(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getItem(2)));

                Vector filters = new Vector();
                filters.add(new FilterNode(
                        new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getHelper()),
                        expensePaymentTraces));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        ExpenseInvoicePaymentTrace.getInstance(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(9), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("pago")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsCompra.add(dato);
                }

                // The same fetchT11 over the whole payment list runs in each payment block whose
                // traces are present.
                entryKeys.addAll(PaymentAllocator.fetchT11(paymentKeys));
            }

            // Labor expenses use type code 10 and take their last column from item 17.
            if (laborExpenseKeys.size() > 0) {

                Vector columns = new Vector();

                columns.add(new FilterCondition(LaborExpense.getInstance().getHelper()));
                columns.add(new FilterCondition(LaborExpense.getInstance().getItem(1)));
                columns.add(new FilterCondition(LaborExpense.getInstance().getItem(0)));
                columns.add(new FilterCondition(LaborExpense.getInstance().getAuxiliaryField()));
                columns.add(new FilterCondition(LaborExpense.getInstance().getItem(17)));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(LaborExpense.getInstance().getHelper()),
                        laborExpenseKeys));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        (Section) LaborExpense.getInstance(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(10), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("gastoLaboral")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsCompra.add(dato);
                }

                documents.addAll(buildRows(LaborExpense.getInstance(), laborExpenseKeys));
            }

            // Labor payments also use code 9, since every code-9 row carries a payment key that
            // the handler opens in PaymentTable.
            if (laborPaymentTraces.size() > 0) {

                FilterList filtroT = new FilterList(
                        (ListField) LaborExpensePaymentTrace.getInstance().getItem(1), true);

                Vector columns = new Vector();

                columns.add(new FilterCondition(PaymentTable.getInstance().getHelper(), filtroT));
                columns.add(new FilterCondition(PaymentTable.getInstance().getItem(2), filtroT));
                columns.add(new FilterCondition(PaymentTable.getInstance().getItem(0), filtroT));
                columns.add(new FilterCondition(PaymentTable.getInstance().getAuxiliaryField(), filtroT));
                columns.add(new FilterCondition(LaborExpensePaymentTrace.getInstance().getItem(2)));

                Vector filters = new Vector();
                filters.add(new FilterNode(
                        new FilterCondition(LaborExpensePaymentTrace.getInstance().getHelper()),
                        laborPaymentTraces));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        LaborExpensePaymentTrace.getInstance(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(9), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("pago")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsCompra.add(dato);
                }

                entryKeys.addAll(PaymentAllocator.fetchT11(paymentKeys));
            }

            // Bank entries use type code 11. Their display fields come from items 2, 0, the
            // auxiliary field and 14.
            if (bankEntryKeys.size() > 0) {

                Vector columns = new Vector();

                columns.add(new FilterCondition(BankEntryTable.getInstance().getHelper()));
                columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(2)));
                columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(0)));
                columns.add(new FilterCondition(BankEntryTable.getInstance().getAuxiliaryField()));
                columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(14)));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(BankEntryTable.getInstance().getHelper()),
                        bankEntryKeys));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        (Section) BankEntryTable.getInstance(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(11), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("gastoFinanciero")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsCompra.add(dato);
                }

                documents.addAll(buildRows(BankEntryTable.getInstance(), bankEntryKeys));
            }

            // Financial payments also use type code 9, with the payment columns reached through
            // item 1 of the financial trace.
            if (financialPaymentTraces.size() > 0) {

                FilterList filtroT = new FilterList(
                        (ListField) FinancialExpensePaymentTrace.getInstance().getItem(1), true);

                Vector columns = new Vector();

                columns.add(new FilterCondition(PaymentTable.getInstance().getHelper(), filtroT));
                columns.add(new FilterCondition(PaymentTable.getInstance().getItem(2), filtroT));
                columns.add(new FilterCondition(PaymentTable.getInstance().getItem(0), filtroT));
                columns.add(new FilterCondition(PaymentTable.getInstance().getAuxiliaryField(), filtroT));
                columns.add(new FilterCondition(FinancialExpensePaymentTrace.getInstance().getItem(2)));

                Vector filters = new Vector();
                filters.add(new FilterNode(
                        new FilterCondition(FinancialExpensePaymentTrace.getInstance().getHelper()),
                        financialPaymentTraces));

                Vector datos = DatabaseSession.getInstance().queryFromStart(
                        FinancialExpensePaymentTrace.getInstance(), columns, filters);

                int numCampos = datos.size();
                for (int j = 0; j < numCampos; j++) {
                    Vector dato = (Vector) datos.elementAt(j);
                    dato.insertElementAt(new IntValue(9), 0);
                    if (j == 0)
                        dato.insertElementAt(new TextValue(Messages.get("pago")), 2);
                    else
                        dato.insertElementAt(new TextValue(""), 2);
                    documentsCompra.add(dato);
                }

                entryKeys.addAll(PaymentAllocator.fetchT11(paymentKeys));
            }

            // The purchase table is added at grid column 1, spanning two rows, only when it has
            // rows.
            if (!documentsCompra.isEmpty()) {
                purchasesTable.setData(documentsCompra);
                watermarkedPanel.addChild(purchasesTable, new GridBagConstraints(1, 0, 1, 2, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
            }

            // Attachments of every payment are added once here, whichever trace blocks produced
            // them.
            if (!paymentKeys.isEmpty()) {
                documents.addAll(buildRows(PaymentTable.getInstance(), paymentKeys));
            }

            Vector fabricacion = new Vector();

            // Manufacturing orders are queried without any inserted code or label, so their rows
            // fit the four manufacturing headers as they are.
            if (manufacturingKeys.size() > 0) {

                Vector columns = new Vector();

                columns.add(new FilterCondition(ManufacturingTable.getInstance().getHelper()));
                columns.add(new FilterCondition(ManufacturingTable.getInstance().getItem(2)));
                columns.add(new FilterCondition(ManufacturingTable.getInstance().getItem(0)));
                columns.add(new FilterCondition(ManufacturingTable.getInstance().getAuxiliaryField()));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(ManufacturingTable.getInstance().getHelper()),
                        manufacturingKeys));

                fabricacion = DatabaseSession.getInstance().queryFromStart((Section) ManufacturingTable.getInstance(), columns,
                        filters);
            }

            // The manufacturing table takes grid column 2, spanning two rows, when not empty.
            if (!fabricacion.isEmpty()) {
                manufacturingTable.setData(fabricacion);
                watermarkedPanel.addChild(manufacturingTable, new GridBagConstraints(2, 0, 1, 2, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
            }

            // The journal query has to run after every block above, because each of them may have
            // added keys to entryKeys.
            Vector asientos = new Vector();

            if (entryKeys.size() > 0) {

                Vector columns = new Vector();

                columns.add(new FilterCondition(JournalEntries.getInstance().getHelper()));
                columns.add(new FilterCondition(JournalEntries.getInstance().getItem(1)));
                columns.add(new FilterCondition(JournalEntries.getInstance().getItem(5)));
                columns.add(new FilterCondition(JournalEntries.getInstance().getAuxiliaryField()));

                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getHelper()),
                        entryKeys));

                asientos = DatabaseSession.getInstance().queryFromStart((Section) JournalEntries.getInstance(), columns,
                        filters);
            }

            // Journal entries sit in grid column 3, row 0, above the documents table.
            if (!asientos.isEmpty()) {
                accountingTable.setData(asientos);
                watermarkedPanel.addChild(accountingTable, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
            }

            // Attachments sit in grid column 3, row 1, under the journal entries.
            if (!documents.isEmpty()) {
                documentsTable.setData(documents);
                watermarkedPanel.addChild(documentsTable, new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
            }

            // The whole result grid goes on row 1 of the content panel and spans both option
            // columns.
            contentPanel.addChild(watermarkedPanel, new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));

        } else if (viewExtendedButton.isSelected2()) {

            // In the extended view each non-empty group gets its own SortableTable, stacked one
            // per row. The fields are reassigned on every load, and the callback passes the first
            // entry of getCurrentPageKeys() to the record editor.
            if (((Vector) documentGroups.elementAt(0)).size() > 0) {
                salesBudgets = new SortableTable(BudgetDocument.getStandardInstance(), false, (row, column) -> MenuActions
                        .showRecordEditorFor((AttachmentBaseTable) BudgetDocument.getStandardInstance(), (LongValue) salesBudgets.getCurrentPageKeys().elementAt(0)),
                        false);
                salesBudgets.getPanel().setBorder2(new StyledTitledBorder(Messages.get("presupuestos")));
                // Each table panel spans both option columns on the current row.
                contentPanel.addChild(salesBudgets.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getHelper()),
                        (Vector) documentGroups.elementAt(0)));
                // The table loads only the records whose key is in this group.
                salesBudgets.loadRecords(filters);
                // currentRow advances only when a table is added, so skipped groups leave no gaps.
                currentRow++;
                salesBudgets.freeze();
            }

            if (((Vector) documentGroups.elementAt(1)).size() > 0) {
                salesOrders = new SortableTable(OrderDocument.getStandardInstance(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) OrderDocument.getStandardInstance(),
                                (LongValue) salesOrders.getCurrentPageKeys().elementAt(0)), false);
                salesOrders.getPanel().setBorder2(new StyledTitledBorder(Messages.get("pedidos")));
                contentPanel.addChild(salesOrders.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getHelper()),
                        (Vector) documentGroups.elementAt(1)));
                salesOrders.loadRecords(filters);
                currentRow++;
                salesOrders.freeze();
            }

            if (((Vector) documentGroups.elementAt(2)).size() > 0) {
                salesDeliveryNotes = new SortableTable(AlbaranView.getAlbaran(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) AlbaranView.getAlbaran(),
                                (LongValue) salesDeliveryNotes.getCurrentPageKeys().elementAt(0)),
                        false);
                salesDeliveryNotes.getPanel().setBorder2(new StyledTitledBorder(Messages.get("albaranes")));
                contentPanel.addChild(salesDeliveryNotes.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getHelper()),
                        (Vector) documentGroups.elementAt(2)));
                salesDeliveryNotes.loadRecords(filters);
                currentRow++;
                salesDeliveryNotes.freeze();
            }

            if (((Vector) documentGroups.elementAt(3)).size() > 0) {
                salesInvoices = new SortableTable(InvoiceListView.getInvoiceView(), false, (row, column) -> MenuActions
                        .showRecordEditorFor((AttachmentBaseTable) InvoiceListView.getInvoiceView(), (LongValue) salesInvoices.getCurrentPageKeys().elementAt(0)),
                        false);
                salesInvoices.getPanel().setBorder2(new StyledTitledBorder(Messages.get("facturas")));
                contentPanel.addChild(salesInvoices.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getHelper()),
                        (Vector) documentGroups.elementAt(3)));
                salesInvoices.loadRecords(filters);
                // The sales invoice journal keys are added the same way as in the simple view.
                entryKeys.addAll(PaymentAllocator.fetchT7((Vector) documentGroups.elementAt(3)));
                currentRow++;
                salesInvoices.freeze();
            }

            if (contracts.size() > 0) {
                salesContracts = new SortableTable(ContractDocument.getStandard(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) ContractDocument.getStandard(),
                                (LongValue) salesContracts.getCurrentPageKeys().elementAt(0)),
                        false);
                salesContracts.getPanel().setBorder2(new StyledTitledBorder(Messages.get("contratos")));
                contentPanel.addChild(salesContracts.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getHelper()),
                        contracts));
                salesContracts.loadRecords(filters);
                currentRow++;
                salesContracts.freeze();
            }

            if (advanceCollections.size() > 0) {
                salesAdvances = new SortableTable(CollectionsList.getInstance(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) CollectionsList.getInstance(),
                                (LongValue) salesAdvances.getCurrentPageKeys().elementAt(0)),
                        false);
                salesAdvances.getPanel().setBorder2(new StyledTitledBorder(Messages.get("entregaACuenta")));
                contentPanel.addChild(salesAdvances.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getHelper()),
                        advanceCollections));
                salesAdvances.loadRecords(filters);
                entryKeys.addAll(PaymentAllocator.fetchT8(advanceCollections));
                currentRow++;
                salesAdvances.freeze();
            }

            if (collectionTraces.size() > 0) {
                // Collection traces are listed from the trace table, but the callback opens the
                // collection. It finds the trace key's index in collectionTraces and reads the
                // same index from collectionKeys: with traces [t1, t2] and collections [c1, c2], a
                // key t2 gives index 1 and opens c2.
                salesCollections = new SortableTable(SalesInvoiceCollectionTrace.getInstance(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) CollectionsList.getInstance(),
                                (LongValue) collectionKeys.elementAt(collectionTraces.indexOf(salesCollections.getCurrentPageKeys().elementAt(0)))),
                        false);
                salesCollections.getPanel().setBorder2(new StyledTitledBorder(Messages.get("cobros")));
                contentPanel.addChild(salesCollections.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getHelper()),
                        collectionTraces));
                salesCollections.loadRecords(filters);
                // The journal keys come from the collections, not from the traces.
                entryKeys.addAll(PaymentAllocator.fetchT8(collectionKeys));
                currentRow++;
                salesCollections.freeze();
            }

            // Purchase groups 4 to 7 follow the same pattern as the sales groups, each titled with
            // its own message key.
            if (((Vector) documentGroups.elementAt(4)).size() > 0) {
                purchaseBudgets = new SortableTable(PurchaseBudgetDocument.getInstance(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) PurchaseBudgetDocument.getInstance(),
                                (LongValue) purchaseBudgets.getCurrentPageKeys().elementAt(0)),
                        false);
                purchaseBudgets.getPanel().setBorder2(new StyledTitledBorder(Messages.get("presupuestosDeCompras")));
                contentPanel.addChild(purchaseBudgets.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(PurchaseBudgetDocument.getInstance().getHelper()),
                        (Vector) documentGroups.elementAt(4)));
                purchaseBudgets.loadRecords(filters);
                currentRow++;
                purchaseBudgets.freeze();
            }

            if (((Vector) documentGroups.elementAt(5)).size() > 0) {
                purchaseOrders = new SortableTable(PurchaseOrderDocument.getInstance(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) PurchaseOrderDocument.getInstance(),
                                (LongValue) purchaseOrders.getCurrentPageKeys().elementAt(0)),
                        false);
                purchaseOrders.getPanel().setBorder2(new StyledTitledBorder(Messages.get("pedidosAProveedor")));
                contentPanel.addChild(purchaseOrders.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getHelper()),
                        (Vector) documentGroups.elementAt(5)));
                purchaseOrders.loadRecords(filters);
                currentRow++;
                purchaseOrders.freeze();
            }

            if (((Vector) documentGroups.elementAt(6)).size() > 0) {
                purchaseEntries = new SortableTable(DeliveryNotes.getInstance(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) DeliveryNotes.getInstance(),
                                (LongValue) purchaseEntries.getCurrentPageKeys().elementAt(0)),
                        false);
                purchaseEntries.getPanel().setBorder2(new StyledTitledBorder(Messages.get("entradas")));
                contentPanel.addChild(purchaseEntries.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getHelper()),
                        (Vector) documentGroups.elementAt(6)));
                purchaseEntries.loadRecords(filters);
                currentRow++;
                purchaseEntries.freeze();
            }

            if (((Vector) documentGroups.elementAt(7)).size() > 0) {
                purchaseInvoices = new SortableTable(PurchaseInvoice.getInstance(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) PurchaseInvoice.getInstance(),
                                (LongValue) purchaseInvoices.getCurrentPageKeys().elementAt(0)),
                        false);
                purchaseInvoices.getPanel().setBorder2(new StyledTitledBorder(Messages.get("facturaDeCompras")));
                contentPanel.addChild(purchaseInvoices.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getHelper()),
                        (Vector) documentGroups.elementAt(7)));
                purchaseInvoices.loadRecords(filters);
                // Purchase invoice journal keys are added through fetchT10, as in the simple view.
                entryKeys.addAll(PaymentAllocator.fetchT10((Vector) documentGroups.elementAt(7)));
                currentRow++;
                purchaseInvoices.freeze();
            }

            if (advancePayments.size() > 0) {
                purchaseAdvances = new SortableTable(PaymentTable.getInstance(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) PaymentTable.getInstance(),
                                (LongValue) purchaseAdvances.getCurrentPageKeys().elementAt(0)),
                        false);
                purchaseAdvances.getPanel().setBorder2(new StyledTitledBorder(Messages.get("pagosACuenta")));
                contentPanel.addChild(purchaseAdvances.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getHelper()),
                        advancePayments));
                purchaseAdvances.loadRecords(filters);
                // Advance payment journal keys are added through fetchT11, as in the simple view.
                entryKeys.addAll(PaymentAllocator.fetchT11(advancePayments));
                currentRow++;
                purchaseAdvances.freeze();
            }

            if (invoicePaymentTraces.size() > 0) {
                // Invoice payment traces are the first part of paymentKeys, so a trace's index in
                // invoicePaymentTraces is also the index of its payment.
                salesPayments = new SortableTable(PurchaseInvoicePaymentTrace.getInstance(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) PaymentTable.getInstance(),
                                (LongValue) paymentKeys.elementAt(invoicePaymentTraces.indexOf(salesPayments.getCurrentPageKeys().elementAt(0)))),
                        false);
                salesPayments.getPanel().setBorder2(new StyledTitledBorder(Messages.get("pagos")));
                contentPanel.addChild(salesPayments.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getHelper()),
                        invoicePaymentTraces));
                salesPayments.loadRecords(filters);
                // Adds the journal keys of the whole payment list; the later payment blocks skip
                // this step when this block ran.
                entryKeys.addAll(PaymentAllocator.fetchT11(paymentKeys));
                currentRow++;
                salesPayments.freeze();
            }

            // Manufacturing orders open directly from their own keys.
            if (manufacturingKeys.size() > 0) {
                manufacturingOrders = new SortableTable(ManufacturingTable.getInstance(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) ManufacturingTable.getInstance(),
                                (LongValue) manufacturingOrders.getCurrentPageKeys().elementAt(0)),
                        false);
                manufacturingOrders.getPanel().setBorder2(new StyledTitledBorder(Messages.get("fabricacion")));
                contentPanel.addChild(manufacturingOrders.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(ManufacturingTable.getInstance().getHelper()),
                        manufacturingKeys));
                manufacturingOrders.loadRecords(filters);
                currentRow++;
                manufacturingOrders.freeze();
            }

            if (expenseKeys.size() > 0) {
                expenses = new SortableTable(ExpenseInvoiceTable.getInstance(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) ExpenseInvoiceTable.getInstance(),
                                (LongValue) expenses.getCurrentPageKeys().elementAt(0)),
                        false);
                expenses.getPanel().setBorder2(new StyledTitledBorder(Messages.get("gastos")));
                contentPanel.addChild(expenses.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getHelper()),
                        expenseKeys));
                expenses.loadRecords(filters);
                currentRow++;
                expenses.freeze();
            }

            if (laborExpenseKeys.size() > 0) {
                laborExpenses = new SortableTable(LaborExpense.getInstance(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) LaborExpense.getInstance(),
                                (LongValue) laborExpenses.getCurrentPageKeys().elementAt(0)),
                        false);
                laborExpenses.getPanel().setBorder2(new StyledTitledBorder(Messages.get("gastosLaborales")));
                contentPanel.addChild(laborExpenses.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(LaborExpense.getInstance().getHelper()),
                        laborExpenseKeys));
                laborExpenses.loadRecords(filters);
                currentRow++;
                laborExpenses.freeze();
            }

            if (expensePaymentTraces.size() > 0) {
                // Expense payments follow the invoice payments in paymentKeys, so the index is
                // offset by the invoice trace count. With two invoice traces, the expense trace at
                // index 1 opens paymentKeys[3].
                expensePayments = new SortableTable(ExpenseInvoicePaymentTrace.getInstance(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) PaymentTable.getInstance(),
                                (LongValue) paymentKeys.elementAt(
                                        invoicePaymentTraces.size() + expensePaymentTraces.indexOf(expensePayments.getCurrentPageKeys().elementAt(0)))),
                        false);
                expensePayments.getPanel().setBorder2(new StyledTitledBorder(Messages.get("pagos")));
                contentPanel.addChild(expensePayments.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getHelper()),
                        expensePaymentTraces));
                expensePayments.loadRecords(filters);
                // The payment journal keys are added here only when the invoice payment block did
                // not add them already.
                if (invoicePaymentTraces.size() == 0)
                    entryKeys.addAll(PaymentAllocator.fetchT11(paymentKeys));
                currentRow++;
                expensePayments.freeze();
            }

            if (laborPaymentTraces.size() > 0) {
                // Labor payments follow the invoice and expense payments. With one invoice trace
                // and two expense traces, the labor trace at index 0 opens paymentKeys[3].
                laborPayments = new SortableTable(LaborExpensePaymentTrace.getInstance(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) PaymentTable.getInstance(),
                                (LongValue) paymentKeys.elementAt(
                                        invoicePaymentTraces.size() + expensePaymentTraces.size() + laborPaymentTraces.indexOf(laborPayments.getCurrentPageKeys().elementAt(0)))),
                        false);
                laborPayments.getPanel().setBorder2(new StyledTitledBorder(Messages.get("pagos")));
                contentPanel.addChild(laborPayments.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(LaborExpensePaymentTrace.getInstance().getHelper()),
                        laborPaymentTraces));
                laborPayments.loadRecords(filters);
                // Same rule as for expense payments: this adds journal keys only when there are no
                // invoice payment traces.
                if (invoicePaymentTraces.size() == 0)
                    entryKeys.addAll(PaymentAllocator.fetchT11(paymentKeys));
                currentRow++;
                laborPayments.freeze();
            }

            if (bankEntryKeys.size() > 0) {
                // Bank entries open directly from their own keys.
                financialExpenses = new SortableTable(BankEntryTable.getInstance(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) BankEntryTable.getInstance(),
                                (LongValue) financialExpenses.getCurrentPageKeys().elementAt(0)),
                        false);
                financialExpenses.getPanel().setBorder2(new StyledTitledBorder(Messages.get("gastosFinancieros")));
                contentPanel.addChild(financialExpenses.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(BankEntryTable.getInstance().getHelper()),
                        bankEntryKeys));
                financialExpenses.loadRecords(filters);
                currentRow++;
                financialExpenses.freeze();
            }

            // Example offset: with one invoice trace, two expense traces and no labor traces, the
            // financial trace at index 0 opens paymentKeys[3].
            if (financialPaymentTraces.size() > 0) {
                // Payment keys hold the invoice, expense, labor and financial payments in that order
                financialPayments = new SortableTable(FinancialExpensePaymentTrace.getInstance(), false,
                        (row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) PaymentTable.getInstance(),
                                (LongValue) paymentKeys.elementAt(
                                        invoicePaymentTraces.size() + expensePaymentTraces.size() + laborPaymentTraces.size()
                                                + financialPaymentTraces.indexOf(financialPayments.getCurrentPageKeys().elementAt(0)))),
                        false);
                financialPayments.getPanel().setBorder2(new StyledTitledBorder(Messages.get("pagos")));
                contentPanel.addChild(financialPayments.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(FinancialExpensePaymentTrace.getInstance().getHelper()),
                        financialPaymentTraces));
                financialPayments.loadRecords(filters);
                // Financial payments follow the same rule for adding their journal keys.
                if (invoicePaymentTraces.size() == 0)
                    entryKeys.addAll(PaymentAllocator.fetchT11(paymentKeys));
                currentRow++;
                financialPayments.freeze();
            }

            // The journal table is built last, after every block above has had its chance to add
            // keys.
            if (entryKeys.size() > 0) {
                journalEntries = new SortableTable(JournalEntries.getInstance(), false, (row, column) -> MenuActions
                        .showRecordEditorFor((AttachmentBaseTable) JournalEntries.getInstance(), (LongValue) journalEntries.getCurrentPageKeys().elementAt(0)),
                        false);
                journalEntries.getPanel().setBorder2(new StyledTitledBorder(Messages.get("asientos")));
                contentPanel.addChild(journalEntries.getPanel(), new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getHelper()),
                        entryKeys));
                journalEntries.loadRecords(filters);
                currentRow++;
                journalEntries.freeze();
            }

        } else {

            // The lines view compares item quantities across the budget, order, delivery and
            // invoice stages, for sales on the left and purchases on the right.
            WatermarkedPanel watermarkedPanel = new WatermarkedPanel();

            watermarkedPanel.setLayout2(new GridBagLayout());

            // The sales stage keys are kept in a field because the sales lines double-click
            // handler filters its listings by them.
            salesDocuments = new Vector();

            salesDocuments.add((Vector) documentGroups.elementAt(0));
            salesDocuments.add((Vector) documentGroups.elementAt(1));
            salesDocuments.add((Vector) documentGroups.elementAt(2));
            salesDocuments.add((Vector) documentGroups.elementAt(3));

            // Maps each item reference to six key lists of unflagged lines: slots 0 to 2 for sales
            // budgets, orders and deliveries, and slots 3 to 5 for the purchase stages. Sales and
            // purchases share one map, which is why their slots differ.
            HashMap propPendiente = new HashMap();

            Vector datosVenta = new Vector();

            // Quantity decimals for sales come from the cache, which must hold an Integer.
            int decimales = ((Integer) ValueCache.getByName("decimales_cantidades_ventas").getValue()).intValue();

            // Maps each item reference to its display row. Rows are appended to datosVenta in
            // first-seen order, so the table shows items in the order they first appear.
            HashMap itemsVenta = new HashMap();

            Section section = PresupuestosLineasView.getPresupuestosLineas();

            Vector columns = new Vector();

            // Requested columns come back as the item reference, the quantity, the item 20 flag
            // and the line key, at indexes 0 to 3 of each line.
            columns.add(new FilterCondition(section.getItem(1)));
            columns.add(new FilterCondition(section.getItem(2)));
            columns.add(new FilterCondition(section.getItem(20)));
            columns.add(new FilterCondition(section.getHelper()));

            Vector filters = new Vector();
            filters.add(new FilterNode(new FilterCondition(section.getItem(0)),
                    (Vector) salesDocuments.elementAt(0)));

            Vector linesQuant = DatabaseSession.getInstance().queryFromStart(section, columns, filters);

            for (Vector line : (Vector<Vector>) linesQuant) {

                // The key is the reference value as a long, boxed to Long. Later lookups box a
                // long in the same way, so they find the same entry.
                long reference = ((Long) ((Value) line.elementAt(0)).getValue()).longValue();

                // A new row holds the reference and then seven zero decimals: 1 budget total, 2
                // budget unflagged, 3 order total, 4 order unflagged, 5 delivery total, 6 delivery
                // unflagged, 7 invoice total.
                Vector documentLines = (Vector) itemsVenta.computeIfAbsent(reference, k -> {
                    Vector newLine = new Vector();
                    newLine.add((Value) line.elementAt(0));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    datosVenta.add(newLine);
                    return newLine;
                });

                // Every item that appears in a budget, order or delivery line gets its six empty
                // key lists here.
                Vector linesKeys = (Vector) propPendiente.computeIfAbsent(reference, k -> {
                    Vector newLine = new Vector();
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    return newLine;
                });

                ((DecimalValue) documentLines.elementAt(1)).add((DecimalValue) line.elementAt(1));

                // A false flag counts the line as unflagged: its quantity is added to column 2 and
                // its key to slot 0. For example, lines of 3 (flagged) and 2 (unflagged) give a
                // total of 5, an unflagged 2 and one stored key.
                if (!((Boolean) ((Value) line.elementAt(2)).getValue()).booleanValue()) {

                    ((DecimalValue) documentLines.elementAt(2)).add((DecimalValue) line.elementAt(1));
                    ((Vector) linesKeys.elementAt(0)).add((LongValue) line.elementAt(3));

                }
            }

            // Order lines fill columns 3 and 4 and key slot 1, using the same column set as the
            // budget lines.
            section = PedidosLineasView.getPedidosLineas();

            columns = new Vector();

            columns.add(new FilterCondition(section.getItem(1)));
            columns.add(new FilterCondition(section.getItem(2)));
            columns.add(new FilterCondition(section.getItem(20)));
            columns.add(new FilterCondition(section.getHelper()));

            filters = new Vector();
            filters.add(new FilterNode(new FilterCondition(section.getItem(0)),
                    (Vector) salesDocuments.elementAt(1)));

            linesQuant = DatabaseSession.getInstance().queryFromStart(section, columns, filters);

            for (Vector line : (Vector<Vector>) linesQuant) {

                long reference = ((Long) ((Value) line.elementAt(0)).getValue()).longValue();

                Vector documentLines = (Vector) itemsVenta.computeIfAbsent(reference, k -> {
                    Vector newLine = new Vector();
                    newLine.add((Value) line.elementAt(0));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    datosVenta.add(newLine);
                    return newLine;
                });

                Vector linesKeys = (Vector) propPendiente.computeIfAbsent(reference, k -> {
                    Vector newLine = new Vector();
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    return newLine;
                });

                ((DecimalValue) documentLines.elementAt(3)).add((DecimalValue) line.elementAt(1));

                if (!((Boolean) ((Value) line.elementAt(2)).getValue()).booleanValue()) {

                    ((DecimalValue) documentLines.elementAt(4)).add((DecimalValue) line.elementAt(1));
                    ((Vector) linesKeys.elementAt(1)).add((LongValue) line.elementAt(3));

                }
            }

            // Delivery note lines fill columns 5 and 6 and key slot 2.
            section = DeliveryNoteLines.getInstance();

            columns = new Vector();

            columns.add(new FilterCondition(section.getItem(1)));
            columns.add(new FilterCondition(section.getItem(2)));
            columns.add(new FilterCondition(section.getItem(20)));
            columns.add(new FilterCondition(section.getHelper()));

            filters = new Vector();
            filters.add(new FilterNode(new FilterCondition(section.getItem(0)),
                    (Vector) salesDocuments.elementAt(2)));

            linesQuant = DatabaseSession.getInstance().queryFromStart(section, columns, filters);

            for (Vector line : (Vector<Vector>) linesQuant) {

                long reference = ((Long) ((Value) line.elementAt(0)).getValue()).longValue();

                Vector documentLines = (Vector) itemsVenta.computeIfAbsent(reference, k -> {
                    Vector newLine = new Vector();
                    newLine.add((Value) line.elementAt(0));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    datosVenta.add(newLine);
                    return newLine;
                });

                Vector linesKeys = (Vector) propPendiente.computeIfAbsent(reference, k -> {
                    Vector newLine = new Vector();
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    return newLine;
                });

                ((DecimalValue) documentLines.elementAt(5)).add((DecimalValue) line.elementAt(1));

                if (!((Boolean) ((Value) line.elementAt(2)).getValue()).booleanValue()) {

                    ((DecimalValue) documentLines.elementAt(6)).add((DecimalValue) line.elementAt(1));
                    ((Vector) linesKeys.elementAt(2)).add((LongValue) line.elementAt(3));

                }
            }

            // Invoice lines request only the reference and the quantity. They have no flag and
            // create no entry in propPendiente, so an item seen only on invoices has no key lists.
            section = FacturasLineasView.getFacturasLineas();

            columns = new Vector();

            columns.add(new FilterCondition(section.getItem(1)));
            columns.add(new FilterCondition(section.getItem(2)));

            filters = new Vector();
            filters.add(new FilterNode(new FilterCondition(section.getItem(0)),
                    (Vector) salesDocuments.elementAt(3)));

            linesQuant = DatabaseSession.getInstance().queryFromStart(section, columns, filters);

            for (Vector line : (Vector<Vector>) linesQuant) {

                long reference = ((Long) ((Value) line.elementAt(0)).getValue()).longValue();

                Vector documentLines = (Vector) itemsVenta.computeIfAbsent(reference, k -> {
                    Vector newLine = new Vector();
                    newLine.add((Value) line.elementAt(0));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    newLine.add(FixedPointMath.fromMicros(0L, decimales));
                    datosVenta.add(newLine);
                    return newLine;
                });

                ((DecimalValue) documentLines.elementAt(7)).add((DecimalValue) line.elementAt(1));

            }

            // The status marks and the pending count are worked out only when at least one sales
            // item was found.
            if (!datosVenta.isEmpty()) {

                int numPendingLines = 0;

                for (Vector datoVenta : (Vector<Vector>) datosVenta) {

                    // When a stage has no unflagged quantity, its "  x" cell shows status instead.
                    // It is blank if the stage total is zero, a true tick if the total fits within
                    // the next stage (10 against 12), and "   ?" if it is larger (10 against 8).
                    if (((Long) ((Value) datoVenta.elementAt(2)).getValue()).longValue() == 0L) {

                        if (((Long) ((Value) datoVenta.elementAt(1)).getValue()).longValue() == 0L)
                            datoVenta.setElementAt(new TextValue(""), 2);
                        else if (((Long) ((Value) datoVenta.elementAt(1)).getValue()).longValue() <= ((Long) ((Value) datoVenta
                                .elementAt(3)).getValue()).longValue())
                            datoVenta.setElementAt(new BooleanValue(true), 2);
                        else
                            datoVenta.setElementAt(new TextValue("   ?"), 2);
                    }

                    // Applies the same rule to the orders, compared with the deliveries.
                    if (((Long) ((Value) datoVenta.elementAt(4)).getValue()).longValue() == 0L) {

                        if (((Long) ((Value) datoVenta.elementAt(3)).getValue()).longValue() == 0L)
                            datoVenta.setElementAt(new TextValue(""), 4);
                        else if (((Long) ((Value) datoVenta.elementAt(3)).getValue()).longValue() <= ((Long) ((Value) datoVenta
                                .elementAt(5)).getValue()).longValue())
                            datoVenta.setElementAt(new BooleanValue(true), 4);
                        else
                            datoVenta.setElementAt(new TextValue("   ?"), 4);
                    }

                    // Applies the same rule to the deliveries, compared with the invoices.
                    if (((Long) ((Value) datoVenta.elementAt(6)).getValue()).longValue() == 0L) {

                        if (((Long) ((Value) datoVenta.elementAt(5)).getValue()).longValue() == 0L)
                            datoVenta.setElementAt(new TextValue(""), 6);
                        else if (((Long) ((Value) datoVenta.elementAt(5)).getValue()).longValue() <= ((Long) ((Value) datoVenta
                                .elementAt(7)).getValue()).longValue())
                            datoVenta.setElementAt(new BooleanValue(true), 6);
                        else
                            datoVenta.setElementAt(new TextValue("   ?"), 6);

                    }

                    // The result can be null for an item seen only on invoices, which the check
                    // below handles.
                    Vector linesKeys = (Vector) propPendiente
                            .get(((Long) ((Value) datoVenta.elementAt(0)).getValue()).longValue());

                    if (linesKeys != null) {

                        // When a stage's total equals the next stage's total, its unflagged lines
                        // count as pending. Budgets of 5 spread over two unflagged lines and
                        // orders of 5 add 2. The odd columns compared here are never replaced, so
                        // equals always compares decimals.
                        if (((Value) datoVenta.elementAt(1)).equals(datoVenta.elementAt(3)))
                            numPendingLines += ((Vector) linesKeys.elementAt(0)).size();

                        if (((Value) datoVenta.elementAt(3)).equals(datoVenta.elementAt(5)))
                            numPendingLines += ((Vector) linesKeys.elementAt(1)).size();

                        if (((Value) datoVenta.elementAt(5)).equals(datoVenta.elementAt(7)))
                            numPendingLines += ((Vector) linesKeys.elementAt(2)).size();
                    }

                }

                // The sales lines table goes at grid column 0, row 0.
                salesLinesTable.setData(datosVenta);
                watermarkedPanel.addChild(salesLinesTable, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));

                // The help message and the button appear only when at least one unflagged line
                // could be flagged.
                if (numPendingLines > 0) {

                    WatermarkedPanel watermarkedPanel2 = new WatermarkedPanel();

                    // The message key is formatted with the pending count as its only argument.
                    watermarkedPanel2.addChild(new HelpLabel(Messages
                            .format("1lineasGestionadasSinMarcar", new String[]{String.valueOf(numPendingLines)})));

                    ImageButton imageButton2 = new ImageButton("varita.png",
                            ThemeManager.largeSpacing);

                    // Marks as handled the unmarked lines whose quantity was fully carried to the next document
                    imageButton2.addActionListener3(e -> {

                        // The button walks the rows and key lists captured from this load,
                        // applying the same equality tests that produced the count.
                        for (Vector datoVenta : (Vector<Vector>) datosVenta) {

                            Vector linesKeys = (Vector) propPendiente
                                    .get(((Long) ((Value) datoVenta.elementAt(0)).getValue()).longValue());

                            if (linesKeys != null) {

                                if (((Value) datoVenta.elementAt(1)).equals(datoVenta.elementAt(3))) {

                                    Vector itemsLine = (Vector) linesKeys.elementAt(0);

                                    Section sect2 = PresupuestosLineasView.getPresupuestosLineas();

                                    // Each budget line key in slot 0 gets item 20 set to true
                                    // through updateLinks, one line per call.
                                    Vector listaEditables2 = new Vector();
                                    listaEditables2.add(sect2.getItem(20));

                                    Vector listaValores2 = new Vector();
                                    listaValores2.add(new BooleanValue(true));

                                    for (LongValue item : (Vector<LongValue>) itemsLine) {

                                        DatabaseSession.getInstance().updateLinks(sect2, item, listaEditables2, listaValores2);
                                    }

                                }

                                if (((Value) datoVenta.elementAt(3)).equals(datoVenta.elementAt(5))) {

                                    Vector itemsLine = (Vector) linesKeys.elementAt(1);

                                    // Order lines from slot 1 get the same item 20 update.
                                    Section sect2 = PedidosLineasView.getPedidosLineas();

                                    Vector listaEditables2 = new Vector();
                                    listaEditables2.add(sect2.getItem(20));

                                    Vector listaValores2 = new Vector();
                                    listaValores2.add(new BooleanValue(true));

                                    for (LongValue item : (Vector<LongValue>) itemsLine) {

                                        DatabaseSession.getInstance().updateLinks(sect2, item, listaEditables2, listaValores2);
                                    }

                                }

                                if (((Value) datoVenta.elementAt(5)).equals(datoVenta.elementAt(7))) {

                                    Vector itemsLine = (Vector) linesKeys.elementAt(2);

                                    // Delivery note lines from slot 2 get the same item 20 update.
                                    Section sect2 = DeliveryNoteLines.getInstance();

                                    Vector listaEditables2 = new Vector();
                                    listaEditables2.add(sect2.getItem(20));

                                    Vector listaValores2 = new Vector();
                                    listaValores2.add(new BooleanValue(true));

                                    for (LongValue item : (Vector<LongValue>) itemsLine) {

                                        DatabaseSession.getInstance().updateLinks(sect2, item, listaEditables2, listaValores2);
                                    }

                                }
                            }

                        }

                        // Reloading recomputes the totals from the database. Flagged lines leave
                        // the "  x" sums, so the count, and with it the button, drops or
                        // disappears.
                        loadData();
                    });

                    watermarkedPanel2.addChild(imageButton2);
                    // The help row goes under the sales lines table in column 0 and takes no extra
                    // weight.
                    watermarkedPanel.addChild(watermarkedPanel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                }
            }

            // The purchase stage keys are kept for the purchase lines double-click handler.
            purchaseDocuments = new Vector();

            purchaseDocuments.add((Vector) documentGroups.elementAt(4));
            purchaseDocuments.add((Vector) documentGroups.elementAt(5));
            purchaseDocuments.add((Vector) documentGroups.elementAt(6));
            purchaseDocuments.add((Vector) documentGroups.elementAt(7));

            Vector datosCompra = new Vector();

            // Quantity decimals for purchases come from their own cache value, which must also be
            // an Integer.
            int decimalesCompra = ((Integer) ValueCache.getByName("decimales_cantidades_compras").getValue()).intValue();

            // The purchase items get their own row map, but share propPendiente with the sales
            // side.
            HashMap itemsCompra = new HashMap();

            section = PurchaseBudgetLineTable.getInstance();

            columns = new Vector();

            columns.add(new FilterCondition(section.getItem(1)));
            columns.add(new FilterCondition(section.getItem(2)));
            // The purchase line sections keep their flag at item 15; it is read at index 2 of each
            // line, as on the sales side.
            columns.add(new FilterCondition(section.getItem(15)));
            columns.add(new FilterCondition(section.getHelper()));

            filters = new Vector();
            filters.add(new FilterNode(new FilterCondition(section.getItem(0)),
                    (Vector) purchaseDocuments.elementAt(0)));

            linesQuant = DatabaseSession.getInstance().queryFromStart(section, columns, filters);

            for (Vector line : (Vector<Vector>) linesQuant) {

                long reference = ((Long) ((Value) line.elementAt(0)).getValue()).longValue();

                Vector documentLines = (Vector) itemsCompra.computeIfAbsent(reference, k -> {
                    Vector newLine = new Vector();
                    newLine.add((Value) line.elementAt(0));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    datosCompra.add(newLine);
                    return newLine;
                });

                // Uses the same map as the sales side. An item traded on both sides shares one
                // six-slot entry, which is why purchase keys go into slots 3 to 5.
                Vector linesKeys = (Vector) propPendiente.computeIfAbsent(reference, k -> {
                    Vector newLine = new Vector();
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    return newLine;
                });

                ((DecimalValue) documentLines.elementAt(1)).add((DecimalValue) line.elementAt(1));

                // Unflagged purchase budget lines add to column 2 and key slot 3.
                if (!((Boolean) ((Value) line.elementAt(2)).getValue()).booleanValue()) {

                    ((DecimalValue) documentLines.elementAt(2)).add((DecimalValue) line.elementAt(1));
                    ((Vector) linesKeys.elementAt(3)).add((LongValue) line.elementAt(3));

                }
            }

            // Purchase order lines fill columns 3 and 4 and key slot 4.
            section = PurchaseOrderLineTable.getInstance();

            columns = new Vector();

            columns.add(new FilterCondition(section.getItem(1)));
            columns.add(new FilterCondition(section.getItem(2)));
            columns.add(new FilterCondition(section.getItem(15)));
            columns.add(new FilterCondition(section.getHelper()));

            filters = new Vector();
            filters.add(new FilterNode(new FilterCondition(section.getItem(0)),
                    (Vector) purchaseDocuments.elementAt(1)));

            linesQuant = DatabaseSession.getInstance().queryFromStart(section, columns, filters);

            for (Vector line : (Vector<Vector>) linesQuant) {

                long reference = ((Long) ((Value) line.elementAt(0)).getValue()).longValue();

                Vector documentLines = (Vector) itemsCompra.computeIfAbsent(reference, k -> {
                    Vector newLine = new Vector();
                    newLine.add((Value) line.elementAt(0));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    datosCompra.add(newLine);
                    return newLine;
                });

                Vector linesKeys = (Vector) propPendiente.computeIfAbsent(reference, k -> {
                    Vector newLine = new Vector();
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    return newLine;
                });

                ((DecimalValue) documentLines.elementAt(3)).add((DecimalValue) line.elementAt(1));

                if (!((Boolean) ((Value) line.elementAt(2)).getValue()).booleanValue()) {

                    ((DecimalValue) documentLines.elementAt(4)).add((DecimalValue) line.elementAt(1));
                    ((Vector) linesKeys.elementAt(4)).add((LongValue) line.elementAt(3));

                }
            }

            // Purchase entry lines fill columns 5 and 6 and key slot 5.
            section = PurchaseDeliveryNoteLineTable.getInstance();

            columns = new Vector();

            columns.add(new FilterCondition(section.getItem(1)));
            columns.add(new FilterCondition(section.getItem(2)));
            columns.add(new FilterCondition(section.getItem(15)));
            columns.add(new FilterCondition(section.getHelper()));

            filters = new Vector();
            filters.add(new FilterNode(new FilterCondition(section.getItem(0)),
                    (Vector) purchaseDocuments.elementAt(2)));

            linesQuant = DatabaseSession.getInstance().queryFromStart(section, columns, filters);

            for (Vector line : (Vector<Vector>) linesQuant) {

                long reference = ((Long) ((Value) line.elementAt(0)).getValue()).longValue();

                Vector documentLines = (Vector) itemsCompra.computeIfAbsent(reference, k -> {
                    Vector newLine = new Vector();
                    newLine.add((Value) line.elementAt(0));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    datosCompra.add(newLine);
                    return newLine;
                });

                Vector linesKeys = (Vector) propPendiente.computeIfAbsent(reference, k -> {
                    Vector newLine = new Vector();
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    newLine.add(new Vector());
                    return newLine;
                });

                ((DecimalValue) documentLines.elementAt(5)).add((DecimalValue) line.elementAt(1));

                if (!((Boolean) ((Value) line.elementAt(2)).getValue()).booleanValue()) {

                    ((DecimalValue) documentLines.elementAt(6)).add((DecimalValue) line.elementAt(1));
                    ((Vector) linesKeys.elementAt(5)).add((LongValue) line.elementAt(3));

                }
            }

            // Purchase invoice lines add only to column 7 and create no key lists.
            section = PurchaseInvoiceLineTable.getInstance();

            columns = new Vector();

            columns.add(new FilterCondition(section.getItem(1)));
            columns.add(new FilterCondition(section.getItem(2)));

            filters = new Vector();
            filters.add(new FilterNode(new FilterCondition(section.getItem(0)),
                    (Vector) purchaseDocuments.elementAt(3)));

            linesQuant = DatabaseSession.getInstance().queryFromStart(section, columns, filters);

            for (Vector line : (Vector<Vector>) linesQuant) {

                long reference = ((Long) ((Value) line.elementAt(0)).getValue()).longValue();

                Vector documentLines = (Vector) itemsCompra.computeIfAbsent(reference, k -> {
                    Vector newLine = new Vector();
                    newLine.add((Value) line.elementAt(0));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    newLine.add(FixedPointMath.fromMicros(0L, decimalesCompra));
                    datosCompra.add(newLine);
                    return newLine;
                });

                ((DecimalValue) documentLines.elementAt(7)).add((DecimalValue) line.elementAt(1));

            }

            if (!datosCompra.isEmpty()) {

                int numPendingLines = 0;

                for (Vector datoCompra : (Vector<Vector>) datosCompra) {

                    // Same status rule as on the sales side: blank, a tick when the stage fits
                    // within the next one, or "   ?" when it is larger.
                    if (((Long) ((Value) datoCompra.elementAt(2)).getValue()).longValue() == 0L) {

                        if (((Long) ((Value) datoCompra.elementAt(1)).getValue()).longValue() == 0L)
                            datoCompra.setElementAt(new TextValue(""), 2);
                        else if (((Long) ((Value) datoCompra.elementAt(1)).getValue()).longValue() <= ((Long) ((Value) datoCompra
                                .elementAt(3)).getValue()).longValue())
                            datoCompra.setElementAt(new BooleanValue(true), 2);
                        else
                            datoCompra.setElementAt(new TextValue("   ?"), 2);
                    }

                    if (((Long) ((Value) datoCompra.elementAt(4)).getValue()).longValue() == 0L) {

                        if (((Long) ((Value) datoCompra.elementAt(3)).getValue()).longValue() == 0L)
                            datoCompra.setElementAt(new TextValue(""), 4);
                        else if (((Long) ((Value) datoCompra.elementAt(3)).getValue()).longValue() <= ((Long) ((Value) datoCompra
                                .elementAt(5)).getValue()).longValue())
                            datoCompra.setElementAt(new BooleanValue(true), 4);
                        else
                            datoCompra.setElementAt(new TextValue("   ?"), 4);
                    }

                    if (((Long) ((Value) datoCompra.elementAt(6)).getValue()).longValue() == 0L) {

                        if (((Long) ((Value) datoCompra.elementAt(5)).getValue()).longValue() == 0L)
                            datoCompra.setElementAt(new TextValue(""), 6);
                        else if (((Long) ((Value) datoCompra.elementAt(5)).getValue()).longValue() <= ((Long) ((Value) datoCompra
                                .elementAt(7)).getValue()).longValue())
                            datoCompra.setElementAt(new BooleanValue(true), 6);
                        else
                            datoCompra.setElementAt(new TextValue("   ?"), 6);

                    }

                    // The entry may hold sales keys in slots 0 to 2 as well; only slots 3 to 5 are
                    // read here.
                    Vector linesKeys = (Vector) propPendiente
                            .get(((Long) ((Value) datoCompra.elementAt(0)).getValue()).longValue());

                    if (linesKeys != null) {

                        // The pending count uses purchase slots 3 to 5, by the same equal-totals
                        // rule as on the sales side.
                        if (((Value) datoCompra.elementAt(1)).equals(datoCompra.elementAt(3)))
                            numPendingLines += ((Vector) linesKeys.elementAt(3)).size();

                        if (((Value) datoCompra.elementAt(3)).equals(datoCompra.elementAt(5)))
                            numPendingLines += ((Vector) linesKeys.elementAt(4)).size();

                        if (((Value) datoCompra.elementAt(5)).equals(datoCompra.elementAt(7)))
                            numPendingLines += ((Vector) linesKeys.elementAt(5)).size();
                    }

                }

                // The purchase lines table goes at grid column 1, next to the sales lines.
                purchaseLinesTable.setData(datosCompra);
                watermarkedPanel.addChild(purchaseLinesTable, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));

                if (numPendingLines > 0) {

                    WatermarkedPanel watermarkedPanel2 = new WatermarkedPanel();

                    watermarkedPanel2.addChild(new HelpLabel(Messages
                            .format("1lineasGestionadasSinMarcar", new String[]{String.valueOf(numPendingLines)})));

                    ImageButton imageButton2 = new ImageButton("varita.png",
                            ThemeManager.largeSpacing);

                    // Marks as handled the unmarked lines whose quantity was fully carried to the next document
                    imageButton2.addActionListener3(e -> {

                        // The purchase button applies the same walk as the sales one, writing item
                        // 15 on the purchase line sections.
                        for (Vector datoCompra : (Vector<Vector>) datosCompra) {

                            Vector linesKeys = (Vector) propPendiente
                                    .get(((Long) ((Value) datoCompra.elementAt(0)).getValue()).longValue());

                            if (linesKeys != null) {

                                if (((Value) datoCompra.elementAt(1)).equals(datoCompra.elementAt(3))) {

                                    // Purchase budget lines come from slot 3 of the shared entry.
                                    Vector itemsLine = (Vector) linesKeys.elementAt(3);

                                    Section sect2 = PurchaseBudgetLineTable.getInstance();

                                    Vector listaEditables2 = new Vector();
                                    listaEditables2.add(sect2.getItem(15));

                                    Vector listaValores2 = new Vector();
                                    listaValores2.add(new BooleanValue(true));

                                    for (LongValue item : (Vector<LongValue>) itemsLine) {

                                        DatabaseSession.getInstance().updateLinks(sect2, item, listaEditables2, listaValores2);
                                    }

                                }

                                if (((Value) datoCompra.elementAt(3)).equals(datoCompra.elementAt(5))) {

                                    // Purchase order lines come from slot 4.
                                    Vector itemsLine = (Vector) linesKeys.elementAt(4);

                                    Section sect2 = PurchaseOrderLineTable.getInstance();

                                    Vector listaEditables2 = new Vector();
                                    listaEditables2.add(sect2.getItem(15));

                                    Vector listaValores2 = new Vector();
                                    listaValores2.add(new BooleanValue(true));

                                    for (LongValue item : (Vector<LongValue>) itemsLine) {

                                        DatabaseSession.getInstance().updateLinks(sect2, item, listaEditables2, listaValores2);
                                    }

                                }

                                if (((Value) datoCompra.elementAt(5)).equals(datoCompra.elementAt(7))) {

                                    // Purchase entry lines come from slot 5.
                                    Vector itemsLine = (Vector) linesKeys.elementAt(5);

                                    Section sect2 = PurchaseDeliveryNoteLineTable.getInstance();

                                    Vector listaEditables2 = new Vector();
                                    listaEditables2.add(sect2.getItem(15));

                                    Vector listaValores2 = new Vector();
                                    listaValores2.add(new BooleanValue(true));

                                    for (LongValue item : (Vector<LongValue>) itemsLine) {

                                        DatabaseSession.getInstance().updateLinks(sect2, item, listaEditables2, listaValores2);
                                    }

                                }
                            }

                        }

                        // Reloading rebuilds both line tables, so the sales side is recomputed as
                        // well.
                        loadData();
                    });

                    watermarkedPanel2.addChild(imageButton2);
                    // The purchase help row goes under the purchase lines table in column 1.
                    watermarkedPanel.addChild(watermarkedPanel2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                }
            }

            // The lines grid takes row 1 of the content panel, spanning both option columns.
            contentPanel.addChild(watermarkedPanel, new GridBagConstraints(0, currentRow, 2, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
        }

        // The preferred size is set again on every load, and updateUI refreshes the rebuilt
        // content.
        mainPanel.getPanel().setPreferredSize(new Dimension(800, 600));
        mainPanel.getPanel().updateUI();

    }

    /**
     * Returns the main panel containing all traceability panels.
     *
     * @return the main WatermarkedPanel
     */
    public WatermarkedPanel getMainPanel() {
        // Returns the same panel instance every time; each loadData replaces its children, so a
        // caller that keeps it sees later reloads.
        return mainPanel;
    }

}
