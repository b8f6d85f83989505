package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.app.MenuActions;
import com.taltetec.G4100.app.ReportBuilder;
import com.taltetec.G4100.app.accountdigits.FieldChecker;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.compile.AccountChooser;
import com.taltetec.G4100.app.editor.CellEditor2;
import com.taltetec.G4100.app.forms.field.CodeSearchPanel;
import com.taltetec.G4100.app.model.CellStyle2;
import com.taltetec.G4100.app.model.ColorGroupRegistry;
import com.taltetec.G4100.app.pagedmenu.SelectionMenu;
import com.taltetec.G4100.app.picker.PanelPickerField;
import com.taltetec.G4100.app.picker.PickerField;
import com.taltetec.G4100.app.search.AccountSearch;
import com.taltetec.G4100.app.search.OrganizerCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.criteria.FilterNode;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.datetime.NumericValue;
import com.taltetec.G4100.core.datetime.ReferenceValue;
import com.taltetec.G4100.core.datetime.TextValue;
import com.taltetec.G4100.core.datetime.Value;
import com.taltetec.G4100.core.element.PrintLayout;
import com.taltetec.G4100.core.field.Field;
import com.taltetec.G4100.core.field.ImageField;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.filter.FilterList;
import com.taltetec.G4100.core.tables.AttachmentBaseTable;
import com.taltetec.G4100.core.tables.Blueprint;
import com.taltetec.G4100.core.tables.ElementosPlanos;
import com.taltetec.G4100.core.tables.Languages;
import com.taltetec.G4100.core.tables.Place;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.core.tables.TableView;
import com.taltetec.G4100.core.tiles.TileStore;
import com.taltetec.G4100.ui.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.CalendarView;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.DrawingCanvas;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.PagingPanel;
import com.taltetec.G4100.ui.panels.RightClickRowListener;
import com.taltetec.G4100.ui.panels.TabbedPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SortOrder;

public class SortableTable {
    DatabaseSession engine;
    int selectedIndex = -1;
    int pageSize = 1000;
    int rowCount = 0;
    Section owner;
    public Vector items;
    public Vector visibleColumns;
    public DataTablePanel2 grid;
    WatermarkedPanel dataModel;
    WatermarkedPanel footerModel;
    PagingPanel columns;
    public int selectedIndex2 = -1;
    Vector columns2;
    SelectionMenu columnModel;
    Vector columnNames2;
    int anchorIndex = 1;
    RightClickRowListener dataCache;
    DoubleClickCellListener handler;
    boolean printed = false;
    Section context;
    Section context2;
    Vector changeListeners2 = new Vector();
    Vector cache2;
    public SortOrder sortOrder2 = null;
    Field excludeFilter = null;
    FieldChecker duplicateFinder;
    TabbedPanel controller;
    boolean dirty = false;
    boolean enabled;
    boolean dirty2 = false;
    boolean enabled2 = true;
    Vector changeListeners = new Vector();
    Vector lastSelection = new Vector();
    boolean busy = false;
    ReferenceValue currentResult = null;
    Vector formats = new Vector();
    Vector detailParams = new Vector();
    Vector defaultIds;
    Vector defaultCodes;
    CalendarView childPanel = null;
    WatermarkedPanel centerPanel = null;
    AccountChooser model;
    DrawingCanvas cellEditor = null;
    Vector childRefs = new Vector();
    public FilterCondition anchorField = null;
    FilterCondition dropSelection = null;
    LongValue currentQuery = null;
    FilterCondition anchorColumn = null;
    FilterCondition childRow = null;
    Vector fixedRows = null;
    Vector nestedRows = null;
    Vector columnWidths = new Vector();
    Vector columnNames = new Vector();
    Vector groupRows;
    Vector codes;
    public static ReferenceValue defaultRecord = null;
    public LongValue query = null;

