/*
 * Builds a window that tabulates item prices in three tabbed views and exports them to HTML or a
 * print preview. Tabs 0 and 1 fill one grid whose rows are articles chosen through an article
 * filter, with one block of columns per rate (tab 0) or per person (tab 1). Tab 2 fills a second
 * grid whose rows are persons, with one block per article. On each refresh, the current tab and
 * the option checkboxes on the PricingPanel decide which lists are queried, which cells each block
 * holds and the shared columnCount. The click handlers on both grids use articleList, tariffList,
 * customerList and columnCount from the last refresh to map a clicked cell back to its entities
 * and open their price panel.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.pricing.AccountRecord;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.FinishedProductPriceTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Rates;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.PricingPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.util.CalculationResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * @brief Ventana con controles para resumir precios de artículos.
 * Se incluye un panel para tabular artículos versus tarifas.
 */
public class PriceTablePanel extends ActionWindow {
    /** Panel con los controles */
    PricingPanel controls;
    /** Tabulación con artículos en filas versus tarifas o personas en columnas. */
    SortableTable tariffGrid;
    /** Tabulación con personas en filas versus artículos en columnas. */
    SortableTable customerPriceGrid;
    /** Panel con el selector de artículos. */
    FilterPanel personSelector;
    /** Panel con el selector de personas. */
    FilterPanel articleSelector;

    /** Indica si los selectores están habilitados */
    boolean enabled = true;

    /** Bloquea los selectores y las opciones */
    boolean locked = false;

    /** Pestaña actual: 0 tarifas de artículos, 1 tarifas para clientes, 2 precios de clientes */
    int tab = 0;

    /** Columnas que ocupa en la tabla cada tarifa, persona o artículo */
    int columnCount = 1;

    /** Personas tabuladas en la pestaña 1 */
    Vector articleList = null;

    /** Tarifas tabuladas en la pestaña 0 */
    Vector tariffList = null;

    /** Artículos tabulados en la pestaña 2 */
    Vector customerList = null;

