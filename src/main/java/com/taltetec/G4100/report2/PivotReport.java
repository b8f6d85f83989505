/*
 * Builds a pivot report window that merges the results of one or more groups, each a
 * ReportPresenter over a section, into one grid with formula columns. The constructors create the
 * groups from a section, a field, prior conditions or a saved report key, and then call initUi to
 * build the results panel, key bindings and one tab per group. rebuildGroups turns the conditions
 * of all groups into shared filter blocks. refresh pushes the block inputs back into each group's
 * filters, merges the rows by label, appends formula, moving-average and running-sum columns,
 * sorts and limits the rows, and then shows either a plain table or a drill-down table. The fields
 * that refresh fills (rowLabels, columnTitles, cellValues, resultRows, columnKeys) are read
 * afterwards by the chart, selection and detail actions, so refresh has to run before those
 * actions. saveChanges writes the groups, the shared settings and the saved selection back to the
 * saved-distribution tables.
 */
package com.taltetec.G4100.report2;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.chart.ChartPanel;
import com.taltetec.G4100.chart.CurveChartShapes;
import com.taltetec.G4100.chart.ExponentialChartShapes;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.pagedmenu.MenuItem;
import com.taltetec.G4100.pagedmenu.PagedMenu;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.compile.FieldBinder;
import com.taltetec.G4100.compile.SelectionPanel;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.JoinField;
import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.element.ReportLayout;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.CountryTypes;
import com.taltetec.G4100.tables.MultipleDistributionDef;
import com.taltetec.G4100.tables.ProvinciaTable;
import com.taltetec.G4100.tables.SavedDistributionTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.VistaDistribucionesGuardadas;
import com.taltetec.G4100.tables.SiNoPreguntar;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.forms.panels.ContainerPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.ResultsPanel;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.TabbedPanel;
import com.taltetec.G4100.ui.panels.TextAreaPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SortOrder;

public class PivotReport implements ReportCommands, CloseGuard {
    /**
     * Results window created in initUi; almost every method dereferences it, so each constructor
     * must call initUi before anything touches the window.
     */
    ResultsPanel window;
    /**
     * One presenter per grouped section. The index order is significant: it gives the "n-" column
     * prefix, the slot in each block's tag vector, the tab position in groupMenu and the picker
     * order in saveChanges.
     */
    public Vector<ReportPresenter> groups = new Vector<>();
    /**
     * Chart data filled at the end of refresh: row labels, the titles of the value columns, and
     * cellValues, which holds one vector per column with one value per displayed row
     * (column-major). All three stay null until the first refresh.
     */
    public Vector rowLabels = null;
    public Vector columnTitles = null;
    public Vector cellValues = null;

    /**
     * Label-column header of the merged results, set by refresh from headers element 0.
     */
    public String title = null;

    /**
     * Tab strip with one tab per group, in the same order as groups; a removal must take out the
     * same index from both, or the tabs stop matching their groups.
     */
    TabbedPanel groupMenu;
    /**
     * Saved record of a multi-group report, loaded when the key has member rows; its tag supplies
     * the title and it preselects the main picker in saveChanges.
     */
    ReferenceValue parentGroup = null;
    /**
     * Selector of values that groups with a filter field are split by; every change of selection
     * reruns refresh.
     */
    SelectionPanel filterModel;

    /**
     * Filter fields gathered by the last applyFilters call, one per group that has a filter field.
     */
    Vector activeFilters = new Vector();
    /**
     * One ChannelLists per merged row: calls is the row's value vector and channels holds, for
     * each value column, the criteria for opening a listing of that cell (or a single null).
     * refresh sorts it, and openDetail indexes it by displayed row.
     */
    Vector resultRows = new Vector();
    /**
     * Section to list for each value column, with the label column excluded, so index c matches
     * the value column c + 1; openDetail reads it.
     */
    Vector columnKeys = new Vector();
    /**
     * True when at least one group has a filter field; applyFilters recomputes it and refresh then
     * re-populates the selector.
     */
    boolean hasFilter = false;
    /**
     * Record table shown instead of the plain grid when the first group groups by record
     * references. refresh keeps it while its owner section stays the same, so its selection
     * survives reruns.
     */
    SortableTable drillDown = null;
    /**
     * When false, refresh sets drillDown to null and always shows the plain table; setAutoRefresh
     * changes it and reruns the report.
     */
    boolean autoRefresh = true;
    /**
     * Column titles entered by the user, one per line: a non-blank line i replaces the header of
     * value column i + 1 during refresh.
     */
    String notes = "";
    /**
     * Section the saved selectedIds belong to; refresh loads them into a new drill-down table only
     * when that table's section is this same instance.
     */
    Section sourceEntity = null;
    /**
     * Text ids of the rows saved as selected. refresh loads them into a new drill-down table, and
     * saveChanges rewrites them from the drill-down selection.
     */
    Vector selectedIds = new Vector();

    /**
     * Session for all queries of this report: the shared instance for the first three
     * constructors, and the given session for the saved-report constructor.
     */
    DatabaseSession queryService;
    /**
     * One read-only BasePanel per distinct condition across all groups. The tag of its first
     * control is a vector with one slot per group, holding that group's matching condition or
     * null; refresh reads these slots to route the inputs.
     */
    Vector groupBlocks = new Vector();

    /**
     * Reporte pivot basado en una sección sin condiciones.
     */
    public PivotReport(Section table) {
        // Each of the three simple constructors uses the shared session, adds a single group and
        // builds the UI; the group must exist first because initUi adds one tab per existing
        // group.
        queryService = DatabaseSession.getInstance();
        groups.add(new ReportPresenter(this, table));
        initUi();
    }

    /**
     * Reporte pivot agrupado por un campo.
     */
    public PivotReport(Section table, Field field) {
        queryService = DatabaseSession.getInstance();
        groups.add(new ReportPresenter(this, table, field));
        initUi();
    }

    /**
     * Reporte pivot con condiciones previas.
     */
    public PivotReport(Section table, Vector conditions, Vector values) {
        queryService = DatabaseSession.getInstance();
        groups.add(new ReportPresenter(this, table, conditions, values));
        initUi();
    }