    @SuppressWarnings({"unchecked"})
    public SortableTable(Section section, boolean ascending, Field excludeField, final DoubleClickCellListener clickListener,
            DatabaseSession engine, boolean dirtyFlag2, boolean dirtyFlag, boolean enabledFlag, boolean fromParent) {


        owner = section;
        this.engine = engine;
        // This value is both the grid sort direction and the offset flag for the cell validator: 1
        // means an extra leading grid column exists, -1 means none.
        selectedIndex2 = ascending ? 1 : -1;
        handler = clickListener;
        excludeFilter = excludeField;
        cache2 = new Vector();
        dirty2 = dirtyFlag2;
        dirty = dirtyFlag;
        enabled = enabledFlag;
        duplicateFinder = new FieldChecker(owner);
        // defaultRecord is static, so it is loaded once and shared by every instance. With no
        // blueprints, the placeholder has key 0, and that keeps the place-view panel from being
        // built further down.
        if (defaultRecord == null) {
            Vector q = DatabaseSession.getInstance().queryIndexed(Blueprint.getBlueprintsInstance(), new Vector(), 1);
            if (q.isEmpty()) {
                defaultRecord = new ReferenceValue(new LongValue(0L), new NumericValue(0L), new TextValue(""));
            } else {
                defaultRecord = (ReferenceValue) q.get(0);
            }
        }
        defaultIds = new Vector();
        defaultCodes = new Vector();
        for (CellStyle2 s : (Vector<CellStyle2>) ColorGroupRegistry.getGroups()) {
            if (s.article.equals(section)) {
                defaultIds.add(s.fillColor);
                defaultCodes.add(s.textColor);
                formats.add(s.format);
                detailParams.add(s.variants);
            }
        }
        // Searches for saved views are filtered to records matching the owner's code.
        context = engine.sessionHelper.getModelConnection(41); // seteo el contexto de busqueda
        changeListeners2.add(new FilterNode(new FilterCondition(context.getItem(0)), new LongValue(owner.code)));
        context2 = engine.sessionHelper.getModelConnection(43);
        columnNames2 = new Vector();
        columnNames2.add(owner.getHelper().getDisplayName());
        items = new Vector();
        items.add(new FilterCondition(owner.getHelper())); // INIT Lista filtros/campos
        visibleColumns = new Vector();
        visibleColumns.add(new FilterCondition(owner.getHelper())); // INIT Lista filtros/campos visibles
        columns2 = owner.buildRowsDetailed(true, true);
        // Menu handlers in order: load a saved view, save the current view, list a child table,
        // group by, and a language search followed by onOpen. Each hides the menu first.
        columnModel = new SelectionMenu(columns2, new LineSelectionListener(this, excludeField),
                true, true,
                event -> {
                    columnModel.hide();
                    ReferenceValue fld = AccountSearch.search(context, changeListeners2, null,
                            DatabaseSession.getInstance(), Messages.format("cargar1", new String[] { Messages.get("vista") }));
                    if (fld != null) {
                        loadQuery(fld.getKey());
                    }
                },
                event -> {
                    columnModel.hide();
                    CodeSearchPanel cs = new CodeSearchPanel(TableView.getInstance());
                    cs.applyFilter(changeListeners2);
                    if (query != null) {
                        cs.openPicker((Value) query);
                    }
                    WatermarkedPanel p = new RefreshAction(this, cs);
                    p.add(new HelpLabel(Messages.get("vista")),
                            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                    p.add(cs.getComponent(),
                            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                    GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                    int r;
                    // The dialog reopens while the user confirms (0) without picking a view.
                    // Cancelling leaves the loop and saves nothing.
                    do {
                        r = Dialogs.confirmMessageIn(p, Messages.format("guardar1", new String[] { Messages.get("vista") }));
                    } while (r == 0 && cs.getSelection().isBlank());
                    if (r == 0) {
                        addRecord(cs.getSelection().getKey());
                    }
                },
                event -> {
                    columnModel.hide();
                    WatermarkedPanel p = new WatermarkedPanel();
                    p.setLayout(new GridBagLayout());

                    PanelPickerField pFld = new PanelPickerField(owner, true);
                    pFld.setSelected(anchorColumn);
                    // agrego una vista que se ira cambiando segun la linea seleccionada
                    final CodeSearchPanel cs = new CodeSearchPanel(TableView.getInstance());
                    ActionListener l = event12 -> {
                        FilterCondition f = pFld.getSelected();
                        if (f == null) {
                            cs.reset();
                            cs.setEnabled(false);
                        } else {
                            cs.reset();
                            cs.setEnabled(true);
                            Vector filters = new Vector();
                            filters.add(new FilterNode(new FilterCondition(TableView.getInstance().getItem(0)),
                                    new LongValue(f.criteria.getTableAt(0).code)));
                            cs.applyFilter(filters);
                        }
                    };
                    pFld.addListener(l);
                    // Running the listener once with a null event gives the view picker an enabled
                    // state and filter that match the preselected child table before the dialog
                    // opens.
                    l.actionPerformed(null);
                    p.add(new HelpLabel(Messages.get("tablaHija")),
                            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
                    p.add(pFld.getContainer(),
                            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
                    p.add(new HelpLabel(Messages.get("vista")),
                            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
                    p.add(cs.getComponent(),
                            new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
                    if (Dialogs.confirmMessageIn(p, Messages.format("listadoDe1", new String[] { Messages.get("lineas") })) == 0) {
                        childRow = null;
                        // If no child table or no view is chosen, all detail and grouping state is
                        // cleared and the plain listing with default sort comes back.
                        if (pFld.getSelected() == null || cs.getSelection().isBlank()) {
                            currentQuery = null;
                            anchorColumn = null;
                            nestedRows = null;
                            fixedRows = null;
                            groupRows = new Vector();
                            codes = new Vector();
                            columnWidths = new Vector();
                            columnNames = new Vector();
                            clearState();
                            applySortDefault();
                        } else {
                            anchorColumn = pFld.getSelected();
                            loadDetails(cs.getSelection().getKey());
                        }
                    }
                },
                event -> {
                    columnModel.hide();
                    WatermarkedPanel p = new WatermarkedPanel();
                    p.setLayout(new GridBagLayout());
                    PickerField pFld = new PickerField(owner.getTreeRows(false), true);
                    pFld.setSelected(childRow);
                    p.add(new HelpLabel(Messages.get("agruparPor")),
                            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
                    p.add(pFld.getContainer(),
                            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
                    if (Dialogs.confirmMessageIn(p, Messages.get("agruparPor")) == 0) {
                        // Confirming the group-by dialog always drops any child-table listing
                        // first, whether grouping is then cleared or applied.
                        currentQuery = null;
                        anchorColumn = null;
                        nestedRows = null;
                        fixedRows = null;
                        groupRows = new Vector();
                        codes = new Vector();
                        columnWidths = new Vector();
                        columnNames = new Vector();
                        if (pFld.getSelected() == null) {
                            childRow = null;
                            clearState();
                            applySort(true);
                        } else {
                            childRow = pFld.getSelected();
                            restoreDefaults();
                        }
                    }
                },
                event -> {
                    currentResult = AccountSearch.search(Languages.create());
                    onOpen();
                });
        // anchorIndex goes from 1 to 2 to account for the extra leading column of ascending
        // tables.
        if (ascending) {
            anchorIndex++;
        }
        grid = new CompletionNotifier(this, columnNames2, anchorIndex, event -> {
            PrintLayout pl = ReportBuilder.buildLayout(new Vector(), new Vector(), this, null,
                    ReportBuilder.createPrintSettings(
                            Messages.format("listadoDe1", new String[] { owner.getTableName() }),
                            new Vector(), new Vector()));
            if (pl != null) {
                ReportBuilder.showPreview(1, page -> pl);
            }
        }); // INIT panel visual con grilla de campos visibles
        grid.setMultiSelect(true);
        grid.setSortColumn(0);
        grid.addActionListener((ActionListener) event -> refreshSelection());
        if (ascending) {
            grid.setSortDirection(selectedIndex2);
        }
        if (clickListener != null) {
            grid.addDoubleClickListener((DoubleClickCellListener) (row, col) -> {
                // While grouped (childRow set), double clicks reach the caller only through the
                // second handler, unchanged.
                if (childRow == null) {
                    clickListener.dobleClick(row, col);
                }
            });
            grid.setDoubleClick((row, col) -> {
                if (childRow == null) {
                    // Attachment child tables open the record editor for the key in the first
                    // selected row. Other tables select the clicked row before forwarding.
                    if (anchorColumn.criteria.getTableAt(0) instanceof AttachmentBaseTable) {
                        MenuActions.showRecordEditorFor(
                                (AttachmentBaseTable) anchorColumn.criteria.getTableAt(0),
                                (LongValue)((Vector) grid.getSelectedRows().firstElement()).firstElement()
                        );
                    } else {
                        grid.selectRow(row);
                        clickListener.dobleClick(row, col);
                    }
                } else {
                    clickListener.dobleClick(row, col);
                }
            });
        } // end if clickListener != null
        grid.addRowActionListener((row, col) -> {
            if (owner instanceof AttachmentBaseTable) {
                LongValue code = (LongValue)getCurrentPageKeys().get(0);
                MenuActions.showRecordEditorFor((AttachmentBaseTable)owner, code);
            }
        });
        dataModel = new WatermarkedPanel();
        dataModel.setLayout(new GridBagLayout());
        dataModel
                .add(grid, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
                        0, 0)); // END: grilla en el panel

        // Editing is allowed only with a page size of at least 4, on the main session, and with
        // dirtyFlag unset.
        boolean canEdit = true;
        if (owner.getPageSize() < 4) {
            canEdit = false;
        }
        if (engine != DatabaseSession.getInstance()) {
            canEdit = false;
        }
        if (dirtyFlag) {
            canEdit = false;
        }
        // necesito las referencias locales y compuestas bajo ellas
        for (Field f : (Vector<Field>) owner.getItems()) {
            if (f instanceof ListField && ((ListField) f).getSource() instanceof Place) {
                FilterCondition fc = new FilterCondition(f);
                childRefs.add(fc);
            }
        }
        for (Field f : (Vector<Field>) owner.getItems()) {
            if (f instanceof ListField && ((ListField) f).getSource() instanceof Section) {
                FilterList fl = new FilterList((ListField) f, Boolean.valueOf(true));
                for (Field ff : (Vector<Field>) ((Section) ((ListField) f).getSource()).getItems()) {
                    if (ff instanceof ListField && ((ListField) ff).getSource() instanceof Place) {
                        FilterCondition fc = new FilterCondition(ff, fl);
                        childRefs.add(fc);
                    }
                }
            }
        }
        childPanel = new CalendarView(owner, event -> refreshSelection(), new SelectedItemListener(this));
        // The place view is built only when some place reference exists and defaultRecord is a
        // real record (key above 0). The key-0 placeholder suppresses it.
        if (childRefs.size() > 0 && defaultRecord.getKey().getLongValue() > 0L) {
            centerPanel = new WatermarkedPanel();
            centerPanel.setLayout(new BorderLayout());
            model = new AccountChooser(
                    (ListField) ElementosPlanos.getInstance().getItem(0),
                    defaultRecord,
                    event -> {
                        // cargo la vista correspondiente
                        centerPanel.remove(cellEditor);
                        // The canvas is replaced on every selection and the status bar is updated
                        // with the new canvas title.
                        cellEditor = new DrawingCanvas(new TileStore(
                                model.getSelected().getKey()), new ClickForwarder(this));
                        centerPanel.add(cellEditor, BorderLayout.CENTER);
                        int row = getCurrentRow();
                        columns.showCustomStatus(row, rowCount, cellEditor.model.title);
                    });
            centerPanel.add(model.getPanel(), BorderLayout.NORTH);
        }
        // childPanel is always built just above, so the child-panel flag is always true here.
        columns = new PagingPanel(this, pageSize, canEdit, engine == DatabaseSession.getInstance(),
                childPanel != null, centerPanel != null);
        dataModel
                .add(columns, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
                        0, 0));
        // The right-click column menu is attached only when the page size is above 2.
        if (owner.getPageSize() > 2) {
            dataCache = row -> {
                Point p = grid.getComponent().getMousePosition();
                columnModel.show(grid, p.x + 10, p.y + 10);
            };
            grid.addRightClickListener(dataCache);
        }
        // Cell edits are validated and saved only when this table runs on the main session.
        if (engine.equals(DatabaseSession.getInstance())) {
            grid.addCellValidator((row, col) -> {
                // When selectedIndex2 is above -1 the grid has one extra leading column that
                // visibleColumns lacks, so one is subtracted. For example, grid column 3 maps to
                // visibleColumns[2].
                Field f = ((FilterCondition) visibleColumns.elementAt(col - (selectedIndex2 > -1 ? 1 : 0))).column;
                Value v = (Value) grid.getRow(row).elementAt(col);
                // Only ListField (needs a key above 0) and ImageField (needs a non-blank value)
                // are checked for required here. Other field types pass.
                if (f.isRequired()) {
                    if (f instanceof ListField) {
                        if ((Long) v.getValue() <= 0L) {
                            Dialogs.showError(
                                    Messages.format("elCampo1EsNecesario", new String[] { f.getDisplayName() }));
                            return false;
                        }
                    } else if (f instanceof ImageField) {
                        if (v.isBlank()) {
                            Dialogs.showError(
                                    Messages.format("elCampo1EsNecesario", new String[] { f.getDisplayName() }));
                            return false;
                        }
                    }
                }
        
                // Column 0 of every grid row holds the record key, and the update, the veto check
                // and the repeated-value check are all keyed on it.
                LongValue p = (LongValue) grid.getRow(row).elementAt(0);
                Vector ids = new Vector();
                ids.add(p);
                // If canProceed vetoes, the validator returns false before anything is written, so
                // the cell edit is rejected.
                if (!canProceed(ids)) {
                    return false;
                }
                Vector filters = new Vector();
                filters.add(f);
                Vector values = new Vector();
                values.add(v);
                // The database is written first and the view refreshed after, so the
                // repeated-value check runs against the stored data.
                DatabaseSession.getInstance().updateLinks(owner, p, filters, values);
                refreshView();
                Vector l = duplicateFinder.collectEmptyFieldsFor(p);
                // The check runs only when the list is non-empty. Attachment tables offer to open
                // the change history filtered to those keys; other tables just show an info
                // dialog.
                if (l.size() > 0) {
                    if (owner instanceof AttachmentBaseTable) {
                        if (Dialogs.confirmWithHelp(
                                Messages.get("camposRepetidos") + "\n" + Messages.get("deseasAbrirlos"), 4300) == 0) {
                            Vector fc = new Vector();
                            fc.add(new FilterNode(new FilterCondition(owner.getHelper()), l));
                            MenuActions.showChangeHistory(owner, fc);
                        }
                    } else {
                        Dialogs.showInfoDialog(Messages.get("camposRepetidos"), 4300);
                    }
                }
                // Returning true accepts the edited cell value.
                return true;
            });
        }// aqui termina cell validator
        // The extra panels start hidden and stack below the grid (rows 1 and 2). The paging bar
        // sits in row 3.
        if (childPanel != null) {
            childPanel.setVisible(false);
            dataModel.add(childPanel,
                    new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 0), 0, 0));
        }
        if (centerPanel != null) {
            centerPanel.setVisible(false);
            dataModel.add(centerPanel,
                    new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }

        // Loading from the parent takes precedence. Otherwise enabledFlag picks the stored report
        // query over the summary query, and non-ascending report tables are frozen after loading.
        if (fromParent) {
            loadFromParent();
        } else if (enabledFlag) {
            loadQuery((LongValue) ValueCache.getValueOf(ValueCache.getReportFor(owner)));
            if (!ascending) {
                freeze();
            }
        } else {
            loadQuery((LongValue) ValueCache.getValueOf(ValueCache.getSummaryFor(owner)));
        }
        grid.setSection(owner);
        if (ascending) {
            // The selected-count display follows the grid only for ascending tables.
            grid.addChangeListener(event -> columns.setSelectedCount(getFocusIndex()));
        }

        controller = new TabbedPanel(event -> save());
        // The panoramic setting puts the tab controller to the right of the data (column 1, row 0)
        // instead of below it (column 0, row 1).
        boolean panoramic = (Boolean) ValueCache.getByName("g4100.panoramica").getValue();
        footerModel = new WatermarkedPanel();
        footerModel.setLayout(new GridBagLayout());
        footerModel.add(dataModel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        footerModel.add(controller,
                new GridBagConstraints(panoramic ? 1 : 0,
                        panoramic ? 0 : 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        grid.addChangeListener(event -> {
            // Page keys are pushed to the editors only when they differ from the last pushed set.
            // lastSelection is then updated so repeats are skipped.
            if (!changeListeners.isEmpty() && !isSameAsLast(getPageKeys())) {
                for (CellEditor2 e : (Vector<CellEditor2>) changeListeners) {
                    e.setValues(getPageKeys());
                }
                lastSelection = getPageKeys();
            }
        });
        controller.setVisible(false);
        controller.getTabbedPane().addChangeListener(event -> {
            // Selecting the last tab always switches back to the first, so the last tab is never
            // left selected.
            if (controller.getTabbedPane().getSelectedIndex() == controller.getTabbedPane().getTabCount() - 1) {
                controller.getTabbedPane().setSelectedIndex(0);
            }
            activateCurrent();
            footerModel.getPanel().repaint();
        });

        PrintAction imprimir = new PrintAction(this);
        String KEY_REPORT = "F4";
        KeyStroke keyReport = KeyStroke.getKeyStroke(KEY_REPORT);
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets F4 print from any focused child of the panel.
        getPanel().getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyReport, KEY_REPORT);
        getPanel().getPanel().getActionMap().put(KEY_REPORT, imprimir);

        if (engine.equals(DatabaseSession.getInstance())) {
            grid.popupMenu.add(new ActionMenuItem(null, Messages.get("aPortaFichas"),
                    event -> {
                        if (owner instanceof AttachmentBaseTable) {
                            // Ascending tables send the current page keys, the others send every
                            // row.
                            if (ascending) {
                                OrganizerCache.addToCache((AttachmentBaseTable) owner, getPageKeys());
                            } else {
                                OrganizerCache.addToCache((AttachmentBaseTable) owner, getAllRows());
                            }
                        } else {
                            // solo se usa la primera referencia a una tabla de fichas
                            for (int i = 0; i < items.size(); i++) {
                                // Items are skipped only when they are the excluded field and
                                // carry no conditions.
                                if (excludeField == null
                                        || ((FilterCondition) items.elementAt(i)).criteria.getConditions().size() > 0
                                        || !excludeField.equals(((FilterCondition) items.elementAt(i)).column)) {
                                    if (((FilterCondition) items.elementAt(i)).column instanceof ListField) {
                                        if (((ListField) ((FilterCondition) items.elementAt(i)).column)
                                                .getSource() instanceof AttachmentBaseTable) {
                                            Vector l = ascending ? getPageKeys() : getAllRows();
                                            Vector f = new Vector();
                                            f.add((FilterCondition) items.elementAt(i));
                                            Vector fc = new Vector();
                                            fc.add(new FilterNode(new FilterCondition(owner.getHelper()), l));
                                            Vector rows = engine.queryBasic(owner, f, fc);
                                            Vector l2 = new Vector();
                                            for (Vector u : (Vector<Vector>) rows) {
                                                LongValue key = ((ReferenceValue) u.elementAt(0)).getKey();
                                                if (key.getLongValue() > 0L) {
                                                    l2.add(key);
                                                }
                                            }
                                            if (l2.size() > 0) {
                                                OrganizerCache.addToCache((AttachmentBaseTable) ((ListField) ((FilterCondition) items
                                                        .elementAt(i)).column).getSource(), l2);
                                            }
                                            // Only the first list field pointing to an attachment
                                            // table is used. Its non-positive keys are dropped,
                                            // and the cache is left untouched if none remain.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }));
        }
    }
}
