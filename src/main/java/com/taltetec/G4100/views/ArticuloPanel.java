/*
 * Edits article records in a form and adds the article-specific actions to the panel's menus. The
 * constructor registers each action only when role flags, table access levels or cached settings
 * allow it. Actions read the opened record in mode 1 (id in selection element 0) or the ids picked
 * in the list in mode 3, and the longer jobs run on worker threads with a progress dialog.
 * collectRowValues lays the form out as nested vectors of column groups and records the price
 * cells, their computed labels and the VAT cell. buildReferenceItems reads those on every
 * refreshState to show each price with VAT added or removed. buildElement remembers the configured
 * reference cell for setComment, and saveRecord checks the saved VAT against the rates cached at
 * construction.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.sync.BookImporter;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.catalog.BasfExporter;
import com.taltetec.G4100.catalog.CatalogHandler;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.CombinedFormPanel;
import com.taltetec.G4100.forms.panels.FontFieldPanel;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.LabelPairPanel;
import com.taltetec.G4100.forms.panels.ListPanel;
import com.taltetec.G4100.forms.panels.MapPanel;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.ui.picker.PickerField;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.WebSearch;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.stock.valuation.StockValuation;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.importing.ItemRow;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.LengthUnit;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.RelatedArticles;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.VirtualStore;
import com.taltetec.G4100.tables.VolumeUnit;
import com.taltetec.G4100.tables.WeightUnit;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.SortOrder;

/**
 * Panel de edición de datos de Articulos
 */
public class ArticuloPanel extends ContextMenu {
    
    // Cache de IVA's válidos
    Vector suppliers;
    /**
     * Whether stored sale prices already include VAT. collectRowValues rereads it from
     * iva_incluido_en_ventas on every layout. It picks the caption over the computed-price labels
     * and whether buildReferenceItems divides or multiplies by the VAT factor, so both always
     * agree for the same layout.
     */
    boolean ivaIncluded;
    /**
     * Decimal places used for the computed price labels. It is read once, when the panel object is
     * created, so an open panel keeps the value it started with even if the setting changes later.
     */
    int pricesDecimals = ((Integer)ValueCache.getByName("decimales_precios_ventas").getValue()).intValue();
    /**
     * referenceCell is the cell of the column that buildElement chose as the article reference; it
     * stays null when no configured mode matched. discountCell is the cell of column 36, which the
     * price tab treats as the article's VAT percentage. collectRowValues sets it to null when that
     * column is hidden, and buildReferenceItems uses that null to clear the labels.
     */
    BasePanel referenceCell, discountCell;
    /**
     * Parallel lists rebuilt by collectRowValues: priceCells[i] is an editable sale price cell and
     * priceLabels[i] the read-only label showing that same price with VAT added or removed. Both
     * are appended in the same step, so their indexes match. They stay null until the first
     * layout, which buildReferenceItems checks before touching them.
     */
    Vector priceCells, priceLabels;

    /** The list of the articles this view browses (the view's selection2). */
    SortableTable resultTable;