    /**
     * Carga un reporte pivot existente por su clave. Si agrupa múltiples
     * criterios, los carga todos.
     */
    @SuppressWarnings("unchecked")
    public PivotReport(DatabaseSession querySource, LongValue reportKey, Boolean forceRefresh, Vector extraConditions) {
        // Loads a saved report by key, updates its use fields, restores the shared settings and
        // the saved selection, rebuilds the filter blocks and, depending on forceRefresh, runs the
        // report.
        this.queryService = querySource;

        // Reads field 1 of every MultipleDistributionDef row whose field 0 equals reportKey,
        // ordered by primary key; each row found names one member report of a multi-group report.
        Vector criteria = new Vector();
        criteria.add(new FilterCondition(MultipleDistributionDef.getInstance().field(1)));
        Vector conditionList = new Vector();
        conditionList.add(new FilterNode(new FilterCondition(MultipleDistributionDef.getInstance().field(0)), reportKey));
        Vector criteriaRows = querySource.queryOrderedFull(MultipleDistributionDef.getInstance(), criteria, conditionList, 0, new FilterCondition(MultipleDistributionDef.getInstance().primaryKey()), SortOrder.ASCENDING, false);
        // With member rows, each one is loaded as its own group by its key and the record of
        // reportKey becomes parentGroup; without them, reportKey itself is loaded as the only
        // group, with extraConditions.
        if (criteriaRows.size() > 0) {
            for (Vector entry : (Vector<Vector>) criteriaRows) {
                groups.add(new ReportPresenter(querySource, this, (LongValue) entry.firstElement(), null));
            }
            this.parentGroup = querySource.loadRecord(SavedDistributionTable.getInstance(), reportKey);
        } else {
            groups.add(new ReportPresenter(querySource, this, reportKey, extraConditions));
        }
        // Reads field 19 of the saved record; a null result skips the update, and the increment
        // below is made on the value object held in data, which is then written back.
        Vector fields = new Vector();
        fields.add(new FilterCondition(SavedDistributionTable.getInstance().field(19)));
        Vector data = querySource.queryFields(SavedDistributionTable.getInstance(), fields, reportKey);
        if (data != null) {
            // Adds 1 to the use count in field 19 and writes today into field 28 (last use) of the saved
            // record. The update pairs columns and values by position, so both vectors must keep
            // this order.
            Vector filter = new Vector();
            // The column is taken from the condition built above, so the update writes the same
            // column that was read, followed by field 28.
            filter.add(((FilterCondition) fields.firstElement()).column);
            filter.add(SavedDistributionTable.getInstance().field(28));
            ((IntValue) data.firstElement()).add(new IntValue(1));
            data.add(new CalendarDate(true));
            querySource.updateFields(SavedDistributionTable.getInstance(), reportKey, filter, data);
        }
        // initUi has to run after all groups exist and before the settings below, which write into
        // window fields that initUi creates.
        this.initUi();
        // A multi-group report takes calculations, notes, order and limit from fields 11 to 14 of
        // the parent record; a single report takes them from what its one group loaded.
        if (criteriaRows.size() > 0) {
            Vector criteriaTypes = new Vector();
            criteriaTypes.add(new FilterCondition(SavedDistributionTable.getInstance().field(11)));
            criteriaTypes.add(new FilterCondition(SavedDistributionTable.getInstance().field(12)));
            criteriaTypes.add(new FilterCondition(SavedDistributionTable.getInstance().field(13)));
            criteriaTypes.add(new FilterCondition(SavedDistributionTable.getInstance().field(14)));
            Vector results = querySource.queryFields(SavedDistributionTable.getInstance(), criteriaTypes, reportKey);
            this.window.calculationsField.setText7(((Value) results.firstElement()).asText());
            this.notes = ((Value) results.elementAt(1)).asText();
            this.window.orderField.setText7(((Value) results.elementAt(2)).asText());
            this.window.limitSpinner.setValue((Value) results.elementAt(3));
            // When the first group's main column is a list field over a section, the saved
            // selection rows of VistaDistribucionesGuardadas for this key are read back as text
            // ids, to be reapplied to the drill-down table of that source section.
            if (groups.firstElement().mainSlot.get().column instanceof ListField && ((ListField) groups.firstElement().mainSlot.get().column).getSource() instanceof Section) {
                this.sourceEntity = (Section) ((ListField) groups.firstElement().mainSlot.get().column).getSource();
                Vector conditions = new Vector();
                conditions.add(new FilterCondition(VistaDistribucionesGuardadas.getInstance().field(1)));
                Vector keys = new Vector();
                keys.add(new FilterNode(new FilterCondition(VistaDistribucionesGuardadas.getInstance().field(0)), reportKey));
                Vector tmpSel = querySource.queryFirstSorted(VistaDistribucionesGuardadas.getInstance(), conditions, keys, 0, new FilterCondition(VistaDistribucionesGuardadas.getInstance().primaryKey()), SortOrder.ASCENDING);
                for (Vector v : (Vector<Vector>) tmpSel) {
                    selectedIds.add(((Value) v.firstElement()).asText());
                }
            } else if (groups.firstElement().mainSlot.get().column instanceof IdField) {
                this.sourceEntity = groups.firstElement().mainSlot.get().column.getOwner();
                Vector conditions = new Vector();
                conditions.add(new FilterCondition(VistaDistribucionesGuardadas.getInstance().field(1)));
                Vector keys = new Vector();
                keys.add(new FilterNode(new FilterCondition(VistaDistribucionesGuardadas.getInstance().field(0)), reportKey));
                Vector tmpSel = querySource.queryFirstSorted(VistaDistribucionesGuardadas.getInstance(), conditions, keys, 0, new FilterCondition(VistaDistribucionesGuardadas.getInstance().primaryKey()), SortOrder.ASCENDING);
                for (Vector v : (Vector<Vector>) tmpSel) {
                    selectedIds.add(((Value) v.firstElement()).asText());
                }
            }
        } else {
            this.window.calculationsField.setText7(groups.lastElement().titleOne);
            this.notes = groups.lastElement().titleTwo;
            this.window.orderField.setText7(groups.lastElement().titleThree);
            this.window.limitSpinner.setValue(new IntValue(groups.lastElement().rowLimit));
            // The single-group branch takes the selection from the group's own names vector;
            // selectedIds then refers to that same vector object.
            if (groups.lastElement().mainSlot.get().column instanceof ListField && ((ListField) groups.lastElement().mainSlot.get().column).getSource() instanceof Section) {
                this.sourceEntity = (Section) ((ListField) groups.lastElement().mainSlot.get().column).getSource();
                this.selectedIds = groups.lastElement().names;
            } else if (groups.lastElement().mainSlot.get().column instanceof IdField) {
                this.sourceEntity = groups.lastElement().mainSlot.get().column.getOwner();
                this.selectedIds = groups.lastElement().names;
            }
        }
        // The blocks are rebuilt after the settings are restored. If any block exists, the table
        // button is selected and the report is made read-only, which disables the group tabs and
        // the results panel.
        this.rebuildGroups();
        if (!groupBlocks.isEmpty()) {
            window.toolbar.tableButton.setSelected3(true);
            setReadOnly(true);
        }
        // A null forceRefresh runs the report only when field 29 of the saved record holds true;
        // TRUE always runs it and FALSE never does. Exceptions here are swallowed, so a failing
        // first run still leaves the window open.
        try {
            if (forceRefresh == null) {
                Vector autoRunFields = new Vector();
                autoRunFields.add(new FilterCondition(SavedDistributionTable.getInstance().field(29)));
                Vector autoRunData = DatabaseSession.getInstance().queryFields(SavedDistributionTable.getInstance(), autoRunFields, reportKey);
                if (autoRunData != null && (Boolean) ((Value) autoRunData.get(0)).getValue()) {
                    refresh();
                }
            } else if (forceRefresh) {
                refresh();
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Position of the last cell used, read as (row, column) by the listing menu items through
     * openDetail and getCellCriteria; the value is -1 until something sets it.
     */
    public int lastX = -1;
    public int lastY = -1;

    private void initUi() {
        // The selector is created first because ResultsPanel embeds its panel, and its change
        // listener makes every new selection rerun the report.
        filterModel = new SelectionPanel(null, false);
        filterModel.addChangeListener(e -> refresh());
        window = new ResultsPanel(this, filterModel.getPanel());
        window.toolbar.filterButton.addActionListener(new FilterAction(this));
        RefreshAction refreshCommand = new RefreshAction(this);
        // F5 is registered with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it fires whenever focus is
        // anywhere inside the panel; the same string serves as the input-map key and the
        // action-map key.
        String refreshId = "F5";
        KeyStroke refreshKey = KeyStroke.getKeyStroke(refreshId);
        getWindow().getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(refreshKey, refreshId);
        getWindow().getPanel().getActionMap().put(refreshId, refreshCommand);
        // Alt+F5 is bound in the same way to ToggleAction, under its own id, so the two bindings
        // don't overwrite each other.
        ToggleAction toggleRunAction = new ToggleAction(this);
        String toggleRunId = "alt F5";
        KeyStroke toggleRunKey = KeyStroke.getKeyStroke(toggleRunId);
        getWindow().getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(toggleRunKey, toggleRunId);
        getWindow().getPanel().getActionMap().put(toggleRunId, toggleRunAction);
        // The header callback builds the popup on each click: first one entry per existing group,
        // which removes that group, then one entry per session section, which adds a group for it.
        groupMenu = new TabbedPanel(e -> {
            PagedMenu menu = new PagedMenu(false, ThemeManager.MenuColors.secondary, ThemeManager.MenuColors.primary);
            Vector items = new Vector();
            for (int i = 0; i < groups.size(); i++) {
                // j captures the index at the moment the menu is built; the menu hides before any
                // change, so each removal acts on the index it was built with.
                final int j = i;
                final ReportPresenter group = groups.get(i);
                items.add(new MenuItem(group.getTitle(), group.getTitle(), true, true));
                ((MenuItem) items.lastElement()).action = e1 -> {
                    menu.hide();
                    // The last group can't be removed, and a sound plays instead, because refresh,
                    // getTitle and other methods read groups.firstElement().
                    if (groups.size() == 1) {
                        SpeechUtil.playSound("mal.wav");
                    } else {
                        // The group and its tab are removed at the same index to keep them
                        // aligned; the filter blocks and extra buttons are then rebuilt for the
                        // remaining groups.
                        groups.removeElementAt(j);
                        groupMenu.removeTab(j);
                        rebuildGroups();
                        rebuildExtraButtons();
                    }
                };
            }
            Vector tableList = queryService.sessionHelper.getSectionList();
            for (int i = 0; i < tableList.size(); i++) {
                final int j = i;
                items.add(new MenuItem(Messages.format("distribucionDe1", new String[]{((Section) tableList.elementAt(i)).getTableName()}), Messages.format("distribucionDe1", new String[]{((Section) tableList.elementAt(i)).getTableName()}), true, false));
                ((MenuItem) items.lastElement()).action = e2 -> {
                    menu.hide();
                    // Looks for saved distributions whose field 1 equals the section's caption;
                    // when there are some, AccountSearch lets the user pick one. A null result,
                    // from no match or no pick, adds a fresh group for the section; otherwise the
                    // saved report is loaded by its key.
                    Vector keys = new Vector();
                    keys.add(new FilterNode(new FilterCondition(SavedDistributionTable.getInstance().field(1)),
                            new TextValue(((Section) tableList.elementAt(j)).getCaption())));
                    ReferenceValue linkedReport = null;
                    if (queryService.countFor(SavedDistributionTable.getInstance(), keys) > 0) {
                        linkedReport = AccountSearch.search(SavedDistributionTable.getInstance(), keys);
                    }
                    if (linkedReport == null) {
                        groups.add(new ReportPresenter(this, (Section) tableList.elementAt(j)));
                    } else {
                        groups.add(new ReportPresenter(queryService, this, linkedReport.getKey(), null));
                    }
                    // Only the new tab and the extra buttons are refreshed here; the filter blocks
                    // pick up the new group's conditions the next time rebuildGroups runs.
                    groupMenu.addTab(groups.lastElement().getTitle(), groups.lastElement().getGrid());
                    rebuildExtraButtons();
                };
            }
            menu.setRoot(items);
            // The menu opens 10 pixels up and left of the mouse position inside the panel.
            menu.show(getWindow(), getWindow().getPanel().getMousePosition().x - 10, getWindow().getPanel().getMousePosition().y - 10);
        });
        window.setHeader(groupMenu);
        for (ReportPresenter group2 : groups) {
            groupMenu.addTab(group2.getTitle(), group2.getGrid());
        }
        // rebuildExtraButtons ends by calling applyFilters, so the filter selector is also set up
        // when initUi returns.
        rebuildExtraButtons();
    }

    /**
     * Rebuilds groupBlocks from scratch: each condition of each group either joins the first block
     * that already holds a sameAs condition, in that group's slot, or creates a new block whose
     * fields are pre-filled from the group's filter tree. The blocks are then laid into
     * window.filterPanel.
     */
    @SuppressWarnings("unchecked")
    public void rebuildGroups() {
        groupBlocks.clear();
        for (int index = 0; index < groups.size(); index++) {
            for (FilterCondition condition : (Vector<FilterCondition>) groups.get(index).totals.getConditions()) {
                boolean exists = false;
                for (BasePanel p : (Vector<BasePanel>) groupBlocks) {
                    Vector targetRow = (Vector) ((ComponentPanel) p.getControls().firstElement()).tag;
                    for (int i = 0; i < targetRow.size(); i++) {
                        if (condition.sameAs((FilterCondition) targetRow.get(i))) {
                            // The matching block's tag stores this group's own condition in slot
                            // index, so refresh later writes the block's inputs into this group
                            // using its own condition object.
                            targetRow.setElementAt(condition, index);
                            exists = true;
                            break;
                        }
                    }
                    // Both loops stop at the first match, so a condition joins one block only,
                    // even if several blocks could match it.
                    if (exists) {
                        break;
                    }
                }
                if (!exists) {
                    BasePanel newPanel = ElementFactory.createReadOnlyElement(condition);
                    groupBlocks.add(newPanel);
                    // The group's top-level filter nodes are the children of the first child of
                    // the first node in totals.getFilters(). A node with children is scanned
                    // through its children, and a leaf node is scanned alone.
                    for (FilterNode node : (Vector<FilterNode>) ((FilterNode) ((FilterNode) groups.get(index).totals.getFilters().firstElement()).children.firstElement()).children) {
                        Vector internalFilters;
                        if (node.children != null && !node.children.isEmpty()) {
                            internalFilters = node.children;
                        } else {
                            internalFilters = new Vector();
                            internalFilters.add(node);
                        }
                        for (FilterNode internal : (Vector<FilterNode>) internalFilters) {
                            // Only nodes whose expression equals this condition pre-fill the
                            // block. Each field of the new panel whose context equals that
                            // expression receives the node's value, in a form chosen by the column
                            // kind, the node type and the field index i.
                            if (internal.expression != null && internal.expression.equals(condition)) {
                                for (int i = 0; i < newPanel.getFields().size(); i++) {
                                    FilterCondition qualifierColumn = ((BaseField) newPanel.getFields().elementAt(i)).getContext();
                                    if (qualifierColumn.equals(internal.expression)) {
                                        // For lookup and text columns, a node of type 0 skips all
                                        // the branches below and is shown quoted: a value abc
                                        // fills the field with "abc".
                                        if (!(qualifierColumn.column instanceof LookupField) && !(qualifierColumn.column instanceof TextField) || internal.type != 0) {
                                            // In list columns, types 0, 5, 11 and 12 fill only
                                            // field 0 and type 14 fills only field 1. A yes/no/ask
                                            // source gets 1 for type 8 and 2 otherwise; type 11 is
                                            // shown with a leading "!"; a value of 0L is shown as
                                            // "!" alone.
                                            if (qualifierColumn.column instanceof ListField) {
                                                if ((internal.type != 0 || i == 0) && (internal.type != 5 || i == 0)
                                                        && (internal.type != 11 || i == 0) && (internal.type != 12 || i == 0)
                                                        && (internal.type != 14 || i == 1)) {
                                                    if (((ListField) qualifierColumn.column).getSource() instanceof SiNoPreguntar) {
                                                        if (internal.type == 8) {
                                                            ((BaseField) newPanel.getFields().elementAt(i)).setValue(new IntValue(1));
                                                        } else {
                                                            ((BaseField) newPanel.getFields().elementAt(i)).setValue(new IntValue(2));
                                                        }
                                                    } else if (internal.type == 11) {
                                                        ((BaseField) newPanel.getFields().elementAt(i)).setValue(new TextValue("!" + internal.value.getValue()));
                                                    } else if (internal.value.getValue().equals(0L)) {
                                                        ((BaseField) newPanel.getFields().elementAt(i)).setValue(new TextValue("!"));
                                                    } else if (internal.type == 10 && ((ListField) qualifierColumn.column).getSource() instanceof AttachmentBaseTable) {
                                                        // For type 10 over an attachment source, the tabla
                                                        // column (only when the source is also a BaseTable)
                                                        // and the auxiliary field of the matching records
                                                        // are fetched, so that names can be shown instead of
                                                        // keys.
                                                        Vector tmpFields = new Vector();
                                                        if (((ListField) qualifierColumn.column).getSource() instanceof BaseTable) {
                                                            tmpFields.add(new FilterCondition(((BaseTable) ((ListField) qualifierColumn.column).getSource()).getTablaColumn()));
                                                        }
                                                        tmpFields.add(new FilterCondition(((AttachmentBaseTable) ((ListField) qualifierColumn.column).getSource()).getAuxiliaryField()));
                                                        Vector tmpKeys = new Vector();
                                                        tmpKeys.add(new FilterNode(new FilterCondition(((AttachmentBaseTable) ((ListField) qualifierColumn.column).getSource()).primaryKey()), internal.value, 10));
                                                        Vector tmpResult = DatabaseSession.getInstance().queryFromStart((Section) ((ListField) qualifierColumn.column).getSource(), tmpFields, tmpKeys);
                                                        // Rows with two values give "range:auxiliary" and
                                                        // rows with one give the auxiliary text alone, each
                                                        // followed by ", ". Two rows x/a and y/b give "x:a,
                                                        // y:b, ", and the last two characters are cut to
                                                        // give "x:a, y:b".
                                                        StringBuilder names = new StringBuilder();
                                                        for (int j = 0; j < tmpResult.size(); j++) {
                                                            if (((Vector) tmpResult.elementAt(j)).size() > 1) {
                                                                names.append(((ReferenceValue) ((Vector) tmpResult.elementAt(j)).firstElement()).getRange().asText());
                                                                names.append(":" + ((Value) ((Vector) tmpResult.elementAt(j)).elementAt(1)).asText());
                                                            } else {
                                                                names.append(((Value) ((Vector) tmpResult.elementAt(j)).firstElement()).asText());
                                                            }
                                                            names.append(", ");
                                                        }
                                                        if (names.length() > 0) {
                                                            names = new StringBuilder(names.substring(0, names.length() - 2));
                                                        }
                                                        ((BaseField) newPanel.getFields().elementAt(i)).setValue(new TextValue(names.toString()));
                                                    } else if (internal.type == 0 && ((ListField) qualifierColumn.column).getSource() instanceof AttachmentBaseTable && internal.value instanceof LongValue) {
                                                        Vector tmpFields = new Vector();
                                                        // The tabla column is requested only when the
                                                        // auxiliary field has no codes, so the result rows
                                                        // can hold one or two values, which the size check
                                                        // below handles.
                                                        if (((ListField) qualifierColumn.column).getSource() instanceof BaseTable && !((AttachmentBaseTable) ((ListField) qualifierColumn.column).getSource()).getAuxiliaryField().hasCodes) {
                                                            tmpFields.add(new FilterCondition(((BaseTable) ((ListField) qualifierColumn.column).getSource()).getTablaColumn()));
                                                        }
                                                        tmpFields.add(new FilterCondition(((AttachmentBaseTable) ((ListField) qualifierColumn.column).getSource()).getAuxiliaryField()));
                                                        Vector tmpKeys = new Vector();
                                                        tmpKeys.add(new FilterNode(new FilterCondition(((AttachmentBaseTable) ((ListField) qualifierColumn.column).getSource()).primaryKey()), internal.value));
                                                        Vector tmpResult = DatabaseSession.getInstance().queryFromStart((Section) ((ListField) qualifierColumn.column).getSource(), tmpFields, tmpKeys);
                                                        StringBuilder names = new StringBuilder();
                                                        for (int j = 0; j < tmpResult.size(); j++) {
                                                            if (((Vector) tmpResult.elementAt(j)).size() > 1) {
                                                                names.append(((ReferenceValue) ((Vector) tmpResult.elementAt(j)).firstElement()).getRange().asText());
                                                                names.append(":" + ((Value) ((Vector) tmpResult.elementAt(j)).elementAt(1)).asText());
                                                            } else {
                                                                names.append(((Value) ((Vector) tmpResult.elementAt(j)).firstElement()).asText());
                                                            }
                                                            names.append(", ");
                                                        }
                                                        if (names.length() > 0) {
                                                            names = new StringBuilder(names.substring(0, names.length() - 2));
                                                        }
                                                        ((BaseField) newPanel.getFields().elementAt(i)).setValue(new TextValue(names.toString()));
                                                    } else {
                                                        ((BaseField) newPanel.getFields().elementAt(i)).setValue(internal.value);
                                                    }
                                                }
                                            } else if (!(qualifierColumn.column instanceof LookupField) && !(qualifierColumn.column instanceof TextField) || internal.type != 2) {
                                                // For columns outside the listed kinds, type 3 fills
                                                // field 0, type 4 field 1, type 12 field 2, types 0,
                                                // 5 and 11 field 0 and type 14 field 1; a code
                                                // column with type 12 instead fills field 0.
                                                if (!(qualifierColumn.column instanceof RelationField) && !(qualifierColumn.column instanceof DecimalField)
                                                        && !(qualifierColumn.column instanceof JoinField) && !(qualifierColumn.column instanceof ImageField)
                                                        && !(qualifierColumn.column instanceof DateField) && !(qualifierColumn.column instanceof CheckField)
                                                        && !(qualifierColumn.column instanceof NumberField)) {
                                                    if (qualifierColumn.column instanceof CodeField && internal.type == 12 && i == 0) {
                                                        ((BaseField) newPanel.getFields().elementAt(i)).setValue(internal.value);
                                                    } else if ((internal.type != 3 || i == 0) && (internal.type != 4 || i == 1)
                                                            && (internal.type != 12 || i == 2) && (internal.type != 0 || i == 0)
                                                            && (internal.type != 5 || i == 0) && (internal.type != 11 || i == 0)
                                                            && (internal.type != 14 || i == 1)) {
                                                        ((BaseField) newPanel.getFields().elementAt(i)).setValue(internal.value);
                                                    }
                                                } else if ((internal.type != 3 || i == 0) && (internal.type != 4 || i == 1)
                                                        && (internal.type != 12 || i == 2) && (internal.type != 0 || i == 0 || i == 1)
                                                        && (internal.type != 5 || i == 0) && (internal.type != 11 || i == 0)
                                                        && (internal.type != 14 || i == 1)) {
                                                    ((BaseField) newPanel.getFields().elementAt(i)).setValue(internal.value);
                                                }
                                            } else {
                                                String text = ((BaseField) newPanel.getFields().elementAt(i)).getValue().asText();
                                                if (text.length() > 0) {
                                                    text += " ";
                                                }
                                                text += internal.value.asText();
                                                ((BaseField) newPanel.getFields().elementAt(i)).setValue(new TextValue(text));
                                            }
                                        } else {
                                            ((BaseField) newPanel.getFields().elementAt(i)).setValue(new TextValue("\"" + internal.value.getValue() + "\""));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The new block's tag gets one slot per current group, holding the condition
                    // only at this group's index, so refresh writes this block's inputs only into
                    // the group that owns it.
                    Vector targetRowValues = new Vector();
                    for (int i = 0; i < groups.size(); i++) {
                        if (index == i) {
                            targetRowValues.add(condition);
                        } else {
                            targetRowValues.add(null);
                        }
                    }
                    ((ComponentPanel) ((BasePanel) groupBlocks.lastElement()).getControls().firstElement()).tag = targetRowValues;
                }
            }
        }
        // The filter panel is disabled when there are no blocks; it is then cleared and refilled
        // with the labels and controls of every block in order, and updateUI repaints it.
        window.filterPanel.setEnabled(!groupBlocks.isEmpty());
        window.filterPanel.clear();

        for (BasePanel b : (Vector<BasePanel>) groupBlocks) {
            for (HelpLabel t : (Vector<HelpLabel>) b.getLabels()) {
                window.filterPanel.addLabel(t);
            }
            for (ComponentPanel p : (Vector<ComponentPanel>) b.getControls()) {
                window.filterPanel.addControl(p);
            }
        }
        window.getPanel().updateUI();
    }

    /**
     * Aplica filtros activos al selector de resultados.
     */
    public void applyFilters(boolean hasClearOption) {
        // hasFilter is reset first, so when no group has a filter field the selector stays as it
        // was but collapses; activeFilters is replaced even when it ends up empty.
        hasFilter = false;
        Vector filters = new Vector();
        Vector conditionSets = new Vector();

        // Each group that has a filter field in its fifth slot contributes that field together
        // with its own filter tree, and the selector is populated from the two parallel vectors.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.elementAt(i).fifthSlot.get() != null) {
                filters.add(groups.elementAt(i).fifthSlot.get());
                conditionSets.add(groups.elementAt(i).totals.getFilters());
                hasFilter = true;
            }
        }
        if (hasFilter) {
            filterModel.populate(filters, conditionSets, hasClearOption);
        }
        this.activeFilters = filters;
        filterModel.getPanel().setExpanded(hasFilter);
    }

    /**
     * Called by a group when the field its results are filtered by changes: the filter selector
     * is rebuilt from the groups' filter fields.
     */
    void setUpToDate(boolean hasClearOption) {
        applyFilters(hasClearOption);
    }

    /**
     * Called by a group when its conditions change: the shared filter blocks are rebuilt.
     */
    void onFilterChanged() {
        rebuildGroups();
    }

    @Override
    public void setAutoRefresh(boolean value) {
        this.autoRefresh = value;
        refresh();
    }

    @SuppressWarnings("unchecked")
    private void removeValue(Vector existing, FilterCondition newValues) {
        for (int i = existing.size() - 1; i >= 0; i--) {
            if (((FilterNode) existing.get(i)).children != null) {
                removeValue(((FilterNode) existing.get(i)).children, newValues);
                if (((FilterNode) existing.get(i)).children.isEmpty()) {
                    existing.removeElementAt(i);
                    continue;
                }
            }
            if (newValues.equals(((FilterNode) existing.get(i)).expression)) {
                existing.removeElementAt(i);
            }
        }
    }

    /**
     * Ejecuta el reporte pivot.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void refresh() {
        // Repopulating the selector first means the groups are built with a selection list that
        // matches the current filter fields.
        if (hasFilter) {
            applyFilters(true);
        }
        // For each block and each group slot holding a condition, the block's inputs are turned
        // into filter nodes, retargeted to that group's own condition, and they replace the
        // group's old top-level nodes for that condition.
        for (BasePanel b : (Vector<BasePanel>) groupBlocks) {
            Vector temp = new Vector();
            temp.add(b);
            for (int i = 0; i < ((Vector) ((ComponentPanel) b.getControls().firstElement()).tag).size(); i++) {
                FilterCondition newValue = (FilterCondition) ((Vector) ((ComponentPanel) b.getControls().firstElement()).tag).get(i);
                if (newValue == null) {
                    continue;
                }
                // buildSteps runs once per group slot, so every group gets its own node objects;
                // the expressions are overwritten on the next lines, and nodes shared between
                // groups would end up with the wrong condition.
                Vector newValues = FieldBinder.buildSteps(temp, new FilterList(), true);
                for (FilterNode node : (Vector<FilterNode>) newValues) {
                    if (node.expression != null) {
                        node.expression = newValue;
                    } else if (node.children != null) {
                        for (FilterNode node2 : (Vector<FilterNode>) node.children) {
                            node2.expression = newValue;
                        }
                    }
                }
                Vector totalFilters = groups.get(i).totals.getFilters();
                Vector targetFilters = ((FilterNode) ((FilterNode) totalFilters.firstElement()).children.firstElement()).children;
                removeValue(targetFilters, newValue);
                targetFilters.addAll(newValues);
                groups.get(i).totals.setFilters(totalFilters);
            }
        }
        // Merge phase: the first group supplies headers, rows and footers, and each later group
        // adds its value columns and joins its rows by label.
        Vector headers = null;
        Vector rows = null;
        Vector footers = null;
        resultRows = null;
        columnKeys = null;

        for (int i = 0; i < groups.size(); i++) {
            ReportPresenter group = groups.get(i);
            ReportColumns results = group.buildReport(filterModel);
            // Only the first group decides the display. A drill-down table is used when
            // autoRefresh is on, the first column is a list field over a section or an id field,
            // and the group has neither a primary sub-grouping nor percent mode.
            if (i == 0) {
                if (autoRefresh && (((FilterCondition) group.columns.firstElement()).column instanceof ListField && ((ListField) ((FilterCondition) group.columns.firstElement()).column).getSource() instanceof Section || ((FilterCondition) group.columns.firstElement()).column instanceof IdField) && !group.hasPrimary && !group.isPercentMode()) {
                    Section drillDownSource;
                    if (((FilterCondition) group.columns.firstElement()).column instanceof IdField) {
                        drillDownSource = ((FilterCondition) group.columns.firstElement()).column.getOwner();
                    } else {
                        drillDownSource = (Section) ((ListField) ((FilterCondition) group.columns.firstElement()).column).getSource();
                    }
                    // An existing drill-down table is kept while its owner section stays the same,
                    // so its selection survives reruns; a new one is loaded with selectedIds only
                    // when its section is sourceEntity.
                    if (drillDown != null) {
                        if (!drillDown.getOwner().equals(drillDownSource)) {
                            drillDown = new SortableTable(drillDownSource, true, null, this::openDetail, queryService, false, false, false, true);
                            if (sourceEntity == drillDownSource) {
                                drillDown.loadKeys(selectedIds);
                            }
                        }
                    } else {
                        drillDown = new SortableTable(drillDownSource, true, null, this::openDetail, queryService, false, false, false, true);
                        if (sourceEntity == drillDownSource) {
                            drillDown.loadKeys(selectedIds);
                        }
                    }
                } else {
                    drillDown = null;
                }
            }
            if (headers == null) {
                headers = results.headers;
                rows = results.rows;
                footers = results.footers;
                // With several groups, every header after the label column gets the prefix "1-",
                // and later groups get "2-", "3-" and so on, so columns with the same name stay
                // distinguishable.
                if (groups.size() > 1) {
                    for (int j = 1; j < headers.size(); j++) {
                        headers.setElementAt("1-" + (String) headers.elementAt(j), j);
                    }
                }
                // One section entry per value column, and per row one criteria list for each value
                // column, or a single null when the group has no criteria for that cell.
                columnKeys = new Vector();
                for (int j = 1; j < headers.size(); j++) {
                    columnKeys.add(group.section);
                }
                resultRows = new Vector();
                for (int j = 0; j < rows.size(); j++) {
                    resultRows.add(new ChannelLists());
                    ((ChannelLists) resultRows.lastElement()).channels = new Vector();
                    for (int k = 1; k < ((Vector) rows.elementAt(j)).size(); k++) {
                        ((ChannelLists) resultRows.lastElement()).channels.add(new Vector());
                        Vector cellCriteria = group.getCellCriteria(j, k);
                        if (cellCriteria == null) {
                            ((Vector) ((ChannelLists) resultRows.lastElement()).channels.lastElement()).add(null);
                        } else {
                            ((Vector) ((ChannelLists) resultRows.lastElement()).channels.lastElement()).addAll(cellCriteria);
                        }
                    }
                }
            } else {
                for (int j = 1; j < results.headers.size(); j++) {
                    headers.add((i + 1) + "-" + (String) results.headers.elementAt(j));
                    footers.add((Value) results.footers.elementAt(j));
                    columnKeys.add(group.section);
                }
                // Rows are joined when their label at column 0 is equal; the first equal row wins.
                // A label not yet present adds a new row at the end.
                for (int j = 0; j < results.rows.size(); j++) {
                    int idx = -1;
                    for (int k = 0; k < rows.size(); k++) {
                        if (((Value) ((Vector) results.rows.elementAt(j)).elementAt(0)).equals(((Vector) rows.elementAt(k)).elementAt(0))) {
                            idx = k;
                            break;
                        }
                    }
                    if (idx == -1) {
                        resultRows.add(new ChannelLists());
                        ((ChannelLists) resultRows.lastElement()).channels = new Vector();
                        rows.add(new Vector());
                        ((Vector) rows.lastElement()).add((Value) ((Vector) results.rows.elementAt(j)).firstElement());
                        // headers already holds this group's columns, so the difference gives the
                        // number of earlier value columns. For example, 3 earlier value columns
                        // plus 2 new ones give 6 headers against 3 of this group, so 3 null cells
                        // come before its values.
                        for (int k = 0; k < headers.size() - results.headers.size(); k++) {
                            ((Vector) rows.lastElement()).add(null);
                            ((ChannelLists) resultRows.lastElement()).channels.add(new Vector());
                            ((Vector) ((ChannelLists) resultRows.lastElement()).channels.lastElement()).add(null);
                        }
                        for (int k = 1; k < ((Vector) results.rows.elementAt(j)).size(); k++) {
                            ((Vector) rows.lastElement()).add((Value) ((Vector) results.rows.elementAt(j)).elementAt(k));
                            ((ChannelLists) resultRows.lastElement()).channels.add(new Vector());
                            Vector cellCriteria = group.getCellCriteria(j, k);
                            if (cellCriteria == null) {
                                ((Vector) ((ChannelLists) resultRows.lastElement()).channels.lastElement()).add(null);
                            } else {
                                ((Vector) ((ChannelLists) resultRows.lastElement()).channels.lastElement()).addAll(cellCriteria);
                            }
                        }
                    } else {
                        for (int k = 1; k < ((Vector) results.rows.elementAt(j)).size(); k++) {
                            ((Vector) rows.elementAt(idx)).add((Value) ((Vector) results.rows.elementAt(j)).elementAt(k));
                            ((ChannelLists) resultRows.elementAt(idx)).channels.add(new Vector());
                            Vector cellCriteria = group.getCellCriteria(j, k);
                            if (cellCriteria == null) {
                                ((Vector) ((ChannelLists) resultRows.elementAt(idx)).channels.lastElement()).add(null);
                            } else {
                                ((Vector) ((ChannelLists) resultRows.elementAt(idx)).channels.lastElement()).addAll(cellCriteria);
                            }
                        }
                    }
                }
                // Rows missing from this group are padded with nulls and any extra cells are
                // trimmed, so every row and every channel list matches the header width.
                for (int j = 0; j < rows.size(); j++) {
                    while (((Vector) rows.get(j)).size() > headers.size()) {
                        ((Vector) rows.get(j)).removeElementAt(((Vector) rows.get(j)).size() - 1);
                    }
                    while (((Vector) rows.elementAt(j)).size() < headers.size()) {
                        ((Vector) rows.elementAt(j)).add(null);
                    }
                    while (((ChannelLists) resultRows.elementAt(j)).channels.size() < headers.size() - 1) {
                        ((ChannelLists) resultRows.elementAt(j)).channels.add(new Vector());
                        ((Vector) ((ChannelLists) resultRows.elementAt(j)).channels.lastElement()).add(null);
                    }
                }
            }
        }
        // Each null cell is replaced by a zero of its column's type, taken from the first non-null
        // cell of the column. Currency and decimal columns keep their decimals, date columns get a
        // CalendarDate or DateTime built with false, and all other columns get IntValue 0. One
        // instance is shared by every filled cell of the column.
        for (int j = 1; j < headers.size(); j++) {
            Value defaultValue = null;
            for (int k = 0; k < rows.size(); k++) {
                if (((Vector) rows.elementAt(k)).elementAt(j) != null) {
                    defaultValue = (Value) ((Vector) rows.elementAt(k)).elementAt(j);
                    break;
                }
            }
            Value value;
            if (defaultValue instanceof CurrencyValue) {
                value = new CurrencyValue(0L, ((CurrencyValue) defaultValue).getDecimals());
            } else if (defaultValue instanceof DecimalValue) {
                value = new DecimalValue(0L, ((DecimalValue) defaultValue).getDecimals());
            } else if (defaultValue instanceof CalendarDate) {
                value = new CalendarDate(false);
            } else if (defaultValue instanceof DateTime) {
                value = new DateTime(false);
            } else {
                value = new IntValue(0);
            }
            for (int k = 0; k < rows.size(); k++) {
                if (((Vector) rows.elementAt(k)).elementAt(j) == null) {
                    ((Vector) rows.elementAt(k)).setElementAt(value, j);
                }
            }
        }
        // calls refers to the row vector itself, not a copy, so the formula values appended to
        // rows below are also visible through resultRows.
        for (int i = 0; i < rows.size(); i++) {
            ((ChannelLists) resultRows.elementAt(i)).calls = (Vector) rows.elementAt(i);
        }
        // Prefixes: '@' accumulates, 'n&' applies a moving average of n rows, 'n#' sets the result type (0-6)
        String[] expressions = window.calculationsField.getText5().split(";");
        Vector subtotalTypes = new Vector();
        Vector movingAverageValues = new Vector();
        HashSet cumulative = new HashSet();
        // Each expression is parsed in order. '@' anywhere marks a running sum and its first
        // occurrence is removed. The text before '#' (or between '&' and '#' when '&' comes first)
        // is parsed as the type, clamped to 0..6, and stays 2 when unparsable. Then "n&" sets the
        // averaging radius. Example: "3&@2#A+B" gives type 2, radius 3, a running sum and the
        // formula "A+B".
        for (int i = 0; i < expressions.length; i++) {
            String expression = expressions[i].trim();
            int type = 2;
            int avg = 0;
            if (expression.indexOf("@") > -1) {
                cumulative.add(i);
                expressions[i] = expression.replaceFirst("@", "");
                expression = expressions[i];
            }
            int pos = expression.indexOf("#");
            int pos2 = expression.indexOf("&");
            if (pos > -1) {
                String typeValue = expression.substring(0, pos);
                if (pos2 > -1 && pos2 < pos) {
                    typeValue = expression.substring(pos2 + 1, pos);
                }
                try {
                    type = Integer.parseInt(typeValue);
                } catch (Exception e) {
                }
                if (type < 0) {
                    type = 0;
                }
                if (type > 6) {
                    type = 6;
                }
                expressions[i] = expression.substring(pos + 1);
                if (pos2 > -1 && pos2 < pos) {
                    expressions[i] = expression.substring(0, pos2 + 1) + expression.substring(pos + 1);
                }
            }
            String remaining = expressions[i];
            int avgPos = remaining.indexOf("&");
            if (avgPos > -1) {
                String avgValue = remaining.substring(0, avgPos);
                try {
                    avg = Integer.parseInt(avgValue);
                } catch (Exception e) {
                }
                if (avg < 0) {
                    avg = 0;
                }
                expressions[i] = remaining.substring(avgPos + 1);
            }
            subtotalTypes.add(type);
            movingAverageValues.add(avg);
        }
        // Width of a row before any formula column is appended; the averaging and running-sum
        // passes read formula i's value at index numCells + i.
        int numCells = 0;
        if (!rows.isEmpty()) {
            numCells = ((Vector) rows.get(0)).size();
        }
        // Cells are referenced by letter: A, B, ... from the left and ..., Y, Z from the right
        for (int i = 0; i < expressions.length; i++) {
            String expression = expressions[i].trim();
            if (!expression.isEmpty()) {
                for (int k = 0; k < rows.size(); k++) {
                    String newRow = expression;
                    // Value column j (counting from 1) is letter 'A' + j - 1 while j < 24. The
                    // last columns are also lettered back from Z: in a row of width 5, column 4 is
                    // Z and column 1 is both A and W. In rows of width 24 or more, only the last
                    // three columns get X, Y and Z.
                    for (int j = 1; j < ((Vector) rows.elementAt(k)).size(); j++) {
                        if (j < 24) {
                            String var = String.valueOf((char) (65 + j - 1));
                            // When the formula calls Math functions, every 'M' that doesn't start
                            // "Math." is first doubled to "MM", and "MM" is then substituted, so
                            // "Math.max" keeps its 'M'. The search resumes past the inserted pair.
                            if (var.equals("M") && newRow.contains("Math.")) {
                                var = "MM";
                                int aux = -1;
                                do {
                                    aux = newRow.indexOf("M", aux + 1);
                                    if (aux > -1 && !newRow.startsWith("Math.", aux)) {
                                        String prefix = newRow.substring(0, aux);
                                        aux++;
                                        newRow = prefix + "MM" + newRow.substring(aux);
                                    }
                                } while (aux != -1);
                            }
                            // Dates are substituted as their numbers and times as minutes of the
                            // day; other values are substituted as their text in parentheses, so
                            // signs survive: A = -5 and B = 3 turn "A-B" into "(-5)-(3)".
                            if (((Vector) rows.elementAt(k)).elementAt(j) instanceof CalendarDate) {
                                newRow = newRow.replace(var, String.valueOf(((CalendarDate) ((Vector) rows.elementAt(k)).elementAt(j)).toNumber()));
                            } else if (((Vector) rows.elementAt(k)).elementAt(j) instanceof DateTime) {
                                newRow = newRow.replace(var, String.valueOf(((DateTime) ((Vector) rows.elementAt(k)).elementAt(j)).toNumber()));
                            } else if (((Vector) rows.elementAt(k)).elementAt(j) instanceof TimeOfDay) {
                                newRow = newRow.replace(var, String.valueOf(((TimeOfDay) ((Vector) rows.elementAt(k)).elementAt(j)).getMinutesOfDay()));
                            } else {
                                newRow = newRow.replace(var, "(" + ((Value) ((Vector) rows.elementAt(k)).elementAt(j)).asText() + ")");
                            }
                        }
                        if (j >= ((Vector) rows.get(k)).size() - Math.max(27 - ((Vector) rows.get(k)).size(), 3)) {
                            String var = String.valueOf((char) (90 - ((Vector) rows.get(k)).size() + j + 1));
                            if (var.equals("M") && newRow.contains("Math.")) {
                                var = "MM";
                                int aux = -1;
                                do {
                                    aux = newRow.indexOf("M", aux + 1);
                                    if (aux > -1 && !newRow.startsWith("Math.", aux)) {
                                        String prefix = newRow.substring(0, aux);
                                        aux++;
                                        newRow = prefix + "MM" + newRow.substring(aux);
                                    }
                                } while (aux != -1);
                            }

                            if (((Vector) rows.elementAt(k)).elementAt(j) instanceof CalendarDate) {
                                newRow = newRow.replace(var, String.valueOf(((CalendarDate) ((Vector) rows.elementAt(k)).elementAt(j)).toNumber()));
                            } else if (((Vector) rows.elementAt(k)).elementAt(j) instanceof DateTime) {
                                newRow = newRow.replace(var, String.valueOf(((DateTime) ((Vector) rows.elementAt(k)).elementAt(j)).toNumber()));
                            } else if (((Vector) rows.elementAt(k)).elementAt(j) instanceof TimeOfDay) {
                                newRow = newRow.replace(var, String.valueOf(((TimeOfDay) ((Vector) rows.elementAt(k)).elementAt(j)).getMinutesOfDay()));
                            } else {
                                newRow = newRow.replace(var, "(" + ((Value) ((Vector) rows.elementAt(k)).elementAt(j)).asText() + ")");
                            }
                        }
                    }

                    ((Vector) rows.elementAt(k)).add(FixedPointMath.evalMicros(newRow, (int) (subtotalTypes.get(i))));
                }
            }
        }
        for (int i = 0; i < expressions.length; i++) {
            String expression = expressions[i].trim();
            if (!expression.isEmpty()) {
                headers.add(expression);
                String newRow = expression;
                // The footer formula is evaluated on the footers with the same lettering. If any
                // footer in the value columns is text, the footer instead becomes the sum of that
                // formula's column over all rows, as a DecimalValue.
                boolean flag = true;

                for (int j = 1; j < footers.size(); j++) {
                    if (footers.elementAt(j) instanceof TextValue) {
                        flag = false;

                        break;
                    }

                    if (j < 24) {
                        String var = String.valueOf((char) (65 + j - 1));
                        if (var.equals("M") && newRow.contains("Math.")) {
                            var = "MM";
                            int aux = -1;

                            do {
                                aux = newRow.indexOf("M", aux + 1);
                                if (aux > -1 && !newRow.startsWith("Math.", aux)) {
                                    String prefix = newRow.substring(0, aux);
                                    aux++;
                                    newRow = prefix + "MM" + newRow.substring(aux);
                                }
                            } while (aux != -1);
                        }

                        newRow = newRow.replace(var, "(" + ((Value) footers.elementAt(j)).asText() + ")");
                    }

                    if (j >= footers.size() - Math.max(27 - footers.size(), 3)) {
                        String var = String.valueOf((char) (90 - footers.size() + j + 1));
                        if (var.equals("M") && newRow.contains("Math.")) {
                            var = "MM";
                            int aux = -1;

                            do {
                                aux = newRow.indexOf("M", aux + 1);
                                if (aux > -1 && !newRow.startsWith("Math.", aux)) {
                                    String prefix = newRow.substring(0, aux);
                                    aux++;
                                    newRow = prefix + "MM" + newRow.substring(aux);
                                }
                            } while (aux != -1);
                        }

                        newRow = newRow.replace(var, "(" + ((Value) footers.elementAt(j)).asText() + ")");
                    }
                }

                if (flag) {
                    footers.add(FixedPointMath.evalMicros(newRow, (int) (subtotalTypes.get(i))));
                } else {
                    // The formula's column is counted from the end of the first row: with 5 cells
                    // after 2 expressions, formula 0 sits at index 3.
                    int col = ((Vector) rows.firstElement()).size() - expressions.length + i;
                    DecimalValue dv = new DecimalValue(0L, (Integer) subtotalTypes.get(i));

                    for (Vector row : (Vector<Vector>) rows) {
                        dv.add((DecimalValue) row.get(col));
                    }

                    footers.add(dv);
                }
            }
        }

        // Apply moving average
        for (int i = 0; i < expressions.length; i++) {
            if (!expressions[i].trim().isEmpty() && (int) (movingAverageValues.get(i)) > 0 && !rows.isEmpty()) {
                // A radius n averages a window of 2n + 1 rows, with positions before the first row
                // or after the last one taking the value of that end row. For n = 1 and raw values
                // 10, 20, 60, the sums are 10+10+20, 10+20+60 and 20+60+60; each sum goes to
                // divideToMicrosPercent with the multiplier (2n + 1) * 100.
                long multiplier = ((int) (movingAverageValues.get(i)) * 2 + 1) * 100;

                Vector averages = new Vector();
                for (int j = 0; j < rows.size(); j++) {
                    long average = 0L;
                    for (int k = j - (int) (movingAverageValues.get(i)); k <= (int) (movingAverageValues.get(i)) + j; k++) {
                        if (k < 0) {
                            average += (Long) ((Value) ((Vector) rows.get(0)).get(i + numCells)).getValue();
                        } else if (k >= rows.size()) {
                            average += (Long) ((Value) ((Vector) rows.get(rows.size() - 1)).get(i + numCells)).getValue();
                        } else {
                            average += (Long) ((Value) ((Vector) rows.get(k)).get(i + numCells)).getValue();
                        }
                    }

                    long microPercentResult = FixedPointMath.divideToMicrosPercent(average, multiplier).longValue();
                    averages.add(FixedPointMath.fromMicros(microPercentResult, (int) (subtotalTypes.get(i))));
                }

                for (int j = 0; j < rows.size(); j++) {
                    ((Vector) rows.elementAt(j)).setElementAt((Value) averages.get(j), i + numCells);
                }
            }
        }

        // Apply cumulative sums
        for (int i = 0; i < expressions.length; i++) {
            // The running sum adds raw long values in row order and converts each total back with
            // the formula's type: raw 1, 2, 3 give 1, 3, 6. It runs after averaging, so "@"
            // combined with "n&" accumulates the averaged values.
            if (!expressions[i].trim().isEmpty() && cumulative.contains(i) && !rows.isEmpty()) {
                Vector averages = new Vector();
                long lastTotal = 0L;
                for (Vector row : (Vector<Vector>) rows) {
                    lastTotal += (Long) ((Value) row.get(i + numCells)).getValue();
                    averages.add(FixedPointMath.fromMicros(lastTotal, (int) (subtotalTypes.get(i))));
                }
                for (int j = 0; j < rows.size(); j++) {
                    ((Vector) rows.elementAt(j)).setElementAt((Value) averages.get(j), i + numCells);
                }
            }
        }

        // Sort by cell value
        int index = -1;
        // The first letter of the order field selects a column by the same lettering as the
        // formulas, counted over the footer width. The A-based letters are tried before the
        // Z-based ones.
        if (!this.window.orderField.getText5().trim().isEmpty()) {
            char var = this.window.orderField.getText5().trim().toUpperCase().charAt(0);

            for (int j = 1; j < footers.size() && j < 24; j++) {
                if (var == (char) (65 + j - 1)) {
                    index = j;
                    break;
                }
            }
            if (index == -1) {
                for (int j = 1; j < footers.size(); j++) {
                    if (var == (char) (90 - footers.size() + j + 1)) {
                        index = j;
                        break;
                    }
                }
            }
        }
        int sortIndex = index;
        // Without an order column, rows sort ascending by label; with one, they sort descending by
        // that column's value. Sorting resultRows reorders the calls vectors, and rows2 is rebuilt
        // from them in the sorted order.
        if (index == -1) {
            resultRows.sort(Comparator.comparing((ChannelLists a) -> (Value) a.calls.elementAt(0)));
        } else {
            resultRows.sort((Comparator<ChannelLists>) (a, b) -> ((Value) b.calls.elementAt(sortIndex)).compareTo((Value) a.calls.elementAt(sortIndex)));
        }
        Vector rows2 = new Vector();
        for (ChannelLists cl : (Vector<ChannelLists>) resultRows) {
            rows2.add(cl.calls);
        }
        // The footer label shows the row count before the limit is applied, for example "Total
        // (120)" when 10 rows are shown.
        footers.setElementAt(new TextValue(Messages.get("total") + " (" + rows2.size() + ")"), 0);

        // Limit rows
        if (this.window.limitSpinner.getValue().getInteger() > 0) {
            int maxRows = this.window.limitSpinner.getValue().getInteger();
            while (rows2.size() > maxRows) {
                rows2.removeElementAt(rows2.size() - 1);
            }
        }

        String[] notesContainer = notes.split("\n");
        for (int i = 0; i < notesContainer.length; i++) {
            if (headers.size() > i + 1 && notesContainer[i].trim().length() > 0) {
                headers.setElementAt(notesContainer[i], i + 1);
            }
        }
        // Chart data comes from the sorted and limited rows, and cellValues is column-major, with
        // one vector per header after the label.
        rowLabels = new Vector();
        cellValues = new Vector();
        columnTitles = new Vector();
        for (int i = 1; i < headers.size(); i++) {
            columnTitles.add(new TextValue((String) headers.elementAt(i)));
            cellValues.add(new Vector());
        }

        for (int i = 0; i < rows2.size(); i++) {
            rowLabels.add((Value) ((Vector) rows2.elementAt(i)).elementAt(0));
            for (int j = 1; j < ((Vector) rows2.elementAt(i)).size(); j++) {
                ((Vector) cellValues.elementAt(j - 1)).add((Value) ((Vector) rows2.elementAt(i)).elementAt(j));
            }
        }
        title = (String) headers.get(0);
        if (autoRefresh && drillDown != null) {
            // For the drill-down table the label header is removed. Each row labelled by a
            // reference loses its label and is stored under that reference's key, and the table is
            // loaded by primary key with those keys. The sort index drops by one because the label
            // column is gone.
            headers.removeElementAt(0);
            Vector selectorValues = new Vector();
            Vector keys = new Vector();
            HashMap<Long, Vector> grouped = new HashMap();
            for (Vector row : (Vector<Vector>) rows2) {
                if (row.firstElement() instanceof ReferenceValue) {
                    keys.add(((ReferenceValue) row.firstElement()).getKey());
                    row.removeElementAt(0);
                    grouped.put(((LongValue) keys.lastElement()).getLong(), row);
                }
            }
            selectorValues.add(new FilterNode(new FilterCondition(drillDown.getOwner().primaryKey()), keys));
            window.setResults(drillDown);
            drillDown.loadData(selectorValues, grouped, headers);
            if (index > -1) {
                drillDown.sortByIndex(index - 1, SortOrder.DESCENDING);
            }
        } else {
            window.showResults(headers, rows2, footers);
        }
    }

    public void rebuildExtraButtons() {
        Vector m = new Vector();
        // Extra buttons exist only for a single group: a listing of the last cell used, plus one
        // entry per saved listing on the group's section. With several groups, an empty menu is
        // set.
        if (groups.size() == 1) {
            m.add(new ActionMenuItem(null, Messages.get("listado"), e -> openDetail(lastX, lastY)));
            // Reads fields 1, 2, 3 and 0 and the primary key of saved records whose field 1 equals
            // the section's caption; element 3 is then the entry's text and element 4 its key.
            Vector fields = new Vector();
            fields.add(new FilterCondition(SavedDistributionTable.getInstance().field(1)));
            fields.add(new FilterCondition(SavedDistributionTable.getInstance().field(2)));
            fields.add(new FilterCondition(SavedDistributionTable.getInstance().field(3)));
            fields.add(new FilterCondition(SavedDistributionTable.getInstance().field(0)));
            fields.add(new FilterCondition(SavedDistributionTable.getInstance().primaryKey()));
            Vector criteria = new Vector();
            criteria.add(new FilterNode(new FilterCondition(SavedDistributionTable.getInstance().field(1)), new TextValue(groups.firstElement().section.getCaption())));
            Vector data = queryService.queryFromStart((Section) SavedDistributionTable.getInstance(), fields, criteria);
            for (Vector vector : (Vector<Vector>) data) {
                Section t = null;
                for (Section t2 : (Vector<Section>) queryService.sessionHelper.getSections()) {
                    if (t2 == null) {
                        continue;
                    }
                    if (t2.getCaption().equals(((Value) vector.firstElement()).asText())) {
                        t = t2;
                        break;
                    }
                }
                // The section whose caption matches field 1 must equal the group's rows before the
                // saved listing is offered.
                if (t != null && t.equals(groups.firstElement().rows)) {
                    m.add(new ActionMenuItem(null, ((Value) vector.elementAt(3)).asText(), e -> {
                        // The entry opens the saved listing limited to the criteria of the last
                        // cell used, and does nothing when that cell has no criteria.
                        Vector row = groups.firstElement().getCellCriteria(lastX, lastY);
                        if (row != null) {
                            MenuActions.showSavedListing((LongValue) vector.elementAt(4), null, row);
                        }
                    }));
                }
            }
        }
        this.window.setExtraButtons(m);
        // applyFilters(false) runs on every rebuild, so adding or removing a group also refreshes
        // the filter selector.
        applyFilters(false);
    }

    @Override
    public void showPrintMenu() {
        PopupMenuPanel menu = new PopupMenuPanel();
        menu.addChild(new ActionMenuItem(null, Messages.get("impresionAutomatica"), e -> {
            // The automatic print builds the layout on its own thread with no configuration; any
            // exception is only printed, and the preview opens only when a layout was returned.
            new Thread(() -> {
                try {
                    PrintLayout layout = buildLayout(null);

                    if (layout != null) {
                        ReportBuilder.showPreview(1, vi -> {
                            return layout;
                        });
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }).start();
        }));
        // The multiple print is offered only when a filter field exists and the selector's
        // selected index is above 0; MultiplePrintThread does the work while the progress dialog
        // is shown.
        if (hasFilter && filterModel.getSelectedIndex() > 0) {
            menu.addChild(new ActionMenuItem(null, Messages.get("listadoMultiple"), e -> {
                ProgressDialog dialog = new ProgressDialog(Messages.get("imprimir"), false, true);
                dialog.setProgress(filterModel.getSelectedIndex() + 1);
                MultiplePrintThread thread = new MultiplePrintThread(this, "ImpresionMultiple", dialog);
                thread.start();
            }));
        }
        menu.addChild(new ActionMenuItem(null, "HTML", e -> {
            // The HTML export writes the title, each group's name and grouping columns, and the
            // table's layout model to a temporary file, opens it, and marks it for deletion when
            // the JVM exits.
            StringBuilder builder = new StringBuilder("<html><head><title>" + this.getTitle() + "</title>" + ThemeManager.htmlStyle + "</head><body>");
            builder.append("<h1>" + this.getTitle() + "</h1>");
            builder.append("<p><strong>");
            for (ReportPresenter group : groups) {
                builder.append(group.totals.getName());
                builder.append(Messages.get("agruparPor") + ": ").append(((FilterCondition) group.columns.elementAt(0)).column.getName());
                if (group.columns.size() > 1) {
                    builder.append(", ").append(((FilterCondition) group.columns.elementAt(1)).column.getName());
                }
            }
            builder.append("</strong></p>");
            builder.append(this.window.getTable().getLayoutModel());
            builder.append("</body></html>");
            File file = FileDialogs.createTempExportable("ficha", ".html", new TextValue(builder.toString()));
            DeviceUtils.openFile(file);
            file.deleteOnExit();
        }));
        menu.showAt(this.window.toolbar, 10, 10);
    }

    /**
     * Builds two parallel vectors: keyNames holds section titles and keys holds, at the same
     * index, the list of entries for that section, each entry itself a vector of texts or values.
     * They go to ReportBuilder with the drill-down table and the grid.
     */
    PrintLayout buildLayout(ReportLayout configuration) {
        Vector keyNames = new Vector();
        Vector keys = new Vector();
        for (int i = 0; i < groups.size(); i++) {
            ReportPresenter group = groups.get(i);
            keyNames.add((i + 1) + "-" + group.getTitle());
            keys.add(new Vector());
            // && binds tighter than ||, so the filter section appears when the group has filters,
            // or when it has a filter field and the selector has a selection.
            if (group.totals.getFilters().size() > 0 || group.fifthSlot.get() != null && filterModel.getSelection() != null) {
                keyNames.add(Messages.get("filtro"));
                if (group.totals.getFilters().size() > 0) {
                    keys.add(group.totals.getKeys());
                } else {
                    keys.add(new Vector());
                }
                if (group.fifthSlot.get() != null && filterModel.getSelection() != null) {
                    ((Vector) keys.lastElement()).add(new Vector());
                    ((Vector) ((Vector) keys.lastElement()).lastElement()).add(group.fifthSlot.get().getLabel());
                    ((Vector) ((Vector) keys.lastElement()).lastElement()).add(filterModel.getSelection());
                }
            }
            // The "group by" section gets the main field's label, followed by " / third" when the
            // group has a primary sub-grouping; with detail, a second entry holds the second
            // field, and a "results" section holds the grid's selected label.
            keyNames.add(Messages.get("agruparPor"));
            keys.add(new Vector());
            ((Vector) keys.lastElement()).add(new Vector());
            String text = group.mainSlot.get().getLabel();
            if (group.hasPrimary) {
                text += " / " + group.thirdSlot.get().getLabel();
            }
            ((Vector) ((Vector) keys.lastElement()).lastElement()).add(text);
            if (group.hasDetail) {
                ((Vector) keys.lastElement()).add(new Vector());
                text = group.secondSlot.get().getLabel();
                if (group.hasSecondary) {
                    text += " / " + group.fourthSlot.get().getLabel();
                }
                ((Vector) ((Vector) keys.lastElement()).lastElement()).add(text);
                keyNames.add(Messages.get("resultados"));
                keys.add(new Vector());
                ((Vector) keys.lastElement()).add(new Vector());
                ((Vector) ((Vector) keys.lastElement()).lastElement()).add(group.grid.getSelectedLabel());
            }
        }
        // A given configuration is reset to print every section and entry; without one,
        // ReportBuilder.createPrintSettings builds it.
        if (configuration != null) {
            // Both the rows and the columns of the configuration are rebuilt to match keyNames and
            // keys, so every index lines up with the new sections.
            configuration.rows.clear();
            configuration.columns.clear();

            for (int i = 0; i < keyNames.size(); i++) {
                configuration.rows.add(true);
                configuration.columns.add(new Vector());

                for (int j = 0; j < ((Vector) keys.elementAt(i)).size(); j++) {
                    ((Vector) configuration.columns.lastElement()).add(true);
                }
            }
        } else {
            configuration = ReportBuilder.createPrintSettings(getTitle(), keyNames, keys);
        }

        return ReportBuilder.buildLayout(keyNames, keys, drillDown, this.window.getTable(), configuration);
    }

    @Override
    public void showChartType() {
        // Picks the chart type from the results. Dated labels without resolution 5 or 7, or
        // datetime labels, give 0; dated labels with resolution 5 or 7, or more than one column,
        // give 1; a province source gives 5; a country-type source gives 6 or 7; anything else
        // gives 4. It reads rowLabels, so it needs a prior refresh.
        if (rowLabels.size() > 0 && (rowLabels.elementAt(0) instanceof CalendarDate && ((CalendarDate) rowLabels.firstElement()).getResolution() != 5 && ((CalendarDate) rowLabels.firstElement()).getResolution() != 7 || rowLabels.elementAt(0) instanceof DateTime)) {
            openChart(0);
        } else if (rowLabels.size() > 0 && rowLabels.elementAt(0) instanceof CalendarDate && (((CalendarDate) rowLabels.firstElement()).getResolution() == 5 || ((CalendarDate) rowLabels.firstElement()).getResolution() == 7)) {
            openChart(1);
        } else if (columnTitles.size() > 1) {
            openChart(1);
        } else if (((FilterCondition) groups.firstElement().columns.elementAt(0)).column instanceof ListField && ((ListField) ((FilterCondition) groups.firstElement().columns.elementAt(0)).column).getSource() instanceof ProvinciaTable) {
            openChart(5);
        } else if (((FilterCondition) groups.firstElement().columns.elementAt(0)).column instanceof ListField && ((ListField) ((FilterCondition) groups.firstElement().columns.elementAt(0)).column).getSource() instanceof CountryTypes) {
            ExponentialChartShapes chart2 = new ExponentialChartShapes();
            CurveChartShapes chart = new CurveChartShapes();
            // Between the two shape sets, the one leaving fewer labels unmatched is chosen; a tie
            // selects 6.
            if (chart2.countUnmatched(rowLabels) <= chart.countUnmatched(rowLabels)) {
                openChart(6);
            } else {
                openChart(7);
            }
        } else {
            openChart(4);
        }
    }

    @Override
    public void applySelection() {
        // Opens a listing of the first group's list source limited to the rows in view. Nothing
        // opens when the first column isn't a list over a section.
        if (((FilterCondition) groups.firstElement().columns.elementAt(0)).column instanceof ListField && ((ListField) ((FilterCondition) groups.firstElement().columns.elementAt(0)).column).getSource() instanceof Section) {
            Section t = (Section) ((ListField) ((FilterCondition) groups.firstElement().columns.elementAt(0)).column).getSource();
            if (drillDown != null) {
                // A source that is an AttachmentBaseTable but not a BaseTable is listed by a
                // type-5 condition on its auxiliary field, built from the names of the selected
                // keys joined by ", "; any other source is listed by primary key.
                if (t instanceof AttachmentBaseTable && !(t instanceof BaseTable)) {
                    Vector fields = new Vector();
                    fields.add(new FilterCondition(((AttachmentBaseTable) t).getAuxiliaryField()));
                    Vector criteria = new Vector();
                    criteria.add(new FilterNode(new FilterCondition(t.primaryKey()), drillDown.getSelectedKeys()));
                    Vector result = queryService.queryFromStart(t, fields, criteria);
                    StringBuilder names = new StringBuilder();
                    for (Vector v : (Vector<Vector>) result) {
                        names.append(((Value) v.firstElement()).asText()).append(", ");
                    }
                    Vector newCriteria = new Vector();
                    newCriteria.add(new FilterNode(new FilterCondition(((AttachmentBaseTable) t).getAuxiliaryField()), new TextValue(names.toString()), 5));
                    MenuActions.showListing(t, newCriteria, false);
                } else {
                    Vector c = new Vector();
                    c.add(new FilterNode(new FilterCondition(t.primaryKey()), drillDown.getSelectedKeys()));
                    MenuActions.showListing(t, c, true);
                }
            } else if (t instanceof AttachmentBaseTable && !(t instanceof BaseTable)) {
                Vector c = new Vector();
                StringBuilder names = new StringBuilder();
                // Without a drill-down table, the range texts or the keys are read from the first
                // column of every row of the grid, and the trailing ", " is cut from the joined
                // names.
                for (int i = 0; i < this.window.getTable().getRows().size(); i++) {
                    names.append(((ReferenceValue) ((Vector) this.window.getTable().getRows().elementAt(i)).elementAt(0)).getRange().asText()).append(", ");
                }
                if (names.length() > 0) {
                    names = new StringBuilder(names.substring(0, names.length() - 2));
                }
                c.add(new FilterNode(new FilterCondition(((AttachmentBaseTable) t).getAuxiliaryField()), new TextValue(names.toString()), 5));
                MenuActions.showListing(t, c, false);
            } else {
                Vector c = new Vector();
                Vector keys = new Vector();
                for (int i = 0; i < this.window.getTable().getRows().size(); i++) {
                    keys.add(((ReferenceValue) ((Vector) this.window.getTable().getRows().elementAt(i)).elementAt(0)).getKey());
                }
                c.add(new FilterNode(new FilterCondition(t.primaryKey()), keys));
                MenuActions.showListing(t, c, true);
            }
        }
    }

    private void openChart(int type) {
        // Nothing opens when there are no rows or no value columns; the chart title uses the first
        // group's table name.
        if (rowLabels.size() > 0 && columnTitles.size() > 0) {
            new ChartPanel(type,
                    Messages.format("distribucionDe1", new String[]{groups.firstElement().section.getTableName()}),
                    rowLabels, columnTitles, cellValues);
        }
    }

    @Override
    public void exportData() {
        // Writes the grid's rows when a grid exists, otherwise the displayed drill-down results;
        // the file opens only when the user picked one.
        File file = FileDialogs.pickCsvFile();
        if (file != null) {
            if (this.window.getTable() != null) {
                FileDialogs.writeCsv(file, this.window.getTable().getRows());
            } else {
                FileDialogs.writeCsv(file, this.window.getCurrentResults().getDisplayed());
            }
            DeviceUtils.openFile(file);
        }
    }

    @Override
    public void saveToFile() {
        Vector v;
        if (this.window.getTable() != null) {
            v = this.window.getTable().getRows();
        } else {
            v = this.window.getCurrentResults().getDisplayed();
        }
        // Passes whether the data exceeds 65536 rows to the file picker, then writes and opens the
        // chosen file.
        File file = FileDialogs.pickSpreadsheet(v.size() > 65536);
        if (file != null) {
            FileDialogs.writeSpreadsheetFile(file, v);
            DeviceUtils.openFile(file);
        }
    }

    boolean readOnly = false;

    @Override
    public void setReadOnly(boolean enabled) {
        // Read-only disables both the group tabs and the results panel, so no group can be added
        // or removed while it holds.
        this.readOnly = enabled;
        groupMenu.setEnabled(!this.readOnly);
        this.window.resultsPanel.setEnabled(!this.readOnly);
    }

    @Override
    public void setExpanded(boolean hasClearOption) {
        // Passes the flag to each group's setEditable.
        for (ReportPresenter group : groups) {
            group.setEditable(hasClearOption);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void saveChanges() {
        // With several groups, the first picker chooses the parent record and is preselected with
        // parentGroup; then one picker per group follows, preselected with its summaryRow. pickers
        // and labels stay index-aligned for the grid layout.
        Vector pickers = new Vector();
        Vector labels = new Vector();
        if (groups.size() > 1) {
            pickers.add(new CodeSearchPanel(SavedDistributionTable.getInstance()));
            if (parentGroup != null) {
                ((CodeSearchPanel) pickers.firstElement()).setSelection(parentGroup);
            }
            labels.add(new HelpLabel(getTitle()));
        }
        for (ReportPresenter group : groups) {
            pickers.add(new CodeSearchPanel(SavedDistributionTable.getInstance()));
            ((CodeSearchPanel) pickers.lastElement()).setSelection(group.summaryRow);
            labels.add(new HelpLabel(group.getTitle()));
        }
        WatermarkedPanel panel = new SaveDialogPanel(this, pickers);
        panel.setLayout(new GridBagLayout());
        for (int i = 0; i < pickers.size(); i++) {
            panel.add((ComponentPanel) labels.elementAt(i),
                    new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
            panel.add(((CodeSearchPanel) pickers.elementAt(i)).getComponent(),
                    new GridBagConstraints(1, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        }
        int option;
        boolean valid;
        // Ask again while the main picker is left empty
        do {
            option = Dialogs.showOptionPanel(panel, Messages.get("guardar"));
            valid = true;
            if (option == 0 && ((CodeSearchPanel) pickers.firstElement()).getSelection().isEmpty()) {
                valid = false;
            }
        } while (option == 0 && !valid);
        if (option == 0) {
            int offset = 0;
            // For several groups, the parent record gets an empty field 1, true in field 8 and the
            // shared calculations, notes, order and limit. Its old member links are deleted, and
            // offset 1 skips the parent picker in the loop below.
            if (groups.size() > 1) {
                Vector columns = new Vector();
                columns.add(SavedDistributionTable.getInstance().field(1));
                columns.add(SavedDistributionTable.getInstance().field(8));
                columns.add(SavedDistributionTable.getInstance().field(11));
                columns.add(SavedDistributionTable.getInstance().field(12));
                columns.add(SavedDistributionTable.getInstance().field(13));
                columns.add(SavedDistributionTable.getInstance().field(14));
                Vector values = new Vector();
                values.add(new TextValue(""));
                values.add(new BooleanValue(true));
                values.add(new TextValue(window.calculationsField.getText5()));
                values.add(new TextValue(notes));
                values.add(new TextValue(window.orderField.getText5().toUpperCase()));
                values.add(window.limitSpinner.getValue());
                queryService.updateFields(SavedDistributionTable.getInstance(), ((CodeSearchPanel) pickers.firstElement()).getSelection().getKey(), columns, values);
                Vector conditions = new Vector();
                conditions.add(new FilterNode(new FilterCondition(MultipleDistributionDef.getInstance().field(0)),
                        ((CodeSearchPanel) pickers.firstElement()).getSelection().getKey()));
                queryService.deleteWhere(MultipleDistributionDef.getInstance(), conditions);
                offset = 1;
            }
            // The saved selection under the first picker's key is always cleared, and rewritten
            // from the drill-down table's selected ids only when such a table exists.
            Vector savedSelection = new Vector();
            savedSelection.add(new FilterNode(new FilterCondition(VistaDistribucionesGuardadas.getInstance().field(0)),
                    ((CodeSearchPanel) pickers.firstElement()).getSelection().getKey()));
            queryService.deleteWhere(VistaDistribucionesGuardadas.getInstance(), savedSelection);
            if (drillDown != null) {
                Vector selected = drillDown.getSelectedIds();
                Vector columns = new Vector();
                columns.add(VistaDistribucionesGuardadas.getInstance().field(0));
                columns.add(VistaDistribucionesGuardadas.getInstance().field(1));
                Vector selectedRows = new Vector();
                for (String name : (Vector<String>) selected) {
                    selectedRows.add(new Vector());
                    ((Vector) selectedRows.lastElement()).add(((CodeSearchPanel) pickers.firstElement()).getSelection().getKey());
                    ((Vector) selectedRows.lastElement()).add(new TextValue(name));
                }
                queryService.insertRows(VistaDistribucionesGuardadas.getInstance(), columns, selectedRows, false);
            }
            // A group whose picker is empty gets a new saved record named after the main picker's
            // tag plus its position: with a parent tag Report, the first group's record is named
            // "Report (1)".
            for (int i = 0; i < pickers.size() - offset; i++) {
                if (((CodeSearchPanel) pickers.elementAt(i + offset)).getSelection().isEmpty()) {
                    Vector columns = new Vector();
                    columns.add(SavedDistributionTable.getInstance().field(0));
                    Vector values = new Vector();
                    values.add(new TextValue(((CodeSearchPanel) pickers.firstElement()).getSelection().getTag().asText() + " ("
                            + (i + offset) + ")"));
                    ((CodeSearchPanel) pickers.elementAt(i + offset))
                            .setSelection((Value) queryService.insertRecord(SavedDistributionTable.getInstance(), columns, values, true));
                }
                // Only a single group stores the calculations, notes, order and limit on its own
                // record; members of a multi-group report get empty texts and limit 0, because the
                // parent record holds those settings.
                groups.elementAt(i).saveSettings(((CodeSearchPanel) pickers.elementAt(i + offset)).getSelection(),
                        new TextValue(groups.size() > 1 ? "" : window.calculationsField.getText5()),
                        new TextValue(groups.size() > 1 ? "" : notes),
                        new TextValue(groups.size() > 1 ? "" : window.orderField.getText5().toUpperCase()),
                        groups.size() > 1 ? new IntValue(0) : window.limitSpinner.getValue());
                // Each member is linked to the parent through a new MultipleDistributionDef row
                // holding the parent key and the member key.
                if (offset == 1) {
                    Vector columns = new Vector();
                    columns.add(MultipleDistributionDef.getInstance().field(0));
                    columns.add(MultipleDistributionDef.getInstance().field(1));
                    Vector values = new Vector();
                    values.add(((CodeSearchPanel) pickers.firstElement()).getSelection().getKey());
                    values.add(((CodeSearchPanel) pickers.elementAt(i + 1)).getSelection().getKey());
                    queryService.insertRecord(MultipleDistributionDef.getInstance(), columns, values, false);
                }
            }
            // One change-log entry is written per picker, with the record key, a modification
            // message and Aplicacion.connectionState.
            for (CodeSearchPanel picker : (Vector<CodeSearchPanel>) pickers) {
                ChangeLog log = new ChangeLog(SavedDistributionTable.getInstance());
                Vector columns = new Vector();
                columns.add(log.field(0));
                columns.add(log.field(3));
                columns.add(log.field(6));
                Vector values = new Vector();
                values.add(picker.getSelection().getKey());
                values.add(new TextValue(Messages.format("fichaDe1Modificada", new String[]{Messages.get("informes")})));
                values.add(Aplicacion.connectionState);
                DatabaseSession.getInstance().insertRecord(log, columns, values, false);
            }
            Dialogs.showInfo(Messages.get("completadoConExito"));
        }
    }

    public ResultsPanel getWindow() {
        return window;
    }

    /**
     * The report's window panel, as the desktop frames open it.
     */
    public ResultsPanel getPanel() {
        return window;
    }

    public void openDetail(int x, int y) {
        // Without a drill-down table, column 0 opens the record editor of an attachment source
        // when the row key is positive, and any other column opens a listing of that column's
        // section limited to the cell's criteria.
        if (drillDown == null) {
            if (y == 0) {
                if (groups.firstElement().mainSlot.get().column instanceof ListField && ((ListField) groups.firstElement().mainSlot.get().column).getSource() instanceof AttachmentBaseTable && ((ReferenceValue) this.window.getTable().getRow(x).elementAt(0)).getKey().getLong() > 0L) {
                    MenuActions.showRecordEditor((AttachmentBaseTable) ((ListField) groups.firstElement().mainSlot.get().column).getSource(), ((ReferenceValue) this.window.getTable().getRow(x).elementAt(0)).getKey());
                }
            } else {
                Vector loadCriteria = (Vector) ((ChannelLists) resultRows.elementAt(x)).channels.elementAt(y - 1);
                if (loadCriteria != null && loadCriteria.size() > 0 && loadCriteria.firstElement() != null) {
                    MenuActions.showListing((Section) columnKeys.elementAt(y - 1), loadCriteria, true);
                }
            }
        } else {
            // With a drill-down table, the columns before index belong to the table itself and
            // open the editor for the first key of the current page. Later columns map to result
            // columns y - index, whose row is found by comparing rowLabels with that key; the last
            // match wins.
            int index = drillDown.getColumns().size() + 1;
            if (y < index) {
                if (groups.firstElement().mainSlot.get().column instanceof ListField && ((ListField) groups.firstElement().mainSlot.get().column).getSource() instanceof AttachmentBaseTable && (Long) ((Value) drillDown.getCurrentPageKeys().elementAt(0)).getValue() > 0L) {
                    MenuActions.showRecordEditor((AttachmentBaseTable) ((ListField) groups.firstElement().mainSlot.get().column).getSource(), (LongValue) drillDown.getCurrentPageKeys().elementAt(0));
                }
            } else {
                int rowIdx = -1;
                for (int j = 0; j < rowLabels.size(); j++) {
                    if (((Value) rowLabels.elementAt(j)).equals(drillDown.getCurrentPageKeys().elementAt(0))) {
                        rowIdx = j;
                    }
                }
                if (rowIdx > -1) {
                    Vector loadCriteria = (Vector) ((ChannelLists) resultRows.elementAt(rowIdx)).channels.elementAt(y - index);
                    if (loadCriteria != null && loadCriteria.size() > 0 && loadCriteria.firstElement() != null) {
                        MenuActions.showListing((Section) columnKeys.elementAt(y - index), loadCriteria, true);
                    }
                }
            }
        }
    }

    public String getTitle() {
        // Several groups take the title from the parent record's tag, or a generic
        // multiple-distribution text when none was loaded; a single group uses its own title.
        if (groups.size() > 1) {
            return parentGroup != null ? parentGroup.getTag().asText() : Messages.get("distribucionMultiple");
        }
        return groups.firstElement().getTitle();
    }

    @Override
    public boolean permitirCerrar(boolean canStay) {
        // Clears the toolbar's controller and always allows the window to close.
        this.window.toolbar.controller = null;
        return true;
    }

    public void editNotes() {
        TextAreaPanel textArea = new TextAreaPanel();
        ScrollPanel scrollPane = new NotesScrollPanel(this, textArea, textArea);
        scrollPane.setPanelSize(new Dimension(ThemeManager.scale(600), ThemeManager.scale(400)));
        textArea.setContent(notes);
        // The notes change only when the dialog returns 0; the new column titles take effect on
        // the next refresh.
        if (Dialogs.confirmPanel(scrollPane, Messages.get("columnas")) == 0) {
            this.notes = textArea.getContent();
        }
    }
}