    /** @brief Construye un objeto de ventana con controles para resumir precios de artículos.
     *  @param productType Pestaña inicial (0, 1 o 2).
     */
    public PriceTablePanel(final int productType) {
        super(12);
        // The controls are created before the grids, because refresh and setReadOnly read their
        // selectors and checkboxes and selectTab hands the grids to them.
        controls = new PricingPanel(this);
        // Click handler for the article grid. The row argument is used as a position in the vector
        // from getCurrentPageKeys. Its first element is cast to the article key, and it ends with
        // one block of columnCount cells per tabulated person or rate.
        tariffGrid = new SortableTable(Articles.getInstance(), false, (o, row) -> {
            final Vector q = tariffGrid.getCurrentPageKeys();
            if(articleList != null) {
                // sk counts the cells in front of the blocks. For example, 7 cells with 2 persons
                // and a columnCount of 3 give sk = 7 - 2 * 3 = 1, so position 0 opens the article
                // and positions 1 to 6 fall into blocks.
                final int sk = q.size() - articleList.size() * columnCount;
                if(row < sk) {
                    // A position before the blocks opens the detail view of the row's article.
                    MenuActions.showEntityDetail(Articles.getInstance(), (LongValue)q.firstElement());
                } else {
                    // Block index: with sk = 1 and a columnCount of 3, position 5 gives k = (5 -
                    // 1) / 3 = 1, the second person, whose price cell is q[1 + 1 * 3] = q[4].
                    final int k = (row - sk) / columnCount;
                    final Vector filters = new Vector<>();
                    filters.add(new FilterCondition(PersonaTable.getPersonaTable().getField(25)));
                    // Reads field 25 for the person at block k through queryByAgent. Only the
                    // first returned value is used, so the result must not be empty.
                    final Vector rs = DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), filters, (LongValue)articleList.elementAt(k));
                    LongValue vk;
                    // A null value falls back to the sales tariff kept in ValueCache under a fixed
                    // name. Otherwise the referenced record's key is used as the tariff.
                    if(((Value)rs.firstElement()).isNull()) {
                        vk = (LongValue)ValueCache.getByName("tarifa_por_omision_en_ventas");
                    } else {
                        vk = ((ReferenceValue)rs.firstElement()).getKey();
                    }
                    CurrencyValue x = new CurrencyValue(0L, 2);
                    // The cell after the price is passed on only when it exists and is a
                    // CurrencyValue. When it is the next block's price, or the row ends there, a
                    // zero CurrencyValue with 2 decimals is passed instead.
                    if(q.size() > sk + k * columnCount + 1 && q.elementAt(sk + k * columnCount + 1) instanceof CurrencyValue) {
                        x = (CurrencyValue)q.elementAt(sk + k * columnCount + 1);
                    }
                    // The price panel gets the article, the resolved tariff, the person and the
                    // block's price cell cast to DecimalValue.
                    DocumentGenerator.buildPricePanel((LongValue)q.firstElement(), vk, (LongValue)articleList.elementAt(k), null, InvoiceListView.getInvoiceView(), (DecimalValue)q.elementAt(sk + k * columnCount), x);
                }
            } else {
                // This is the tab 0 path: articleList is null, so blocks are counted per
                // tariffList entry, which refresh must already have filled.
                final int sk = q.size() - tariffList.size() * columnCount;
                if(row < sk) {
                    MenuActions.showEntityDetail(Articles.getInstance(), (LongValue)q.firstElement());
                } else {
                    final int k = (row - sk) / columnCount;
                    CurrencyValue x = new CurrencyValue(0L, 2);
                    if(q.size() > sk + k * columnCount + 1 && q.elementAt(sk + k * columnCount + 1) instanceof CurrencyValue) {
                        x = (CurrencyValue)q.elementAt(sk + k * columnCount + 1);
                    }
                    // No person is passed in tab 0. The tariff comes straight from tariffList at
                    // block k.
                    DocumentGenerator.buildPricePanel((LongValue)q.firstElement(), (LongValue)tariffList.elementAt(k), null, null, InvoiceListView.getInvoiceView(), (DecimalValue)q.elementAt(sk + k * columnCount), x);
                }
            }
        }, false);
        // Click handler for the person grid of tab 2. The row's first element is the person key,
        // followed by one block per article in customerList.
        customerPriceGrid = new SortableTable(PersonaTable.getPersonaTable(), false, (o, row) -> {
            final Vector q = customerPriceGrid.getCurrentPageKeys();
            // Clicks do nothing here until a tab 2 refresh has filled customerList.
            if(customerList != null) {
                final int sk = q.size() - customerList.size() * columnCount;
                if(row < sk) {
                    // A position before the blocks opens the detail view of the row's person.
                    MenuActions.showEntityDetail(PersonaTable.getPersonaTable(), (LongValue)q.firstElement());
                } else {
                    final int k = (row - sk) / columnCount;
                    final Vector filters = new Vector<>();
                    filters.add(new FilterCondition(PersonaTable.getPersonaTable().getField(25)));
                    // Unlike the article grid, the tariff lookup uses the clicked row's own
                    // person, taken from q's first element.
                    final Vector rs = DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), filters, (LongValue)q.firstElement());
                    LongValue vk;
                    if(((Value)rs.firstElement()).isNull()) {
                        vk = (LongValue)ValueCache.getByName("tarifa_por_omision_en_ventas");
                    } else {
                        vk = ((ReferenceValue)rs.firstElement()).getKey();
                    }
                    CurrencyValue x = new CurrencyValue(0L, 2);
                    if(q.size() > sk + k * columnCount + 1 && q.elementAt(sk + k * columnCount + 1) instanceof CurrencyValue) {
                        x = (CurrencyValue)q.elementAt(sk + k * columnCount + 1);
                    }
                    // The argument order matches the article grid: the article from customerList
                    // at block k, the tariff, then the person.
                    DocumentGenerator.buildPricePanel((LongValue)customerList.elementAt(k),vk, (LongValue)q.firstElement(), null, InvoiceListView.getInvoiceView(), (DecimalValue)q.elementAt(sk + k * columnCount), x);
                }
            }
        }, false);
        // personSelector filters Articles and gives the rows of tabs 0 and 1. articleSelector
        // filters PersonaTable and gives the rows of tab 2.
        personSelector = new FilterPanel(Articles.getInstance());
        articleSelector = new FilterPanel(PersonaTable.getPersonaTable());
        // selectTab needs both grids and both selectors already built, since it hands them to
        // controls. It sets the tab but does not query any data.
        selectTab(productType);
        bindF5();
    }

    /** @brief Recalcula la tabla de la pestaña actual. */
    @Override
    public void refresh() {
        // Each case rebuilds the list the click handlers need and nulls the other two. It maps
        // each row key to a flat Vector of cells, builds a header Vector, and resets columnCount
        // to the width of one block.
        switch(tab) {
            case 0:
            {
                // The rows of tab 0 are the articles that match the article filter.
                Vector keys = DatabaseSession.getInstance().queryUnsorted(Articles.getInstance(), personSelector.getCurrentFilter());
                Vector filters = new Vector<FilterNode>();
                // A single condition compares the rates' auxiliary field with thirdSelector's
                // value, using the same operator code 5 as the other tabs.
                filters.add(new FilterNode(new FilterCondition(Rates.find().getAuxiliaryField()), controls.thirdSelector.getSelectedValue(), 5));
                articleList = null;
                // tariffList feeds buildPriceTable and the click handler. rs, from queryDefault
                // over the same filter, sets the order of the headers and of each row's cells.
                tariffList = DatabaseSession.getInstance().queryUnsorted(Rates.find(), filters);
                customerList = null;
                Vector rs = DatabaseSession.getInstance().queryDefault(Rates.find(), filters);
                // t maps each article key to a map from rate id to AccountRecord. The last flag
                // picks prices with or without IVA.
                HashMap t = DocumentGenerator.buildPriceTable(keys, null, tariffList, controls.ivaIncludedOption.isSelected());
                // cs marks which of the slots 0 to 9 appear in any finished-price result, so every
                // row gets the same extra columns. Slot numbers of 10 or more are dropped.
                boolean[] cs = new boolean[]{false, false, false, false, false, false, false, false, false, false};
                HashMap s = null;
                if(controls.finishedPricesField.isSelected()) {
                    // s nests like t, article then rate, but holds Vectors of CalculationResult
                    // whose first item is the slot number and whose second is the value.
                    s = DocumentGenerator.buildFinishedPriceTable(keys, tariffList, controls.ivaIncludedOption.isSelected());
                    for(Map.Entry m : (Set<Map.Entry>)s.entrySet()) {
                        for(Map.Entry m2 : (Set<Map.Entry>)((HashMap)m.getValue()).entrySet()) {
                            for(CalculationResult x : (Vector<CalculationResult>)m2.getValue()) {
                                int n = (Integer)x.getFirst();
                                if(n < 10 && !cs[n]) {
                                    cs[n] = true;
                                }
                            }
                        }
                    }
                }
                HashMap res = new HashMap();
                Vector hs = null;
                for(Map.Entry m : (Set<Map.Entry>)t.entrySet()) {
                    HashMap p = (HashMap)m.getValue();
                    Vector lin = new Vector();
                    // Headers are built once, on the first article. If t is empty, hs stays null
                    // when passed to loadData.
                    if(hs == null) {
                        hs = new Vector();
                        for(ReferenceValue r : (Vector<ReferenceValue>)rs) {
                            // Each rate adds one header per cell, in the order the cells are added
                            // below, so header positions match cell positions.
                            hs.add(r.asText() + " " + Messages.get("precio"));
                            if(controls.discountField.isSelected()) {
                                hs.add(r.asText() + " " + Messages.get("descuento"));
                            }
                            if(controls.discountedPriceField.isSelected()) {
                                hs.add(r.asText() + " " + Messages.get("conDescuento"));
                            }
                            if(controls.referenceField.isSelected()) {
                                hs.add(r.asText() + " " + Messages.get("referencia"));
                            }
                            if(controls.originField.isSelected()) {
                                hs.add(r.asText() + " " + Messages.get("origen"));
                            }
                            for(int j = 0; j < 10; j++) {
                                if(cs[j]) {
                                    hs.add(r.asText() + " C" + j);
                                }
                            }
                        }
                    }
                    HashMap qs = null;
                    if(s != null) {
                        // Finished-price cells are added only for articles that have an entry in
                        // s.
                        qs = (HashMap)s.get(m.getKey());
                    }
                    for(ReferenceValue r : (Vector<ReferenceValue>)rs) {
                        // Each rate in rs must have an AccountRecord for this article in p.
                        AccountRecord ac = (AccountRecord)p.get(r.getId());
                        lin.add(ac.bank);
                        if(controls.discountField.isSelected()) {
                            lin.add(ac.office);
                        }
                        if(controls.discountedPriceField.isSelected()) {
                            // Discounted price: the discount's raw amount times 100 is subtracted
                            // from 1000000, so a raw amount of 1500 gives 850000.
                            // multiplyRoundMicros applies that factor to the price's raw amount,
                            // and fromMicros builds the result with the price's decimals.
                            lin.add(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(ac.bank.getAmount(), 1000000L - ac.office.getAmount() * 100L), ac.bank.getDecimals()));
                        }
                        if(controls.referenceField.isSelected()) {
                            lin.add(ac.accountNumber);
                        }
                        if(controls.originField.isSelected()) {
                            lin.add(ac.ibanCode);
                        }
                        if(qs != null) {
                            Vector us = (Vector)qs.get(r.getId());
                            // Slots with no result keep the default value of field 3 of the
                            // finished-price table. A later result for the same slot overwrites an
                            // earlier one.
                            DecimalValue z = (DecimalValue)FinishedProductPriceTable.getInstance().getField(3).getDefaultValue();
                            DecimalValue[] us2 = new DecimalValue[]{z, z, z, z, z, z, z, z, z, z};
                            for(CalculationResult u : (Vector<CalculationResult>)us) {
                                if((Integer)u.getFirst() < 10) {
                                    us2[(Integer)u.getFirst()] = (DecimalValue)u.getSecond();
                                }
                            }
                            // Only the slots marked in cs are emitted, in ascending order,
                            // matching the C headers.
                            for(int j = 0; j < 10; j++) {
                                if(cs[j]) {
                                    lin.add(us2[j]);
                                }
                            }
                        }
                    }
                    // Rows are keyed by the article's Long key.
                    res.put((Long)m.getKey(), lin);
                }
                // columnCount must equal the number of cells per block: 1 for the price, plus one
                // per checked option, plus one per slot set in cs. For example, discount and
                // reference checked with slots 0 and 3 give 1 + 2 + 2 = 5.
                columnCount = 1;
                if(controls.discountField.isSelected()) {
                    columnCount++;
                }
                if(controls.discountedPriceField.isSelected()) {
                    columnCount++;
                }
                if(controls.referenceField.isSelected()) {
                    columnCount++;
                }
                if(controls.originField.isSelected()) {
                    columnCount++;
                }
                for(boolean u : cs) {
                    if(u) {
                        columnCount++;
                    }
                }
                // The grid receives the active filter along with the rows and the headers.
                tariffGrid.loadData(personSelector.getCurrentFilter(), res, hs);
                break;
            }
            case 1:
            {
                // Tab 1 reuses tab 0's article rows and grid, but its blocks are persons instead
                // of rates.
                Vector keys = DatabaseSession.getInstance().queryUnsorted(Articles.getInstance(), personSelector.getCurrentFilter());
                Vector filters = new Vector<FilterNode>();
                // Persons are filtered on their auxiliary field by firstSelector's value.
                filters.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getAuxiliaryField()), controls.firstSelector.getSelectedValue(), 5));
                // articleList holds persons here. Its being non-null is what makes the article
                // grid's click handler resolve the tariff per person.
                articleList = DatabaseSession.getInstance().queryUnsorted(PersonaTable.getPersonaTable(), filters);
                tariffList = null;
                customerList = null;
                Vector rs = DatabaseSession.getInstance().queryDefault(PersonaTable.getPersonaTable(), filters);
                // Persons go in the second argument and no tariffs, so for each article t maps
                // person id to AccountRecord.
                HashMap t = DocumentGenerator.buildPriceTable(keys, articleList, null, controls.ivaIncludedOption.isSelected());
                HashMap res = new HashMap();
                Vector hs = null;
                for(Map.Entry m : (Set<Map.Entry>)t.entrySet()) {
                    HashMap p = (HashMap)m.getValue();
                    Vector lin = new Vector();
                    // This tab has no finished-price slots, so the headers and columnCount count
                    // only the price and the checked options.
                    if(hs == null) {
                        hs = new Vector();
                        for(ReferenceValue r : (Vector<ReferenceValue>)rs) {
                            hs.add(r.asText() + " " + Messages.get("precio"));
                            if(controls.discountField.isSelected()) {
                                hs.add(r.asText() + " " + Messages.get("descuento"));
                            }
                            if(controls.discountedPriceField.isSelected()) {
                                hs.add(r.asText() + " " + Messages.get("conDescuento"));
                            }
                            if(controls.referenceField.isSelected()) {
                                hs.add(r.asText() + " " + Messages.get("referencia"));
                            }
                            if(controls.originField.isSelected()) {
                                hs.add(r.asText() + " " + Messages.get("origen"));
                            }
                        }
                    }
                    for(ReferenceValue r : (Vector<ReferenceValue>)rs) {
                        AccountRecord ac = (AccountRecord)p.get(r.getId());
                        lin.add(ac.bank);
                        if(controls.discountField.isSelected()) {
                            lin.add(ac.office);
                        }
                        if(controls.discountedPriceField.isSelected()) {
                            lin.add(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(ac.bank.getAmount(), 1000000L - ac.office.getAmount() * 100L), ac.bank.getDecimals()));
                        }
                        if(controls.referenceField.isSelected()) {
                            lin.add(ac.accountNumber);
                        }
                        if(controls.originField.isSelected()) {
                            lin.add(ac.ibanCode);
                        }
                    }
                    res.put((Long)m.getKey(), lin);
                }
                columnCount = 1;
                if(controls.discountField.isSelected()) {
                    columnCount++;
                }
                if(controls.discountedPriceField.isSelected()) {
                    columnCount++;
                }
                if(controls.referenceField.isSelected()) {
                    columnCount++;
                }
                if(controls.originField.isSelected()) {
                    columnCount++;
                }
                tariffGrid.loadData(personSelector.getCurrentFilter(), res, hs);
                break;
            }
            case 2:
            {
                // Tab 2 transposes the layout: the rows are persons that match articleSelector's
                // filter, and the blocks are articles.
                Vector keys = DatabaseSession.getInstance().queryUnsorted(PersonaTable.getPersonaTable(), articleSelector.getCurrentFilter());
                Vector filters = new Vector<FilterNode>();
                filters.add(new FilterNode(new FilterCondition(Articles.getInstance().getAuxiliaryField()), controls.secondSelector.getSelectedValue(), 5));
                articleList = null;
                tariffList = null;
                // customerList holds the articles, which enables the person grid's click handler.
                customerList = DatabaseSession.getInstance().queryUnsorted(Articles.getInstance(), filters);
                Vector rs = DatabaseSession.getInstance().queryDefault(Articles.getInstance(), filters);
                // Articles go first here, so t maps an article id to a map from person key to
                // AccountRecord.
                HashMap t = DocumentGenerator.buildPriceTable(customerList, keys, null, controls.ivaIncludedOption.isSelected());
                HashMap res = new HashMap();
                // The headers are always built here, one block per article in rs, whatever t
                // holds.
                Vector hs = new Vector();
                for(ReferenceValue r : (Vector<ReferenceValue>)rs) {
                    // A map must exist in t for each article in rs.
                    HashMap p = (HashMap)t.get(r.getId());
                    hs.add(r.asText() + " " + Messages.get("precio"));
                    if(controls.discountField.isSelected()) {
                        hs.add(r.asText() + " " + Messages.get("descuento"));
                    }
                    if(controls.discountedPriceField.isSelected()) {
                        hs.add(r.asText() + " " + Messages.get("conDescuento"));
                    }
                    if(controls.referenceField.isSelected()) {
                        hs.add(r.asText() + " " + Messages.get("referencia"));
                    }
                    if(controls.originField.isSelected()) {
                        hs.add(r.asText() + " " + Messages.get("origen"));
                    }
                    for(Map.Entry m : (Set<Map.Entry>)p.entrySet()) {
                        // A person's row is created the first time that person is seen. It then
                        // grows by one block per article, in rs order, and is stored back under
                        // the same key.
                        Vector lin = ((Vector)res.getOrDefault(m.getKey(), new Vector()));
                        lin.add(((AccountRecord)m.getValue()).bank);
                        if(controls.discountField.isSelected()) {
                            lin.add(((AccountRecord)m.getValue()).office);
                        }
                        if(controls.discountedPriceField.isSelected()) {
                            lin.add(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(((AccountRecord)m.getValue()).bank.getAmount(), 1000000L - ((AccountRecord)m.getValue()).office.getAmount() * 100L), ((AccountRecord)m.getValue()).bank.getDecimals()));
                        }
                        if(controls.referenceField.isSelected()) {
                            lin.add(((AccountRecord)m.getValue()).accountNumber);
                        }
                        if(controls.originField.isSelected()) {
                            lin.add(((AccountRecord)m.getValue()).ibanCode);
                        }
                        res.put((Long)m.getKey(), lin);
                    }
                }
                // The block width follows the same rule as tab 1, and customerPriceGrid's click
                // handler depends on it.
                columnCount = 1;
                if(controls.discountField.isSelected()) {
                    columnCount++;
                }
                if(controls.discountedPriceField.isSelected()) {
                    columnCount++;
                }
                if(controls.referenceField.isSelected()) {
                    columnCount++;
                }
                if(controls.originField.isSelected()) {
                    columnCount++;
                }
                customerPriceGrid.loadData(articleSelector.getCurrentFilter(), res, hs);
                break;
            }
            // Any other tab value, which only a direct selectTab call with another number can set,
            // leaves both grids unchanged.
            default:
                break;
        }
    }

    /** @brief Exporta la tabla a HTML o, si no, prepara su vista previa de impresión. */
    @Override
    public void setReadOnly(final boolean htmlExport) {
        // When true, the current grid and its filters are written to a temporary HTML file that is
        // then opened. When false, a print layout is built and previewed.
        if(htmlExport) {
            final String title = controls.toolBar.title.getText();
            String x = "";
            // x collects extra table rows: first the current tab's selector value, if one is
            // chosen.
            if(tab == 0 && !controls.thirdSelector.isEmpty()) {
                x += "<tr><td align='right'><p><strong>" + Messages.get("tarifas") + "</strong></p></td><td>" + controls.thirdSelector.getSelectedValue().asText() + "</td></tr>";
            }
            if(tab == 1 && !controls.firstSelector.isEmpty()) {
                x += "<tr><td align='right'><p><strong>" + Messages.get("personas") + "</strong></p></td><td>" + controls.firstSelector.getSelectedValue().asText() + "</td></tr>";
            }
            if(tab == 2 && !controls.secondSelector.isEmpty()) {
                x += "<tr><td align='right'><p><strong>" + Messages.get("articulos") + "</strong></p></td><td>" + controls.secondSelector.getSelectedValue().asText() + "</td></tr>";
            }
            // The IVA row is always added, showing the label of whichever IVA option is selected
            // and an empty value cell.
            x += "<tr><td align='right'><p><strong>" + (controls.ivaIncludedOption.isSelected() ? controls.ivaIncludedOption.getButton().getText() : controls.ivaExcludedOption.getButton().getText()) + "</strong></p></td><td></td></tr>";
            // The page header carries the theme's HTML style, the installation name, today's date
            // and the title in upper case.
            String s = "<html><head><title>" + title + "</title>" + ThemeManager.htmlStyle + "</head><body><div class='empresa'>" + CompanySelector.getGlobalInstallationName() + "</div><div class='fecha'>" + new CalendarDate(true).asText() + "</div><h1>" + title.toUpperCase() + "</h1>";
            // Tabs 0 and 1 list the article filter, and tab 2 lists the person filter.
            if(tab == 0 || tab == 1) {
                s += personSelector.getFilterHtml();
            } else if(tab == 2) {
                s += articleSelector.getFilterHtml();
            }
            // x always holds at least the IVA row, so this branch always runs.
            if(!x.isEmpty()) {
                // If the filter HTML ends with a table, its 8-character closing tag is cut so the
                // option rows join that table. Otherwise a new table is opened.
                if(s.endsWith("</table>")) {
                    s = s.substring(0, s.length() - 8);
                } else {
                    s += "<table>";
                }
                s += x + "</table>";
            }
            if(tab == 0 || tab == 1) {
                s += tariffGrid.getSummaryHtml();
            } else if(tab == 2) {
                s += customerPriceGrid.getSummaryHtml();
            }
            s += "</body></html>";
            // The file is opened right away and only marked for deletion when the JVM exits, so
            // the viewer can still read it.
            File f = FileDialogs.createTempExportable("tabla", ".html", new TextValue(s));
            DeviceUtils.openFile(f);
            f.deleteOnExit();
        } else {
            final String title = controls.toolBar.title.getText();
            // l1 holds section titles. l2 holds, at the same positions, each section's content:
            // the filter items, then a Vector of two-cell label and value rows.
            final Vector l1 = new Vector();
            final Vector l2 = new Vector();
            Vector its;
            // Tabs 0 and 1 take the article filter. Any other tab takes the person filter.
            if(tab == 0 || tab == 1) {
                its = personSelector.getFilterItems();
            } else {
                its = articleSelector.getFilterItems();
            }
            // The filter section is added only when the filter has items. Its title names articles
            // for tabs 0 and 1 and persons otherwise.
            if(its.size() > 0) {
                if(tab == 0 || tab == 1) {
                    l1.add(Messages.format("filtroDe1", new String[] {Messages.get("articulos")}));
                } else {
                    l1.add(Messages.format("filtroDe1", new String[] {Messages.get("personas")}));
                }
                l2.add(its);
            }
            // The options section is always added last, so the rows below are appended through
            // l2.lastElement().
            l1.add(Messages.get("opciones"));
            l2.add(new Vector());
            SortableTable sc;
            // The grid shown by the current tab is the one printed.
            if(tab == 0 || tab == 1) {
                sc = tariffGrid;
            } else {
                sc = customerPriceGrid;
            }
            // The selector row is added only for the current tab and only when its selector has a
            // value. The IVA row that follows is always added, with an empty second cell.
            if(tab == 0 && !controls.thirdSelector.isEmpty()) {
                ((Vector)l2.lastElement()).add(new Vector());
                ((Vector)((Vector)l2.lastElement()).lastElement()).add(Messages.get("tarifas"));
                ((Vector)((Vector)l2.lastElement()).lastElement()).add(controls.thirdSelector.getSelectedValue().asText());
            }
            if(tab == 1 && !controls.firstSelector.isEmpty()) {
                ((Vector)l2.lastElement()).add(new Vector());
                ((Vector)((Vector)l2.lastElement()).lastElement()).add(Messages.get("personas"));
                ((Vector)((Vector)l2.lastElement()).lastElement()).add(controls.firstSelector.getSelectedValue().asText());
            }
            if(tab == 2 && !controls.secondSelector.isEmpty()) {
                ((Vector)l2.lastElement()).add(new Vector());
                ((Vector)((Vector)l2.lastElement()).lastElement()).add(Messages.get("articulos"));
                ((Vector)((Vector)l2.lastElement()).lastElement()).add(controls.secondSelector.getSelectedValue().asText());
            }
            ((Vector)l2.lastElement()).add(new Vector());
            ((Vector)((Vector)l2.lastElement()).lastElement()).add(controls.ivaIncludedOption.isSelected() ? controls.ivaIncludedOption.getButton().getText() : controls.ivaExcludedOption.getButton().getText());
            ((Vector)((Vector)l2.lastElement()).lastElement()).add("");
            // createPrintSettings gets the same title and sections as the layout. A null layout
            // means no preview is shown.
            PrintLayout pc = ReportBuilder.buildLayout(l1, l2, sc, null, ReportBuilder.createPrintSettings(title, l1, l2));
            if(pc != null) {
                // The preview gets a source that returns the layout already built above.
                ReportBuilder.showPreview(1, source -> pc);
            }
        }
    }

    /**
     * Mode values are ignored.
     */
    @Override
    public void setMode(int mode) {
    }

    /**
     * Shows a popup at offset 10, 10 from r with one entry per tab. Choosing an entry calls
     * selectTab, which switches views without requerying.
     */
    @Override
    public void setSource(final ComponentPanel r) {
        final PopupMenuPanel m = new PopupMenuPanel();
        m.addChild(new SmallActionMenuItem(null, Messages.get("tarifasDeArticulos"), e -> selectTab(0)));
        m.addChild(new SmallActionMenuItem(null, Messages.get("tarifasParaClientes"), e -> selectTab(1)));
        m.addChild(new SmallActionMenuItem(null, Messages.get("preciosDeClientes"), e -> selectTab(2)));
        m.showAt(r, 10, 10);
    }

    /**
     * Switches the title, the grid shown and the filter shown. Tabs 0 and 1 share tariffGrid and
     * personSelector, and tab 2 uses the person-row grid and articleSelector.
     */
    private void selectTab(final int i) {
        if(i == 0 || i == 1) {
            if(i == 0) {
                controls.toolBar.title.setText(Messages.get("tarifasDeArticulos"));
            } else {
                controls.toolBar.title.setText(Messages.get("tarifasParaClientes"));
            }
            controls.setCurrentPanel(tariffGrid);
            controls.setCurrentList(personSelector);
            tariffGrid.reset();
        } else if(i == 2) {
            controls.toolBar.title.setText(Messages.get("preciosDeClientes"));
            controls.setCurrentPanel(customerPriceGrid);
            controls.setCurrentList(articleSelector);
            customerPriceGrid.reset();
        }
        // tab is set after setViewMode. For a value other than 0, 1 or 2, only these last two
        // steps run.
        controls.setViewMode(i);
        tab = i;
    }

    /**
     * The visibility flag is used as the lock: true locks the selectors and options, and false
     * releases them. Nothing else is done with it here.
     */
    @Override
    public void setVisible(boolean b) {
        locked = b;
        updateControls();
    }

    /**
     * The flag is stored even while locked and takes effect once the lock is released.
     */
    @Override
    public void setEnabled(boolean b) {
        enabled = b;
        updateControls();
    }

    /**
     * The lock takes precedence over enabled. When locked, the first and second selector editors
     * and the options panel are disabled. When unlocked, the editors follow enabled and the
     * options panel is always enabled. thirdSelector's editor is not touched here.
     */
    private void updateControls() {
        if(locked) {
            controls.secondSelector.getEditor().setEnabled(false);
            controls.firstSelector.getEditor().setEnabled(false);
            controls.optionsPanel.setEnabled(false);
        } else {
            controls.secondSelector.getEditor().setEnabled(enabled);
            controls.firstSelector.getEditor().setEnabled(enabled);
            controls.optionsPanel.setEnabled(true);
        }
    }

    /**
     * Returns the controls panel, into which selectTab placed the current grid and filter.
     */
    @Override
    public WatermarkedPanel getPanel() {
        return controls;
    }
}