    /**
     * Builds the menus in a fixed order: reports, the supplier stock button, cell-editor actions,
     * import, stock and export entries. Each lambda checks mode when it is clicked, not when it is
     * registered, so the same entry may act on the opened record, on the list selection, or do
     * nothing.
     */
    public ArticuloPanel(AttachmentBaseTable source1) {
	super(source1);
	// Same object as the inherited selection2, not a copy. The actions below call getSelectedIds
	// on it to get the ids picked in list mode (mode 3).
	resultTable = selection2;
	
	// Report entries for a single opened record. Each passes the record id, element 0 of
	// selection, to showArticleControlWith with its own integer, which goes with the entry's
	// label.
	if (RolePermissions.articleMovements) {
	    getPanelLayout().sortMode.addItem(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("movimientosDeArticulo"), event -> {
                // Ignored outside mode 1. Only in that mode do the actions in this panel take the
                // record id from selection element 0.
                if (mode != 1) {
                    return;
                }
                MenuActions.showArticleControlWith(3, (LongValue)selection.elementAt(0));
            }));
	}
	if (RolePermissions.priceControl) {
	    getPanelLayout().sortMode.addItem(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("calculoDePrecios"), event -> {
                if (mode != 1) {
                    return;
                }
                MenuActions.showArticleControlWith(4, (LongValue)selection.elementAt(0));
            }));
	    getPanelLayout().sortMode.addItem(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("costeDeComposiciones"), event -> {
                if (mode != 1) {
                    return;
                }
                MenuActions.showArticleControlWith(6, (LongValue)selection.elementAt(0));
            }));
	}
	// Breakdown reports. The warehouse breakdown is always added under this flag. The finish and
	// lot breakdowns also need their own settings, checked below.
	if (RolePermissions.articleBreakdown) {
	    getPanelLayout().sortMode.addItem(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("desglosePor1", new String[]{ Messages.get("almacen") }), event -> {
                if (mode != 1) {
                    return;
                }
                MenuActions.showArticleControlWith(0, (LongValue)selection.elementAt(0));
            }));
	    // The finish breakdown appears only when uso_de_acabados is above 1. The same test gates
	    // the finishes entry further down, so the two entries appear or disappear together.
	    if (((Long)ValueCache.getByName("uso_de_acabados").getValue()).longValue() > 1L) {
		getPanelLayout().sortMode.addItem(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("desglosePor1", new String[]{ Messages.get("acabado") }), event -> {
                    if (mode != 1) {
                        return;
                    }
                    MenuActions.showArticleControlWith(1, (LongValue)selection.elementAt(0));
                }));
	    }
	    // The lot breakdown is added only when usar_lotes is true.
	    if (((Boolean)ValueCache.getByName("usar_lotes").getValue()).booleanValue()) {
		getPanelLayout().sortMode.addItem(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("desglosePor1", new String[]{ Messages.get("lote") }), event -> {
                    if (mode != 1) {
                        return;
                    }
                    MenuActions.showArticleControlWith(2, (LongValue)selection.elementAt(0));
                }));
	    }
	}
	// The warehouse-control entries pass a one-element vector holding element 1 of the opened
	// record, not its id in element 0. The integer given to showWarehouseControlWith differs per
	// entry.
	if (RolePermissions.inventoryValuation) {
	    getPanelLayout().sortMode.addItem(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("valoracionDeInventario"), event -> {
                if (mode != 1) {
                    return;
                }
                Vector saved = new Vector();
                saved.add((NumericValue)selection.elementAt(1));
                MenuActions.showWarehouseControlWith(0, saved);
            }));
	}
	if (RolePermissions.stockControl) {
	    getPanelLayout().sortMode.addItem(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("controlDe1", new String[]{ Messages.get("existencias") }), event -> {
                if (mode != 1) {
                    return;
                }
                Vector saved = new Vector();
                saved.add((NumericValue)selection.elementAt(1));
                MenuActions.showWarehouseControlWith(1, saved);
            }));
	}
	if (RolePermissions.warehouseForecast) {
	    getPanelLayout().sortMode.addItem(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("previsionDeAlmacen"), event -> {
                if (mode != 1) {
                    return;
                }
                Vector saved = new Vector();
                saved.add((NumericValue)selection.elementAt(1));
                MenuActions.showWarehouseControlWith(2, saved);
            }));
	}
	if (RolePermissions.profitability) {
	    getPanelLayout().sortMode.addItem(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("rentabilidadDe1", new String[]{ Messages.get("articulos") }), event -> {
                if (mode != 1) {
                    return;
                }
                Vector saved = new Vector();
                saved.add((NumericValue)selection.elementAt(1));
                MenuActions.showWarehouseControlWith(3, saved);
            }));
	}
	
	// Valid VAT rates, loaded once here. saveRecord tests the saved column 36 value against this
	// list with contains, so rates added after the panel was built are not seen until a new panel
	// is made.
	suppliers = DatabaseSession.getInstance().validVatRates.loadAll();

	// Existencias por proveedor
	ImageButton supplierStock = new ImageButton("existencias.png", ThemeManager.largeSpacing);
	supplierStock.setToolTip(Messages.get("existenciasProveedor"));
	// Works on a single article: the opened record in mode 1, or the list selection in mode 3 only
	// when exactly one row is picked. In any other case id stays null and no dialog opens.
	supplierStock.addActionListener3(event -> {
            LongValue id = null;
            if (mode == 1) id = (LongValue)selection.elementAt(0);
            if (mode == 3) {
                Vector selectedIds = resultTable.getSelectedIds();
                if (selectedIds.size() == 1) id = (LongValue)selectedIds.firstElement();
            }
            if (id != null) {
                // Loads the per-supplier stock rows of the article; each ItemRow carries a
                // reference, an optional price and a stock figure.
                Vector stockRows = CatalogHandler.loadItems(DatabaseSession.getInstance(), id);
                Vector rows = new Vector();
                // Each ItemRow becomes a table row of reference, then price only when it is not
                // null, then stock. A row therefore has two or three cells.
                for (ItemRow row : (Vector<ItemRow>)stockRows) {
                    rows.add(new Vector());
                    ((Vector)rows.lastElement()).add(row.reference);
                    if (row.price != null) ((Vector)rows.lastElement()).add(row.price);
                    ((Vector)rows.lastElement()).add(row.stock);
                }
                Vector refs = new Vector();
                refs.add(Messages.get("proveedor"));
                // Whether a price column heading is shown is decided from the first row alone:
                // three cells mean reference, price and stock. With no rows, only the supplier and
                // stock headings are used.
                if (rows.size() > 0 && ((Vector)rows.firstElement()).size() == 3) {
                    refs.add(Messages.get("precio"));
                }
                refs.add(Messages.get("existencias"));
                DataTablePanel2 stockTable = new DataTablePanel2(refs, 0);
                stockTable.setRows(rows);
                // The table is shown in a dialog at a fixed 640 by 480 size, titled with the same
                // text as the button tooltip.
                stockTable.setPanelSize(new Dimension(640, 480));
                Dialogs.showPanel(stockTable, Messages.get("existenciasProveedor"));
            }
        });
	// The supplier-stock button goes after a separator at the end of the panel's button row.
	getPanelLayout().addSeparator();
	getPanelLayout().addButton(supplierStock);
	
	// Price change history needs access level 4 or more on this table. It builds one filter node
	// that matches the article id column against every chosen id and hands that filter list to
	// showPriceChanges.
	if (source1.getAccessLevel() >= 4) {
	    // Cambios de precios
	    getPanelLayout().cellEditor.addItem(new SmallActionMenuItem(IconLoader.load("cambio-precio.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("cambiosDePrecios"), event -> {
                Vector selectedIds = null;
                if (mode == 1) {
                    selectedIds = new Vector();
                    selectedIds.add((LongValue)selection.elementAt(0));
                } else if (mode == 3) {
                    selectedIds = resultTable.getSelectedIds();
                }
                // selectedIds stays null in modes other than 1 and 3, so the action then does
                // nothing.
                if (selectedIds != null) {
                    Vector base = new Vector();
                    base.add(new FilterNode(new FilterCondition(Articles.getInstance().getIdColumn()), selectedIds));
                    MenuActions.showPriceChanges(base);
                }
            }));
	}
	// Crear venta
	getPanelLayout().cellEditor.addItem(new SmallActionMenuItem(IconLoader.load("ventas.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("crear1", new String[]{Messages.get("venta")}), event -> buildTableButtons()));
	// Crear compra
	getPanelLayout().cellEditor.addItem(new SmallActionMenuItem(IconLoader.load("compras.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("crear1", new String[]{Messages.get("compra")}), event -> refreshBindings()));
	// Calcular MAPA
	getPanelLayout().cellEditor.addItem(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("calcular1", new String[]{"MAPA"}), event -> {
            // MAPA lookup. It fills column 103 of each chosen article from WebSearch results. Mode
            // 1 takes the opened record and mode 3 the list selection; other modes do nothing.
            if (mode == 1 || mode == 3) {
                Vector selectedIds;
                if (mode == 3) selectedIds = resultTable.getSelectedIds();
                else {
                    selectedIds = new Vector();
                    selectedIds.add((LongValue)selection.get(0));
                }
                if (selectedIds.size() > 0) {
                    // Reads id, name and column 103, so each result row has the id at index 0, the
                    // name at 1 and the stored registry value at 2. The code below relies on these
                    // positions.
                    Vector columns = new Vector();
                    columns.add(new FilterCondition(Articles.getInstance().getIdColumn()));
                    columns.add(new FilterCondition(Articles.getInstance().getNameColumn()));
                    columns.add(new FilterCondition(Articles.getInstance().getColumn(103)));

                    Vector filters = new Vector();
                    filters.add(new FilterNode(new FilterCondition(Articles.getInstance().getIdColumn()), selectedIds));
                    // Fetches those three columns for every chosen id in one query. The worker
                    // thread below loops over these rows, not over selectedIds.
                    Vector rows = DatabaseSession.getInstance().select((Section)Articles.getInstance(), columns, filters);

                    // Un solo artículo con registro ya asignado: mostrar sus datos
                    if (selectedIds.size() == 1 && !((Value)((Vector)rows.firstElement()).get(2)).isEmpty()) {
                        // With exactly one article whose column 103 is filled, it looks that value
                        // up by code (first argument null). The result is accepted only when the
                        // first match's element 0 equals the stored text exactly. Then match
                        // elements 0 to 3 are shown under their captions and the action returns
                        // without searching by name.
                        Vector registryMatches = WebSearch.lookup(null, ((Value)((Vector)rows.firstElement()).get(2)).asText());
                        if (registryMatches != null && registryMatches.size() > 0 && ((Value)((Vector)registryMatches.get(0)).get(0)).asText().equals(((Value)((Vector)rows.firstElement()).get(2)).asText())) {
                            WatermarkedPanel infoPanel = new WatermarkedPanel();
                            infoPanel.setPanelLayout(new GridBagLayout());
                            infoPanel.addComponent(new HelpLabel("Nº registro:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                            infoPanel.addComponent(new HelpLabel("Nombre:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                            infoPanel.addComponent(new HelpLabel("Formulado:"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                            infoPanel.addComponent(new HelpLabel("Titular:"), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                            infoPanel.addComponent(new HelpLabel(((Value)((Vector)registryMatches.get(0)).get(0)).asText()), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                            infoPanel.addComponent(new HelpLabel(((Value)((Vector)registryMatches.get(0)).get(1)).asText()), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                            infoPanel.addComponent(new HelpLabel(((Value)((Vector)registryMatches.get(0)).get(2)).asText()), new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                            infoPanel.addComponent(new HelpLabel(((Value)((Vector)registryMatches.get(0)).get(3)).asText()), new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                            Dialogs.showPanel(infoPanel, Messages.format("informeDe1", new String[]{"MAPA"}));
                            return;
                        } else if (Dialogs.confirmMessage(Messages.get("noEncontrado")+".\n" + Messages.format("calcular1", new String[]{"MAPA"}) + ".\n" + Messages.get("deseasContinuar")) != 0) return;
                    }

                    // Reached for several articles, for one article with no stored value, or for
                    // one whose stored value was not confirmed by the lookup. In the last case the
                    // user must first answer 0 to the continue question, and any other answer
                    // returns.
                    ProgressDialog progress = new ProgressDialog(Messages.format("calcular1", new String[]{"MAPA"}), false, true);
                    progress.open();
                    (new Thread(() -> {
                        // The dialog total is the number of chosen ids. step() runs once per
                        // returned row, including skipped ones, and a cancel is honoured only
                        // between rows.
                        progress.setProgress(selectedIds.size());
                        for (Vector row : (Vector<Vector>)rows) {
                            // In a batch, articles that already have a value are skipped. A single
                            // article is searched again by name even if it has one, because
                            // reaching this point means its stored value was missing or not
                            // confirmed.
                            if (((Value)row.get(2)).isEmpty() || rows.size() == 1) {
                                // The search uses the trimmed article name. Blank names are not
                                // searched, but they still count as a progress step.
                                String searchText = ((Value)row.elementAt(1)).asText().trim();
                                if (!searchText.isEmpty()) {
                                    Vector found = WebSearch.lookup(searchText, (String)null);
                                    if (found != null) {
                                        // A single match is written straight into column 103.
                                        // Several matches prompt only when one article was chosen,
                                        // so in a batch those articles are left unchanged. No
                                        // match changes nothing.
                                        if (found.size() == 1) {
                                            Vector updateColumns = new Vector();
                                            Vector updateValues = new Vector();
                                            updateColumns.add(Articles.getInstance().getColumn(103));
                                            updateValues.add((Value)((Vector)found.get(0)).elementAt(0));
                                            DatabaseSession.getInstance().update(Articles.getInstance(), (LongValue)row.elementAt(0), updateColumns, updateValues);
                                        } else if (found.size() > 1 && selectedIds.size() == 1) {
                                            // Varias coincidencias: dejar elegir una
                                            WatermarkedPanel choicePanel = new WatermarkedPanel();
                                            choicePanel.setPanelLayout(new GridBagLayout());
                                            // The radio buttons share a ButtonGroup, so only one
                                            // can be checked. The first is preselected, so
                                            // accepting without a change stores the first match.
                                            Vector options = new Vector();
                                            ButtonGroup group = new ButtonGroup();
                                            for (int i = 0; i < found.size(); i++) {
                                                RadioButtonField option = new RadioButtonField(((Value)((Vector)found.get(i)).get(1)).asText());
                                                group.add(option.getButton());
                                                choicePanel.addComponent(option, new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                                                options.add(option);
                                            }
                                            ((RadioButtonField)options.firstElement()).setChecked(true);
                                            // Answer 0 is taken as accept. The checked option's
                                            // element 0 is then written to column 103, as in the
                                            // single-match case.
                                            if (Dialogs.showOptionPanel(choicePanel, Messages.format("calcular1", new String[]{"MAPA"})) == 0) {
                                                for (int i = 0; i < found.size(); i++) {
                                                    if (((RadioButtonField)options.get(i)).isChecked()) {
                                                        Vector updateColumns = new Vector();
                                                        Vector updateValues = new Vector();
                                                        updateColumns.add(Articles.getInstance().getColumn(103));
                                                        updateValues.add((Value)((Vector)found.get(i)).elementAt(0));
                                                        DatabaseSession.getInstance().update(Articles.getInstance(), (LongValue)row.elementAt(0), updateColumns, updateValues);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            progress.step();
                            if (progress.isCancelled()) break;
                        }
                        // Runs after the loop, whether it ended normally or was cancelled, so the
                        // dialog closes and the view reloads in both cases.
                        progress.close();
                        refresh();
                    })).start();
                }
            }
        }));
	// Finishes entry, under the same uso_de_acabados test as the finish breakdown, and active only
	// in mode 1. It opens the article's finish set when computeFinishReference returns an id above
	// 0. Otherwise, including when it returns null, it opens the finish-set editor with no record.
	if (((Long)ValueCache.getByName("uso_de_acabados").getValue()).longValue() > 1L) {
	    // Acabados
	    getPanelLayout().cellEditor.addItem(new SmallActionMenuItem(IconLoader.load("acabados.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("acabados"), event -> {
                if (mode == 1) {
                    LongValue finishSet = ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), (LongValue)selection.elementAt(0));
                    if (finishSet != null && finishSet.getLong() > 0L) MenuActions.showRecordEditorFor(FinishSetTable.getInstance(), finishSet);
                    else MenuActions.showRecordEditor(FinishSetTable.getInstance());
                }
            }));
	}
	// Book update entry, offered only when usar_libros is true. It sends the chosen ids to
	// BookImporter with a callback that refreshes this view. Modes other than 1 and 3 leave
	// selectedIds null and skip the call.
	if (((Boolean)ValueCache.getByName("usar_libros").getValue()).booleanValue()) {
	    // Actualizar libros
	    getPanelLayout().cellEditor.addItem(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("actualizar1", new String[]{Messages.get("libros")}), event -> {
                Vector selectedIds = null;
                if (mode == 1) {
                    selectedIds = new Vector();
                    selectedIds.add((LongValue)selection.elementAt(0));
                } else if (mode == 3) {
                    selectedIds = resultTable.getSelectedIds();
                }
                if (selectedIds != null)
                    BookImporter.updateBooks(selectedIds, event1 -> refresh());
            }));
	}
	

	// Importar SINLI
	getPanelLayout().importMenu.addItem(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), "SINLI", event -> {
            // SINLI import. A null file (dialog cancelled) does nothing. The progress dialog's
            // third argument is false here, unlike the loops in this panel that poll isCancelled,
            // and the worker thread is given this panel, the file, the dialog and the source
            // table.
            File file = FileDialogs.pickOpenFile();
            if (file != null) {
                ProgressDialog progress = new ProgressDialog(Messages.get("importando"), false, false);
                progress.open();
                new FileLoadThread(this, "ImportandoSINLI", file, progress, source1).start();
            }
        }));
	// Importador web
	getPanelLayout().importMenu.addItem(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("importadorWeb"), event -> MenuActions.showWebImporter()));
	
	// Stock adjustment is gated by AlbaranView's access level, not this table's. In mode 3 it runs
	// only when exactly one row is selected; the list is asked for its selection twice, once to
	// count and once to read.
	if (AlbaranView.getInstance().getAccessLevel() >= 4) {
	    // Ajuste de existencias
	    getPanelLayout().stockMenu.addItem(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("ajusteExistencias"), event -> {
                if (mode == 1) {
                    StockValuation.showStockAdjustment((LongValue)selection.elementAt(0));
                } else if (mode == 3 && resultTable.getSelectedIds().size() == 1) {
                    StockValuation.showStockAdjustment((LongValue)resultTable.getSelectedIds().firstElement());
                }
            }));
	}
	// Default-supplier entry, gated by write access (4 or more) on ArticleSupplierTable, the table
	// that setDefaultSupplier changes.
	if (ArticleSupplierTable.getInstance().getAccessLevel() >= 4) {
	    // Proveedor habitual
	    getPanelLayout().stockMenu.addItem(new SmallActionMenuItem(IconLoader.load("proveedores.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("asignar1", new String[]{Messages.get("proveedorHabitual")}), event -> {
                // A fresh vector; addAll copies the list's ids into it, and the worker thread
                // below later iterates this vector. An empty result (no selection, or another
                // mode) skips the dialog.
                Vector selectedIds = new Vector();
                if (mode == 1) {
                    selectedIds.add((LongValue)selection.elementAt(0));
                } else if (mode == 3) {
                    selectedIds.addAll(resultTable.getSelectedIds());
                }
                if (!selectedIds.isEmpty()) {
                    // The prompt names the field, the number of articles and the table, for
                    // example 3 articulos, so the user sees how many records will change.
                    HelpLabel supplierLabel = new HelpLabel(Messages.format("cambiarElCampo1De23", new String[]{Messages.get("proveedorHabitual"), String.valueOf(selectedIds.size()), Messages.get("articulos")}));
                    CodeSearchPanel supplier = new CodeSearchPanel(ProveedorTable.getInstance());
                    WatermarkedPanel panel = new CompletionHook(this, supplier);
                    panel.setPanelLayout(new GridBagLayout());
                    panel.addComponent(supplierLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                    panel.addComponent(new HelpLabel(Messages.get("proveedor")), new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                    panel.addComponent(supplier.getComponent(), new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

                    // Needs answer 0 and a supplier id above 0. One article is updated directly on
                    // the calling thread. More articles are updated on a worker thread with a
                    // cancellable progress dialog whose total is the article count, checking for
                    // cancel after each article.
                    if (Dialogs.confirmPanelIn(MenuActions.findParentFrame(getPanel().getView()), panel, Messages.format("asignar1", new String[]{Messages.get("proveedorHabitual")})) == 0
                            && supplier.getSelection().getLong() > 0L) {
                        LongValue supplierId = supplier.getSelection().toLongValue();
                        if (selectedIds.size() == 1) setDefaultSupplier((LongValue)selectedIds.firstElement(), supplierId);
                        else {
                            ProgressDialog progress = new ProgressDialog(Messages.format("asignar1", new String[]{Messages.get("proveedorHabitual")}), false, true);
                            progress.setProgress(selectedIds.size());
                            progress.open();
                            
                            (new Thread(() -> {
                                for (LongValue articleId : (Vector<LongValue>)selectedIds) {
                                    setDefaultSupplier(articleId, supplierId);
                                    progress.step();
                                    if (progress.isCancelled()) break;
                                }
                                progress.close();
                            })).start();
                        }
                    }
                }
            }));
	}
	// Generar relacionados por campo
	if (RelatedArticles.getInstance().getAccessLevel() == 5) {
	    // Related-article generation needs access level exactly 5 on RelatedArticles. After the
	    // warning is confirmed, a field picker starts on the name column. Once a field is
	    // accepted, ReportBuildThread gets the picker to read the chosen field from.
	    getPanelLayout().stockMenu.addItem(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("crear1", new String[]{Messages.get("relacionados")}), event -> {
                if (Dialogs.confirmWarning(Messages.get("mensajeRelacionados")) == 0) {
                    PickerField picker = new PickerField(source1, false, false, false);
                    picker.setSelection(new FilterCondition(source1.getNameColumn()));

                    if (Dialogs.showOptionPanel(picker.getComponent(), Messages.format("seleccionar1", new String[]{Messages.get("campo")})) == 0) {
                        ProgressDialog progress = new ProgressDialog(Messages.format("crear1", new String[]{Messages.get("relacionados")}), false, true);
                        progress.open();
                        (new ReportBuildThread(this, "Relacionados", source1, picker, progress)).start();
                    }
                }
            }));
	}

	// Exportar BASF
	getPanelLayout().exportMenu.addItem(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), "BASF", event -> {
            // BASF export of the opened record (mode 1) or the list selection (mode 3). An empty
            // id list exports nothing.
            Vector selectedIds = new Vector();
            if (mode == 1) {
                selectedIds.add((LongValue)selection.elementAt(0));
            } else if (mode == 3) {
                selectedIds.addAll(resultTable.getSelectedIds());
            }
            if (!selectedIds.isEmpty()) {
                // The exporter is created with id 0 and turns the chosen articles into CSV text.
                // An empty string means nothing to save, so no save dialog opens.
                String csv = new BasfExporter(DatabaseSession.getInstance(), new LongValue(0L)).buildCsv(selectedIds);
                // The suggested file name is 0000000S followed by today's ISO date with its dashes
                // removed and .txt, and the content is saved as UTF-8.
                if (!csv.isEmpty()) FileDialogs.saveExportableDialog("0000000S"+new CalendarDate(true).formatIso().replace("-", "")+".txt", ".txt", new TextValue(csv), "UTF-8", true);
            }
        }));
	
	// Ver en tienda virtual
	getPanelLayout().cellEditor.addItem(new SmallActionMenuItem(IconLoader.load("tiendas-virtuales.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("verEn1", new String[]{Messages.get("tiendaVirtual")}), event -> {
            // Opens the article's page in a virtual store, only in mode 1.
            if (mode == 1) {
                // Loads the stores with no filter. With more than one, the user picks one. A
                // cancelled pick leaves the list above one, so nothing opens, and with no stores
                // nothing opens either.
                Vector stores = DatabaseSession.getInstance().findValues(VirtualStore.getInstance(), new Vector(), 2);
                if (stores.size() > 1) {
                    ReferenceValue chosenStore = AccountSearch.select(VirtualStore.getInstance());
                    if (chosenStore != null) {
                        stores = new Vector();
                        stores.add(chosenStore);
                    }
                }
                if (stores.size() == 1) {
                    // Looks up this article's entry for the source table. The page path is
                    // /articulo/, then the entry's range, a dash, and the slug of its tag followed
                    // by a slash. This is appended to what addPrintActions returns for the store's
                    // range.
                    ReferenceValue store = DatabaseSession.getInstance().findStoreEntry(source1, (LongValue)selection.get(0));
                    DeviceUtils.openUrl(SitePanel.addPrintActions(((ReferenceValue)stores.get(0)).getRange()) + "/articulo/" + store.getRange().asText() + "-" + TextUtils.slugify(store.getTag().asText() + "/"));
                }
            }
        }));
    }
    
    /**
     * Moves a supplier to the head of an article's supplier list, which is ordered by the counter
     * in column 5. Rows before its old position move down one place and rows after it keep their
     * counters. For convertedPrice, with A=1, B=2, C=3, choosing B gives B=1, A=2, C=3. Choosing a new
     * supplier D inserts D=1 and renumbers A=2, B=3, C=4.
     */
    private void setDefaultSupplier(LongValue articulos, LongValue proveedores) {
	// Colocar el proveedor en la lista
	DatabaseSession.getInstance().setAutoCommit(false);
	// Autocommit is switched off before the writes and turned back on after the try block. That
	// line is also reached when a write throws, since the catch only prints the stack trace.
	try {
	    Vector refs = new Vector();
	    refs.add(new FilterCondition(ArticleSupplierTable.getInstance().getIdColumn()));
	    refs.add(new FilterCondition(ArticleSupplierTable.getInstance().getColumn(1)));
	    Vector column = new Vector();
	    column.add(new FilterNode(new FilterCondition(ArticleSupplierTable.getInstance().getColumn(0)), articulos));
	    // Rows of link id and supplier id for this article, sorted ascending by the counter in
	    // column 5. This order is what the renumbering below shifts.
	    Vector images = DatabaseSession.getInstance().selectSorted(ArticleSupplierTable.getInstance(), refs, column, 0, new FilterCondition(ArticleSupplierTable.getInstance().getColumn(5)), SortOrder.ASCENDING, false);
	    // n1 ends as the supplier's index in the sorted list, or images.size() when the article
	    // does not list that supplier yet. The size value then selects the insert branch.
	    int n1 = images.size();
	    for (int n2 = 0; n2 < images.size(); n2++) {
		if (((Value)((Vector)images.elementAt(n2)).elementAt(1)).equals(proveedores)) {
		    n1 = n2;
		    break;
		}
	    }
	    // n3 is the next counter to hand out. The chosen supplier takes 1 and each row renumbered
	    // afterwards takes the next value.
	    int n3 = 1;
	    // A supplier not yet linked is inserted with supplier, article and counter 1. Otherwise
	    // its existing row is updated to counter 1.
	    if (n1 == images.size()) {
		// Insertar a la cabeza
		Vector target = new Vector();
		target.add(ArticleSupplierTable.getInstance().getColumn(1));
		target.add(ArticleSupplierTable.getInstance().getColumn(0));
		target.add(ArticleSupplierTable.getInstance().getColumn(5));
		Vector saved = new Vector();
		saved.add(proveedores);
		saved.add(articulos);
		saved.add(new IntValue(n3++));
		DatabaseSession.getInstance().insert(ArticleSupplierTable.getInstance(), target, saved, false);
	    } else {
		//Actualizar contador
		Vector target = new Vector();
		target.add(ArticleSupplierTable.getInstance().getColumn(5));
		Vector saved = new Vector();
		saved.add(new IntValue(n3++));
		DatabaseSession.getInstance().update(ArticleSupplierTable.getInstance(), (LongValue)((Vector)images.elementAt(n1)).elementAt(0), target, saved);
	    }
	    // Recolocar contadores
	    Vector target = new Vector();
	    target.add(ArticleSupplierTable.getInstance().getColumn(5));

	    // Renumbers only the rows that sat before the chosen one, giving them 2, 3, and so on. For
	    // a newly inserted supplier n1 equals the list size, so every existing row moves down one.
	    for (int n2 = 0; n2 < n1; n2++) {
		Vector saved = new Vector();
		saved.add(new IntValue(n3++));
		DatabaseSession.getInstance().update(ArticleSupplierTable.getInstance(), (LongValue)((Vector)images.elementAt(n2)).elementAt(0), target, saved);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

	DatabaseSession.getInstance().setAutoCommit(true);

	// Refreshes the article's field 3 after the reorder. This is also reached when a write failed,
	// because the exception is caught above.
	Articles.getInstance().refreshField(DatabaseSession.getInstance(), articulos, 3, 0);
    }

    @Override
    protected BasePanel buildElement(FilterCondition editableColumn) {
	// detailMode is the first of the settings referencia_articulos_1 to _7 whose value is 2 or
	// more. If none qualifies, it keeps the value of _7. For example, _1 = 0 and _2 = 5 give 5,
	// and _3 to _7 are not read.
	int detailMode = ((Long)ValueCache.getByName("referencia_articulos_1").getValue()).intValue();
	if (detailMode < 2) {
	    detailMode = ((Long)ValueCache.getByName("referencia_articulos_2").getValue()).intValue();
	    if (detailMode < 2) {
		detailMode = ((Long)ValueCache.getByName("referencia_articulos_3").getValue()).intValue();
		if (detailMode < 2) {
		    detailMode = ((Long)ValueCache.getByName("referencia_articulos_4").getValue()).intValue();
		    if (detailMode < 2) {
			detailMode = ((Long)ValueCache.getByName("referencia_articulos_5").getValue()).intValue();
			if (detailMode < 2) {
			    detailMode = ((Long)ValueCache.getByName("referencia_articulos_6").getValue()).intValue();
			    if (detailMode < 2) detailMode = ((Long)ValueCache.getByName("referencia_articulos_7").getValue()).intValue();
			}
		    }
		}
	    }
	}

	// Guardar la celda de la columna usada como referencia
	if (editableColumn.column == source.getColumn(1)
		&& detailMode == 2) {
	    // Only the cell whose column matches detailMode is kept, so setComment fills exactly that
	    // column: 2 maps to column 1, 4 to column 2, 3 to 35, 5 to 3, 6 to 48 and 7 to 4. Any
	    // other value leaves referenceCell unchanged.
	    referenceCell = super.buildElement(editableColumn);
	    return referenceCell;
	}
	if (editableColumn.column == source.getColumn(2)
		&& detailMode == 4) {
	    referenceCell = super.buildElement(editableColumn);
	    return referenceCell;
	}
	if (editableColumn.column == source.getColumn(35)
		&& detailMode == 3) {
	    referenceCell = super.buildElement(editableColumn);
	    return referenceCell;
	}
	if (editableColumn.column == source.getColumn(3)
		&& detailMode == 5) {
	    referenceCell = super.buildElement(editableColumn);
	    return referenceCell;
	}
	if (editableColumn.column == source.getColumn(48)
		&& detailMode == 6) {
	    referenceCell = super.buildElement(editableColumn);
	    return referenceCell;
	}
	if (editableColumn.column == source.getColumn(4)
		&& detailMode == 7) {
	    referenceCell = super.buildElement(editableColumn);
	    return referenceCell;
	}
	// Every column that is not the reference column is built by the base class unchanged.
	return super.buildElement(editableColumn);
    }

    @Override
    protected void collectRowValues(Vector header, Vector footer, Vector tabTitles, Vector tabContents) {
	// Recreated on each layout, so the lists hold only the panels built in this pass and
	// buildReferenceItems never writes into panels from an earlier layout.
	priceCells = new Vector();
	priceLabels = new Vector();

	// Read before the price labels are captioned, so the caption and the direction of the
	// calculation in buildReferenceItems come from the same setting.
	ivaIncluded = ((Boolean)ValueCache.getByName("iva_incluido_en_ventas").getValue()).booleanValue();

	// Counts the optional text tabs added before the prices tab. Those are the only tabs this
	// method adds first, so the count is also the zero-based position of the prices tab among the
	// tabs added here. It is handed to the footer price's double-click handler.
	int textTabCount = 0;
	// Añadir controles generales
	if (!source.getColumn(0).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(0)), 60));
	// header is a list of rows, each row a list of column groups, each group a list of panels.
	// Every add goes to the last group of the last row, and appending a new Vector starts the next
	// group. Each panel is added only when its column is not hidden.
	if (!source.getColumn(52).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(52)), 60));
	if (!source.getColumn(1).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(1))));
	if (!source.getColumn(2).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(2))));
	if (!source.getColumn(35).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(35))));
	if (!source.getColumn(3).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(3))));
	if (!source.getColumn(48).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(48))));
	if (!source.getColumn(4).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(4))));
	if (!source.getColumn(5).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(5))));
	
	((Vector)header.lastElement()).add(new Vector());
	// Second group of the same header row, started by the empty Vector appended just above.
	if (!source.getColumn(9).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(9))));
	if (!source.getColumn(10).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(10))));
	if (!source.getColumn(11).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(11))));
	if (!source.getColumn(12).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(12))));
	if (!source.getColumn(34).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(34))));
	if (!source.getColumn(13).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(13))));
	if (!source.getColumn(15).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(15))));
	if (!source.getColumn(47).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(47))));
	if (!source.getColumn(67).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(67))));
	if (!source.getColumn(53).isHidden()) ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(53))));
	
	// Column 8 gets a group of its own, added to the current header row only when it is shown.
	if (!source.getColumn(8).isHidden()) {
	    ((Vector)header.lastElement()).add(new Vector());
	    ((Vector)((Vector)header.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(8))));
	}

	// Column 83 opens a new header row with its own group, followed by an empty group.
	if (!source.getColumn(83).isHidden()) {
	    header.add(new Vector());
	    ((Vector)header.lastElement()).add(new Vector());
	    ((Vector)((Vector)header.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(83)), 100));
	    ((Vector)header.lastElement()).add(new Vector());
	}

	// Each optional text column gets its own tab with a single group, and each one shown
	// increments textTabCount.
	if (!source.getColumn(6).isHidden()) {
	    textTabCount++;
	    tabTitles.add(Messages.get("descripcionDetallada"));
	    tabContents.add(new Vector());
	    ((Vector)tabContents.lastElement()).add(new Vector());
	    ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(6))));
	}
	if (!source.getColumn(7).isHidden()) {
	    textTabCount++;
	    tabTitles.add(Messages.get("descripcionInterna"));
	    tabContents.add(new Vector());
	    ((Vector)tabContents.lastElement()).add(new Vector());
	    ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(7))));
	}
	if (!source.getColumn(93).isHidden()) {
	    textTabCount++;
	    tabTitles.add(Messages.get("uso"));
	    tabContents.add(new Vector());
	    ((Vector)tabContents.lastElement()).add(new Vector());
	    ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(93))));
	}
	if (!source.getColumn(98).isHidden()) {
	    textTabCount++;
	    tabTitles.add(Messages.get("claves"));
	    tabContents.add(new Vector());
	    ((Vector)tabContents.lastElement()).add(new Vector());
	    ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(createPanelFor(new FilterCondition(source.getColumn(98))));
	}
	
	// Precios
	tabTitles.add(Messages.get("precios"));
	// A tab's content uses the same shape as a header row: a list of column groups, where each new
	// Vector starts the next column of the tab.
	tabContents.add(new Vector());
	((Vector)tabContents.lastElement()).add(new Vector());
	// Price i uses column 16+i for its value in the first column and column 21+i for the companion
	// field in the third column.
	int priceCount = ((Integer)ValueCache.getByName("numero_de_precios_de_venta").getValue()).intValue();
	// When column 36 is shown, every price column starts with a blank entry. This keeps the first
	// prices level with the VAT caption that heads the labels column.
	if (!source.getColumn(36).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new LabelPairPanel("", " "));
	for (int n4 = 0; n4 < priceCount; n4++) {
	    if (!source.getColumn(16+n4).isHidden()) {
		((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(16+n4))));
		// Only when column 36 is shown are the price cell and a read-only label recorded, at the
		// same index in both lists. The label takes the precision of the price field's
		// DecimalField, and a FocusRefresher bound to this panel is attached to the price field.
		if (!source.getColumn(36).isHidden()) {
		    // Etiqueta con el precio calculado con/sin IVA junto a cada precio
		    priceCells.add((BasePanel)((Vector)((Vector)tabContents.lastElement()).lastElement()).lastElement());
		    ((BaseField)((BasePanel)priceCells.lastElement()).getFields().firstElement()).addFocusListener(new FocusRefresher(this));
		    priceLabels.add(new ComboBoxPanel("", ((DecimalField)((BaseField)((BasePanel)priceCells.lastElement()).getFields().firstElement()).getContext().field).getPrecision()));
		    ((BaseField)((BasePanel)priceLabels.lastElement()).getFields().firstElement()).setEditableState(false);
		}
	    }
	}
	((Vector)tabContents.lastElement()).add(new Vector());
	// The caption describes what the labels show, the opposite of how prices are stored: with VAT
	// included the labels give prices without it, and the reverse otherwise.
	if (!source.getColumn(36).isHidden()) {
	    if (ivaIncluded) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new LabelPairPanel("", Messages.get("IVANoIncluido")));
	    else ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new LabelPairPanel("", Messages.get("IVAIncluido")));
	}
	// The computed labels go under the caption in the second column, in the same order as
	// priceCells.
	for (BasePanel label : (Vector<BasePanel>)priceLabels) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(label);
	((Vector)tabContents.lastElement()).add(new Vector());
	if (!source.getColumn(36).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new LabelPairPanel("", " "));
	// Third column: the companion field of each price, taken from column 21+i.
	for (int n4 = 0; n4 < priceCount; n4++) {
	    if (!source.getColumn(21+n4).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new FontFieldPanel(new FilterCondition(source.getColumn(21+n4))));
	}

	((Vector)tabContents.lastElement()).add(new Vector());
	if (!source.getColumn(36).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new LabelPairPanel("", " "));
	// Column 26 also needs usar_precio_en_puntos to be true.
	if (((Boolean)ValueCache.getByName("usar_precio_en_puntos").getValue()).booleanValue() && !source.getColumn(26).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(26))));
	// Columns 27 and 86 are displayed read-only: the first field of the panel just added is made
	// non-editable.
	if (!source.getColumn(27).isHidden()) {
	    ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(27))));
	    ((BaseField)((BasePanel)((Vector)((Vector)tabContents.lastElement()).lastElement()).lastElement()).getFields().firstElement()).setEditableState(false);
	}
	if (!source.getColumn(86).isHidden()) {
	    ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(86))));
	    ((BaseField)((BasePanel)((Vector)((Vector)tabContents.lastElement()).lastElement()).lastElement()).getFields().firstElement()).setEditableState(false);
	}
	if (!source.getColumn(28).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(28))));
	if (!source.getColumn(29).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(29))));

	((Vector)tabContents.lastElement()).add(new Vector());
	// Column 36, the VAT percentage, is remembered as discountCell and gets a FocusRefresherAlt.
	// When it is hidden, discountCell becomes null and buildReferenceItems clears the labels.
	if (!source.getColumn(36).isHidden()) {
	    ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new LabelPairPanel("", " "));
	    ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new FontFieldPanel(new FilterCondition(source.getColumn(36))));
	    discountCell = (BasePanel)((Vector)((Vector)tabContents.lastElement()).lastElement()).lastElement();
	    ((BaseField)discountCell.getFields().firstElement()).addFocusListener(new FocusRefresherAlt(this));
	} else discountCell = null;
	if (!source.getColumn(87).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new FontFieldPanel(new FilterCondition(source.getColumn(87))));
	if (!source.getColumn(116).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new FontFieldPanel(new FilterCondition(source.getColumn(116))));
	if (!source.getColumn(117).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new FontFieldPanel(new FilterCondition(source.getColumn(117))));
	if (!source.getColumn(78).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(source.getColumn(78))));
	
	((Vector)tabContents.lastElement()).add(new Vector());
	// Situation tab, built from three column groups of state and text fields.
	tabTitles.add(Messages.get("situacion"));
	tabContents.add(new Vector());
	((Vector)tabContents.lastElement()).add(new Vector());
	if (!source.getColumn(30).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(source.getColumn(30))));
	if (!source.getColumn(31).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(source.getColumn(31))));
	if (!source.getColumn(32).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(32))));
	if (!source.getColumn(54).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getColumn(54))));
	if (!source.getColumn(66).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getColumn(66))));
	if (!source.getColumn(92).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getColumn(92))));
	if (!source.getColumn(84).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getColumn(84))));
	if (!source.getColumn(90).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getColumn(90))));

	((Vector)tabContents.lastElement()).add(new Vector());
	if (!source.getColumn(37).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(37))));
	if (!source.getColumn(38).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(38))));
	if (!source.getColumn(81).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(81))));
	if (!source.getColumn(39).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(39))));
	if (!source.getColumn(40).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(40))));
	if (!source.getColumn(41).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(41))));
	if (!source.getColumn(42).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(42))));
	if (!source.getColumn(43).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(43))));
	if (!source.getColumn(44).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(44))));

	((Vector)tabContents.lastElement()).add(new Vector());
	if (!source.getColumn(45).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(45))));
	if (!source.getColumn(46).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(46))));
	if (!source.getColumn(55).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(55))));
	if (!source.getColumn(64).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(64))));
	if (!source.getColumn(65).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(65))));
	if (!source.getColumn(75).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(75))));
	if (!source.getColumn(82).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(82))));
	if (!source.getColumn(85).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(85))));
	if (!source.getColumn(33).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(33))));
	((Vector)tabContents.lastElement()).add(new Vector());

	// Almacén
	tabTitles.add(Messages.get("almacen"));
	// Warehouse tab. Columns 50 and 51 are shown read-only, and column 74 uses a MapPanel.
	tabContents.add(new Vector());
	((Vector)tabContents.lastElement()).add(new Vector());
	if (!source.getColumn(56).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getColumn(56))));
	if (!source.getColumn(49).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(49))));
	if (!source.getColumn(94).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(94))));
	if (!source.getColumn(50).isHidden()) {
	    ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(50))));
	    ((BaseField)((BasePanel)((Vector)((Vector)tabContents.lastElement()).lastElement()).lastElement()).getFields().firstElement()).setEditableState(false);
	}
	if (!source.getColumn(51).isHidden()) {
	    ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(source.getColumn(51))));
	    ((BaseField)((BasePanel)((Vector)((Vector)tabContents.lastElement()).lastElement()).lastElement()).getFields().firstElement()).setEditableState(false);
	}
	if (!source.getColumn(95).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(95))));
	if (!source.getColumn(74).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new MapPanel(new FilterCondition(source.getColumn(74))));
	if (!source.getColumn(76).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(76))));
	if (!source.getColumn(77).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getColumn(77))));
	if (!source.getColumn(112).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getColumn(112))));
	if (!source.getColumn(113).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(113))));
	if (!source.getColumn(118).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(118))));
	if (!source.getColumn(119).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getColumn(119))));
	
	((Vector)tabContents.lastElement()).add(new Vector());
	// Physical data tab. Weights carry the symbol of the unit in peso_articulos_unidades, and
	// columns 58/59, 60/61, 62/63 and 100/101 are paired with the length unit text.
	tabTitles.add(Messages.get("datosFisicos"));
	tabContents.add(new Vector());
	((Vector)tabContents.lastElement()).add(new Vector());
	if (!source.getColumn(91).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getColumn(91))));
	if (!source.getColumn(96).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getColumn(96))));
	if (!source.getColumn(103).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(103))));
	if (!source.getColumn(106).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(106))));
	if (!source.getColumn(107).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(107))));
	if (!source.getColumn(108).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(108))));
	if (!source.getColumn(114).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(114))));
	if (!source.getColumn(115).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(115))));
	if (!source.getColumn(109).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getColumn(109))));

	((Vector)tabContents.lastElement()).add(new Vector());
	// The cached unit setting is cast to LongValue and used to find the weight unit whose symbol
	// is shown beside the field.
	if (!source.getColumn(14).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(14)), WeightUnit.getInstance().find((LongValue)ValueCache.getByName("peso_articulos_unidades")).getSymbol()));
	if (!source.getColumn(57).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(57)), WeightUnit.getInstance().find((LongValue)ValueCache.getByName("peso_articulos_unidades")).getSymbol()));
	if (!source.getColumn(58).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new CombinedFormPanel(new ComboBoxPanel(new FilterCondition(source.getColumn(58))),
		new ComboBoxPanel(new FilterCondition(source.getColumn(59)), LengthUnit.getInstance().valueAt((LongValue)ValueCache.getByName("longitud_articulos_unidades")).getText())));
	if (!source.getColumn(60).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new CombinedFormPanel(new ComboBoxPanel(new FilterCondition(source.getColumn(60))),
		new ComboBoxPanel(new FilterCondition(source.getColumn(61)), LengthUnit.getInstance().valueAt((LongValue)ValueCache.getByName("longitud_articulos_unidades")).getText())));
	if (!source.getColumn(62).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new CombinedFormPanel(new ComboBoxPanel(new FilterCondition(source.getColumn(62))),
		new ComboBoxPanel(new FilterCondition(source.getColumn(63)), LengthUnit.getInstance().valueAt((LongValue)ValueCache.getByName("longitud_articulos_unidades")).getText())));
	if (!source.getColumn(100).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new CombinedFormPanel(new ComboBoxPanel(new FilterCondition(source.getColumn(100))),
		new ComboBoxPanel(new FilterCondition(source.getColumn(101)), LengthUnit.getInstance().valueAt((LongValue)ValueCache.getByName("longitud_articulos_unidades")).getText())));
	// Volume uses the unit text for volumen_articulos_unidades, found the same way as the length
	// units.
	if (!source.getColumn(102).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(102)), VolumeUnit.getInstance().valueAt((LongValue)ValueCache.getByName("volumen_articulos_unidades")).getText()));
	if (!source.getColumn(104).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getColumn(104))));
	if (!source.getColumn(105).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(105))));

	((Vector)tabContents.lastElement()).add(new Vector());
	// SEO tab with two optional text rows; the title is literal, not a translated message.
	tabTitles.add("SEO");
	tabContents.add(new Vector());
	((Vector)tabContents.lastElement()).add(new Vector());
	if (!source.getColumn(110).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(110))));
	if (!source.getColumn(111).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(111))));
	
	// Campos de libros
	if (((Boolean)ValueCache.getByName("usar_libros").getValue()).booleanValue()) {
	    // Book tab, added only when usar_libros is true. Column 97 sits alone in a second group.
	    tabTitles.add(Messages.get("libro"));
	    tabContents.add(new Vector());
	    ((Vector)tabContents.lastElement()).add(new Vector());
	    if (!source.getColumn(69).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(69))));
	    if (!source.getColumn(70).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(70))));
	    if (!source.getColumn(71).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getColumn(71))));
	    if (!source.getColumn(72).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getColumn(72))));
	    if (!source.getColumn(73).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(source.getColumn(73))));
	    if (!source.getColumn(79).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(79))));
	    if (!source.getColumn(80).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(80))));
	    if (!source.getColumn(89).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getColumn(89))));
	    if (!source.getColumn(88).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getColumn(88))));
	    
	    ((Vector)tabContents.lastElement()).add(new Vector());
	    if (!source.getColumn(97).isHidden()) ((Vector)((Vector)tabContents.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getColumn(97))));
	    ((Vector)tabContents.lastElement()).add(new Vector());
	}
	// Controles fuera de las pestañas
	if (!source.getColumn(16).isHidden()) {
	    // Each footer row is a list of panels. The first sale price, column 16, is repeated there
	    // read-only, with a double-click handler given textTabCount, the position of the prices
	    // tab.
	    footer.add(new Vector());
	    ((Vector)footer.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getColumn(16))));
	    ((BaseField)((BasePanel)((Vector)footer.lastElement()).lastElement()).getFields().lastElement()).setEditableState(false);
	    ((BaseField)((BasePanel)((Vector)footer.lastElement()).lastElement()).getFields().lastElement()).addMouseListener3(new RowDoubleClickOpener(this, textTabCount));
	}
	// Column 99 is shown as a read-only list in its own footer row.
	if (!source.getColumn(99).isHidden()) {
	    footer.add(new Vector());
	    ((Vector)footer.lastElement()).add(new ListPanel(new FilterCondition(source.getColumn(99))));
	    ((BaseField)((BasePanel)((Vector)footer.lastElement()).lastElement()).getFields().lastElement()).setEditableState(false);
	}
	// Column 68 is shown read-only with its own double-click handler.
	if (!source.getColumn(68).isHidden()) {
	    footer.add(new Vector());
	    ((Vector)footer.lastElement()).add(new FieldRow(new FilterCondition(source.getColumn(68))));
	    ((BaseField)((BasePanel)((Vector)footer.lastElement()).lastElement()).getFields().lastElement()).setEditableState(false);
	    ((BaseField)((BasePanel)((Vector)footer.lastElement()).lastElement()).getFields().lastElement()).addMouseListener3(new ItemDoubleClickOpener(this));
	}
	// The footer always ends with an empty row, as each tab ends with an empty group.
	footer.add(new Vector());
    }
    
    @Override
    public void saveRecord(boolean createNew) {
	// mode is read before super.saveRecord, which may change it. toCheckBook marks a save that
	// began in mode 2, and the checks below run only if the panel is in mode 1 after the save.
	boolean toCheckBook = (mode == 2);
	super.saveRecord(createNew);
	
	if (mode == 1) {
	    Vector column = new Vector();
	    // Reads column 36, and column 3 as well for a save that began in mode 2. values index 1
	    // therefore exists only when toCheckBook is true, which is the only case that reads it.
	    column.add(new FilterCondition(source.getColumn(36)));
	    if (toCheckBook) column.add(new FilterCondition(source.getColumn(3)));
	    Vector values = DatabaseSession.getInstance().selectRow(source, column, (LongValue)selection.elementAt(0));
	    
	    // A null row skips both the book offer and the VAT check.
	    if (values != null) {
		boolean checkVat = true;
		// Un código que empieza por 978 es un ISBN: ofrecer actualizar el libro
		if (toCheckBook && ((Value)values.elementAt(1)).asText().startsWith("978")) {
		    // For a new record whose column 3 starts with 978, the user may update the book data.
		    // Accepting queues that update with a refresh callback and skips the VAT warning for
		    // this save.
		    if (Dialogs.confirmMessage(Messages.format("actualizar1", new String[]{Messages.get("libros")})) == 0) {
			Vector selectedIds = new Vector();
			selectedIds.add((LongValue)selection.elementAt(0));
			BookImporter.updateBooks(selectedIds, event -> refresh());
			checkVat = false;
		    }
		}
		// Warns when the saved column 36 value is not among the VAT rates loaded in the
		// constructor. The match is by contains, so it depends on the values' equality.
		if (checkVat && !suppliers.contains(values.firstElement())) {
		    Dialogs.showMessage(Messages.get("esteArticuloTieneUnIvaNoValido"), 4293);
		}
	    }
	}
    }
    
    /**
     * Creates a sales document from the opened record (mode 1) or the list selection (mode 3). It
     * is bound to the create-sale menu entry.
     */
    private void buildTableButtons() {
	Vector selectedIds = null;
	if (mode == 1) {
	    selectedIds = new Vector();
	    selectedIds.add((LongValue)selection.elementAt(0));
	} else if (mode == 3) selectedIds = resultTable.getSelectedIds();
	// An empty or missing selection does nothing, and no dialog is shown.
	if (selectedIds != null && selectedIds.size() > 0) {
	    // Generar vectores de valores
	    Vector budget1 = new Vector();
	    Vector budget2 = new Vector();
	    Vector budget3 = new Vector();
	    Vector budget4 = new Vector();
	    // Four per-line lists, one entry per selected id in the same order, passed to the
	    // generator beside selectedIds: two LongValue 0, an empty text, and DecimalValue(1000000,
	    // 0).
	    for (int n1 = 0; n1 < selectedIds.size(); n1++) {
		budget1.add(new LongValue(0L));
		budget2.add(new LongValue(0L));
		budget3.add(new TextValue(""));
		budget4.add(new DecimalValue(1000000L, 0));
	    }
	    // Coger series de ventas
	    LongValue series = (LongValue)ValueCache.getByName("serie_de_v_por_defecto");
	    // Falls back to the shared default series when the sales series is empty. With no series
	    // above 0 the dialog is never shown.
	    if (series.isEmpty()) series = (LongValue)ValueCache.getByName("serie_de_cv_por_defecto");
	    LongValue warehouse = (LongValue)ValueCache.getByName("almacen_por_defecto");
	    if (series != null && series.getLong() > 0L) {	    
		// Pedir tabla y cliente
		TextValue notes = new TextValue("");
		
		// The option order must match the switch below: 0 budget, 1 order, 2 delivery note, 3
		// invoice, 4 contract.
		ComboField tableChoice = new ComboField();
		tableChoice.addItems(new String[]{Messages.get("presupuesto"), Messages.get("pedido"), Messages.get("albaran"), Messages.get("factura"), Messages.get("contrato")});
		CodeSearchPanel customer = new CodeSearchPanel(PersonaTable.getInstance());
		WatermarkedPanel panel = new ActionCaller(this, tableChoice);
		panel.setPanelLayout(new GridBagLayout());
		panel.addComponent(new HelpLabel(Messages.get("tabla")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		panel.addComponent(tableChoice, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		panel.addComponent(new HelpLabel(Messages.get("cliente")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		panel.addComponent(customer.getComponent(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                
		// Answer 0 accepts. Any other answer leaves without creating anything.
		if (Dialogs.showAcceptPanel(panel, Messages.format("crear1", new String[]{Messages.get("venta")})) == 0) {
		    // Coger tabla de venta
		    DocumentoComercial documentTable = null;
		    switch(tableChoice.getSelectedOption()) {
			case 0: { 
			    documentTable = BudgetDocument.getInstance();
			    break;
			}
			case 1: { 
			    documentTable = OrderDocument.getInstance();
			    break;
			}
			case 2: { 
			    documentTable = AlbaranView.getInstance();
			    break;
			}
			case 3: { 
			    documentTable = InvoiceListView.getInstance();
			    break;
			}
			case 4: { 
			    documentTable = ContractDocument.getInstance();
			    break;
			}
			default:
			    break;
		    }
		    // Needs a chosen table and a customer id above 0. Without a customer nothing happens
		    // and no message is shown.
		    if (documentTable != null && customer.getSelection().getLong() > 0L) {
			// Creating the document needs access level 4 or more on the chosen table; otherwise a
			// no-privileges message is shown.
			if (documentTable.getAccessLevel() > 3) {
			    // Builds the sales lines with the current user, the chosen customer, the series,
			    // the default warehouse and empty notes. It then plays a sound and opens the new
			    // document in its editor.
			    LongValue salesDocument = DocumentGenerator.buildSalesLines(DatabaseSession.getInstance(), Aplicacion.connectionState.getCurrentUser(), documentTable, 
				selectedIds, budget1, budget2, budget3, budget4, null, null, customer.getSelection().toLongValue(), series, warehouse, notes);
			    SpeechUtil.playSound("ok.wav");
			    MenuActions.showRecordEditorFor((AttachmentBaseTable)documentTable, salesDocument);
			} else Dialogs.showMessage(Messages.get("sinPrivilegios"), 4308);
		    }
		}
	    }
	}
    }
    
    /**
     * Reloads the list editors that show the article's related articles, once ReportBuildThread
     * has written them. Called from that thread, so the reload runs on the event thread.
     */
    void reloadRelatedItems() {
	javax.swing.SwingUtilities.invokeLater(() -> {
	    // Only bindings of type TicketLinesBase whose ticket is a RelatedArticles table are
	    // refreshed. Every other editor is left as it is.
	    for (Object editor : bindings)
		if (editor instanceof com.taltetec.G4100.editor.TicketLinesBase && ((com.taltetec.G4100.editor.TicketLinesBase) editor).getTicket() instanceof RelatedArticles)
		    ((com.taltetec.G4100.editor.TicketLinesBase) editor).refresh();
	});
    }

    /**
     * Purchase counterpart of buildTableButtons, bound to the create-purchase entry. It has the
     * same selection rules and per-line lists, but asks for a supplier and offers four purchase
     * tables.
     */
    private void refreshBindings() {
	Vector selectedIds = null;
	if (mode == 1) {
	    selectedIds = new Vector();
	    selectedIds.add((LongValue)selection.elementAt(0));
	} else if (mode == 3) selectedIds = resultTable.getSelectedIds();

	// Stops here when the selection is empty or missing, or the panel is in neither mode 1 nor
	// mode 3.
	if (selectedIds != null && selectedIds.size() > 0) {
	    // Generar vectores de valores
	    Vector budget1 = new Vector();
	    Vector budget2 = new Vector();
	    Vector budget3 = new Vector();
	    Vector budget4 = new Vector();
	    // One entry per selected id in each of the four lists, in the same order, as in
	    // buildTableButtons.
	    for (int n2 = 0; n2 < selectedIds.size(); n2++) {
		budget1.add(new LongValue(0L));
		budget2.add(new LongValue(0L));
		budget3.add(new TextValue(""));
		budget4.add(new DecimalValue(1000000L, 0));
	    }
	    // Coger series de compras
	    LongValue series = (LongValue)ValueCache.getByName("serie_de_c_por_defecto");
	    // Falls back to the shared default series when the purchase series is empty. The dialog
	    // appears only for a series above 0.
	    if (series.isEmpty()) series = (LongValue)ValueCache.getByName("serie_de_cv_por_defecto");
	    LongValue warehouse = (LongValue)ValueCache.getByName("almacen_por_defecto");
	    if (series != null && series.getLong() > 0L) {	    
		// Pedir tabla y proveedor
		ComboField tableChoice = new ComboField();
		// The option order must match the switch below: 0 purchase budget, 1 supplier order, 2
		// goods entry, 3 purchase invoice.
		tableChoice.addItems(new String[]{Messages.get("presupuestoDeCompras"), Messages.get("pedidoAProveedor"), Messages.get("entrada"), Messages.get("facturaDeCompras")});
		CodeSearchPanel supplier = new CodeSearchPanel(ProveedorTable.getInstance());
		WatermarkedPanel panel = new ActionCallerAlt(this, tableChoice);
		panel.setPanelLayout(new GridBagLayout());
		panel.addComponent(new HelpLabel(Messages.get("tabla")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		panel.addComponent(tableChoice, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		panel.addComponent(new HelpLabel(Messages.get("proveedor")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		panel.addComponent(supplier.getComponent(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
         
		if (Dialogs.showAcceptPanel(panel, Messages.format("crear1", new String[]{Messages.get("compra")})) == 0) {
		    // Coger tabla de compra
		    SalesDocument documentTable = null;
		    switch(tableChoice.getSelectedOption()) {
			case 0: { 
			    documentTable = PurchaseBudgetDocument.getInstance();
			    break;
			}
			case 1: { 
			    documentTable = PurchaseOrderDocument.getInstance();
			    break;
			}
			case 2: { 
			    documentTable = DeliveryNotes.getInstance();
			    break;
			}
			case 3: { 
			    documentTable = PurchaseInvoice.getInstance();
			    break;
			}
			default:
			    break;
		    }
		    // Needs a chosen table and a supplier id above 0. Without a supplier nothing happens.
		    if (documentTable != null && supplier.getSelection().getLong() > 0L) {
			// Needs access level 4 or more on the chosen purchase table, the same threshold as for
			// sales.
			if (documentTable.getAccessLevel() > 3) {
			    // Unlike the sales path, this call passes neither the current user nor notes: only
			    // the table, the ids, the four lists, the supplier, the series and the warehouse.
			    LongValue purchaseDocument = DocumentGenerator.createInvoiceWithDefaults(documentTable, selectedIds, budget1, budget2, budget3, budget4, supplier.getSelection().toLongValue(), series, warehouse);
			    SpeechUtil.playSound("ok.wav");
			    MenuActions.showRecordEditorFor((AttachmentBaseTable)documentTable, purchaseDocument);
			} else Dialogs.showMessage(Messages.get("sinPrivilegios"), 4308);
		    }
		}
	    }
	}
    }
    
    /**
     * Writes text into the first field of the reference cell chosen by buildElement. It does
     * nothing before that cell exists or when no reference mode matched.
     */
    public void setComment(String text) {
	if (referenceCell != null) {
            ((BaseField)referenceCell.getFields().firstElement()).setValue(new TextValue(text));
	}
    }

    /**
     * Fills the code the article is looked up by (the reference column's cell) in a new record,
     * as setComment; the name the menus use when they open a new article for a code not found.
     */
    public void setInitialCode(String code) {
	setComment(code);
    }

    /**
     * Recalcular precios intermedios antes de mostrar
     */
    @Override
    protected void refreshState() {
	// Labels are computed after the base refresh, so they read the field values as they stand
	// after it.
	super.refreshState();
	buildReferenceItems();
    }

    /**
     * Fills each price label from its paired price cell and the VAT percentage in discountCell, in
     * modes 1 and 2 only. In other modes, or when the VAT column is hidden, every label is
     * cleared. Before collectRowValues has built the lists it does nothing.
     */
    final void buildReferenceItems() {
       if (priceCells != null && priceLabels != null) {
	    if (mode == 2 || mode == 1) {
		if (discountCell != null) {
		    // The raw long held by the VAT field, in hundredths of a percent per the comment
		    // below. It is read once and applied to every price.
		    long n4 = (Long)((BaseField)discountCell.getFields().firstElement()).getValue().getValue();
		    for (int n3 = 0; n3 < priceCells.size(); n3++) {
			// The raw long of the price at the same index as the label being filled.
			long n2 = (Long)((BaseField)((BasePanel)priceCells.elementAt(n3)).getFields().firstElement()).getValue().getValue();

			// Importes en millonésimas: se aplica o se quita el porcentaje (en centésimas)
			DecimalValue convertedPrice;
			// 1000000 + n4*100 is one plus the rate in millionths: n4 = 2100 (21.00%) gives
			// 1210000, that is 1.21. With VAT included, a stored 121.000000 (121000000) is divided
			// down to 100.000000. Otherwise 100.000000 is multiplied up to 121.000000. The result
			// is shown with pricesDecimals places.
			if (ivaIncluded) convertedPrice = FixedPointMath.fromMicros(FixedPointMath.divideToMicros(Long.valueOf(n2), Long.valueOf(1000000L + n4 * 100L)).longValue(), pricesDecimals);
			else convertedPrice = FixedPointMath.fromMicros(
				FixedPointMath.multiplyRoundMicros(Long.valueOf(n2), Long.valueOf(1000000L + n4 * 100L)).longValue(), pricesDecimals);

			((BaseField)((BasePanel)priceLabels.elementAt(n3)).getFields().firstElement()).setValue(convertedPrice);
		    }
		} else {
		    // With the VAT column hidden there is no rate, so every label is emptied rather than
		    // left showing an old value.
		    for (BasePanel label : (Vector<BasePanel>)priceLabels) {
			((BaseField)label.getFields().firstElement()).clearValue();
		    }
		}
	    } else {
		// Any mode other than 1 or 2 also empties the labels, so they never show figures for a
		// record that is not displayed.
		for (BasePanel label : (Vector<BasePanel>)priceLabels) {
		    ((BaseField)label.getFields().firstElement()).clearValue();
		}
	    }
        }
     }
}
