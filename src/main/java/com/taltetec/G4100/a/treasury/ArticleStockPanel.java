/*
 * Builds a stock-control window over delivery-note lines and their documents for one party. The
 * constructor creates the tables, the filter panel, the party selector, two check boxes and the
 * price combo, applying stored views and settings from ValueCache, and stacks them above a tab
 * set. refresh() does all of the querying. It first collects the lines that match the party and
 * the filter, then aggregates a line field per article (optionally broken down by party and
 * optionally priced), per lot and per document, and loads each tab. When the document lookup
 * yields a single row, refresh adds a toolbar button that generates documents from pending records
 * on a background thread. setVisible and setEnabled share two flags that updateState turns into
 * panel visibility.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.ui.field.PageRangeEditor;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ChartToolBar2;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ColoredLabel;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.TabbedPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import javax.swing.SwingConstants;

public class ArticleStockPanel extends ActionWindow {
    /**
     * Top toolbar; refresh adds the document-generation button to it when exactly one document row
     * is found.
     */
    ChartToolBar2 header;
    SortableTable articleTable;
    SortableTable lineTable;
    SortableTable deliveryNoteTable;
    /**
     * Stays null unless the "usar_lotes" setting is true, so every use in this class checks for
     * null first.
     */
    SortableTable lotTable = null;
    FilterPanel filterPanel;
    PageRangeEditor partySelector;
    TabbedPanel tabs;
    WatermarkedPanel topPanel;
    WatermarkedPanel mainPanel;
    WatermarkedPanel northPanel;
    /**
     * Starts checked. While it is checked, refresh drops every aggregate row whose value is zero,
     * in the article table and in the lot table alike.
     */
    CheckBoxPanel omitZerosCheck;
    /**
     * Only takes effect when the document lookup returns more than one row. In that case the
     * article table gets one column per distinct party plus a sum column.
     */
    CheckBoxPanel breakdownCheck;
    /**
     * Entry 0 means no valuation, entries 1..n are the n sale prices, and five fixed price fields
     * follow; refresh turns the selected index back into an article field.
     */
    ComboField priceSelector;
    /**
     * Cleared at the start of each refresh and filled only when the document lookup returns
     * exactly one row.
     */
    ColoredLabel statusLabel = new ColoredLabel("");
    /**
     * Written by setVisible; true hides the options panel and the filter view and disables the
     * status label.
     */
    boolean disabled = false;
    /**
     * Written by setEnabled; it only affects the filter view, which is shown when this is true and
     * disabled is false.
     */
    boolean enabled = true;

    /**
     * Creates each table and applies its stored view, then fills the price combo, adds the tabs,
     * and lays out the options row and the north block. Nothing is queried here, so the tables
     * stay empty until refresh runs.
     */
    public ArticleStockPanel() {
        super(15);
        header = new ChartToolBar2(this);
        // The row callback opens the article whose key is the first element of the table's current
        // page keys.
        articleTable = new SortableTable(Articles.getInstance(), false,
            (column, row) -> {
                MenuActions.openRecord(Articles.getInstance(), (LongValue) articleTable.getCurrentPageKeys().elementAt(0));
            }, false);
        // Apply the stored view of each table when one is configured
        LongValue articleView = (LongValue) ValueCache.getByName("control_depositos_vista_articulos");
        // A stored value of zero or below leaves the table with its default view; the same rule
        // applies to every table and to the filter below.
        if (articleView.getValue5() > 0)
            articleTable.loadQuery(articleView);
        // The lot table, its stored view and later its tab exist only when this setting is true.
        if ((Boolean) ValueCache.getByName("usar_lotes").getValue()) {
            lotTable = new SortableTable(Lot.getInstance(), false,
                (column, row) -> {
                    MenuActions.openRecord(Lot.getInstance(), (LongValue) lotTable.getCurrentPageKeys().elementAt(0));
                }, false);
            LongValue lotView = (LongValue) ValueCache.getByName("control_depositos_vista_lotes");
            if (lotView.getValue5() > 0)
                lotTable.loadQuery(lotView);
        }
        // The lines table gets an empty callback, so acting on one of its rows opens nothing.
        lineTable = new SortableTable(DeliveryNoteLines.getInstance(), false,
            (column, row) -> {}, false);
        LongValue lineView = (LongValue) ValueCache.getByName("control_depositos_vista_lineas");
        if (lineView.getValue5() > 0)
            lineTable.loadQuery(lineView);
        // Opens the delivery note keyed by the first element of this table's current page keys.
        deliveryNoteTable = new SortableTable(AlbaranView.getAlbaran(), false,
            (column, row) -> {
                MenuActions.openRecord(AlbaranView.getAlbaran(), (LongValue) deliveryNoteTable.getCurrentPageKeys().elementAt(0));
            }, false);
        LongValue documentView = (LongValue) ValueCache.getByName("control_depositos_vista_albaranes");
        if (documentView.getValue5() > 0)
            deliveryNoteTable.loadQuery(documentView);
        // Built over the same delivery-note view as the documents tab; refresh adds its conditions
        // to both the line query and the pending query.
        filterPanel = new FilterPanel(AlbaranView.getAlbaran());
        LongValue filterView = (LongValue) ValueCache.getByName("control_depositos_filtro");
        if (filterView.getValue5() > 0)
            filterPanel.selectFilter(filterView);
        // Bound to field 3 of the delivery-note view. refresh compares the selector's committed
        // text against that same field, and the options row labels it as the person.
        partySelector = new PageRangeEditor(new FilterCondition(AlbaranView.getAlbaran().getField(3)));
        statusLabel.getLabel().setHorizontalAlignment(SwingConstants.CENTER);
        // The order of these entries drives the index arithmetic in refresh: no valuation, then
        // priceCount sale prices, then five other price fields. With 3 sale prices the combo has 9
        // entries, and selecting index 4 gives priceIndex 3 and offset 0, which is field 26.
        Vector priceHeaders = new Vector<>();
        priceHeaders.add(Messages.format("sin1", new String[] {Messages.get("valoracion")}));
        int priceCount = (Integer) ValueCache.getByName("numero_de_precios_de_venta").getValue();
        for (int index = 0; index < priceCount; index++) {
            priceHeaders.add(Messages.format("precioDeVenta1", new String[] {String.valueOf(index + 1)}));
        }
        priceHeaders.add(Messages.get("precioEnPuntos"));
        priceHeaders.add(Messages.get("precioNetoUltimaCompra"));
        priceHeaders.add(Messages.get("precioBrutoUltimaCompra"));
        priceHeaders.add(Messages.get("precioCosteEstimado"));
        priceHeaders.add(Messages.get("precioUltimaCompra"));
        priceSelector = new ComboField();
        priceSelector.addItems(priceHeaders);
        // Selecting entry 0 makes a fresh window load without a price or amount column.
        priceSelector.setSelectedIndex2(0);
        tabs = new TabbedPanel();
        tabs.addTab2(Messages.get("articulos"), articleTable.getPanel());
        omitZerosCheck = new CheckBoxPanel(Messages.get("omitirCeros"));
        // Checked by default, so zero quantities are hidden unless the user unticks it.
        omitZerosCheck.setChecked(true);
        breakdownCheck = new CheckBoxPanel(Messages.get("desglose"));
        // Tab order is articles, lots (only when lots are in use), lines, documents.
        if (lotTable != null)
            tabs.addTab2(Messages.get("lotes"), lotTable.getPanel());
        tabs.addTab2(Messages.get("lineas"), lineTable.getPanel());
        tabs.addTab2(Messages.get("documentos"), deliveryNoteTable.getPanel());
        topPanel = new WatermarkedPanel();
        topPanel.setLayout2(new GridBagLayout());
        topPanel.setBorder2(new StyledTitledBorder(Messages.get("opciones")));
        // The options row holds, from left to right: person label, selector input, breakdown, omit
        // zeros, valuation label and price combo. Only the combo has a horizontal weight, so it
        // absorbs any extra width.
        topPanel.addChild(new HelpLabel(Messages.get("persona")),
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST,
                GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));
        topPanel.addChild(partySelector.getInput(),
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));
        topPanel.addChild(breakdownCheck,
            new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));
        topPanel.addChild(omitZerosCheck,
            new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));
        topPanel.addChild(new HelpLabel(Messages.get("valoracion")),
            new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));
        topPanel.addChild(priceSelector,
            new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));
        northPanel = new WatermarkedPanel();
        northPanel.setLayout2(new GridBagLayout());
        // Each of the four north rows spans three columns, has weight 1.0 and fills its cell, so
        // the toolbar, filter view, options and status all stretch to the window width.
        northPanel.addChild(header,
            new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        northPanel.addChild(filterPanel.getFilterView(),
            new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        northPanel.addChild(topPanel,
            new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        northPanel.addChild(statusLabel,
            new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        // The north block sits above the tabs, and the tabs take all remaining space in the
        // centre.
        mainPanel = new WatermarkedPanel();
        mainPanel.setLayout2(new BorderLayout());
        mainPanel.addChild(northPanel, BorderLayout.NORTH);
        mainPanel.addChild(tabs, BorderLayout.CENTER);
        bindF5();
    }

    @Override
    public void refresh() {
        // Clearing every table before the input check means an empty party leaves the window blank
        // instead of showing stale results.
        articleTable.reset();
        if (lotTable != null)
            lotTable.reset();
        lineTable.reset();
        deliveryNoteTable.reset();
        statusLabel.setText("");
        header.getMode();
        // With empty party text, refresh plays the error sound, resets the selector, redraws and
        // returns without running any query.
        if (partySelector.commitAndGetText().isEmpty2()) {
            SpeechUtil.playSound("mal.wav");
            partySelector.reset();
            getPanel().getPanel().updateUI();
            return;
        }
        Vector articleKeys = new Vector();
        Vector lotKeys = new Vector();
        // This link reaches view fields through field 0 of the lines table. Conditions on view
        // fields 3 and 2, and the filter panel's rows, use it so that they restrict the line
        // query.
        FilterList baseFilter = new FilterList((ListField) DeliveryNoteLines.getInstance().getField(0), true);
        Vector conditions = new Vector();
        // Lines qualify when their field 20 is false, their document's field 3 matches the party
        // text under operator 5, their document's field 2 equals 2, and every filter-panel
        // condition holds.
        conditions.add(new FilterNode(
            new FilterCondition(DeliveryNoteLines.getInstance().getField(20)),
            new BooleanValue(false)));
        conditions.add(new FilterNode(
            new FilterCondition(AlbaranView.getAlbaran().getField(3), baseFilter),
            partySelector.commitAndGetText(), 5));
        conditions.add(new FilterNode(
            new FilterCondition(AlbaranView.getAlbaran().getField(2), baseFilter),
            new LongValue(2L)));
        conditions.addAll(filterPanel.getFilteredRows(baseFilter));
        // Only the line key and field 0 are fetched, because later queries need nothing else from
        // the matched lines.
        Vector deliveryFields = new Vector();
        deliveryFields.add(new FilterCondition(DeliveryNoteLines.getInstance().getKey()));
        deliveryFields.add(new FilterCondition(DeliveryNoteLines.getInstance().getField(0)));
        for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryOrderedFull(DeliveryNoteLines.getInstance(), deliveryFields, conditions, 0, null, null, false)) {
            // articleKeys ends up holding every matched line key, while lotKeys holds the distinct
            // field-0 values. Those values are later matched against the delivery-note view's key.
            articleKeys.add((LongValue) row.elementAt(0));
            // A field-0 value already in the vector is skipped, so three lines sharing one value
            // add it once.
            if (!lotKeys.contains(row.elementAt(1)))
                lotKeys.add((LongValue) row.elementAt(1));
        }
        Vector lotFields = new Vector();
        lotFields.add(new FilterCondition(AlbaranView.getAlbaran().getField(3)));
        Vector lotConditions = new Vector();
        lotConditions.add(new FilterNode(
            new FilterCondition(AlbaranView.getAlbaran().getKey()),
            lotKeys));
        // Fetches field 3 of every document whose key is in lotKeys. singleRow is true only when
        // exactly one row comes back, and that row's text becomes the status label.
        Vector stockRows = DatabaseSession.getInstance().queryBasic(AlbaranView.getAlbaran(), lotFields, lotConditions);
        boolean singleRow = stockRows.size() == 1;
        if (singleRow)
            statusLabel.setText(((Value) ((Vector) stockRows.firstElement()).firstElement()).asText());
        Value value;
        Vector headers = new Vector();
        HashMap valuesByArticle = new HashMap();
        Vector articles = new Vector();
        // The breakdown path runs only when the box is ticked and the lookup did not return
        // exactly one row; otherwise the flat path builds a single quantity column.
        if (breakdownCheck.isChecked() && !singleRow) {
            // Aggregates line field 2 grouped by line field 1 and by the document's field 3
            // (reached through field 0). This is done over the matched lines only. Each result row
            // is [grouped reference, party reference, aggregate].
            Cell2 cell = new Cell2(4);
            cell.leftOutput = new FilterCondition(DeliveryNoteLines.getInstance().getField(2));
            Vector groupFields = new Vector();
            groupFields.add(new FilterCondition(DeliveryNoteLines.getInstance().getField(1)));
            groupFields.add(new FilterCondition(AlbaranView.getAlbaran().getField(3),
                new FilterList((ListField) DeliveryNoteLines.getInstance().getField(0), true)));
            Vector groupConditions = new Vector();
            groupConditions.add(new FilterNode(
                new FilterCondition(DeliveryNoteLines.getInstance().getKey()),
                articleKeys));
            Vector groupRows = DatabaseSession.getInstance().queryByOperation(DeliveryNoteLines.getInstance(),
                cell, groupFields, groupConditions);
            // The first pass fixes the column order by first appearance of each party key and adds
            // a header for each. Header i therefore always belongs to columnKeys element i.
            Vector columnKeys = new Vector();
            for (Vector groupRow : (Vector<Vector>) groupRows) {
                // Zero rows are skipped in both passes with the same test, so a party whose rows
                // are all zero gets no column. The second pass also never looks up a key the first
                // pass dropped.
                if (omitZerosCheck.isChecked() && ((Long) ((Value) groupRow.elementAt(2)).getValue()).longValue() == 0)
                    continue;
                ReferenceValue reference = (ReferenceValue) groupRow.elementAt(1);
                if (!columnKeys.contains(reference.getKey())) {
                    columnKeys.add(reference.getKey());
                    headers.add(reference.asText());
                }
            }
            // decimals is taken from the first row kept. If every row is skipped, no article row
            // is created and the sum loop never uses the -1.
            int decimals = -1;
            for (Vector groupRow : (Vector<Vector>) groupRows) {
                if (omitZerosCheck.isChecked() && ((Long) ((Value) groupRow.elementAt(2)).getValue()).longValue() == 0)
                    continue;
                ReferenceValue reference = (ReferenceValue) groupRow.elementAt(0);
                Vector rowValues;
                // A new article row starts with one zero per party column, so parties absent for
                // that article keep a zero in their cell.
                if (valuesByArticle.containsKey(reference.getValue6())) {
                    rowValues = (Vector) valuesByArticle.get(reference.getValue6());
                } else {
                    articles.add(reference.getKey());
                    rowValues = new Vector();
                    for (Object columnKey : columnKeys) {
                        rowValues.add(new DecimalValue(0L, 0));
                    }
                    valuesByArticle.put(((LongValue) articles.lastElement()).getValue5(), rowValues);
                }
                // indexOf always succeeds, because the first pass added the key of every row that
                // survives the zero test. With columns [A, B], a row for B is written to cell 1.
                int columnIndex = columnKeys.indexOf(((ReferenceValue) groupRow.elementAt(1)).getKey());
                rowValues.setElementAt((Value) groupRow.elementAt(2), columnIndex);
                if (decimals == -1)
                    decimals = ((DecimalValue) groupRow.elementAt(2)).getDecimals();
            }
            // The sum header goes last, and each row appends the total of its cells' raw amounts
            // converted at the shared decimals. For example, cells of 1500 and 2500 give a total
            // of 4000 passed to fromMicros.
            headers.add(Messages.get("suma"));
            for (Object articleEntry : valuesByArticle.entrySet()) {
                Map.Entry entry = (Map.Entry) articleEntry;
                long total = 0;
                for (Object rowCell : (Vector) entry.getValue()) {
                    value = (Value) rowCell;
                    total += ((DecimalValue) value).getAmount();
                }
                ((Vector) entry.getValue()).add(
                    FixedPointMath.fromMicros(total, decimals));
            }
        } else {
            // The flat path aggregates the same line field grouped only by line field 1. Each
            // result row is [article key, aggregate], and it fills a single quantity column.
            Cell2 cell = new Cell2(4);
            cell.leftOutput = new FilterCondition(DeliveryNoteLines.getInstance().getField(2));
            Vector groupFields = new Vector();
            groupFields.add(new FilterCondition(DeliveryNoteLines.getInstance().getField(1)));
            Vector groupConditions = new Vector();
            groupConditions.add(new FilterNode(
                new FilterCondition(DeliveryNoteLines.getInstance().getKey()),
                articleKeys));
            Vector groupRows = DatabaseSession.getInstance().queryByOperationFlag(DeliveryNoteLines.getInstance(),
                cell, groupFields, groupConditions, false);
            headers.add(Messages.get("cantidad"));
            for (Vector groupRow : (Vector<Vector>) groupRows) {
                if (omitZerosCheck.isChecked() && ((Long) ((Value) groupRow.elementAt(1)).getValue()).longValue() == 0)
                    continue;
                // Each kept row adds one article and a one-cell row, so the last cell of every row
                // is its quantity.
                articles.add((LongValue) groupRow.elementAt(0));
                Vector rowValues = new Vector();
                rowValues.add((Value) groupRow.elementAt(1));
                valuesByArticle.put(((LongValue) articles.lastElement()).getValue5(), rowValues);
            }
        }
        // Limits the article table, and the price query, to the articles that received a row
        // above.
        Vector articleConditions = new Vector();
        articleConditions.add(new FilterNode(
            new FilterCondition(Articles.getInstance().getKey()),
            articles));
        // Index 0 means no valuation; then come the sale prices and the other price fields
        if (this.priceSelector.getSelectedIndex3() > 0) {
            Vector priceConditions = new Vector();
            priceConditions.add(new FilterCondition(Articles.getInstance().getKey()));
            // Subtracting 1 skips the no-valuation entry. A priceIndex below priceCount picks
            // field 16 plus the index, so index 2 gives field 17. Higher indexes select fields 26,
            // 27, 28, 29 or 86 in the same order as the combo's trailing entries.
            int priceIndex = this.priceSelector.getSelectedIndex3() - 1;
            int priceCount = (Integer) ValueCache.getByName("numero_de_precios_de_venta").getValue();
            if (priceIndex < priceCount) {
                priceConditions.add(new FilterCondition(Articles.getInstance().getField(16 + priceIndex)));
            } else {
                switch (priceIndex - priceCount) {
                    case 0:
                        priceConditions.add(new FilterCondition(Articles.getInstance().getField(26))); break;
                    case 1:
                        priceConditions.add(new FilterCondition(Articles.getInstance().getField(27))); break;
                    case 2:
                        priceConditions.add(new FilterCondition(Articles.getInstance().getField(28))); break;
                    case 3:
                        priceConditions.add(new FilterCondition(Articles.getInstance().getField(29))); break;
                    case 4:
                        priceConditions.add(new FilterCondition(Articles.getInstance().getField(86))); break;
                }
            }
            // Each price row is [article key, price]. The amount multiplies the row's last cell by
            // the price and rounds, then converts the result at the price's decimals. In flat mode
            // that last cell is the quantity; in breakdown mode it is the sum column.
            for (Vector priceRow : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(Articles.getInstance(), priceConditions, articleConditions)) {
                LongValue article = (LongValue) priceRow.elementAt(0);
                DecimalValue decimal = (DecimalValue) priceRow.elementAt(1);
                Vector rowValues = (Vector) valuesByArticle.get(article.getValue5());
                DecimalValue quantity = (DecimalValue) rowValues.lastElement();
                rowValues.add(decimal);
                rowValues.add(FixedPointMath.fromMicros(
                    FixedPointMath.multiplyRoundMicros(quantity.getAmount(), decimal.getAmount()).longValue(), decimal.getDecimals()));
            }
            // Both headers are added once, after the loop, matching the two cells appended to each
            // priced row.
            headers.add(Messages.get("precio"));
            headers.add(Messages.get("importe"));
        }
        // The article tab receives the key filter, the per-article value rows and the extra column
        // headers together.
        articleTable.loadData(articleConditions, valuesByArticle, headers);
        // The lot tab repeats the flat aggregation over the matched lines, grouped by line field
        // 9. Each kept group's key becomes a lot key and gets a one-cell quantity row, and the
        // zero rule applies here too.
        if (lotTable != null) {
            Cell2 cell = new Cell2(4);
            cell.leftOutput = new FilterCondition(DeliveryNoteLines.getInstance().getField(2));
            Vector groupFields = new Vector();
            groupFields.add(new FilterCondition(DeliveryNoteLines.getInstance().getField(9)));
            Vector groupConditions = new Vector();
            groupConditions.add(new FilterNode(
                new FilterCondition(DeliveryNoteLines.getInstance().getKey()),
                articleKeys));
            Vector groupRows = DatabaseSession.getInstance().queryByOperationFlag(
                DeliveryNoteLines.getInstance(), cell, groupFields, groupConditions, false);
            Vector lotHeaders = new Vector();
            lotHeaders.add(Messages.get("cantidad"));
            HashMap valuesByArticle2 = new HashMap();
            Vector articles2 = new Vector();
            for (Vector groupRow2 : (Vector<Vector>) groupRows) {
                if (omitZerosCheck.isChecked() && ((Long) ((Value) groupRow2.elementAt(1)).getValue()).longValue() == 0)
                    continue;
                articles2.add((LongValue) groupRow2.elementAt(0));
                Vector lotValues = new Vector();
                lotValues.add((Value) groupRow2.elementAt(1));
                valuesByArticle2.put(
                    ((LongValue) articles2.lastElement()).getValue5(), lotValues);
            }
            Vector lotConditionsList = new Vector();
            lotConditionsList.add(new FilterNode(
                new FilterCondition(Lot.getInstance().getKey()),
                articles2));
            lotTable.loadData(lotConditionsList, valuesByArticle2, lotHeaders);
        }
        // The lines tab shows exactly the matched lines, and the documents tab shows the records
        // whose key is in lotKeys.
        Vector lineKeys = new Vector();
        lineKeys.add(new FilterNode(
            new FilterCondition(DeliveryNoteLines.getInstance().getKey()),
            articleKeys));
        lineTable.loadRecords(lineKeys);
        Vector documentKeys = new Vector();
        documentKeys.add(new FilterNode(
            new FilterCondition(AlbaranView.getAlbaran().getKey()),
            lotKeys));
        deliveryNoteTable.loadRecords(documentKeys);
        // Only for a single document row does refresh look for pending records. It uses field 65
        // against 3 under operator 1, the same party and field-2 tests, and the filter panel's
        // current filter. The button appears only if at least one such row exists.
        if (singleRow) {
            Vector pending = new Vector();
            pending.add(new FilterNode(
                new FilterCondition(AlbaranView.getAlbaran().getField(65)),
                new LongValue(3L),
                1));
            pending.add(new FilterNode(
                new FilterCondition(AlbaranView.getAlbaran().getField(3)),
                partySelector.commitAndGetText(), 5));
            pending.add(new FilterNode(
                new FilterCondition(AlbaranView.getAlbaran().getField(2)),
                new LongValue(2L)));
            pending.addAll(filterPanel.getCurrentFilter());
            Vector pendingRows = DatabaseSession.getInstance().queryUnsorted(AlbaranView.getAlbaran(), pending);
            if (!pendingRows.isEmpty()) {
                // A new button is created on each qualifying refresh and added to the toolbar.
                ImageButton generateButton = new ImageButton("tramitar.png", ThemeManager.largeSpacing);
                generateButton.setTooltip(Messages.get("gestionar"));
                // Pressing the button shows a popup with two items, one creating delivery notes
                // and one creating invoices, both from the same pending rows.
                generateButton.addActionListener3(actionEvent -> {
                    PopupMenuPanel menu = new PopupMenuPanel();
                    menu.addChild(new ActionMenuItem(null, Messages.format("crear1", new String[] {Messages.get("albaranes")}),
                        event -> {
                        // The progress dialog is built on the event thread. Generation then runs
                        // on a new thread so the window stays responsive.
                        final ProgressDialog dialog = new ProgressDialog(Messages.format("crear1", new String[] {Messages.get("albaranes")}), true, false);
                        dialog.setProgress(2);
                        new Thread(() -> {
                            // A null or empty result ends the thread right after the dialog is
                            // closed, with no further prompts.
                            Vector created = DocumentGenerator.createDocument(AlbaranView.getAlbaran(), pendingRows, AlbaranView.getAlbaran(), dialog, null, null, null, true);
                            dialog.dispose();
                            if (created == null || created.size() <= 0)
                                return;
                            Vector reorders = new Vector();
                            // A confirm result of 0 accepts. For each created document, the first
                            // row from findAgentRowsFiltered is collected. Those orders get field
                            // 2 set to 2, and their lines get field 9 reset to 0 and field 11 to
                            // empty text.
                            if (Dialogs.confirmMessage(Messages.format("deseasCrear1",
                                new String[] {Messages.get("pedidoDeReposicion")})) == 0) {
                                for (LongValue createdKey : (Vector<LongValue>)created)
                                    reorders.add(((Vector<LongValue>) DocumentGenerator.findAgentRowsFiltered(
                                        AlbaranView.getAlbaran(), createdKey, null, true, false, null)).firstElement());
                                Vector replaceFields = new Vector();
                                replaceFields.add(OrderDocument.getStandardInstance().getField(2));
                                Vector replaceValues = new Vector();
                                replaceValues.add(new LongValue(2L));
                                Vector replaceConditions = new Vector();
                                replaceConditions.add(new FilterNode(
                                    new FilterCondition(OrderDocument.getStandardInstance().getKey()),
                                    reorders));
                                DatabaseSession.getInstance().replaceRecords(OrderDocument.getStandardInstance(),
                                    replaceConditions, replaceFields, replaceValues);
                                Vector lineResetFields = new Vector();
                                lineResetFields.add(PedidosLineasView.getPedidosLineas().getField(9));
                                lineResetFields.add(PedidosLineasView.getPedidosLineas().getField(11));
                                Vector lineResetValues = new Vector();
                                lineResetValues.add(new LongValue(0L));
                                lineResetValues.add(new TextValue(""));
                                Vector lineResetConditions = new Vector();
                                lineResetConditions.add(new FilterNode(
                                    new FilterCondition(PedidosLineasView.getPedidosLineas().getField(0)),
                                    reorders));
                                DatabaseSession.getInstance().replaceRecords(PedidosLineasView.getPedidosLineas(),
                                    lineResetConditions, lineResetFields, lineResetValues);
                            }
                            // The count shown is created documents plus collected orders. On
                            // acceptance, the order list opens first (only if there are orders),
                            // and then the list of created delivery notes opens.
                            if (Dialogs.confirmMessage(Messages.format("seHanGenerado12", new String[] {
                                String.valueOf(created.size() + reorders.size()), Messages.get("documentos")}) +
                                "\n" + Messages.get("deseasAbrirLosDocumentosGenerados")) == 0) {
                                if (reorders.size() > 0) {
                                    Vector openConditions = new Vector();
                                    openConditions.add(new FilterNode(
                                        new FilterCondition(OrderDocument.getStandardInstance().getKey()),
                                        reorders));
                                    MenuActions.openList(OrderDocument.getStandardInstance(), openConditions, true);
                                }
                                Vector createdConditions = new Vector();
                                createdConditions.add(new FilterNode(
                                    new FilterCondition(AlbaranView.getAlbaran().getKey()),
                                    created));
                                MenuActions.openList(AlbaranView.getAlbaran(), createdConditions, true);
                            }
                        }).start();
                    }));
                    menu.addChild(new ActionMenuItem(null, Messages.format("crear1", new String[] {Messages.get("facturas")}),
                        event -> {
                        // Mirrors the delivery-note item but generates invoices. Its order step
                        // only resets the order-line fields 9 and 11 and leaves the order header
                        // untouched.
                        final ProgressDialog dialog2 = new ProgressDialog(Messages.format("crear1", new String[] {Messages.get("facturas")}), true, false);
                        dialog2.setProgress(2);
                        new Thread(() -> {
                            Vector created = DocumentGenerator.createDocument(AlbaranView.getAlbaran(), pendingRows, InvoiceListView.getInvoiceView(), dialog2, null, null, null, true);
                            dialog2.dispose();
                            if (created == null || created.size() <= 0)
                                return;
                            Vector reorders = new Vector();
                            if (Dialogs.confirmMessage(Messages.format("deseasCrear1",
                                new String[] {Messages.get("pedidoDeReposicion")})) == 0) {
                                for (Object createdKey : created)
                                    reorders.add((DocumentGenerator.findAgentRowsFiltered(
                                        InvoiceListView.getInvoiceView(), (LongValue) createdKey, null, true, false, null)).firstElement());
                                Vector replaceFields = new Vector();
                                replaceFields.add(PedidosLineasView.getPedidosLineas().getField(9));
                                replaceFields.add(PedidosLineasView.getPedidosLineas().getField(11));
                                Vector replaceValues = new Vector();
                                replaceValues.add(new LongValue(0L));
                                replaceValues.add(new TextValue(""));
                                Vector replaceConditions = new Vector();
                                replaceConditions.add(new FilterNode(
                                    new FilterCondition(PedidosLineasView.getPedidosLineas().getField(0)),
                                    reorders));
                                DatabaseSession.getInstance().replaceRecords(PedidosLineasView.getPedidosLineas(),
                                    replaceConditions, replaceFields, replaceValues);
                            }
                            if (Dialogs.confirmMessage(Messages.format("seHanGenerado12", new String[] {
                                String.valueOf(created.size() + reorders.size()), Messages.get("documentos")}) +
                                "\n" + Messages.get("deseasAbrirLosDocumentosGenerados")) == 0) {
                                if (reorders.size() > 0) {
                                    Vector openConditions = new Vector();
                                    openConditions.add(new FilterNode(
                                        new FilterCondition(OrderDocument.getStandardInstance().getKey()),
                                        reorders));
                                    MenuActions.openList(OrderDocument.getStandardInstance(), openConditions, true);
                                }
                                Vector createdConditions = new Vector();
                                createdConditions.add(new FilterNode(
                                    new FilterCondition(InvoiceListView.getInvoiceView().getKey()),
                                    created));
                                // The created invoices open in the invoice list view, after any
                                // collected orders.
                                MenuActions.openList(InvoiceListView.getInvoiceView(), createdConditions, true);
                            }
                        }).start();
                    }));
                    // The popup is shown at a 10-pixel offset from the button.
                    menu.showAt(generateButton, 10, 10);
                });
                header.addButton(generateButton);
            }
        }
        // Redraws once at the end so every loaded tab and any new button appear together.
        getPanel().getPanel().updateUI();
    }

    @Override
    public void setReadOnly(boolean wrapHeader) {

    }

    @Override
    public void setMode(int mode) {

    }

    @Override
    public void setSource(ComponentPanel source) {

    }

    @Override
    public void setVisible(boolean visible) {
        disabled = visible;
        updateState();
    }

    @Override
    public void setEnabled(boolean visible) {
        enabled = visible;
        updateState();
    }

    /**
     * The filter view needs both flags to allow it, while the options panel and the status label
     * depend on disabled alone.
     */
    private void updateState() {
        filterPanel.getFilterView().setVisible2(enabled && !disabled);
        topPanel.setVisible2(!disabled);
        statusLabel.setEnabled(!disabled);
    }

    @Override
    public WatermarkedPanel getPanel() {
        return mainPanel;
    }
}
