/*
 * Builds the stock count screen as a set of Swing panels: a toolbar over an article list, an
 * options block with date, warehouse, company, supplier, valuation and stock-sign filters, a
 * second options strip for selecting counts and their valuation, and, below them, two tab sets of
 * result tables. The constructor does all of this work, creating each control, giving it a default
 * and placing it in its layout. The controls stay reachable afterwards through public fields.
 * addButtons may be called after construction to append image buttons to the toolbar, each wired
 * to its own listener.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Vector;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.InventoryCountTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.a.treasury.ActionWindow;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.PageRangeEditor;
import com.taltetec.G4100.ui.field.TokenListPanel;
import com.taltetec.G4100.forms.panels.ListRangeFilter;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.ui.picker.PickerField;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.layout.WrapFlowLayout;
import com.taltetec.G4100.theme.ThemeManager;

/**
 * Every field is public. The constructor assigns each control once; none is replaced later in the
 * shown code.
 */
public class StockCountPanel extends WatermarkedPanel {
    /**
     * Article list shown in the centre of the top panel, under the toolbar; only its container is
     * placed in the layout.
     */
    public com.taltetec.G4100.compile.FilterPanel listPanel = new com.taltetec.G4100.compile.FilterPanel(Articles.getInstance());
    public WatermarkedPanel filterPanel = new WatermarkedPanel();
    public com.taltetec.G4100.ui.field.CampoFecha inventoryDateField;
    public com.taltetec.G4100.ui.field.CampoFecha withMovementsFilter;
    public com.taltetec.G4100.ui.field.CampoFecha withoutMovementsFilter;
    public com.taltetec.G4100.ui.field.CodeSearchPanel companyCombo;
    public com.taltetec.G4100.ui.field.CodeSearchPanel supplierCombo;
    public HelpLabel valuationLabel;
    public HelpLabel companyLabel;
    public HelpLabel withMovementsFromLabel;
    public HelpLabel withoutMovementsFromLabel;
    public HelpLabel groupByLabel;
    public ComboField priceTable;
    public TabbedPanel detailTabs;
    public DataTablePanel2 articleItemsTable;
    public DataTablePanel2 itemsByPriceTable;
    public DataTablePanel2 lotItemsTable;
    public HelpLabel inventoryDateLabel;
    public HelpLabel supplierLabel;
    /**
     * Warehouse selector placed at column 1, row 1 of the options grid, next to the warehouse
     * label.
     */
    public PageRangeEditor warehouseCombo;
    public WatermarkedPanel resultsPanel = new WatermarkedPanel();
    public com.taltetec.G4100.ui.field.TokenListPanel groupCombo;
    /**
     * Created eagerly, unlike most controls, and filled with the breakdown and per-article tabs
     * near the end of the constructor.
     */
    public TabbedPanel breakdownTabs = new TabbedPanel();
    public DataTablePanel2 breakdownDetailTable;
    public DataTablePanel2 breakdownByItemTable;
    public CheckBoxPanel shortagesCheck;
    public CheckBoxPanel excessesCheck;
    public CheckBoxPanel adjustedCheck;
    public ComboField valuationCombo;
    public PickerField articlePicker;
    public ChartToolBar2 toolBar;
    /**
     * The four ListRangeFilter fields are built the same way: their first label is unhighlighted
     * and their first component is hidden before they are placed in the grid.
     */
    public ListRangeFilter salesDate;
    public ListRangeFilter forecastDate;
    public ListRangeFilter date;
    public ListRangeFilter expiryDate;
    public CheckBoxPanel belowMinimumOnly;
    public CheckBoxPanel negativeStockCheck;
    public CheckBoxPanel zeroStockCheck;
    public CheckBoxPanel positiveStockCheck;
    public CheckBoxPanel breakdownByWarehouse;
    public CheckBoxPanel minimumStock;
    public CheckBoxPanel breakdownByLocation;
    public CheckBoxPanel showStockIncrease;

