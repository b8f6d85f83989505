/*
 * Runs a purchase-control window with four modes that share one InvoicePanel. Mode 0 builds an
 * editable proposal per article from order lines and delivery-note lines, and can turn it into a
 * manufacturing order and purchase orders. Mode 1 lists delivery notes and turns the selected ones
 * into purchase invoices. Mode 2 lists purchase orders, their lines and a per-article shortfall,
 * and can generate entries. Mode 3 lists purchase invoices with pending amounts, supplier groups,
 * payment traces and accounting balances, and can generate payments. applyMode sets `mode`, the
 * columns, the visible filters and the date preset, and refresh then queries through
 * DatabaseSession according to `mode`. The listeners installed in the constructor also branch on
 * `mode`, and they read state that refresh leaves behind: rows, summaryRows and pendingByKey for
 * mode 0, and groupKeys and groupItems for mode 3.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.CashBoxOperations;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.ManufacturingLines;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.TrazabilidadPedidosPedidosC;
import com.taltetec.G4100.tables.PurchaseInvoicePaymentTrace;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.pricing.DocumentConversion;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.InvoicePanel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;
import java.util.function.Function;

/**
 * Passes 7 to the ActionWindow constructor and keeps all of its UI inside one InvoicePanel. Every
 * mode reuses the same models and tables of that panel, so the column layout set for a mode stays
 * valid only until applyMode switches to another one.
 */
public class PurchaseControlPanel extends ActionWindow {

    /**
     * The one panel shared by all modes. Its linesModel, invoicesModel and detailModel mean
     * different things per mode: proposal rows in mode 0, order lines in mode 2, and supplier
     * groups in mode 3 for linesModel. Code that reads row cells must therefore know the current
     * `mode`.
     */
    InvoicePanel panel;

    /**
     * groupKeys and groupItems are parallel vectors that the mode 3 refresh rebuilds from scratch.
     * The entry at index i of groupKeys is a supplier key, and the entry at index i of groupItems
     * is the vector of invoice ids of that supplier. The lines double-click and the pay action
     * find a supplier's invoices with groupKeys.indexOf.
     */
    Vector groupKeys;
    Vector groupItems;

    /**
     * viewIcon, showLabel and refreshListener are always the first icon, caption and action of
     * every mode's action list. refresh builds each list by starting with these three and then
     * appending mode-specific actions.
     */
    String viewIcon = "ver.png";
    String showLabel = Messages.format("mostrar1", new String[]{Messages.get("fichas")});
    ActionListener refreshListener = new DocumentActionListener(this);

    /**
     * Selects the branch taken by refresh, setReadOnly and the double-click listeners. Only 0 to 3
     * have branches, and refresh does nothing for any other value. The default of 1 is replaced at
     * once, because the constructor calls applyMode(initialMode).
     */
    int mode = 1;

    /**
     * Both decimal counts are read once, when the window is built. A later change to these
     * settings does not reach mode 0 cells or totals until a new window is created. refresh, by
     * contrast, reads the quantity decimals again into cd, so mode 2 totals always use the current
     * setting.
     */
    int quantityDecimals = (Integer) ValueCache.getByName("decimales_cantidades_compras").getValue();
    int priceDecimals = (Integer) ValueCache.getByName("decimales_precios_compras").getValue();

    /**
     * In mode 0, rows holds the proposal rows, and refresh makes it the very vector given to
     * linesModel. Each row has 11 cells, or 12 when manufacturing is on: 0 id, 1 fab, 2 group
     * value, 3 description, 4 price, 5 stock, 6 minimum stock, 7 ordered, 8 sold, 9 purchase
     * proposal, 10 amount and 11 manufacturing proposal.
     */
    Vector rows = new Vector();
    /**
     * The totals row last given to linesModel.setTotals in mode 0. It is rebuilt in three places:
     * in refresh, in the double-click reset and in the change validator. All three must follow the
     * rows layout above.
     */
    Vector summaryRows = new Vector();

    // article id -> ids of the pending order lines of that article
    HashMap pendingByKey = new HashMap();

    /**
     * Read once at construction. When true, every mode 0 row carries the extra cell 11, the header
     * gains the manufacturing column, and the generate action first creates a manufacturing order.
     * Turning the setting on or off takes effect only in a new window.
     */
    boolean manufacturing = (Boolean) ValueCache.getByName("fabricacion").getValue();