    /**
     * The order matters in a few places: the grouping condition must exist before the picker and
     * the second detail tab use it, and the price option list must be complete before both combos
     * copy it. The toolbar needs the context window passed in.
     */
    public StockCountPanel(ActionWindow context) {
        this.toolBar = new ChartToolBar2(context);

        // Picker for the grouping criterion shown on row 4 of the options grid. The boolean
        // arguments are passed through unchanged.
        this.articlePicker = new PickerField(Articles.getInstance().getSource(false), false);

        // grouping
        Value predefGrouping = ValueCache.getByName("campo_agrupacion_almacen");
        // Uses the grouping stored under "campo_agrupacion_almacen" when it exists and isEmpty2()
        // is false, casting it to TextValue, so the stored value must be that type. Otherwise it
        // falls back to source 15 of Articles. The same condition becomes the picker's selection
        // and supplies the title of the second detail tab.
        FilterCondition grouping = (predefGrouping != null && !predefGrouping.isEmpty2())
                ? new FilterCondition(Articles.getInstance(), (TextValue) predefGrouping)
                : new FilterCondition(Articles.getInstance().getSource(15));

        // Labels for the right-hand columns of the options grid are created here; the remaining
        // labels are created next to their controls further down.
        this.companyLabel = new HelpLabel(Messages.get("empresa"));
        this.withMovementsFromLabel = new HelpLabel(Messages.get("conMovimientosDesde"));
        this.withoutMovementsFromLabel = new HelpLabel(Messages.get("sinMovimientosDesde"));
        this.groupByLabel = new HelpLabel(Messages.get("agruparPor"));

        // ponemos los valores por defecto
        this.articlePicker.setSelected(grouping);

        // paneles base
        setLayout2(new BorderLayout());

        // Top area of the screen: toolbar at the top, article list in the centre, and the two
        // options blocks below it.
        WatermarkedPanel main_panel = new WatermarkedPanel();
        main_panel.setLayout2(new BorderLayout());
        main_panel.addChild(this.toolBar, BorderLayout.NORTH);
        main_panel.addChild(this.listPanel.getContainer(), BorderLayout.CENTER);

        // Holds the filter grid at the top and the results strip in its centre.
        WatermarkedPanel control_panel = new WatermarkedPanel();
        control_panel.setLayout2(new BorderLayout());
        // Added before it has any children; its contents are added later, once the filter and
        // results panels are built.
        main_panel.addChild(control_panel, BorderLayout.SOUTH);

        // filtros
        this.filterPanel.setBorder2(new StyledTitledBorder(Messages.get("opciones")));
        // GridBagLayout lets labels sit right-aligned in even columns and their controls
        // left-aligned in the next column.
        this.filterPanel.setLayout2(new GridBagLayout());
        // The sales date filter's first label is unhighlighted and its first component is hidden.
        // The three date filters that follow get the same treatment before all four are placed in
        // row 2.
        this.salesDate = new ListRangeFilter(Messages.get("fechaDeVentas"));
        ((HelpLabel) this.salesDate.getLabels().firstElement()).setHighlighted(false);
        ((ComponentPanel) this.salesDate.getComponents().firstElement()).setVisible2(false);
        this.date = new ListRangeFilter(Messages.get("fecha"));
        ((HelpLabel) this.date.getLabels().firstElement()).setHighlighted(false);
        ((ComponentPanel) this.date.getComponents().firstElement()).setVisible2(false);
        this.forecastDate = new ListRangeFilter(Messages.get("prevision"));
        ((HelpLabel) this.forecastDate.getLabels().firstElement()).setHighlighted(false);
        ((ComponentPanel) this.forecastDate.getComponents().firstElement()).setVisible2(false);
        this.expiryDate = new ListRangeFilter(Messages.get("fechaDeCaducidad"));
        ((HelpLabel) this.expiryDate.getLabels().firstElement()).setHighlighted(false);
        ((ComponentPanel) this.expiryDate.getComponents().firstElement()).setVisible2(false);
        // The forecast range is derived from the current date taken as text. Both ends come from
        // nextMonth(): the start of that month becomes the lower bound and its end the upper
        // bound.
        CalendarDate base_date = new CalendarDate(true);
        CalendarDate start_date = new CalendarDate(base_date.asText());
        ((BaseField) this.forecastDate.getControls().elementAt(0)).setValue2(start_date.nextMonth().startOfMonth());
        ((BaseField) this.forecastDate.getControls().elementAt(1)).setValue2(start_date.nextMonth().endOfMonth());
        this.inventoryDateField = new CampoFecha();
        this.inventoryDateLabel = new HelpLabel(Messages.get("fechaDeInventario"));
        this.warehouseCombo = new PageRangeEditor(new FilterCondition(AlbaranView.getInstance().getSource(7)));
        this.companyCombo = new CodeSearchPanel(new FilterCondition(Series.getInstance().getSource(0)));
        this.companyCombo.setDefaultValue(CompanySelector.getGlobalInstallation());
        this.supplierLabel = new HelpLabel(Messages.get("proveedor"));
        this.supplierCombo = new CodeSearchPanel(new FilterCondition(ArticleSupplierTable.getInstance().getSource(1)));

        // construimos el combo de precios
        Vector price_list_options = new Vector();

        // The number of numbered sale prices is read from the cache. The entry must exist and hold
        // an Integer, or this line fails before any price option is added.
        int sales_price_count = ((Integer) ValueCache.getByName("numero_de_precios_de_venta").getValue()).intValue();
        // Adds one numbered sale-price option per configured price, numbering from 1. With a count
        // of 3 this adds three options numbered 1, 2 and 3 at indexes 0 to 2.
        for (int index = 0; index < sales_price_count; index++)
            price_list_options.add(Messages.format("precioDeVenta1", new String[]{String.valueOf(index + 1)}));

        // Nine fixed options follow the numbered ones, so the list always ends with these nine in
        // this order whatever the sale-price count. The defaults below count back from the end for
        // this reason.
        price_list_options.add(Messages.get("precioEnPuntos"));
        price_list_options.add(Messages.get("precioNetoUltimaCompra"));
        price_list_options.add(Messages.get("precioBrutoUltimaCompra"));
        price_list_options.add(Messages.get("precioCosteEstimado"));
        price_list_options.add(Messages.get("precioUltimaCompra"));
        price_list_options.add(Messages.get("precioMedioDeCompra"));
        price_list_options.add(Messages.get("precioMedioEntradas"));
        price_list_options.add(Messages.get("precioMedioAlmacen") + " (" + Messages.get("facturas") + ")");
        price_list_options.add(Messages.get("precioMedioAlmacen") + " (" + Messages.get("entradas") + ")");

        this.priceTable = new ComboField();
        this.priceTable.addItems(price_list_options);
        // size() - 3 always lands on the seventh fixed option, "precioMedioEntradas". With 3 sale
        // prices the list holds 12 entries and index 9 is selected.
        this.priceTable.setSelectedIndex2(price_list_options.size() - 3);
        this.valuationLabel = new HelpLabel(Messages.get("valoracion"));
        this.positiveStockCheck = new CheckBoxPanel(Messages.get("existenciasPositivas"));
        this.zeroStockCheck = new CheckBoxPanel(Messages.get("existenciasNulas"));
        this.negativeStockCheck = new CheckBoxPanel(Messages.get("existenciasNegativas"));
        // All three stock-sign filters start checked, so no sign is excluded by default.
        this.positiveStockCheck.setChecked(true);
        this.zeroStockCheck.setChecked(true);
        this.negativeStockCheck.setChecked(true);
        // Built through the "mostrar1" pattern with "incrementoExistencias" as its argument, and
        // starts checked.
        this.showStockIncrease = new CheckBoxPanel(Messages.format("mostrar1", new String[]{Messages.get("incrementoExistencias")}));
        this.showStockIncrease.setChecked(true);
        this.belowMinimumOnly = new CheckBoxPanel(Messages.get("soloBajoMinimos"));
        this.minimumStock = new CheckBoxPanel(Messages.get("existenciasMinimas"));
        this.breakdownByWarehouse = new CheckBoxPanel(Messages.format("desglosePor1", new String[]{Messages.get("almacen")}));
        this.breakdownByLocation = new CheckBoxPanel(Messages.format("mostrar1", new String[]{Messages.get("ubicacion")}));
        // The two movement-date fields are created empty; their labels were built earlier and they
        // go in column 4, rows 1 and 2.
        this.withMovementsFilter = new CampoFecha();
        this.withoutMovementsFilter = new CampoFecha();

        // colocamos las opciones; los filtros de fecha comparten la misma fila
        this.filterPanel.addChild(this.inventoryDateLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        // Column 0 holds labels and column 1 their controls, with rows 0 to 4 holding, in order:
        // inventory date, warehouse, the shared date filters, valuation, and grouping.
        this.filterPanel.addChild(this.inventoryDateField.getComponent(), new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(new HelpLabel(Messages.get("almacen")), new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(this.warehouseCombo.getComponent(), new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        // Row 2 takes the first label and first component of the sales date filter. The next three
        // filters reuse these same cells.
        this.filterPanel.addChild((ComponentPanel) this.salesDate.getLabels().firstElement(), new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild((ComponentPanel) this.salesDate.getComponents().firstElement(), new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        // The date, forecast and expiry filters are added to the same column 0 and column 1 cells
        // of row 2 as the sales date filter.
        this.filterPanel.addChild((ComponentPanel) this.date.getLabels().firstElement(), new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild((ComponentPanel) this.date.getComponents().firstElement(), new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild((ComponentPanel) this.forecastDate.getLabels().firstElement(), new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild((ComponentPanel) this.forecastDate.getComponents().firstElement(), new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild((ComponentPanel) this.expiryDate.getLabels().firstElement(), new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild((ComponentPanel) this.expiryDate.getComponents().firstElement(), new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(this.valuationLabel, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(this.priceTable, new GridBagConstraints(1, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        // Column 2 holds the positive, zero and negative stock checks in rows 0 to 2.
        this.filterPanel.addChild(this.positiveStockCheck, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(this.zeroStockCheck, new GridBagConstraints(2, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(this.negativeStockCheck, new GridBagConstraints(2, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        // Some of the check boxes from here down span two columns; the grid widths decide how
        // their cells line up with the company and supplier columns.
        this.filterPanel.addChild(this.showStockIncrease, new GridBagConstraints(2, 3, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(this.belowMinimumOnly, new GridBagConstraints(2, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(this.minimumStock, new GridBagConstraints(3, 3, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        // Columns 3 and 4 hold the company, movement-date and supplier label and control pairs in
        // rows 0 to 3.
        this.filterPanel.addChild(this.companyLabel, new GridBagConstraints(3, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(this.companyCombo.getSearchPanel(), new GridBagConstraints(4, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(this.withMovementsFromLabel, new GridBagConstraints(3, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(this.withMovementsFilter.getComponent(), new GridBagConstraints(4, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(this.withoutMovementsFromLabel, new GridBagConstraints(3, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(this.withoutMovementsFilter.getComponent(), new GridBagConstraints(4, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(this.supplierLabel, new GridBagConstraints(3, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(this.supplierCombo.getSearchPanel(), new GridBagConstraints(4, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(this.groupByLabel, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        // The grouping picker takes its panel from getPanel(), while the company and supplier
        // selectors use getSearchPanel().
        this.filterPanel.addChild(this.articlePicker.getPanel(), new GridBagConstraints(1, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(this.breakdownByWarehouse, new GridBagConstraints(2, 4, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        this.filterPanel.addChild(this.breakdownByLocation, new GridBagConstraints(3, 4, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.defaultInsets, 0, 0));
        // relleno que empuja los controles a la izquierda
        this.filterPanel.addChild(new HelpLabel(""), new GridBagConstraints(1000, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // The filter grid occupies the top of the control panel; the results strip added later
        // takes its centre.
        control_panel.addChild(this.filterPanel, BorderLayout.NORTH);

        // Selector for the counts to include, built on InventoryCountTable's default source.
        this.groupCombo = new TokenListPanel(new FilterCondition(InventoryCountTable.getInstance().getSource()));
        this.shortagesCheck = new CheckBoxPanel(Messages.get("faltas"));
        this.excessesCheck = new CheckBoxPanel(Messages.get("excesos"));
        this.adjustedCheck = new CheckBoxPanel(Messages.get("ajustados"));
        this.shortagesCheck.setChecked(true);
        this.excessesCheck.setChecked(true);
        this.adjustedCheck.setChecked(true);
        // These defaults are set here, after layout, and not where the boxes were created. By the
        // end, minimum stock and breakdown by warehouse start checked, location stays unchecked,
        // and belowMinimumOnly keeps whatever CheckBoxPanel starts with.
        this.minimumStock.setChecked(true);
        this.breakdownByWarehouse.setChecked(true);
        this.breakdownByLocation.setChecked(false);
        this.valuationCombo = new ComboField();
        this.valuationCombo.addItems(price_list_options);
        // Uses the same option list as the price table but selects size() - 2, the
        // "precioMedioAlmacen" option with "facturas". With 3 sale prices that is index 10, while
        // the price table starts at index 9.
        this.valuationCombo.setSelectedIndex2(price_list_options.size() - 2);

        // displays
        this.resultsPanel.setLayout2(new WrapFlowLayout(0));
        // WrapFlowLayout lets the count selector, valuation combo and the three checks flow onto
        // further lines when the panel is narrow.
        this.resultsPanel.setBorder2(new StyledTitledBorder(Messages.get("opciones")));
        this.resultsPanel.addChild(new HelpLabel(Messages.get("recuentos")));
        this.resultsPanel.addChild(this.groupCombo.getComponent());
        this.resultsPanel.addChild(new HelpLabel(Messages.get("valoracion")));
        this.resultsPanel.addChild(this.valuationCombo);
        this.resultsPanel.addChild(this.shortagesCheck);
        this.resultsPanel.addChild(this.excessesCheck);
        this.resultsPanel.addChild(this.adjustedCheck);

        // Placed in the centre, so it takes whatever height the control panel has left after the
        // filter grid.
        control_panel.addChild(this.resultsPanel, BorderLayout.CENTER);

        // tablas
        Vector article_columns = new Vector();
        // The first column header is the literal "id" and is not translated; every other header
        // comes from Messages.
        article_columns.add("id");
        article_columns.add(Messages.get("codigo"));
        article_columns.add(Messages.get("descripcion"));
        article_columns.add(Messages.get("existenciasMinimas"));
        article_columns.add(Messages.get("existencias"));
        article_columns.add(Messages.get("acumuladoDeVentas"));
        article_columns.add(Messages.get("precioCosteEstimado"));
        article_columns.add(Messages.get("importe"));

        // Both article tables are built from the same column list, so their headers and order
        // match; the first table appears under the "articulo" tab.
        this.articleItemsTable = new DataTablePanel2(article_columns, 2);
        this.articleItemsTable.setFixedColumn(0);
        // Second detail table, shown under the tab titled from the grouping condition's label.
        this.itemsByPriceTable = new DataTablePanel2(article_columns, 2);
        this.itemsByPriceTable.setFixedColumn(0);

        Vector lote_columns = new Vector();
        lote_columns.add("id");
        lote_columns.add(Messages.get("codigo"));
        lote_columns.add(Messages.get("descripcion"));
        lote_columns.add(Messages.get("lote"));
        lote_columns.add(Messages.get("fechaDeCaducidad"));
        lote_columns.add(Messages.get("existencias"));
        lote_columns.add(Messages.get("precio"));
        lote_columns.add(Messages.get("importe"));

        // Lot table with its own columns, including lot and expiry date, and column 0 fixed like
        // the article tables.
        this.lotItemsTable = new DataTablePanel2(lote_columns, 2);
        this.lotItemsTable.setFixedColumn(0);
        this.detailTabs = new TabbedPanel();
        this.detailTabs.addTab2(Messages.get("articulo"), this.articleItemsTable);
        // Tab title comes from grouping.toLabel(), so it follows whichever grouping was picked at
        // the top of the constructor.
        this.detailTabs.addTab2(grouping.toLabel(), this.itemsByPriceTable);
        this.detailTabs.addTab2(Messages.get("lote"), this.lotItemsTable);

        WatermarkedPanel list_panel_holder = new WatermarkedPanel();
        list_panel_holder.setLayout2(new GridBagLayout());
        // Detail tabs in row 0 and breakdown tabs in row 1 both have weightx and weighty 1.0, so
        // the two share extra space equally. The breakdown row also gets a 10-pixel top inset.
        list_panel_holder.addChild(this.detailTabs, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // desglose
        Vector breakdown_columns = new Vector();
        breakdown_columns.add(Messages.get("articulo"));
        breakdown_columns.add(Messages.get("lote"));
        breakdown_columns.add(Messages.get("acabado"));
        breakdown_columns.add(Messages.get("almacen"));
        breakdown_columns.add(Messages.get("cantidad"));
        breakdown_columns.add(Messages.get("cantidadTeorica"));
        breakdown_columns.add(Messages.get("diferencia"));
        breakdown_columns.add(Messages.get("precio"));
        breakdown_columns.add(Messages.get("diferenciaImporte"));
        breakdown_columns.add(Messages.get("importe"));

        // The breakdown tables pass 0 as their second argument, where the article and lot tables
        // pass 2.
        this.breakdownDetailTable = new DataTablePanel2(breakdown_columns, 0);

        Vector breakdown_by_item_columns = new Vector();
        breakdown_by_item_columns.add(Messages.get("articulo"));
        breakdown_by_item_columns.add(Messages.get("cantidad"));
        breakdown_by_item_columns.add(Messages.get("cantidadTeorica"));
        breakdown_by_item_columns.add(Messages.get("diferencia"));
        breakdown_by_item_columns.add(Messages.get("precio"));
        breakdown_by_item_columns.add(Messages.get("diferenciaImporte"));
        breakdown_by_item_columns.add(Messages.get("importe"));

        this.breakdownByItemTable = new DataTablePanel2(breakdown_by_item_columns, 0);

        this.breakdownTabs.addTab2(Messages.get("desglose"), this.breakdownDetailTable);
        this.breakdownTabs.addTab2(Messages.format("por1", new String[]{Messages.get("articulo")}), this.breakdownByItemTable);
        // Added after both tabs exist, so the breakdown tab set is complete when placed.
        list_panel_holder.addChild(this.breakdownTabs, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

        // The form and options take the top of this panel at their preferred height; the tab sets
        // fill the remaining centre.
        addChild(main_panel, BorderLayout.NORTH);
        addChild(list_panel_holder, BorderLayout.CENTER);
    }

    /**
     * The three vectors are parallel: entry i of each supplies the image name, the tooltip text
     * and the listener for button i. If button_images is null no button is added. Each other
     * vector needs at least as many entries, or elementAt throws ArrayIndexOutOfBoundsException
     * once past its end.
     */
    public void addButtons(Vector button_images, Vector button_navigations, Vector button_actions) {
        this.toolBar.getMode();

        // The null check is part of the loop condition, so it is tested before size() on every
        // pass.
        for (int index = 0; button_images != null && index < button_images.size(); index++) {
            ImageButton button = new ImageButton((String) button_images.elementAt(index), ThemeManager.largeSpacing);
            // The navigation entry is used only as the tooltip text and must be a String.
            button.setTooltip((String) button_navigations.elementAt(index));
            // Each entry must be an ActionListener or the cast throws ClassCastException; buttons
            // are appended to the toolbar in vector order.
            button.addActionListener3((ActionListener) button_actions.elementAt(index));
            this.toolBar.addButton(button);
        }
    }
}