    /**
     * Installs the double-click listeners and the change validator before anything else. It then
     * sets the fixed filters and calls applyMode, so the first layout matches initialMode. No data
     * is loaded here: applyMode does not call refresh, so the tables stay empty until a refresh is
     * triggered.
     */
    public PurchaseControlPanel(int initialMode) {
        super(7);
        panel = new InvoicePanel(this);
        owner = panel.toolbar;
        // Double-clicks in the invoice table act only in mode 3, and row -1 is ignored. Column 10
        // edits the invoice's field 6 through a code search, and column 11 edits its field 42
        // through a date field. Any other column opens the invoice editor. Each edit is written
        // straight to the database and followed by a full refresh.
        panel.invoicesModel.setDoubleClickListener((DoubleClickCellListener) (row, col) -> {
            if (row > -1) {
                switch (mode) {
                    case 3:
                        if (col == 10) {
                            // The invoice id is taken from cell 0 and the current value from the
                            // clicked cell, so the search opens preset to what the row shows. The
                            // update runs only when confirmMessageIn returns 0. Any other answer
                            // leaves the database untouched and skips the refresh.
                            LongValue id = (LongValue) panel.invoicesModel.getRow(row).elementAt(0);
                            ReferenceValue prev = (ReferenceValue) panel.invoicesModel.getRow(row).elementAt(col);
                            CodeSearchPanel paySearch = new CodeSearchPanel(new FilterCondition(PurchaseInvoice.getInstance().getField(6)));
                            paySearch.setValue(prev);
                            if (Dialogs.confirmMessageIn(paySearch.getComponent(), Messages.get("formaDePago")) == 0) {
                                Vector columns = new Vector();
                                columns.add(PurchaseInvoice.getInstance().getField(6));
                                Vector values = new Vector();
                                values.add(paySearch.getSelection());
                                // updateLinks writes only the single column in `columns` for this
                                // one invoice id, with `values` holding one entry at the same
                                // index. refresh then rebuilds the invoice list, the supplier
                                // groups and the detail rows, so the edited value appears in all
                                // three.
                                DatabaseSession.getInstance().updateLinks(PurchaseInvoice.getInstance(), id, columns, values);
                                refresh();
                            }
                        }
                        else if (col == 11) {
                            LongValue id = (LongValue) panel.invoicesModel.getRow(row).elementAt(0);
                            CalendarDate pr = (CalendarDate) panel.invoicesModel.getRow(row).elementAt(col);
                            CampoFecha cf = new CampoFecha(new FilterCondition(PurchaseInvoice.getInstance().getField(18)));
                            cf.setDate(pr);
                            if (Dialogs.confirmMessageIn(cf.getComponent(), Messages.get("fechaPrevistaDePago")) == 0) {
                                Vector columns = new Vector();
                                columns.add(PurchaseInvoice.getInstance().getField(42));
                                Vector values = new Vector();
                                values.add(cf.getDate());
                                // Writes the chosen date into field 42. Mode 3 refresh reads that
                                // same field into the invoice rows and, when delayedField is
                                // selected, filters on it. A changed date can therefore make the
                                // invoice drop out of or appear in the overdue list after the
                                // refresh.
                                DatabaseSession.getInstance().updateLinks(PurchaseInvoice.getInstance(), id, columns, values);
                                refresh();
                            }
                        }
                        else MenuActions.showRecordEditorFor((AttachmentBaseTable) PurchaseInvoice.getInstance(), (LongValue) panel.invoicesModel.getRow(row).elementAt(0));
                        break;
                    default:
                        break;
                }
            }
        });
        // Double-clicks in the lines table depend on `mode`. In mode 0 the clicked row's proposal
        // is reset from its ordered and sold quantities. In mode 2 the purchase order whose id is
        // in cell 1 is opened. In mode 3 the listing of all invoices in the clicked supplier group
        // is opened. Modes 1 and other values ignore the click.
        panel.linesModel.setDoubleClickListener((DoubleClickCellListener) (row, col) -> {
            if (row > -1) {
                switch (mode) {
                    case 0:
                        {
                            // The row is edited in the `rows` field. This is the same vector the
                            // model holds after refresh, so no copy has to be synced. For a fab
                            // article with manufacturing on, the purchase proposal and the amount
                            // become 0 and cell 11 receives ordered plus sold. Otherwise cell 9
                            // receives ordered plus sold and the amount is recomputed, for example
                            // ordered 5 and sold 3 give a proposal of 8.
                            if (manufacturing && (Boolean) ((Value) ((Vector) rows.elementAt(row)).elementAt(1)).getValue()) {
                                ((Vector) rows.elementAt(row)).setElementAt(new DecimalValue(0L, quantityDecimals), 9);
                                ((Vector) rows.elementAt(row)).setElementAt(new DecimalValue(0L, priceDecimals), 10);
                                ((Vector) rows.elementAt(row)).setElementAt(new DecimalValue((Long) ((Value) ((Vector) rows.elementAt(row)).elementAt(7)).getValue() + (Long) ((Value) ((Vector) rows.elementAt(row)).elementAt(8)).getValue(), quantityDecimals), 11);
                            }
                            else {
                                ((Vector) rows.elementAt(row)).setElementAt(new DecimalValue((Long) ((Value) ((Vector) rows.elementAt(row)).elementAt(7)).getValue() + (Long) ((Value) ((Vector) rows.elementAt(row)).elementAt(8)).getValue(), quantityDecimals), 9);
                                ((Vector) rows.elementAt(row)).setElementAt(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros((Long) ((Value) ((Vector) rows.elementAt(row)).elementAt(9)).getValue(), (Long) ((Value) ((Vector) rows.elementAt(row)).elementAt(4)).getValue()).longValue(), priceDecimals), 10);
                                // On the non-fab path the manufacturing cell is zeroed. This
                                // undoes a previous manual entry, so a reset row asks for purchase
                                // only. The amount in cell 10 is computed from cell 9 after cell 9
                                // has been rewritten, which is why the two setElementAt calls must
                                // stay in this order.
                                if (manufacturing) {
                                    ((Vector) rows.elementAt(row)).setElementAt(new DecimalValue(0L, quantityDecimals), 11);
                                }
                            }
                            // The model is given the whole rows vector again so the edited cells
                            // repaint. The totals are then summed over every row, not only the
                            // edited one. The sums are raw longs, and fromMicros turns them into
                            // DecimalValues with the quantity or price decimals, so their scaling
                            // must match the cells being summed.
                            panel.linesModel.setRows(rows);
                            long stockSum = 0L;
                            long orderedSum = 0L;
                            long soldSum = 0L;
                            long proposalSum = 0L;
                            long amountSum = 0L;
                            long manufacturingSum = 0L;
                            for (Vector row2 : (Vector<Vector>) rows) {
                                stockSum += (Long) ((Value) row2.elementAt(5)).getValue();
                                orderedSum += (Long) ((Value) row2.elementAt(7)).getValue();
                                soldSum += (Long) ((Value) row2.elementAt(8)).getValue();
                                proposalSum += (Long) ((Value) row2.elementAt(9)).getValue();
                                amountSum += (Long) ((Value) row2.elementAt(10)).getValue();
                                if (manufacturing) {
                                    manufacturingSum += (Long) ((Value) row2.elementAt(11)).getValue();
                                }
                            }
                            // The totals row keeps one cell per visible column. Blank texts fill
                            // cells 0, 1, 2, 4 and 6. Cell 3 holds the total caption with the row
                            // count, so 4 rows give "(4)". Cell 11 is added only with
                            // manufacturing on, keeping the totals row the same width as the data
                            // rows.
                            summaryRows = new Vector();
                            summaryRows.add(new TextValue(""));
                            summaryRows.add(new TextValue(""));
                            summaryRows.add(new TextValue(""));
                            summaryRows.add(new TextValue(Messages.get("total") + " (" + rows.size() + ")"));
                            summaryRows.add(new TextValue(""));
                            summaryRows.add(FixedPointMath.fromMicros(stockSum, quantityDecimals));
                            summaryRows.add(new TextValue(""));
                            summaryRows.add(FixedPointMath.fromMicros(orderedSum, quantityDecimals));
                            summaryRows.add(FixedPointMath.fromMicros(soldSum, quantityDecimals));
                            summaryRows.add(FixedPointMath.fromMicros(proposalSum, quantityDecimals));
                            summaryRows.add(FixedPointMath.fromMicros(amountSum, priceDecimals));
                            if (manufacturing) {
                                summaryRows.add(FixedPointMath.fromMicros(manufacturingSum, quantityDecimals));
                            }
                            panel.linesModel.setTotals(summaryRows);
                            // setRows on the model drops the selection, so the clicked row is
                            // selected again for the user to keep working on it.
                            panel.linesModel.selectRow(row);
                            break;
                        }
                    case 2:
                        MenuActions.showRecordEditorFor((AttachmentBaseTable) PurchaseOrderDocument.getInstance(), (LongValue) panel.linesModel.getRow(row).elementAt(1));
                        break;
                    case 3:
                        {
                            // In mode 3 the lines table shows supplier groups whose cell 0 is the
                            // supplier key. indexOf finds the group in groupKeys from the last
                            // refresh, and -1 is skipped. The listing is filtered by the
                            // invoice-id list held in groupItems at the same index.
                            int i = groupKeys.indexOf(panel.linesModel.getRow(row).elementAt(0));
                            if (i > -1) {
                                Vector filters = new Vector();
                                filters.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getIdField()), (Vector) groupItems.elementAt(i)));
                                MenuActions.showListing((Section) PurchaseInvoice.getInstance(), filters);
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
        });
        // Runs after each edit of a lines cell and returns true, so the edit is always accepted.
        // It does not check `mode` and assumes the mode 0 row layout. The edited value is copied
        // into `rows`, and cell 10 is recomputed as cell 9 times the price in cell 4, whichever
        // editable column (9 or 11) was changed.
        panel.linesModel.addChangeValidator((row, col) -> {
            Value value = panel.linesModel.getRow(row).elementAt(col);
            ((Vector) rows.elementAt(row)).setElementAt(value, col);
            ((Vector) rows.elementAt(row)).setElementAt(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros((Long) ((Value) ((Vector) rows.elementAt(row)).elementAt(9)).getValue(), (Long) ((Value) ((Vector) rows.elementAt(row)).elementAt(4)).getValue()).longValue(), priceDecimals), 10);
            // Totals are recomputed exactly as in the double-click reset, and the same 11 or 12
            // cell layout is used. Changing the column order in one place means changing it in all
            // three totals blocks.
            panel.linesModel.setRows(rows);
            long stockSum = 0L;
            long orderedSum = 0L;
            long soldSum = 0L;
            long proposalSum = 0L;
            long amountSum = 0L;
            long manufacturingSum = 0L;
            for (Vector row2 : (Vector<Vector>) rows) {
                stockSum += (Long) ((Value) row2.elementAt(5)).getValue();
                orderedSum += (Long) ((Value) row2.elementAt(7)).getValue();
                soldSum += (Long) ((Value) row2.elementAt(8)).getValue();
                proposalSum += (Long) ((Value) row2.elementAt(9)).getValue();
                amountSum += (Long) ((Value) row2.elementAt(10)).getValue();
                if (manufacturing) {
                    manufacturingSum += (Long) ((Value) row2.elementAt(11)).getValue();
                }
            }
            summaryRows = new Vector();
            summaryRows.add(new TextValue(""));
            summaryRows.add(new TextValue(""));
            summaryRows.add(new TextValue(""));
            summaryRows.add(new TextValue(Messages.get("total") + " (" + rows.size() + ")"));
            summaryRows.add(new TextValue(""));
            summaryRows.add(FixedPointMath.fromMicros(stockSum, quantityDecimals));
            summaryRows.add(new TextValue(""));
            summaryRows.add(FixedPointMath.fromMicros(orderedSum, quantityDecimals));
            summaryRows.add(FixedPointMath.fromMicros(soldSum, quantityDecimals));
            summaryRows.add(FixedPointMath.fromMicros(proposalSum, quantityDecimals));
            summaryRows.add(FixedPointMath.fromMicros(amountSum, priceDecimals));
            if (manufacturing) {
                summaryRows.add(FixedPointMath.fromMicros(manufacturingSum, quantityDecimals));
            }
            panel.linesModel.setTotals(summaryRows);
            return true;
        });
        // Double-clicks in the detail table open a record from cell 0. In mode 2 the rows are
        // per-article shortfall rows, so cell 0 is an article key. In mode 3 they are
        // payment-trace rows, so cell 0 is an invoice id.
        panel.detailModel.setDoubleClickListener((DoubleClickCellListener) (row, col) -> {
            if (row > -1) {
                switch (mode) {
                    case 2:
                        MenuActions.showRecordEditorFor(Articles.getInstance(), (LongValue) panel.detailModel.getRow(row).elementAt(0));
                        break;
                    case 3:
                        MenuActions.showRecordEditorFor((AttachmentBaseTable) PurchaseInvoice.getInstance(), (LongValue) panel.detailModel.getRow(row).elementAt(0));
                        break;
                    default:
                        break;
                }
            }
        });
        // Presets the document date used by the generation actions of modes 1 and 2 to new
        // CalendarDate(true).
        panel.dateField.setValue(new CalendarDate(true));
        Vector vi = new Vector();
        // The delivery-line filter gets two fixed conditions on field 1 of the view, one with
        // operator 3 and one with operator 4, both against new CalendarDate(true). The order-line
        // filter gets field 16 of the order document matched with operator 5 against the text
        // "3,4,5". These are set once here, so they stay with those filter panels across mode
        // switches.
        vi.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getField(1)), new CalendarDate(true), 3));
        vi.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getField(1)), new CalendarDate(true), 4));
        panel.deliveryLinesFilter.setFixedFilters(vi);
        Vector vi2 = new Vector();
        vi2.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getField(16)), new TextValue("3,4,5"), 5));
        panel.orderLinesFilter.setFixedFilters(vi2);
        // applyMode runs after the listeners exist, so the first layout, the visible filters and
        // the date preset are in place before any refresh. bindF5 comes from the parent class and
        // its effect is not visible here.
        applyMode(initialMode);
        bindF5();
    }

    @Override
    public void refresh() {
        int cd = (Integer) ValueCache.getByName("decimales_cantidades_compras").getValue();
        CalendarDate startDate = (CalendarDate) ((BaseField) panel.dateRange.getFields().elementAt(0)).getValue();
        CalendarDate endDate = (CalendarDate) ((BaseField) panel.dateRange.getFields().elementAt(1)).getValue();
        switch (mode) {
            case 0:
                {
                    // The article column shown in cell 2 is chosen by matching the cached option
                    // text against the label of each Articles field. The first field whose label
                    // equals it wins. If no label matches, the article code field is used, so the
                    // query and the header never lack this column.
                    String group = ValueCache.getValueOf(ValueCache.getOptionsFor(Articles.getInstance())).asText();
                    Field groupField = Articles.getInstance().getCodeField();
                    for (Field field : (Vector<Field>) Articles.getInstance().getFields()) {
                        if (field.getLabel().equals(group)) {
                            groupField = field;
                            break;
                        }
                    }
                    // Each FilterList is a join path that the filter panels build their conditions
                    // against. fld2 starts from field 0 of the view (the order side), and fl2
                    // starts from field 1 (the article side). fl3 copies fld2 and adds a join to
                    // field 0 of the trace table, and it is used only by the operator 12 condition
                    // below.
                    FilterList fld2 = new FilterList((ListField) PedidosLineasView.getPedidosLineas().getField(0), true);
                    FilterList fl2 = new FilterList((ListField) PedidosLineasView.getPedidosLineas().getField(1), true);
                    FilterList fl3 = fld2.copy();
                    fl3.addJoin((ListField) TrazabilidadPedidosPedidosC.getInstance().getField(0), false);
                    Vector vf = new Vector();
                    vf.add(new FilterCondition(PedidosLineasView.getPedidosLineas().getField(1)));
                    // The aggregate of kind 4 over field 2 is computed per distinct value of field
                    // 1 (vf). The result has one row per value: cell 0 is the field 1 value, read
                    // later as a Long article key, and cell 1 is the aggregate.
                    Cell2 ac = new Cell2(4);
                    ac.leftOutput = new FilterCondition(PedidosLineasView.getPedidosLineas().getField(2));
                    // The same vi drives both the aggregate and the plain query of pending lines,
                    // so pendingByKey covers exactly the lines that were summed. vi holds the
                    // order and article filters, a trace condition with operator 12 and no value,
                    // field 20 required to be false, and the date conditions on the order document
                    // when the range ends are set.
                    Vector vi = panel.orderLinesFilter.buildFilters(fld2);
                    vi.addAll(panel.articlesFilter.buildFilters(fl2));
                    vi.add(new FilterNode(new FilterCondition(TrazabilidadPedidosPedidosC.getInstance().getField(1), fl3), null, 12));
                    vi.add(new FilterNode(new FilterCondition(PedidosLineasView.getPedidosLineas().getField(20)), new BooleanValue(false)));
                    if (!startDate.isEmpty()) {
                        vi.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getField(1), fld2), startDate, 3));
                    }
                    if (!endDate.isEmpty()) {
                        vi.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getField(1), fld2), endDate, 4));
                    }
                    Vector orderLines = DatabaseSession.getInstance().queryAggregate(PedidosLineasView.getPedidosLineas(), ac, vf, vi);
                    Vector columns = new Vector();
                    columns.add(new FilterCondition(PedidosLineasView.getPedidosLineas().getField(0)));
                    columns.add(new FilterCondition(PedidosLineasView.getPedidosLineas().getField(1)));
                    // pendingByKey is replaced on each mode 0 refresh. It maps the field 1 value
                    // of each line to the list of its field 0 values. For example, rows (10, 7),
                    // (11, 7) and (12, 8) give {7: [10, 11], 8: [12]}. The generate action later
                    // links each new purchase order to every value listed under its articles.
                    Vector pendingLines = DatabaseSession.getInstance().queryPlain(PedidosLineasView.getPedidosLineas(), columns, vi, 0, null, null, false);
                    pendingByKey = new HashMap();
                    for (Vector row : (Vector<Vector>) pendingLines) {
                        long key = (Long) ((Value) row.elementAt(1)).getValue();
                        ((Vector) pendingByKey.computeIfAbsent(key, (Function<Long, Vector>) unused -> new Vector())).add((Long) ((Value) row.elementAt(0)).getValue());
                    }
                    // Delivery-note lines are summed the same way: the aggregate of kind 4 over
                    // field 2 per value of field 1. The delivery filter is built through fld3 and
                    // the article filter through fld4. The fixed date conditions set in the
                    // constructor are part of the delivery filter panel.
                    FilterList fld3 = new FilterList((ListField) DeliveryNoteLines.getInstance().getField(0), true);
                    FilterList fld4 = new FilterList((ListField) DeliveryNoteLines.getInstance().getField(1), true);
                    Vector columns2 = new Vector();
                    columns2.add(new FilterCondition(DeliveryNoteLines.getInstance().getField(1)));
                    Cell2 ac2 = new Cell2(4);
                    ac2.leftOutput = new FilterCondition(DeliveryNoteLines.getInstance().getField(2));
                    Vector filters2 = panel.deliveryLinesFilter.buildFilters(fld3);
                    filters2.addAll(panel.articlesFilter.buildFilters(fld4));
                    Vector tracing = DatabaseSession.getInstance().queryAggregate(DeliveryNoteLines.getInstance(), ac2, columns2, filters2);
                    // join order line totals with delivery line totals by article
                    Vector proposals = new Vector();
                    // indices maps an article key to its position in proposals, and keys holds the
                    // same keys as LongValues for the article query. After the order loop each
                    // proposal is [key, aggregate]. For example, order rows for articles 7 and 9
                    // give indices {7: 0, 9: 1}.
                    HashMap indices = new HashMap();
                    Vector keys = new Vector();
                    for (Vector row : (Vector<Vector>) orderLines) {
                        indices.put((Long) ((Value) row.elementAt(0)).getValue(), proposals.size());
                        keys.add(new LongValue(((Long) ((Value) row.elementAt(0)).getValue()).longValue()));
                        proposals.add(new Vector());
                        ((Vector) proposals.lastElement()).add((Value) keys.lastElement());
                        ((Vector) proposals.lastElement()).add((Value) row.elementAt(1));
                    }
                    // The snapshot is taken before the delivery loop adds articles that only have
                    // delivery lines. keys2 therefore lists just the articles that have order
                    // lines, and it is the only id group later passed to setRowColors.
                    Vector keys2 = (Vector) keys.clone();
                    // A delivery total is appended to the article's existing proposal, making it
                    // [key, ordered, sold]. An article with no order lines gets a new proposal
                    // whose ordered value is a zero DecimalValue. Its key is also added to keys
                    // and indices, so the article query below still fetches it.
                    for (Vector row : (Vector<Vector>) tracing) {
                        Integer index = (Integer) indices.get(((Value) row.elementAt(0)).getValue());
                        if (index == null) {
                            indices.put((Long) ((Value) row.elementAt(0)).getValue(), proposals.size());
                            keys.add(new LongValue(((Long) ((Value) row.elementAt(0)).getValue()).longValue()));
                            index = proposals.size();
                            proposals.add(new Vector());
                            ((Vector) proposals.lastElement()).add((Value) keys.lastElement());
                            ((Vector) proposals.lastElement()).add(new DecimalValue(0L, 0));
                        }
                        ((Vector) proposals.elementAt(index)).add((Value) row.elementAt(1));
                    }
                    // These seven columns line up with the inserts at positions 1 to 6 below.
                    // Field 65 becomes cell 1 (fab), the group field cell 2, the description cell
                    // 3, field 16 the price in cell 4, field 50 the stock in cell 5, and field 49
                    // cell 6. Reordering this list moves data between columns.
                    Vector cond4 = new Vector();
                    cond4.add(new FilterCondition(Articles.getInstance().getIdField()));
                    cond4.add(new FilterCondition(Articles.getInstance().getField(65)));
                    cond4.add(new FilterCondition(groupField));
                    cond4.add(new FilterCondition(Articles.getInstance().getDescriptionField()));
                    cond4.add(new FilterCondition(Articles.getInstance().getField(16)));
                    cond4.add(new FilterCondition(Articles.getInstance().getField(50)));
                    cond4.add(new FilterCondition(Articles.getInstance().getField(49)));
                    Vector vi2 = new Vector();
                    // The article query is restricted to every collected key, including the
                    // articles that only have delivery lines.
                    vi2.add(new FilterNode(new FilterCondition(Articles.getInstance().getIdField()), keys));
                    Vector articles = DatabaseSession.getInstance().query((Section) Articles.getInstance(), cond4, vi2);
                    for (Vector row2 : (Vector<Vector>) articles) {
                        Integer index = (Integer) indices.get(((Value) row2.elementAt(0)).getValue());
                        // The six inserts push the ordered and sold values to the right. [key,
                        // ordered, sold] becomes [key, a1 … a6, ordered, sold], so ordered ends in
                        // cell 7 and sold in cell 8. An article that the query does not return
                        // keeps only two or three cells.
                        if (index != null) {
                            ((Vector) proposals.elementAt(index)).insertElementAt((Value) row2.elementAt(1), 1);
                            ((Vector) proposals.elementAt(index)).insertElementAt((Value) row2.elementAt(2), 2);
                            ((Vector) proposals.elementAt(index)).insertElementAt((Value) row2.elementAt(3), 3);
                            ((Vector) proposals.elementAt(index)).insertElementAt((Value) row2.elementAt(4), 4);
                            ((Vector) proposals.elementAt(index)).insertElementAt((Value) row2.elementAt(5), 5);
                            ((Vector) proposals.elementAt(index)).insertElementAt((Value) row2.elementAt(6), 6);
                        }
                    }
                    // The loop walks backwards so removing an element does not shift the entries
                    // still to be visited. A proposal with fewer than 8 cells had no article row
                    // and is dropped. One with exactly 8 had no delivery lines and gets a zero
                    // sold value. For example, [key, six article cells, ordered] has 8 cells and
                    // gains the zero in cell 8.
                    for (int q = proposals.size() - 1; q >= 0; q--) {
                        if (((Vector) proposals.elementAt(q)).size() < 8) {
                            proposals.removeElementAt(q);
                        }
                        else {
                            if (((Vector) proposals.elementAt(q)).size() == 8) {
                                ((Vector) proposals.elementAt(q)).add(new DecimalValue(0L, 0));
                            }
                            // The first proposal is taken from ordered (cell 7) only, unlike the
                            // double-click reset, which uses ordered plus sold. A fab article with
                            // manufacturing on gets 0 in cell 9 and its ordered quantity in cell
                            // 11 instead. The amount in cell 10 is cell 9 times the price in cell
                            // 4, computed after cell 9 is added.
                            if (manufacturing && (Boolean) ((Value) ((Vector) proposals.elementAt(q)).elementAt(1)).getValue()) {
                                ((Vector) proposals.elementAt(q)).add(new DecimalValue(0L, quantityDecimals));
                            }
                            else {
                                ((Vector) proposals.elementAt(q)).add(new DecimalValue(((Long) ((Value) ((Vector) proposals.elementAt(q)).elementAt(7)).getValue()).longValue(), quantityDecimals));
                            }
                            ((Vector) proposals.elementAt(q)).add(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros((Long) ((Value) ((Vector) proposals.elementAt(q)).elementAt(9)).getValue(), (Long) ((Value) ((Vector) proposals.elementAt(q)).elementAt(4)).getValue()).longValue(), priceDecimals));
                            if (manufacturing) {
                                if ((Boolean) ((Value) ((Vector) proposals.elementAt(q)).elementAt(1)).getValue()) {
                                    ((Vector) proposals.elementAt(q)).add(new DecimalValue(((Long) ((Value) ((Vector) proposals.elementAt(q)).elementAt(7)).getValue()).longValue(), quantityDecimals));
                                }
                                else {
                                    ((Vector) proposals.elementAt(q)).add(new DecimalValue(0L, quantityDecimals));
                                }
                            }
                        }
                    }
                    // The header mirrors the layout built above, except that cell 2 is titled with
                    // the name of the chosen group field. applyMode uses the codigo caption in
                    // that place. Cells 0 (id) and 1 (fab) are hidden but stay in the rows,
                    // because listeners and the generate action read them.
                    Vector columnsForm = new Vector();
                    columnsForm.add("id");
                    columnsForm.add("fab");
                    columnsForm.add(groupField.getName());
                    columnsForm.add(Messages.get("descripcion"));
                    columnsForm.add(Messages.get("precio"));
                    columnsForm.add(Messages.get("existencias"));
                    columnsForm.add(Messages.get("existenciasMinimas"));
                    columnsForm.add(Messages.get("pedidos"));
                    columnsForm.add(Messages.get("vendido"));
                    columnsForm.add(Messages.get("propuestaDeCompras"));
                    columnsForm.add(Messages.get("importe"));
                    if (manufacturing) {
                        columnsForm.add(Messages.get("propuestaDeFabricacion"));
                    }
                    panel.linesModel.setColumns(columnsForm, 3);
                    panel.linesModel.setCheckColumn(-1);
                    panel.linesModel.hideColumn(0);
                    panel.linesModel.hideColumn(1);
                    // These totals follow the same layout as the two totals blocks in the
                    // constructor. The count caption uses proposals.size(), which is the number of
                    // rows after the incomplete ones were removed.
                    long stockSum = 0L;
                    long orderedSum = 0L;
                    long soldSum = 0L;
                    long proposalSum = 0L;
                    long amountSum = 0L;
                    long manufacturingSum = 0L;
                    for (Vector row : (Vector<Vector>) proposals) {
                        stockSum += (Long) ((Value) row.elementAt(5)).getValue();
                        orderedSum += (Long) ((Value) row.elementAt(7)).getValue();
                        soldSum += (Long) ((Value) row.elementAt(8)).getValue();
                        proposalSum += (Long) ((Value) row.elementAt(9)).getValue();
                        amountSum += (Long) ((Value) row.elementAt(10)).getValue();
                        if (manufacturing) {
                            manufacturingSum += (Long) ((Value) row.elementAt(11)).getValue();
                        }
                    }
                    summaryRows = new Vector();
                    summaryRows.add(new TextValue(""));
                    summaryRows.add(new TextValue(""));
                    summaryRows.add(new TextValue(""));
                    summaryRows.add(new TextValue(Messages.get("total") + " (" + proposals.size() + ")"));
                    summaryRows.add(new TextValue(""));
                    summaryRows.add(FixedPointMath.fromMicros(stockSum, quantityDecimals));
                    summaryRows.add(new TextValue(""));
                    summaryRows.add(FixedPointMath.fromMicros(orderedSum, quantityDecimals));
                    summaryRows.add(FixedPointMath.fromMicros(soldSum, quantityDecimals));
                    summaryRows.add(FixedPointMath.fromMicros(proposalSum, quantityDecimals));
                    summaryRows.add(FixedPointMath.fromMicros(amountSum, priceDecimals));
                    if (manufacturing) {
                        summaryRows.add(FixedPointMath.fromMicros(manufacturingSum, quantityDecimals));
                    }
                    // After this assignment the `rows` field and the model hold the same vector.
                    // This sharing is what lets the double-click listener and the change validator
                    // edit rows in place and then call setRows(rows).
                    panel.linesModel.setRows(proposals);
                    rows = proposals;
                    panel.linesModel.setTotals(summaryRows);
                    // Only the purchase proposal (cell 9) and, with manufacturing on, the
                    // manufacturing proposal (cell 11) can be edited. Each uses a
                    // DecimalEntryField with the purchase quantity decimals, and the editors
                    // vector lines up index by index with cols2.
                    Vector cols2 = new Vector();
                    cols2.add(9);
                    if (manufacturing) {
                        cols2.add(11);
                    }
                    Vector editors2 = new Vector();
                    editors2.add(new DecimalEntryField(((Integer) ValueCache.getByName("decimales_cantidades_compras").getValue()).intValue()));
                    if (manufacturing) {
                        editors2.add(new DecimalEntryField(((Integer) ValueCache.getByName("decimales_cantidades_compras").getValue()).intValue()));
                    }
                    panel.linesModel.setEditableColumns(cols2, editors2);
                    // keys2 forms the only id group, paired with dark gray in one list and a light
                    // green in the other. Rows for articles that appear only in delivery lines are
                    // not in that group.
                    Vector colors = new Vector();
                    colors.add(new Color(180, 230, 180));
                    Vector colors2 = new Vector();
                    colors2.add(Color.DARK_GRAY);
                    Vector rowsId = new Vector();
                    rowsId.add(keys2);
                    panel.linesModel.setRowColors(rowsId, colors2, colors);
                    // With no proposal rows, setActions is not called at all in mode 0, so
                    // whatever action list was already on the panel stays. With rows, the list has
                    // the shared refresh entry followed by the generate entry.
                    if (proposals.size() > 0) {
                        Vector icons = new Vector();
                        icons.add("ver.png");
                        icons.add("tramitar.png");
                        Vector captions = new Vector();
                        captions.add(Messages.format("mostrar1", new String[]{Messages.get("fichas")}));
                        captions.add(Messages.format("generar1", new String[]{Messages.get("documentos")}));
                        Vector actions = new Vector();
                        actions.add(refreshListener);
                        // Generates documents from the current `rows`, as edited by the user. With
                        // manufacturing on it first inserts a manufacturing order for rows with a
                        // non-zero cell 11. It then creates purchase orders for rows with a
                        // non-zero cell 9, one per supplier or a single one for a chosen supplier.
                        // Finally it links each new order to the pending ids in pendingByKey and
                        // offers to open what was generated.
                        actions.add((ActionListener) ev -> {
                            // rows.firstElement() is used below to find the column index, so an
                            // empty list has to stop here.
                            if (rows.size() == 0) {
                                return;
                            }
                            int ix = 0;
                            LongValue ord = null;
                            Vector purchaseOrders = new Vector();
                            // The column index is computed from the row width rather than fixed.
                            // With manufacturing on, a row has 12 cells, so size - 1 gives cell
                            // 11. After the manufacturing step, size - 3 gives cell 9. Without
                            // manufacturing a row has 11 cells and size - 2 also gives 9.
                            if (manufacturing) {
                                ix = (((Vector) rows.firstElement()).size() - 1);
                                Vector items = new Vector();
                                Vector amounts = new Vector();
                                for (Vector row : (Vector<Vector>) rows) {
                                    // Only non-zero proposals are taken. An article whose proposal
                                    // was edited to 0 is left out of the document, and a list with
                                    // no such rows skips the insert entirely.
                                    if (((DecimalValue) row.elementAt(ix)).getAmount().longValue() != 0L) {
                                        items.add((LongValue) row.elementAt(0));
                                        amounts.add((DecimalValue) row.elementAt(ix));
                                    }
                                }
                                if (items.size() > 0) {
                                    // The manufacturing series comes from the cache and must be
                                    // present and not negative. Otherwise no manufacturing order
                                    // is created, and the error dialog opens the settings group at
                                    // index 89 of SettingsGroup.getAll().
                                    LongValue fx = (LongValue) ValueCache.getByName("serie_fabriacion_por_defecto");
                                    if (fx != null && fx.getLong() >= 0L) {
                                        Vector elements = new Vector();
                                        elements.add(ManufacturingTable.getInstance().getField(0));
                                        elements.add(ManufacturingTable.getInstance().getField(1));
                                        elements.add(ManufacturingTable.getInstance().getField(7));
                                        Vector params = new Vector();
                                        params.add(fx);
                                        params.add(new TextValue(Messages.get("previsionDeAlmacen")));
                                        params.add(Aplicacion.connectionState);
                                        // The manufacturing header is inserted with the series,
                                        // the caption for previsionDeAlmacen and
                                        // Aplicacion.connectionState in its fields 0, 1 and 7. The
                                        // returned id, ord, becomes field 0 of each line inserted
                                        // below. Each line holds ord, the article id and its
                                        // amount, with items and amounts paired by index.
                                        ord = DatabaseSession.getInstance().insert(ManufacturingTable.getInstance(), elements, params, true);
                                        Vector columns7 = new Vector();
                                        columns7.add(ManufacturingLines.getManufacturingLines().getField(0));
                                        columns7.add(ManufacturingLines.getManufacturingLines().getField(1));
                                        columns7.add(ManufacturingLines.getManufacturingLines().getField(2));
                                        for (int q = 0; q < items.size(); q++) {
                                            Vector values = new Vector();
                                            values.add(ord);
                                            values.add((Value) items.elementAt(q));
                                            values.add((Value) amounts.elementAt(q));
                                            DatabaseSession.getInstance().insert(ManufacturingLines.getManufacturingLines(), columns7, values, false);
                                        }
                                    }
                                    else {
                                        Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{Messages.get("serieDeFabricacionPorDefecto")}), SettingsGroup.getAll().elementAt(89));
                                    }
                                }
                                ix = (((Vector) rows.firstElement()).size() - 3);
                            }
                            else {
                                ix = (((Vector) rows.firstElement()).size() - 2);
                            }
                            // Five parallel vectors are passed to createInvoiceWithDefaults and
                            // must keep equal length and the same order. Only the article ids and
                            // amounts carry data. The zero LongValues and empty TextValues stand
                            // in for the three columns this action leaves empty.
                            Vector items = new Vector();
                            Vector tracings = new Vector();
                            Vector series = new Vector();
                            Vector sources = new Vector();
                            Vector amounts = new Vector();
                            for (Vector row : (Vector<Vector>) rows) {
                                if (((DecimalValue) row.elementAt(ix)).getAmount().longValue() != 0L) {
                                    items.add((LongValue) row.elementAt(0));
                                    amounts.add((DecimalValue) row.elementAt(ix));
                                    tracings.add(new LongValue(0L));
                                    series.add(new LongValue(0L));
                                    sources.add(new TextValue(""));
                                }
                            }
                            if (items.size() > 0) {
                                // If selectSupplier returns null, no purchase order is made,
                                // though a manufacturing order inserted above stays. A key of 0 or
                                // less takes the path that splits orders by each article's own
                                // supplier. A positive key puts every item into one order for that
                                // supplier.
                                LongValue sy = DocumentGenerator.selectSupplier();
                                if (sy != null) {
                                    // The purchase series falls back to the second cache key when
                                    // the first is missing or empty. If neither gives a value of 0
                                    // or more, an error dialog opens the settings group at index
                                    // 18.
                                    LongValue mx = (LongValue) ValueCache.getByName("serie_de_c_por_defecto");
                                    if (mx == null || mx.isEmpty()) {
                                        mx = (LongValue) ValueCache.getByName("serie_de_cv_por_defecto");
                                    }
                                    if (mx != null && mx.getLong() >= 0L) {
                                        if (sy.getLong() <= 0L) {
                                            // no supplier chosen: one order per article supplier
                                            Vector columns3 = new Vector();
                                            columns3.add(new FilterCondition(Articles.getInstance().getIdField()));
                                            columns3.add(new FilterCondition(Articles.getInstance().getField(68)));
                                            Vector values3 = new Vector();
                                            values3.add(new FilterNode(new FilterCondition(Articles.getInstance().getIdField()), items));
                                            // Cell 1 of each result is the article's field 68
                                            // value, which the code below uses as the supplier
                                            // key, with 0 meaning none. Only articles returned by
                                            // this query take part in the per-supplier split.
                                            Vector items3 = DatabaseSession.getInstance().queryPaged(Articles.getInstance(), columns3, values3, 0, null, null, false);
                                            int r = 0;
                                            // The loop stops at the first article whose supplier
                                            // is 0 and asks for one supplier once, then gives it
                                            // to that article and every later one with 0. If no
                                            // article has 0, r runs past the end and no prompt
                                            // appears. Cancelling the prompt returns from the
                                            // whole action, which skips the result dialog even
                                            // when a manufacturing order was already inserted.
                                            while (r < items3.size()) {
                                                if (((LongValue) ((Vector) items3.elementAt(r)).elementAt(1)).getLong().longValue() != 0L) {
                                                    r++;
                                                    continue;
                                                }
                                                // articles without supplier get the one picked here
                                                ReferenceValue newCode = AccountSearch.select((CatalogBase) ProveedorTable.getInstance());
                                                if (newCode == null) {
                                                    return;
                                                }
                                                for (int s = r; s < items3.size(); s++) {
                                                    if (((Long) ((Value) ((Vector) items3.elementAt(s)).elementAt(1)).getValue()).longValue() == 0L) {
                                                        Vector columns4 = new Vector();
                                                        columns4.add(ArticleSupplierTable.getInstance().getField(0));
                                                        columns4.add(ArticleSupplierTable.getInstance().getField(1));
                                                        columns4.add(ArticleSupplierTable.getInstance().getField(5));
                                                        Vector values4 = new Vector();
                                                        values4.add((Value) ((Vector) items3.elementAt(s)).elementAt(0));
                                                        values4.add(newCode);
                                                        // Each unsupplied article gets a new
                                                        // ArticleSupplierTable row (article, chosen
                                                        // supplier, 1). Its cell 1 in items3 is then
                                                        // overwritten with the supplier key, so the grouping
                                                        // below sees the new supplier without another query.
                                                        values4.add(new IntValue(1));
                                                        DatabaseSession.getInstance().insert(ArticleSupplierTable.getInstance(), columns4, values4, false);
                                                        ((Vector) items3.elementAt(s)).setElementAt(newCode.getKey(), 1);
                                                    }
                                                }
                                                break;
                                            }
                                            // intItems2 holds the positions in items3 that still
                                            // await an order. Each pass takes the supplier of the
                                            // first remaining position, collects every position
                                            // with an equal supplier and removes them. The t--
                                            // keeps the scan from skipping the next entry.
                                            // Suppliers [5, 7, 5] give one order for positions 0
                                            // and 2, then one for position 1.
                                            Vector intItems2 = new Vector();
                                            for (int i2 = 0; i2 < items3.size(); i2++) {
                                                intItems2.add(i2);
                                            }
                                            Vector links = new Vector();
                                            while (intItems2.size() > 0) {
                                                LongValue lineSupplier = (LongValue) ((Vector) items3.elementAt((Integer) intItems2.firstElement())).elementAt(1);
                                                Vector items4 = new Vector();
                                                Vector tracings4 = new Vector();
                                                Vector series4 = new Vector();
                                                Vector sources4 = new Vector();
                                                Vector amounts4 = new Vector();
                                                for (int t = 0; t < intItems2.size(); t++) {
                                                    if (((Value) ((Vector) items3.elementAt((Integer) intItems2.elementAt(t))).elementAt(1)).equals(lineSupplier)) {
                                                        LongValue item = (LongValue) ((Vector) items3.elementAt((Integer) intItems2.elementAt(t))).elementAt(0);
                                                        int pos = 0;
                                                        // indexOf with a moving start finds every occurrence
                                                        // of the article in items, not just the first. The
                                                        // matching tracing, series, source and amount
                                                        // entries at each position are copied as well, so
                                                        // the five vectors for this supplier stay aligned.
                                                        while (pos != -1) {
                                                            pos = items.indexOf(item, pos);
                                                            if (pos != -1) {
                                                                items4.add((LongValue) items.elementAt(pos));
                                                                tracings4.add((LongValue) tracings.elementAt(pos));
                                                                series4.add((LongValue) series.elementAt(pos));
                                                                sources4.add((TextValue) sources.elementAt(pos));
                                                                amounts4.add((DecimalValue) amounts.elementAt(pos));
                                                                pos++;
                                                            }
                                                        }
                                                        intItems2.removeElementAt(t);
                                                        t--;
                                                    }
                                                }
                                                // One purchase order is created per supplier group,
                                                // and its returned id is appended to purchaseOrders.
                                                // The links then pair that id
                                                // (purchaseOrders.lastElement()) with every id
                                                // pendingByKey lists for the order's articles.
                                                // Articles with no entry there add no link.
                                                purchaseOrders.add(DocumentGenerator.createInvoiceWithDefaults(PurchaseOrderDocument.getInstance(), items4, tracings4, series4, sources4, amounts4, lineSupplier, mx, new LongValue(0L)));
                                                for (LongValue item : (Vector<LongValue>) items4) {
                                                    Vector linked = (Vector) pendingByKey.get(item.getLong());
                                                    if (linked != null) {
                                                        for (Long docId : (Vector<Long>) linked) {
                                                            links.add(new Vector());
                                                            ((Vector) links.lastElement()).add((Value) purchaseOrders.lastElement());
                                                            ((Vector) links.lastElement()).add(new LongValue(docId.longValue()));
                                                        }
                                                    }
                                                }
                                            }
                                            // Each link vector is [new order, pending id],
                                            // matching the column list of field 1 followed by
                                            // field 0 of the trace table. All links of this action
                                            // are inserted in one insertAll call, and none when
                                            // the list is empty.
                                            if (links.size() > 0) {
                                                Vector columns5 = new Vector();
                                                columns5.add(TrazabilidadPedidosPedidosC.getInstance().getField(1));
                                                columns5.add(TrazabilidadPedidosPedidosC.getInstance().getField(0));
                                                DatabaseSession.getInstance().insertAll(TrazabilidadPedidosPedidosC.getInstance(), columns5, links, false);
                                            }
                                        }
                                        else {
                                            // With a chosen supplier every proposed item goes into
                                            // a single order with the same parallel vectors. The
                                            // links to pending ids are built from that one order
                                            // in the same way as on the per-supplier path.
                                            purchaseOrders.add(DocumentGenerator.createInvoiceWithDefaults(PurchaseOrderDocument.getInstance(), items, tracings, series, sources, amounts, sy, mx, new LongValue(0L)));
                                            Vector links = new Vector();
                                            for (LongValue item : (Vector<LongValue>) items) {
                                                Vector linked = (Vector) pendingByKey.get(item.getLong());
                                                if (linked != null) {
                                                    for (Long docId : (Vector<Long>) linked) {
                                                        links.add(new Vector());
                                                        ((Vector) links.lastElement()).add((Value) purchaseOrders.lastElement());
                                                        ((Vector) links.lastElement()).add(new LongValue(docId.longValue()));
                                                    }
                                                }
                                            }
                                            if (links.size() > 0) {
                                                Vector columns6 = new Vector();
                                                columns6.add(TrazabilidadPedidosPedidosC.getInstance().getField(1));
                                                columns6.add(TrazabilidadPedidosPedidosC.getInstance().getField(0));
                                                DatabaseSession.getInstance().insertAll(TrazabilidadPedidosPedidosC.getInstance(), columns6, links, false);
                                            }
                                        }
                                    }
                                    else {
                                        Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{Messages.get("serieDeComprasVentasPorDefecto")}), SettingsGroup.getAll().elementAt(18));
                                    }
                                }
                            }
                            // The summary appears only if something was generated. It counts one
                            // manufacturing order when ord is set and reports the number of
                            // purchase orders. Answering 0 opens the manufacturing order, then
                            // either the single purchase order's editor or a listing filtered to
                            // all new order ids.
                            if (ord != null || purchaseOrders.size() > 0) {
                                String message = Messages.get("completadoConExito");
                                if (ord != null) {
                                    message = message + "\n" + Messages.format("seHanGenerado12", new String[]{"1", Messages.get("fabricacion")});
                                }
                                if (purchaseOrders.size() > 0) {
                                    message = message + "\n" + Messages.format("seHanGenerado12", new String[]{String.valueOf(purchaseOrders.size()), Messages.get("pedidosAProveedor")});
                                }
                                if (Dialogs.confirmMessage(message + "\n" + Messages.get("deseasAbrirLosDocumentosGenerados")) == 0) {
                                    if (ord != null) {
                                        MenuActions.showRecordEditorFor((AttachmentBaseTable) ManufacturingTable.getInstance(), ord);
                                    }
                                    if (purchaseOrders.size() > 0) {
                                        if (purchaseOrders.size() == 1) {
                                            MenuActions.showRecordEditorFor((AttachmentBaseTable) PurchaseOrderDocument.getInstance(), (LongValue) purchaseOrders.firstElement());
                                        }
                                        else {
                                            Vector filters = new Vector();
                                            filters.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getIdField()), purchaseOrders));
                                            MenuActions.showListing((Section) PurchaseOrderDocument.getInstance(), filters);
                                        }
                                    }
                                }
                            }
                        });
                        panel.setActions(icons, captions, actions);
                        panel.getContent().updateUI();
                    }
                    break;
                }
            case 1:
                {
                    // Delivery notes are limited to the global company through Series field 0,
                    // joined from the note's field 0. The panel's own filters and the date range
                    // are added next. The status toggle filters field 40 against {1, 2} or {2, 3},
                    // and when neither toggle is selected no status condition is added.
                    Vector fv2 = new Vector();
                    fv2.add(new FilterNode(new FilterCondition(Series.getInstance().getField(0), new FilterList((ListField) DeliveryNotes.getInstance().getField(0), true)), CompanySelector.getGlobalCompany()));
                    fv2.addAll(panel.deliveryNotesFilter.getFilters());
                    if (!startDate.isEmpty()) {
                        fv2.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(1)), startDate, 3));
                    }
                    if (!endDate.isEmpty()) {
                        fv2.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(1)), endDate, 4));
                    }
                    if (panel.unbilledButton.isSelected()) {
                        Vector states2 = new Vector();
                        states2.add(new LongValue(1L));
                        states2.add(new LongValue(2L));
                        fv2.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(40)), states2));
                    }
                    else if (panel.billedButton.isSelected()) {
                        Vector states3 = new Vector();
                        states3.add(new LongValue(2L));
                        states3.add(new LongValue(3L));
                        fv2.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(40)), states3));
                    }
                    // The count only decides whether the generate action is offered, while load
                    // fills the table with the same filters. Generation is available only when at
                    // least one note matches and the unbilled toggle is selected. The branch ends
                    // with its own break, so the view-only action list below is skipped.
                    int ji = DatabaseSession.getInstance().count(DeliveryNotes.getInstance(), fv2);
                    panel.deliveryNotesTable.load(fv2);
                    if (ji > 0 && panel.unbilledButton.isSelected()) {
                        Vector icons = new Vector();
                        icons.add(viewIcon);
                        icons.add("tramitar.png");
                        Vector captions = new Vector();
                        captions.add(showLabel);
                        captions.add(Messages.format("generar1", new String[]{Messages.get("facturas")}));
                        Vector actions = new Vector();
                        actions.add(refreshListener);
                        actions.add((ActionListener) ev -> {
                            // Works on the table's selected ids and does nothing when none are
                            // selected. createDocument runs on a new thread with the progress
                            // dialog and the date from dateField. The dialog is disposed before
                            // the result is checked, and the view is refreshed only when at least
                            // one invoice was produced.
                            Vector selectedIds = panel.deliveryNotesTable.getSelectedIds();
                            if (selectedIds.size() == 0) {
                                return;
                            }
                            ProgressDialog progress = new ProgressDialog(Messages.get("facturar"), true, false);
                            progress.setStyle(2);
                            new Thread(() -> {
                                Vector ox2 = DocumentGenerator.createDocument(DeliveryNotes.getInstance(), selectedIds, PurchaseInvoice.getInstance(), progress, panel.dateField.getDate());
                                progress.dispose();
                                if (ox2 != null && ox2.size() > 0) {
                                    if (Dialogs.confirmMessage(Messages.format("seHanGenerado12", new String[]{String.valueOf(ox2.size()), Messages.get("facturasDeCompras")}) + "\n" + Messages.get("deseasAbrirLosDocumentosGenerados")) == 0) {
                                        Vector filters2 = new Vector();
                                        filters2.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getIdField()), ox2));
                                        MenuActions.showListingWithFlag(PurchaseInvoice.getInstance(), filters2, true);
                                    }
                                    refresh();
                                }
                            }).start();
                        });
                        panel.setActions(icons, captions, actions);
                        panel.getContent().updateUI();
                        break;
                    }
                    Vector icons = new Vector();
                    icons.add(viewIcon);
                    Vector captions = new Vector();
                    captions.add(showLabel);
                    Vector actions = new Vector();
                    actions.add(refreshListener);
                    panel.setActions(icons, captions, actions);
                    panel.getContent().updateUI();
                    break;
                }
            case 2:
                {
                    // Purchase orders are filtered the same way as delivery notes in mode 1:
                    // company, panel filters, date range and the field 40 status sets. selectIds
                    // returns the matching order ids, and these limit both the lines query and the
                    // per-article aggregate.
                    Vector fv3 = new Vector();
                    fv3.add(new FilterNode(new FilterCondition(Series.getInstance().getField(0), new FilterList((ListField) PurchaseOrderDocument.getInstance().getField(0), true)), CompanySelector.getGlobalCompany()));
                    fv3.addAll(panel.purchaseOrdersFilter.getFilters());
                    if (!startDate.isEmpty()) {
                        fv3.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getField(1)), startDate, 3));
                    }
                    if (!endDate.isEmpty()) {
                        fv3.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getField(1)), endDate, 4));
                    }
                    if (panel.unbilledButton.isSelected()) {
                        Vector states2 = new Vector();
                        states2.add(new LongValue(1L));
                        states2.add(new LongValue(2L));
                        fv3.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getField(40)), states2));
                    }
                    else if (panel.billedButton.isSelected()) {
                        Vector states3 = new Vector();
                        states3.add(new LongValue(2L));
                        states3.add(new LongValue(3L));
                        fv3.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getField(40)), states3));
                    }
                    Vector docs = DatabaseSession.getInstance().selectIds(PurchaseOrderDocument.getInstance(), fv3);
                    Vector cond5 = new Vector();
                    // The lines are limited to the matching orders, and by the unbilled or billed
                    // toggle also on line field 15 being false or true. fl5 joins from line field
                    // 1 to reach the article's field 50, and fl6 joins from line field 0 to reach
                    // the order's own columns.
                    cond5.add(new FilterNode(new FilterCondition(PurchaseOrderLineTable.getInstance().getField(0)), docs));
                    if (panel.unbilledButton.isSelected()) {
                        cond5.add(new FilterNode(new FilterCondition(PurchaseOrderLineTable.getInstance().getField(15)), new BooleanValue(false)));
                    }
                    else if (panel.billedButton.isSelected()) {
                        cond5.add(new FilterNode(new FilterCondition(PurchaseOrderLineTable.getInstance().getField(15)), new BooleanValue(true)));
                    }
                    FilterList fl5 = new FilterList();
                    fl5.addJoin((ListField) PurchaseOrderLineTable.getInstance().getField(1), true);
                    FilterList fl6 = new FilterList();
                    fl6.addJoin((ListField) PurchaseOrderLineTable.getInstance().getField(0), true);
                    // Row cells in query order: 0 line id, 1 order id, 2 order field 0, 3 order
                    // code, 4 order field 1, 5 order field 3, 6 line field 1, 7 line field 2
                    // (summed as quantity) and 8 article field 50 (summed as stock). The generate
                    // action reads cells 0 and 1 by these positions.
                    Vector moreColumns = new Vector();
                    moreColumns.add(new FilterCondition(PurchaseOrderLineTable.getInstance().getIdField()));
                    moreColumns.add(new FilterCondition(PurchaseOrderDocument.getInstance().getIdField(), fl6));
                    moreColumns.add(new FilterCondition(PurchaseOrderDocument.getInstance().getField(0), fl6));
                    moreColumns.add(new FilterCondition(PurchaseOrderDocument.getInstance().getCodeField(), fl6));
                    moreColumns.add(new FilterCondition(PurchaseOrderDocument.getInstance().getField(1), fl6));
                    moreColumns.add(new FilterCondition(PurchaseOrderDocument.getInstance().getField(3), fl6));
                    moreColumns.add(new FilterCondition(PurchaseOrderLineTable.getInstance().getField(1)));
                    moreColumns.add(new FilterCondition(PurchaseOrderLineTable.getInstance().getField(2)));
                    moreColumns.add(new FilterCondition(Articles.getInstance().getField(50), fl5));
                    Vector lines = DatabaseSession.getInstance().query(PurchaseOrderLineTable.getInstance(), moreColumns, cond5);
                    // This local `rows` hides the field, so the mode 0 proposal vector is left as
                    // it was.
                    Vector rows = new Vector();
                    long quantitySum = 0L;
                    long existingSum = 0L;
                    Vector ds = new Vector();
                    // ds collects each order id once, in first-seen order. contains is a linear
                    // search, so a long list of lines costs quadratic time here.
                    for (Vector line : (Vector<Vector>) lines) {
                        quantitySum += (Long) ((Value) line.elementAt(7)).getValue();
                        existingSum += (Long) ((Value) line.elementAt(8)).getValue();
                        rows.add(line);
                        if (!ds.contains(line.elementAt(1))) {
                            ds.add((LongValue) line.elementAt(1));
                        }
                    }
                    // fv3 has already been used by selectIds, so it can be cleared and reused. The
                    // orders table then shows only the orders that have at least one line passing
                    // cond5, not every order that matched the first filters.
                    fv3.clear();
                    fv3.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getIdField()), ds));
                    panel.ordersTable.load(fv3);
                    panel.linesModel.setRows(rows);
                    // The totals row has blanks in cells 0 to 4 and 6, the caption in cell 5, the
                    // quantity sum in cell 7 and the stock sum in cell 8. These match the
                    // positions of the summed cells in the line rows.
                    Vector vu = new Vector();
                    vu.add(new TextValue(""));
                    vu.add(new TextValue(""));
                    vu.add(new TextValue(""));
                    vu.add(new TextValue(""));
                    vu.add(new TextValue(""));
                    vu.add(new TextValue(Messages.get("total") + " (" + rows.size() + ")"));
                    vu.add(new TextValue(""));
                    vu.add(FixedPointMath.fromMicros(quantitySum, cd));
                    vu.add(FixedPointMath.fromMicros(existingSum, cd));
                    panel.linesModel.setTotals(vu);
                    // This aggregate is grouped by article and restricted only to the matching
                    // orders. It has no field 15 condition, so the unbilled and billed toggles do
                    // not narrow it as they narrow the lines table.
                    Cell2 ac3 = new Cell2(4);
                    ac3.leftOutput = new FilterCondition(PurchaseOrderLineTable.getInstance().getField(2));
                    Vector vf2 = new Vector();
                    vf2.add(new FilterCondition(PurchaseOrderLineTable.getInstance().getField(1)));
                    Vector vi3 = new Vector();
                    vi3.add(new FilterNode(new FilterCondition(PurchaseOrderLineTable.getInstance().getField(0)), docs));
                    Vector cond6 = DatabaseSession.getInstance().queryAggregate(PurchaseOrderLineTable.getInstance(), ac3, vf2, vi3);
                    // articleIds drives the stock query below. u4b holds the article codes, which
                    // the warehouse action captures and passes on.
                    Vector articleIds = new Vector();
                    Vector u4b = new Vector();
                    for (Vector g : (Vector<Vector>) cond6) {
                        articleIds.add(((ReferenceValue) g.firstElement()).getKey());
                        u4b.add(((ReferenceValue) g.firstElement()).getCode());
                    }
                    Vector columns4a = new Vector();
                    columns4a.add(new FilterCondition(Articles.getInstance().getIdField()));
                    columns4a.add(new FilterCondition(Articles.getInstance().getField(50)));
                    Vector sels4b = new Vector();
                    sels4b.add(new FilterNode(new FilterCondition(Articles.getInstance().getIdField()), articleIds));
                    Vector sels = DatabaseSession.getInstance().query((Section) Articles.getInstance(), columns4a, sels4b);
                    Vector rows2 = new Vector();
                    long orderedSum = 0L;
                    long stockSum = 0L;
                    // Each detail row is [article key, article reference, ordered, stock, stock
                    // minus ordered]. The stock is found by a linear scan of the query results,
                    // and an article missing from them gets 0 so the row still has its fourth
                    // cell. For example, ordered 10 and stock 4 give -6 in the last cell.
                    for (Vector row2 : (Vector<Vector>) cond6) {
                        rows2.add(new Vector());
                        ((Vector) rows2.lastElement()).add(((ReferenceValue) row2.elementAt(0)).getKey());
                        ((Vector) rows2.lastElement()).add((Value) row2.elementAt(0));
                        ((Vector) rows2.lastElement()).add((Value) row2.elementAt(1));
                        orderedSum += (Long) ((Value) row2.elementAt(1)).getValue();
                        for (Vector sel : (Vector<Vector>) sels) {
                            if (((Value) sel.elementAt(0)).equals(((ReferenceValue) row2.elementAt(0)).getKey())) {
                                ((Vector) rows2.lastElement()).add((Value) sel.elementAt(1));
                                stockSum += (Long) ((Value) sel.elementAt(1)).getValue();
                                break;
                            }
                        }
                        if (((Vector) rows2.lastElement()).size() < 4) {
                            ((Vector) rows2.lastElement()).add(new DecimalValue(0L, cd));
                        }
                        ((Vector) rows2.lastElement()).add(FixedPointMath.fromMicros(((Long) ((Value) ((Vector) rows2.lastElement()).lastElement()).getValue()).longValue() - ((Long) ((Value) row2.elementAt(1)).getValue()).longValue(), cd));
                    }
                    panel.detailModel.setRows(rows2);
                    Vector vu2 = new Vector();
                    vu2.add(new TextValue(""));
                    vu2.add(new TextValue(Messages.get("total") + " (" + rows2.size() + ")"));
                    vu2.add(FixedPointMath.fromMicros(orderedSum, cd));
                    vu2.add(FixedPointMath.fromMicros(stockSum, cd));
                    vu2.add(FixedPointMath.fromMicros(stockSum - orderedSum, cd));
                    panel.detailModel.setTotals(vu2);
                    // Passes null for all three arguments. This goes into the detail model in
                    // place of the id groups and colors that the other modes pass to setRowColors.
                    panel.detailModel.setRowColors(null, null, null);
                    Vector u3b = new Vector();
                    u3b.add(viewIcon);
                    Vector u4b2 = new Vector();
                    u4b2.add(showLabel);
                    Vector u5b = new Vector();
                    u5b.add(refreshListener);
                    // The generate action is offered only when orders matched and the unbilled
                    // toggle is selected. In view 0 the selected orders go to
                    // generateDocumentsInBackground with 5 and the panel date. In view 1 only the
                    // checked lines are used, and any other view selection does nothing.
                    if (docs.size() > 0 && panel.unbilledButton.isSelected()) {
                        u3b.add("tramitar.png");
                        u4b2.add(Messages.format("generar1", new String[]{Messages.get("entradas")}));
                        u5b.add((ActionListener) ev -> {
                            if (panel.viewSelector.getSelection() == 0) {
                                Vector rows1 = panel.ordersTable.getSelectedIds();
                                if (rows1.size() > 0) {
                                    DocumentConversion.generateDocumentsInBackground(PurchaseOrderDocument.getInstance(), rows1, new LongValue(5L), panel.dateField.getDate());
                                }
                            }
                            else if (panel.viewSelector.getSelection() == 1) {
                                // Cell 2 of a line row is read as the checked flag. ids collects
                                // the checked line ids and ids2 the distinct order ids of those
                                // lines. Both go to createDocument, so only the checked lines of
                                // those orders are converted, and with none checked the action
                                // returns early.
                                Vector selection = panel.linesModel.getRows();
                                Vector ids = new Vector();
                                Vector ids2 = new Vector();
                                for (Vector row2 : (Vector<Vector>) selection) {
                                    if ((Boolean) ((Value) row2.get(2)).getValue()) {
                                        ids.add((LongValue) row2.get(0));
                                        if (!ids2.contains((LongValue) row2.get(1))) {
                                            ids2.add((LongValue) row2.get(1));
                                        }
                                    }
                                }
                                if (ids.isEmpty()) {
                                    return;
                                }
                                ProgressDialog progress2 = new ProgressDialog(Messages.get("albaranaje"), true, false);
                                progress2.setStyle(2);
                                new Thread(() -> {
                                    Vector ox3 = DocumentGenerator.createDocument(PurchaseOrderDocument.getInstance(), ids2, DeliveryNotes.getInstance(), progress2, panel.dateField.getDate(), ids, null, false);
                                    progress2.dispose();
                                    if (ox3 != null && ox3.size() > 0) {
                                        if (Dialogs.confirmMessage(Messages.format("seHanGenerado12", new String[]{String.valueOf(ox3.size()), Messages.get("entradas")}) + "\n" + Messages.get("deseasAbrirLosDocumentosGenerados")) == 0) {
                                            Vector filters2 = new Vector();
                                            filters2.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getIdField()), ox3));
                                            MenuActions.showListingWithFlag(DeliveryNotes.getInstance(), filters2, true);
                                        }
                                        refresh();
                                    }
                                }).start();
                            }
                        });
                    }
                    // With the permission, a warehouse action is added that works only in view 1.
                    // It passes the article codes captured from this refresh, so running it after
                    // the data changed uses the old list until the next refresh.
                    if (RolePermissions.warehouseForecast) {
                        u3b.add("control.png");
                        u4b2.add(Messages.get("previsionDeAlmacen"));
                        u5b.add((ActionListener) ev -> {
                            if (panel.viewSelector.getSelection() == 1) {
                                MenuActions.showWarehouseControlWith(2, u4b);
                            }
                        });
                    }
                    panel.setActions(u3b, u4b2, u5b);
                    panel.getContent().updateUI();
                    break;
                }
            case 3:
                {
                    // Group totals, unassigned payments and balances are built with the decimals
                    // read here for totals, not with the purchase price decimals.
                    int totalDecimals = (Integer) ValueCache.getByName("decimales_precios_totales").getValue();
                    // Invoice rows come back with 10 cells: 0 id, 1 field 0, 2 code, 3 field 1, 4
                    // field 3 (read later as the supplier reference), 5 field 9, 6 field 21
                    // (total), 7 field 41 (paid), 8 field 6 and 9 field 42. The steps below add a
                    // last payment date at 10 and insert the pending amount at 8.
                    Vector columns2 = new Vector();
                    columns2.add(new FilterCondition(PurchaseInvoice.getInstance().getIdField()));
                    columns2.add(new FilterCondition(PurchaseInvoice.getInstance().getField(0)));
                    columns2.add(new FilterCondition(PurchaseInvoice.getInstance().getCodeField()));
                    columns2.add(new FilterCondition(PurchaseInvoice.getInstance().getField(1)));
                    columns2.add(new FilterCondition(PurchaseInvoice.getInstance().getField(3)));
                    columns2.add(new FilterCondition(PurchaseInvoice.getInstance().getField(9)));
                    columns2.add(new FilterCondition(PurchaseInvoice.getInstance().getField(21)));
                    columns2.add(new FilterCondition(PurchaseInvoice.getInstance().getField(41)));
                    columns2.add(new FilterCondition(PurchaseInvoice.getInstance().getField(6)));
                    columns2.add(new FilterCondition(PurchaseInvoice.getInstance().getField(42)));
                    Vector fv4 = new Vector();
                    // The company, the panel filters and the date range are applied as in the
                    // other modes. The status sets here are {1, 2} and {3, 4}. With delayedField
                    // selected, field 42 is also compared with operator 9 against new
                    // CalendarDate(true).
                    fv4.add(new FilterNode(new FilterCondition(Series.getInstance().getField(0), new FilterList((ListField) PurchaseInvoice.getInstance().getField(0), true)), CompanySelector.getGlobalCompany()));
                    fv4.addAll(panel.invoicesFilter.getFilters());
                    if (!startDate.isEmpty()) {
                        fv4.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(1)), startDate, 3));
                    }
                    if (!endDate.isEmpty()) {
                        fv4.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(1)), endDate, 4));
                    }
                    if (panel.unbilledButton.isSelected()) {
                        Vector states2 = new Vector();
                        states2.add(new LongValue(1L));
                        states2.add(new LongValue(2L));
                        fv4.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(40)), states2));
                    }
                    else if (panel.billedButton.isSelected()) {
                        Vector states3 = new Vector();
                        states3.add(new LongValue(3L));
                        states3.add(new LongValue(4L));
                        fv4.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(40)), states3));
                    }
                    if (panel.delayedField.isSelected()) {
                        // only overdue invoices
                        fv4.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(42)), new CalendarDate(true), 9));
                    }
                    // items5 is built before any removal, so positions in items5 match positions
                    // in invoices. The aggregate results below rely on this to find their row with
                    // indexOf.
                    Vector invoices = DatabaseSession.getInstance().query((Section) PurchaseInvoice.getInstance(), columns2, fv4);
                    Vector items5 = new Vector();
                    for (int i2 = 0; i2 < invoices.size(); i2++) {
                        items5.add((LongValue) ((Vector) invoices.elementAt(i2)).elementAt(0));
                    }
                    FilterList fl9 = new FilterList();
                    fl9.addJoin((ListField) PurchaseInvoicePaymentTrace.getInstance().getField(1), true);
                    Cell2 ac5 = new Cell2(8);
                    ac5.leftOutput = new FilterCondition(PaymentTable.getInstance().getField(2), fl9);
                    Vector columns6 = new Vector();
                    columns6.add(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getField(0)));
                    Vector filters6 = new Vector();
                    filters6.add(new FilterNode(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getField(0)), items5));
                    // last payment date of every invoice
                    for (Vector tracing : (Vector<Vector>) DatabaseSession.getInstance().queryAggregate(PurchaseInvoicePaymentTrace.getInstance(), ac5, columns6, filters6)) {
                        // The aggregate's cell 0 is a reference whose key is the invoice id. Its
                        // cell 1 is appended to that invoice as cell 10, and results for ids not
                        // in the list are skipped.
                        int index = items5.indexOf(((ReferenceValue) tracing.elementAt(0)).getKey());
                        if (index > -1) {
                            ((Vector) invoices.elementAt(index)).add((Value) tracing.elementAt(1));
                        }
                    }
                    // invoices without payments get an empty last payment date
                    for (Vector row : (Vector<Vector>) invoices) {
                        // A row with only 10 cells got no aggregate result, so it receives an
                        // empty date. Every row then has the last payment date as its last
                        // element, which the range filter and the grouping read with lastElement.
                        if (row.size() == 10) {
                            row.add(new CalendarDate(false));
                        }
                    }
                    // filter by last payment date range
                    CalendarDate start = (CalendarDate) ((BaseField) panel.lastPaymentRange.getFields().elementAt(0)).getValue();
                    CalendarDate end = (CalendarDate) ((BaseField) panel.lastPaymentRange.getFields().elementAt(1)).getValue();
                    // The filter runs only if at least one end of the last-payment range is set,
                    // and the loop walks backwards so removals are safe. With a start date,
                    // invoices without any payment and those paid before the start are dropped.
                    // With an end date, those paid after it are dropped.
                    if (!start.isEmpty() || !end.isEmpty()) {
                        for (int i2 = (invoices.size() - 1); i2 >= 0; i2--) {
                            CalendarDate value = (CalendarDate) ((Vector) invoices.elementAt(i2)).lastElement();
                            if (!start.isEmpty() && (value.isEmpty() || start.compareWith(value) > 0)) {
                                invoices.removeElementAt(i2);
                            }
                            else if (!end.isEmpty() && end.compareWith(value) < 0) {
                                invoices.removeElementAt(i2);
                            }
                        }
                    }
                    // pending amount per invoice, grouped by supplier
                    Vector items6 = new Vector();
                    Vector labels = new Vector();
                    groupKeys = new Vector();
                    groupItems = new Vector();
                    // Pending is total (cell 6) minus paid (cell 7), with the total's decimals. A
                    // positive minimum drops invoices whose pending is below it: pending 70 is
                    // kept at minimum 50 and dropped at minimum 80. A minimum of 0 or less keeps
                    // all. Kept rows get pending inserted at 8, which moves the later cells one
                    // place right.
                    for (int i2 = (invoices.size() - 1); i2 >= 0; i2--) {
                        Vector row3 = (Vector) invoices.elementAt(i2);
                        DecimalValue pend = FixedPointMath.fromMicros(((Long) ((Value) row3.elementAt(6)).getValue()).longValue() - ((Long) ((Value) row3.elementAt(7)).getValue()).longValue(), ((DecimalValue) row3.elementAt(6)).getDecimals());
                        if (panel.minimumAmountField.getAmount().getAmount() > 0L && pend.getAmount() < panel.minimumAmountField.getAmount().getAmount()) {
                            invoices.removeElementAt(i2);
                        }
                        else {
                            row3.insertElementAt(pend, 8);
                            items6.add((LongValue) row3.elementAt(0));
                            // The supplier key comes from the reference in cell 4. The first
                            // invoice of a supplier creates its group with the label row [key,
                            // count 0, supplier, total 0, paid 0, pending 0, empty date].
                            // groupKeys, groupItems and labels grow together, so one index
                            // addresses all three.
                            LongValue supplierKey = ((ReferenceValue) row3.elementAt(4)).getKey();
                            int pos2 = groupKeys.indexOf(supplierKey);
                            if (pos2 == -1) {
                                groupKeys.add(supplierKey);
                                groupItems.add(new Vector());
                                labels.add(new Vector());
                                ((Vector) labels.lastElement()).add(supplierKey);
                                ((Vector) labels.lastElement()).add(new IntValue(0));
                                ((Vector) labels.lastElement()).add((Value) row3.elementAt(4));
                                ((Vector) labels.lastElement()).add(new DecimalValue(0L, totalDecimals));
                                ((Vector) labels.lastElement()).add(new DecimalValue(0L, totalDecimals));
                                ((Vector) labels.lastElement()).add(new DecimalValue(0L, totalDecimals));
                                ((Vector) labels.lastElement()).add(new CalendarDate(false));
                                // pos2 is the group's index in all three parallel vectors, whether
                                // the group was just created or found. The lines below add 1 to
                                // the count and add the invoice's total, paid and pending amounts
                                // to label cells 3, 4 and 5.
                                pos2 = groupKeys.size() - 1;
                            }
                            ((Vector) groupItems.elementAt(pos2)).add((LongValue) row3.elementAt(0));
                            ((Vector) labels.elementAt(pos2)).setElementAt(new IntValue(((Integer) ((Value) ((Vector) labels.elementAt(pos2)).elementAt(1)).getValue()).intValue() + 1), 1);
                            ((Vector) labels.elementAt(pos2)).setElementAt(FixedPointMath.fromMicros(((Long) ((Value) ((Vector) labels.elementAt(pos2)).elementAt(3)).getValue()).longValue() + ((Long) ((Value) row3.elementAt(6)).getValue()).longValue(), totalDecimals), 3);
                            ((Vector) labels.elementAt(pos2)).setElementAt(FixedPointMath.fromMicros(((Long) ((Value) ((Vector) labels.elementAt(pos2)).elementAt(4)).getValue()).longValue() + ((Long) ((Value) row3.elementAt(7)).getValue()).longValue(), totalDecimals), 4);
                            ((Vector) labels.elementAt(pos2)).setElementAt(FixedPointMath.fromMicros(((Long) ((Value) ((Vector) labels.elementAt(pos2)).elementAt(5)).getValue()).longValue() + ((Long) ((Value) row3.elementAt(8)).getValue()).longValue(), totalDecimals), 5);
                            // The group keeps the latest non-empty last payment date among its
                            // invoices. An invoice without payments never replaces a date, and the
                            // first dated invoice fills an empty one.
                            CalendarDate groupLast = (CalendarDate) ((Vector) labels.elementAt(pos2)).lastElement();
                            CalendarDate invoiceLast = (CalendarDate) ((Vector) invoices.elementAt(i2)).lastElement();
                            if (!invoiceLast.isEmpty() && (groupLast.isEmpty() || invoiceLast.compareWith(groupLast) > 0)) {
                                ((Vector) labels.elementAt(pos2)).setElementAt(invoiceLast, 6);
                            }
                        }
                    }
                    // payments of every supplier not assigned to invoices
                    FilterList fl = new FilterList();
                    // The aggregate of kind 4 over payment field 19 is grouped by supplier id,
                    // reached by joining from payment field 1 to the supplier's field 1. It is
                    // limited to the suppliers in groupKeys, so each result row is [supplier key,
                    // amount].
                    fl.addJoin((ListField) PaymentTable.getInstance().getField(1), true);
                    fl.addJoin((ListField) ProveedorTable.getInstance().getField(1), false);
                    Cell2 ac2 = new Cell2(4);
                    ac2.leftOutput = new FilterCondition(PaymentTable.getInstance().getField(19));
                    Vector columns3 = new Vector();
                    columns3.add(new FilterCondition(ProveedorTable.getInstance().getIdField(), fl));
                    Vector values3 = new Vector();
                    values3.add(new FilterNode((FilterCondition) columns3.firstElement(), groupKeys));
                    Vector balances = DatabaseSession.getInstance().queryAggregate(PaymentTable.getInstance(), ac2, columns3, values3);
                    // Each label gains its matched amount, or a zero, at cell 7. A further cell is
                    // then appended at cell 8: cell 5 minus cell 7, read as size - 3 and size - 1.
                    // For example, pending 70 with 20 unassigned gives 50.
                    for (Vector g : (Vector<Vector>) labels) {
                        boolean found = false;
                        for (Vector b : (Vector<Vector>) balances) {
                            if (((Value) g.firstElement()).equals(b.firstElement())) {
                                g.add((Value) b.elementAt(1));
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            g.add(new DecimalValue(0L, totalDecimals));
                        }
                        g.add(FixedPointMath.fromMicros(((Long) ((Value) g.elementAt(g.size() - 3)).getValue()).longValue() - ((Long) ((Value) g.elementAt(g.size() - 1)).getValue()).longValue(), totalDecimals));
                    }
                    // accounting balance of every supplier account
                    LongValue accountingId = (LongValue) ValueCache.getByName("contabilidad_por_defecto");
                    if (accountingId != null && accountingId.getLong() > 0L) {
                        String accountPrefix = InvoiceAccounting.formatAccountCode(ValueCache.getByName("cont_fac_c_cuenta_proveedores").asText(), AccountTable.getInstance().getCodeField());
                        StringBuilder accounts = new StringBuilder();
                        for (Vector g : (Vector<Vector>) labels) {
                            accounts.append(MaskFormatter2.formatWithMask(accountPrefix + ((ReferenceValue) g.elementAt(2)).getCode().asText(), AccountTable.getInstance().getCodeField())).append(", ");
                        }
                        // Strips the trailing ", " added after the last code, so "A, B, " becomes
                        // "A, B". The guard keeps an empty builder from being cut below zero when
                        // there are no groups.
                        if (accounts.length() > 0) {
                            accounts = new StringBuilder(accounts.substring(0, accounts.length() - 2));
                        }
                        Vector columns2b = new Vector();
                        columns2b.add(new FilterCondition(AccountTable.getInstance().getCodeField()));
                        columns2b.add(new FilterCondition(AccountTable.getInstance().getField(19)));
                        Vector filters2b = new Vector();
                        filters2b.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new TextValue(accounts.toString()), 5));
                        filters2b.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getField(0)), accountingId));
                        Vector balances2 = DatabaseSession.getInstance().queryPaged(AccountTable.getInstance(), columns2b, filters2b, 0, null, null, false);
                        for (Vector g : (Vector<Vector>) labels) {
                            boolean found = false;
                            String account = String.valueOf(MaskFormatter2.formatWithMask(accountPrefix + ((ReferenceValue) g.elementAt(2)).getCode().asText(), AccountTable.getInstance().getCodeField()));
                            for (Vector b : (Vector<Vector>) balances2) {
                                if (((Value) b.firstElement()).asText().equals(account)) {
                                    g.add((Value) b.elementAt(1));
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                g.add(new DecimalValue(0L, totalDecimals));
                            }
                        }
                    }
                    else {
                        // Without a positive accounting id every label still receives a zero
                        // balance. All labels therefore end with the same number of cells as on
                        // the accounting path.
                        for (Vector g : (Vector<Vector>) labels) {
                            g.add(new DecimalValue(0L, totalDecimals));
                        }
                    }
                    // suppliers whose pending amount differs from the accounting balance are shown in red
                    Vector rows2 = new Vector();
                    rows2.add(new Vector());
                    // A supplier goes into the single highlighted group when its last two cells
                    // differ: the accounting balance and the pending amount left after unassigned
                    // payments. The comparison uses Value.equals on those two values.
                    for (Vector g : (Vector<Vector>) labels) {
                        if (!((Value) g.elementAt(g.size() - 1)).equals(g.elementAt(g.size() - 2))) {
                            ((Vector) rows2.lastElement()).add((LongValue) g.elementAt(0));
                        }
                    }
                    // The lines model shows one label row per supplier, and the invoice model
                    // shows the filtered invoice rows with the pending amount and the last payment
                    // date.
                    panel.linesModel.setRows(labels);
                    Vector colors = new Vector();
                    colors.add(Color.black);
                    Vector colors2 = new Vector();
                    colors2.add(Color.red);
                    panel.linesModel.setRowColors(rows2, colors, colors2);
                    panel.invoicesModel.setRows(invoices);
                    // Payment traces are read for the invoices that passed every filter, listed in
                    // items6. Their cells are 0 invoice reference, 1 payment field 2, 2 payment
                    // code, 3 payment description, 4 trace field 2 and 5 payment field 4, each
                    // payment column reached through the join on trace field 1.
                    FilterList fl3 = new FilterList((ListField) PurchaseInvoicePaymentTrace.getInstance().getField(1), true);
                    Vector columns3b = new Vector();
                    columns3b.add(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getField(0)));
                    columns3b.add(new FilterCondition(PaymentTable.getInstance().getField(2), fl3));
                    columns3b.add(new FilterCondition(PaymentTable.getInstance().getCodeField(), fl3));
                    columns3b.add(new FilterCondition(PaymentTable.getInstance().getDescriptionField(), fl3));
                    columns3b.add(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getField(2)));
                    columns3b.add(new FilterCondition(PaymentTable.getInstance().getField(4), fl3));
                    Vector values3b = new Vector();
                    values3b.add(new FilterNode(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getField(0)), items6));
                    Vector invoices3 = DatabaseSession.getInstance().queryPaged(PurchaseInvoicePaymentTrace.getInstance(), columns3b, values3b, 0, null, null, false);
                    Vector tracings3 = new Vector();
                    // Builds one detail row per trace for each invoice. The first trace row
                    // repeats the invoice cells at 0, 2, 3, 4, 5, 7, 8 and 9. Later trace rows
                    // keep only the id and blank the rest, so the invoice shows once. An invoice
                    // with no traces gets a single row with four blank payment cells.
                    for (Vector b2 : (Vector<Vector>) invoices) {
                        boolean f3 = true;
                        for (Vector b3 : (Vector<Vector>) invoices3) {
                            if (((Value) b3.firstElement()).equals(b2.firstElement())) {
                                if (f3) {
                                    tracings3.add(new Vector());
                                    ((Vector) tracings3.lastElement()).add((Value) b2.elementAt(0));
                                    ((Vector) tracings3.lastElement()).add((Value) b2.elementAt(2));
                                    ((Vector) tracings3.lastElement()).add((Value) b2.elementAt(3));
                                    ((Vector) tracings3.lastElement()).add((Value) b2.elementAt(4));
                                    ((Vector) tracings3.lastElement()).add((Value) b2.elementAt(5));
                                    ((Vector) tracings3.lastElement()).add((Value) b2.elementAt(7));
                                    ((Vector) tracings3.lastElement()).add((Value) b2.elementAt(8));
                                    ((Vector) tracings3.lastElement()).add((Value) b2.elementAt(9));
                                    f3 = false;
                                }
                                else {
                                    tracings3.add(new Vector());
                                    ((Vector) tracings3.lastElement()).add((Value) b2.elementAt(0));
                                    ((Vector) tracings3.lastElement()).add(new TextValue(""));
                                    ((Vector) tracings3.lastElement()).add(new TextValue(""));
                                    ((Vector) tracings3.lastElement()).add(new TextValue(""));
                                    ((Vector) tracings3.lastElement()).add(new TextValue(""));
                                    ((Vector) tracings3.lastElement()).add(new TextValue(""));
                                    ((Vector) tracings3.lastElement()).add(new TextValue(""));
                                    ((Vector) tracings3.lastElement()).add(new TextValue(""));
                                }
                                ((Vector) tracings3.lastElement()).add(new ReferenceValue(new LongValue(0L), (NumericValue) b3.elementAt(2), (TextValue) b3.elementAt(3)));
                                ((Vector) tracings3.lastElement()).add((Value) b3.elementAt(1));
                                ((Vector) tracings3.lastElement()).add((Value) b3.elementAt(5));
                                ((Vector) tracings3.lastElement()).add((Value) b3.elementAt(4));
                            }
                        }
                        // f3 is still true only when no trace matched this invoice. The invoice
                        // then gets one row padded to the same 12 cells as trace rows, so the
                        // detail model sees a uniform width.
                        if (f3) {
                            tracings3.add(new Vector());
                            ((Vector) tracings3.lastElement()).add((Value) b2.elementAt(0));
                            ((Vector) tracings3.lastElement()).add((Value) b2.elementAt(2));
                            ((Vector) tracings3.lastElement()).add((Value) b2.elementAt(3));
                            ((Vector) tracings3.lastElement()).add((Value) b2.elementAt(4));
                            ((Vector) tracings3.lastElement()).add((Value) b2.elementAt(5));
                            ((Vector) tracings3.lastElement()).add((Value) b2.elementAt(7));
                            ((Vector) tracings3.lastElement()).add((Value) b2.elementAt(8));
                            ((Vector) tracings3.lastElement()).add((Value) b2.elementAt(9));
                            ((Vector) tracings3.lastElement()).add(new TextValue(""));
                            ((Vector) tracings3.lastElement()).add(new TextValue(""));
                            ((Vector) tracings3.lastElement()).add(new TextValue(""));
                            ((Vector) tracings3.lastElement()).add(new TextValue(""));
                        }
                    }
                    panel.detailModel.setRows(tracings3);
                    Vector icons = new Vector();
                    icons.add(viewIcon);
                    Vector captions = new Vector();
                    captions.add(showLabel);
                    Vector actions = new Vector();
                    actions.add(refreshListener);
                    // The pay action is offered only with invoices shown and the unbilled toggle
                    // selected. In view 0 it pays the selected invoices. In view 1 it pays every
                    // invoice of the selected supplier groups, found through groupKeys and
                    // groupItems from the last refresh. Each completed run shows a message and
                    // refreshes.
                    if (invoices.size() > 0 && panel.unbilledButton.isSelected()) {
                        icons.add("pagos.png");
                        captions.add(Messages.format("generar1", new String[]{Messages.get("pagos")}));
                        actions.add((ActionListener) ev -> {
                            if (panel.viewSelector.getSelection() == 0) {
                                Vector rows3 = panel.invoicesModel.getSelectedRows();
                                Vector items8 = new Vector();
                                for (Vector row3 : (Vector<Vector>) rows3) {
                                    items8.add((LongValue) row3.firstElement());
                                }
                                if (items8.size() > 0) {
                                    CashBoxOperations.generatePayments(items8, CashBoxOperations.askPaymentOptions(true), ev2 -> {
                                        Dialogs.showInfo(Messages.get("completadoConExito"));
                                        refresh();
                                    });
                                }
                            }
                            else if (panel.viewSelector.getSelection() == 1) {
                                Vector rows3 = panel.linesModel.getSelectedRows();
                                Vector items7 = new Vector();
                                for (Vector row3 : (Vector<Vector>) rows3) {
                                    items7.addAll((Collection) groupItems.elementAt(groupKeys.indexOf(row3.firstElement())));
                                }
                                if (items7.size() > 0) {
                                    CashBoxOperations.generatePayments(items7, CashBoxOperations.askPaymentOptions(true), ev2 -> {
                                        Dialogs.showInfo(Messages.get("completadoConExito"));
                                        refresh();
                                    });
                                }
                            }
                        });
                    }
                    panel.setActions(icons, captions, actions);
                    panel.getContent().updateUI();
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void setReadOnly(boolean asHtml) {
        if (asHtml) {
            String html = "";
            if (mode == 0) {
                html = panel.linesModel.toHtml();
            }
            else if (mode == 1) {
                html = panel.deliveryNotesTable.toHtml();
            }
            else if (mode == 2) {
                html = panel.ordersTable.toHtml();
            }
            else {
                html = panel.invoicesModel.toHtml();
            }
            html = "<html><head><title>" + Messages.format("controlDe1", new String[]{Messages.get("compras")}) + "</title>" + ThemeManager.htmlStyle + "</head><body><h1>" + Messages.format("controlDe1", new String[]{Messages.get("compras")}) + "</h1>" + html;
            html = html + "</body></html>";
            File file = FileDialogs.createTempExportable("tabla", ".html", new TextValue(html));
            DeviceUtils.openFile(file);
            file.deleteOnExit();
        }
        else {
            // cx and filters are parallel lists: each caption in cx has the filter description at
            // the same index in filters. A filter section is added only when its panel describes
            // at least one condition. In modes 2 and 3 the printed table follows viewSelector,
            // with 0, 1 and anything else picking different models.
            String reportTitle = panel.toolbar.title.getText();
            Vector<Object> cx = new Vector<>();
            Vector filters = new Vector();
            SortableTable table = null;
            DataTablePanel2 model = null;
            switch (mode) {
                case 0:
                    {
                        Vector fv = panel.articlesFilter.describe();
                        if (fv.size() > 0) {
                            cx.add(Messages.format("filtroDe1", new String[]{Messages.get("articulos")}));
                            filters.add(fv);
                        }
                        fv = panel.orderLinesFilter.describe();
                        if (fv.size() > 0) {
                            cx.add(Messages.format("filtroDe1", new String[]{Messages.get("pedidos")}));
                            filters.add(fv);
                        }
                        fv = panel.deliveryLinesFilter.describe();
                        if (fv.size() > 0) {
                            cx.add(Messages.format("filtroDe1", new String[]{Messages.get("albaranes")}));
                            filters.add(fv);
                        }
                        model = panel.linesModel;
                        break;
                    }
                case 1:
                    {
                        Vector fv = panel.deliveryNotesFilter.describe();
                        if (fv.size() > 0) {
                            cx.add(Messages.format("filtroDe1", new String[]{Messages.get("albaranes")}));
                            filters.add(fv);
                        }
                        table = panel.deliveryNotesTable;
                        break;
                    }
                case 2:
                    {
                        Vector fv = panel.purchaseOrdersFilter.describe();
                        if (fv.size() > 0) {
                            cx.add(Messages.format("filtroDe1", new String[]{Messages.get("pedidos")}));
                            filters.add(fv);
                        }
                        if (panel.viewSelector.getSelection() == 0) {
                            table = panel.ordersTable;
                        }
                        else if (panel.viewSelector.getSelection() == 1) {
                            model = panel.linesModel;
                        }
                        else {
                            model = panel.detailModel;
                        }
                        break;
                    }
                case 3:
                    {
                        Vector fv = panel.invoicesFilter.describe();
                        if (fv.size() > 0) {
                            cx.add(Messages.format("filtroDe1", new String[]{Messages.get("facturas")}));
                            filters.add(fv);
                        }
                        if (panel.viewSelector.getSelection() == 0) {
                            model = panel.invoicesModel;
                        }
                        else if (panel.viewSelector.getSelection() == 1) {
                            model = panel.linesModel;
                        }
                        else {
                            model = panel.detailModel;
                        }
                        break;
                    }
                default:
                    break;
            }
            // The options section is always added last, even when it ends up with no entries. It
            // lists each set end of the date range as a [caption, value] pair.
            cx.add(Messages.get("opciones"));
            filters.add(new Vector());
            if (!((CampoFecha) panel.dateRange.getFields().firstElement()).isEmpty()) {
                ((Vector) filters.lastElement()).add(new Vector());
                ((Vector) ((Vector) filters.lastElement()).lastElement()).add(Messages.get("fecha") + " " + Messages.get("desde").toLowerCase());
                ((Vector) ((Vector) filters.lastElement()).lastElement()).add(((BaseField) panel.dateRange.getFields().firstElement()).getValue().asText());
            }
            if (!((CampoFecha) panel.dateRange.getFields().elementAt(1)).isEmpty()) {
                ((Vector) filters.lastElement()).add(new Vector());
                ((Vector) ((Vector) filters.lastElement()).lastElement()).add(Messages.get("fecha") + " " + Messages.get("hasta").toLowerCase());
                ((Vector) ((Vector) filters.lastElement()).lastElement()).add(((BaseField) panel.dateRange.getFields().elementAt(1)).getValue().asText());
            }
            // Mode 0 has no status toggles, so only modes above 0 print the status row. In mode 3
            // the unbilled caption also shows the minimum amount, and the overdue entry is added
            // when delayedField is selected.
            if (mode > 0) {
                ((Vector) filters.lastElement()).add(new Vector());
                ((Vector) ((Vector) filters.lastElement()).lastElement()).add(Messages.get("situacion"));
                if (panel.unbilledButton.isSelected()) {
                    if (mode == 3) {
                        ((Vector) ((Vector) filters.lastElement()).lastElement()).add(panel.unbilledButton.getButton().getText() + " (" + panel.minimumAmountField.getValue().asText() + ")");
                    }
                    else {
                        ((Vector) ((Vector) filters.lastElement()).lastElement()).add(panel.unbilledButton.getButton().getText());
                    }
                }
                else if (panel.billedButton.isSelected()) {
                    ((Vector) ((Vector) filters.lastElement()).lastElement()).add(panel.billedButton.getButton().getText());
                }
                else {
                    ((Vector) ((Vector) filters.lastElement()).lastElement()).add(panel.allButton.getButton().getText());
                }
            }
            if (mode == 3 && panel.delayedField.isSelected()) {
                ((Vector) filters.lastElement()).add(new Vector());
                ((Vector) ((Vector) filters.lastElement()).lastElement()).add(Messages.get("retrasadas"));
            }
            // A null layout from buildLayout means nothing is previewed. Otherwise the same layout
            // is returned for every page index asked for.
            PrintLayout pw = ReportBuilder.buildLayout(cx, filters, table, model, ReportBuilder.createPrintSettings(reportTitle, cx, filters));
            if (pw != null) {
                ReportBuilder.showPreview(1, pageIndex -> pw);
            }
        }
    }

    /**
     * Does nothing. The mode changes only through the popup built in setSource, which calls
     * applyMode.
     */
    @Override
    public void setMode(int value) {}

    @Override
    public void setSource(ComponentPanel anchor) {
        // Each menu entry appears only with its permission, and each calls applyMode with its mode
        // number. Switching clears the tables of the new mode where applyMode does so, but does
        // not reload them.
        PopupMenuPanel pm = new PopupMenuPanel();
        if (RolePermissions.supplierOrdering) {
            pm.addItem(new ActionMenuItem(null, Messages.get("pedirAProveedor"), ev -> applyMode(0)));
        }
        if (RolePermissions.supplierOrderManagement) {
            pm.addItem(new ActionMenuItem(null, Messages.format("gestionDe1", new String[]{Messages.get("pedidosAProveedor")}), ev -> applyMode(2)));
        }
        if (RolePermissions.purchaseInvoicing) {
            pm.addItem(new ActionMenuItem(null, Messages.get("facturacionCompras"), ev -> applyMode(1)));
        }
        if (RolePermissions.purchaseInvoicePayment) {
            pm.addItem(new ActionMenuItem(null, Messages.format("pagoDe1", new String[]{Messages.get("facturasDeCompras")}), ev -> applyMode(3)));
        }
        pm.showAt(anchor, 10, 10);
    }

    /**
     * Sets `mode` first, so listeners and the next refresh use the new mode. It then sets the
     * panel mode, the columns, the visible filters and the option widgets, and the date preset. No
     * data is loaded here. value starts at 1, which falls to the default preset and clears both
     * dates.
     */
    private void applyMode(int newMode) {
        mode = newMode;
        int value = 1;
        panel.setMode(newMode);
        switch (newMode) {
            case 0:
                {
                    // Each mode reads its own cached preset number, cast from Long to int. The
                    // second switch at the end of this method turns that number into the date
                    // range.
                    value = (int) ((Long) ValueCache.getByName("fecha_pedir_a_proveedor").getValue()).longValue();
                    panel.deliveryNotesFilter.getTitledPanel().setShown(false);
                    panel.purchaseOrdersFilter.getTitledPanel().setShown(false);
                    panel.invoicesFilter.getTitledPanel().setShown(false);
                    panel.proposalOptions.setShown(true);
                    panel.unbilledButton.setShown(false);
                    panel.billedButton.setShown(false);
                    panel.allButton.setShown(false);
                    panel.toolbar.title.setText(Messages.get("pedirAProveedor"));
                    panel.optionsPanel.setShown(false);
                    panel.dateField.getContainer().setShown(false);
                    Vector columnsForm = new Vector();
                    columnsForm.add("id");
                    columnsForm.add("fab");
                    columnsForm.add(Messages.get("codigo"));
                    columnsForm.add(Messages.get("descripcion"));
                    columnsForm.add(Messages.get("precio"));
                    columnsForm.add(Messages.get("existencias"));
                    columnsForm.add(Messages.get("existenciasMinimas"));
                    columnsForm.add(Messages.get("pedidos"));
                    columnsForm.add(Messages.get("vendido"));
                    columnsForm.add(Messages.get("propuestaDeCompras"));
                    columnsForm.add(Messages.get("importe"));
                    if (manufacturing) {
                        columnsForm.add(Messages.get("propuestaDeFabricacion"));
                    }
                    // The mode 0 header uses the codigo caption in column 2, and refresh later
                    // puts the group field's name there. The model's rows are emptied, while the
                    // `rows` field still holds the last proposal until the next mode 0 refresh.
                    panel.linesModel.setColumns(columnsForm, 3);
                    panel.linesModel.setCheckColumn(-1);
                    panel.linesModel.hideColumn(0);
                    panel.linesModel.hideColumn(1);
                    panel.linesModel.setRows(new Vector());
                    panel.minimumAmountField.getContainer().setShown(false);
                    panel.minimumAmountLabel.setShown(false);
                    panel.delayedField.setShown(false);
                    ((HelpLabel) panel.lastPaymentRange.getLabels().firstElement()).setShown(false);
                    ((ComponentPanel) panel.lastPaymentRange.getComponents().firstElement()).setShown(false);
                    break;
                }
            case 1:
                value = (int) ((Long) ValueCache.getByName("fecha_facturacion_compras").getValue()).longValue();
                panel.deliveryNotesFilter.getTitledPanel().setShown(true);
                panel.purchaseOrdersFilter.getTitledPanel().setShown(false);
                panel.invoicesFilter.getTitledPanel().setShown(false);
                panel.proposalOptions.setShown(false);
                panel.unbilledButton.setShown(true);
                panel.billedButton.setShown(true);
                panel.allButton.setShown(true);
                panel.unbilledButton.getButton().setText(Messages.get("sinFacturar"));
                panel.billedButton.getButton().setText(Messages.get("facturados"));
                panel.toolbar.title.setText(Messages.get("facturacionCompras") + " " + CompanySelector.getGlobalInstallation().asText());
                panel.optionsPanel.setShown(true);
                panel.dateField.getContainer().setShown(true);
                panel.minimumAmountField.getContainer().setShown(false);
                panel.minimumAmountLabel.setShown(false);
                panel.delayedField.setShown(false);
                ((HelpLabel) panel.lastPaymentRange.getLabels().firstElement()).setShown(false);
                ((ComponentPanel) panel.lastPaymentRange.getComponents().firstElement()).setShown(false);
                break;
            case 2:
                {
                    value = (int) ((Long) ValueCache.getByName("fecha_gestion_pedidos_proveedor").getValue()).longValue();
                    Vector columns = new Vector();
                    columns.add("id");
                    columns.add("id_doc");
                    columns.add("Sel");
                    columns.add(Messages.get("serie"));
                    columns.add(Messages.get("codigo"));
                    columns.add(Messages.get("fecha"));
                    columns.add(Messages.get("proveedor"));
                    columns.add(Messages.get("articulo"));
                    columns.add(Messages.get("cantidad"));
                    columns.add(Messages.get("existencias"));
                    // The column list follows the mode 2 line rows, with the checkbox at index 2
                    // and the hidden ids at 0 and 1. The detail list follows the shortfall rows,
                    // with its checkbox at index 1.
                    panel.linesModel.setColumns(columns, 6);
                    panel.linesModel.setCheckColumn(2);
                    panel.linesModel.hideColumn(0);
                    panel.linesModel.hideColumn(1);
                    Vector components2 = new Vector();
                    components2.add("id");
                    components2.add("Sel");
                    components2.add(Messages.get("articulo"));
                    components2.add(Messages.get("cantidad"));
                    components2.add(Messages.get("existencias"));
                    components2.add(Messages.get("faltas"));
                    panel.detailModel.setColumns(components2, 2);
                    panel.detailModel.setCheckColumn(1);
                    panel.detailModel.hideColumn(0);
                    panel.detailModel.setRows(new Vector());
                    panel.deliveryNotesFilter.getTitledPanel().setShown(false);
                    panel.purchaseOrdersFilter.getTitledPanel().setShown(true);
                    panel.invoicesFilter.getTitledPanel().setShown(false);
                    panel.proposalOptions.setShown(false);
                    panel.unbilledButton.setShown(true);
                    panel.billedButton.setShown(true);
                    panel.allButton.setShown(true);
                    panel.unbilledButton.getButton().setText(Messages.get("sinEntrada"));
                    panel.billedButton.getButton().setText(Messages.get("conEntrada"));
                    panel.toolbar.title.setText(Messages.format("gestionDe1", new String[]{Messages.get("pedidosAProveedor")}) + " " + CompanySelector.getGlobalInstallation().asText());
                    panel.optionsPanel.setShown(true);
                    panel.dateField.getContainer().setShown(true);
                    panel.minimumAmountField.getContainer().setShown(false);
                    panel.minimumAmountLabel.setShown(false);
                    panel.delayedField.setShown(false);
                    ((HelpLabel) panel.lastPaymentRange.getLabels().firstElement()).setShown(false);
                    ((ComponentPanel) panel.lastPaymentRange.getComponents().firstElement()).setShown(false);
                    break;
                }
            case 3:
                {
                    value = (int) ((Long) ValueCache.getByName("fecha_pago_facturas").getValue()).longValue();
                    Vector columns2 = new Vector();
                    columns2.add("id");
                    columns2.add("Sel");
                    columns2.add(Messages.get("serie"));
                    columns2.add(Messages.get("codigo"));
                    columns2.add(Messages.get("fecha"));
                    columns2.add(Messages.get("proveedor"));
                    columns2.add(Messages.get("referenciaExterna"));
                    columns2.add(Messages.get("importe"));
                    columns2.add(Messages.get("pagado"));
                    columns2.add(Messages.get("resto"));
                    columns2.add(Messages.get("formaDePago"));
                    columns2.add(Messages.get("fechaPrevista"));
                    columns2.add(Messages.get("fechaDeUltimoPago"));
                    // Shapes the three mode 3 tables: invoices, supplier groups and payment
                    // details. Each has its id hidden at 0 and its checkbox at 1. setLinkedColumns
                    // is called on each with a column and the list of columns it lists for it.
                    panel.invoicesModel.setColumns(columns2, 5);
                    panel.invoicesModel.hideColumn(0);
                    panel.invoicesModel.setCheckColumn(1);
                    panel.invoicesModel.setLinkedColumns(4, new Integer[]{6, 7, 8});
                    panel.invoicesModel.setRows(new Vector());
                    Vector columns2b = new Vector();
                    columns2b.add("id");
                    columns2b.add("Sel");
                    columns2b.add(Messages.get("numeroFacturas"));
                    columns2b.add(Messages.get("proveedor"));
                    columns2b.add(Messages.get("importe"));
                    columns2b.add(Messages.get("pagado"));
                    columns2b.add(Messages.get("resto"));
                    columns2b.add(Messages.get("fechaDeUltimoPago"));
                    columns2b.add(Messages.get("pagosSinAsignar"));
                    columns2b.add(Messages.get("pendiente"));
                    columns2b.add(Messages.get("saldoContable"));
                    panel.linesModel.setColumns(columns2b, 3);
                    panel.linesModel.setCheckColumn(1);
                    panel.linesModel.hideColumn(0);
                    panel.linesModel.setLinkedColumns(2, new Integer[]{3, 4, 5});
                    panel.linesModel.setRows(new Vector());
                    Vector components2b = new Vector();
                    components2b.add("id");
                    components2b.add("Sel");
                    components2b.add(Messages.get("serie"));
                    components2b.add(Messages.get("codigo"));
                    components2b.add(Messages.get("fecha"));
                    components2b.add(Messages.get("proveedor"));
                    components2b.add(Messages.get("total"));
                    components2b.add(Messages.get("pagado"));
                    components2b.add(Messages.get("resto"));
                    components2b.add(Messages.get("pago"));
                    components2b.add(Messages.get("fecha"));
                    components2b.add(Messages.get("vencimiento"));
                    components2b.add(Messages.get("importe"));
                    panel.detailModel.setColumns(components2b, 5);
                    panel.detailModel.setCheckColumn(1);
                    panel.detailModel.hideColumn(0);
                    panel.detailModel.setLinkedColumns(4, new Integer[]{5, 6, 7, 11});
                    panel.deliveryNotesFilter.getTitledPanel().setShown(false);
                    panel.purchaseOrdersFilter.getTitledPanel().setShown(false);
                    panel.invoicesFilter.getTitledPanel().setShown(true);
                    panel.proposalOptions.setShown(false);
                    panel.unbilledButton.setShown(true);
                    panel.billedButton.setShown(true);
                    panel.allButton.setShown(true);
                    panel.unbilledButton.getButton().setText(Messages.get("sinCobrar"));
                    panel.billedButton.getButton().setText(Messages.get("cobradas"));
                    panel.optionsPanel.setShown(false);
                    panel.dateField.getContainer().setShown(false);
                    panel.minimumAmountField.getContainer().setShown(true);
                    panel.minimumAmountLabel.setShown(true);
                    panel.delayedField.setShown(true);
                    ((HelpLabel) panel.lastPaymentRange.getLabels().firstElement()).setShown(true);
                    ((ComponentPanel) panel.lastPaymentRange.getComponents().firstElement()).setShown(true);
                    panel.toolbar.title.setText(Messages.format("pagoDe1", new String[]{Messages.get("facturasDeCompras")}) + " " + CompanySelector.getGlobalInstallation().asText());
                    break;
                }
            default:
                break;
        }
        // preset of the date range
        switch (value) {
            case 2:
                {
                    CalendarDate lastMonth = new CalendarDate(true).plusMonths(-1);
                    ((BaseField) panel.dateRange.getFields().firstElement()).setValue(lastMonth.firstDayOfMonth());
                    ((BaseField) panel.dateRange.getFields().lastElement()).setValue(lastMonth.lastDayOfMonth());
                    break;
                }
            case 3:
                ((BaseField) panel.dateRange.getFields().firstElement()).setValue(new CalendarDate(true).startOfYear());
                ((BaseField) panel.dateRange.getFields().lastElement()).clear();
                break;
            case 4:
                ((BaseField) panel.dateRange.getFields().firstElement()).setValue(new CalendarDate(true).startOfYear());
                ((BaseField) panel.dateRange.getFields().lastElement()).setValue(new CalendarDate(true).plusMonths(-1).lastDayOfMonth());
                break;
            case 5:
                {
                    CalendarDate lastYear = new CalendarDate(true).plusYears(-1);
                    ((BaseField) panel.dateRange.getFields().firstElement()).setValue(lastYear.firstDayOfYear());
                    ((BaseField) panel.dateRange.getFields().lastElement()).setValue(lastYear.lastDayOfYear());
                    break;
                }
            case 6:
                ((BaseField) panel.dateRange.getFields().firstElement()).setValue(ValueCache.getByName("fecha_incial_para_informes"));
                ((BaseField) panel.dateRange.getFields().lastElement()).clear();
                break;
            default:
                ((BaseField) panel.dateRange.getFields().firstElement()).clear();
                ((BaseField) panel.dateRange.getFields().lastElement()).clear();
                break;
        }
        // The toolbar layout and the panel are refreshed after the widgets were shown or hidden,
        // so the new mode's controls appear at once.
        panel.toolbar.refreshLayout();
        panel.getContent().updateUI();
    }

    @Override
    public void setVisible(boolean enabled) {
        panel.setPrimaryState(enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        panel.setSecondaryState(enabled);
    }

    @Override
    public WatermarkedPanel getPanel() {
        return panel;
    }

}
