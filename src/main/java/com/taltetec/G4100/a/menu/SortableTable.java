package com.taltetec.G4100.a.menu;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.CalendarView;
import com.taltetec.G4100.ui.panels.PagingPanel;
import com.taltetec.G4100.ui.panels.TabbedPanel;
import com.taltetec.G4100.ui.panels.DrawingCanvas;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.RightClickRowListener;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.pagedmenu.SelectionMenu;
import com.taltetec.G4100.a.accountdigits.FieldChecker;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.SortOrder;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.editor.CellEditor2;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.model.CellStyle2;
import com.taltetec.G4100.model.ColorGroupRegistry;
import com.taltetec.G4100.ui.picker.PanelPickerField;
import com.taltetec.G4100.ui.picker.PickerField;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.OrganizerCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Blueprint;
import com.taltetec.G4100.tables.ElementosPlanos;
import com.taltetec.G4100.tables.Languages;
import com.taltetec.G4100.tables.Place;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.core.tiles2.TileStore;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.theme.ThemeManager;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.pagedmenu.PagedMenu;
import com.taltetec.G4100.pagedmenu.MenuItem;
import com.taltetec.G4100.tables.OpenTabTable;
import java.util.HashSet;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.VistaTablaLineas;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.settings2.ViewDefaults;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.RowSorter;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.tables.TranslationTable;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import java.util.Iterator;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.datetime.DateTime;
import javax.swing.SwingUtilities;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import javax.swing.ButtonGroup;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.JoinField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.ui.panels.DataTablePanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import javax.swing.JTable;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.tables.PurchaseInvoiceLineTable;
import com.taltetec.G4100.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.tables.PurchaseBudgetLineTable;
import com.taltetec.G4100.tables.InvoiceExpenseLines;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.PresupuestosLineasView;

/**
 * Every shorter constructor ends in the nine-argument one. Most fields are package-private and are
 * filled there or by the load methods, which replace the column lists wholesale rather than
 * editing them.
 */
public class SortableTable {
	DatabaseSession engine;
	/**
	 * Page index shifted by one. getPageNumber returns selectedIndex + 1, so -1 is the first page
	 * and pageCount - 2 is the last. -2 makes getPageNumber return -1, which onOpen serves with up
	 * to a page of randomly drawn records, and moveNext turns -2 into the last page.
	 */
	int selectedIndex = -1;
	/**
	 * Rows per page. It sets onOpen's slice of the id list and the range of the database page
	 * queries; setMaxRows changes it and returns to the first page.
	 */
	int pageSize = 1000;

	/**
	 * Rows the current filters match. removeRecords sets it either from a database count or from
	 * the id list's size, and the paging bar shows its limit once it reaches 1,000,000.
	 */
	int rowCount = 0;
	/**
	 * ceil(rowCount / pageSize), recomputed whenever either value changes. For example, 2500 rows
	 * at 1000 per page give 3 pages, and selectedIndex then runs from -1 to 1.
	 */
	int pageCount;

	/**
	 * The table whose records are listed. The constructor stores the same object in section, which
	 * the calendar, bulk and selection methods read, so the two names are interchangeable.
	 */
	Section owner;
	/**
	 * Every query column, key column first. Unlike visibleColumns it also keeps columns that refer
	 * to the excluded field; it is handed to the column menu as that menu's selection.
	 */
	public Vector items;
	/**
	 * Columns the grid shows and onOpen queries, key first. Index i matches columnNames2 index i
	 * before the check column and i + 1 from it on, which is the shift every grid-to-column
	 * conversion in this class applies.
	 */
	public Vector visibleColumns;
	public DataTablePanel2 grid;

	/**
	 * Holds the grid in row 0, the calendar in row 1, the map in row 2 and the paging bar in row 3
	 * of a grid-bag layout.
	 */
	WatermarkedPanel dataModel;
	/**
	 * Outer panel returned by getPanel. It holds dataModel plus the detail tabs, which sit right
	 * of the data or below it depending on the g4100.panoramica setting.
	 */
	WatermarkedPanel footerModel;
	/** The column menu's tree (owner.buildRowsDetailed: FilterItems); the query columns are items and visibleColumns. */
	Vector columns;
	/**
	 * Position of the check column in columnNames2 and in the grid, or -1 when there is none. The
	 * load methods set it to 1 once columns exist, so it always follows the key header.
	 */
	public int selectedIndex2 = -1;
	/**
	 * The paging bar. It is the same object as pagingPanel, and both names are used in different
	 * methods.
	 */
	PagingPanel columns2;
	/**
	 * Column menu shown on right click. It holds columns as its tree and items as its selection,
	 * plus the view, line-listing, grouping and language actions.
	 */
	SelectionMenu columnModel;

	/**
	 * Grid headers: one per visible column, plus the "Sel" entry at selectedIndex2 when the check
	 * column is on. Any cached extra headers are added only when clearState passes the list to the
	 * grid.
	 */
	Vector columnNames2;
	/**
	 * Position in columnNames2 of the column that is its table's selected item, set while columns
	 * are built. The load methods move it one place right when the check column goes in before it.
	 */
	int anchorIndex = 1;

	/**
	 * Right-click listener that pops up columnModel. It is attached only when the owner's page
	 * size is above 2.
	 */
	RightClickRowListener columnMenuListener;
	/**
	 * Double-click listener handed to the constructor. The grid's double-click hooks forward to
	 * it, depending on whether rows are grouped.
	 */
	DoubleClickCellListener handler;
	/**
	 * Whether column filters are on. setActive sets it, and the load methods pass it back into
	 * setActive, so a column rebuild keeps the filters in the state they were in.
	 */
	boolean loaded = false;
	/**
	 * Ids of every matching record in list order, or null when the database pages the rows. The
	 * page slicing, getAllRows and the calendar reloads read it.
	 */
	Vector records = new Vector();
	/**
	 * Model connection 41, the saved-view catalog that the load action and getTitle search.
	 * changeListeners2 limits it to views of this owner.
	 */
	Section context;

	/**
	 * Model connection 43, the table of a saved view's column rows. loadQuery and loadDetails read
	 * it, ordered by the line view's items 7, 8 and 9 and then its key.
	 */
	Section context2;

	/**
	 * Filter nodes that narrow the saved-view search and the save dialog to views whose first
	 * column holds the owner's code.
	 */
	Vector changeListeners2 = new Vector();

	/**
	 * Columns that setActive leaves out of the grid's filter row. The constructor starts it empty.
	 */
	Vector cache2;

	/**
	 * Filters last passed to applyFilters. onOpen uses them as the query filters when the database
	 * pages the rows, and findValue copies them for its date query.
	 */
	Vector baseFilters = null;
	/**
	 * Column the rows are sorted by. It is set by the load methods from a saved view, by the sort
	 * methods, and by refresh from the grid's sort keys, and refreshView stores it with a view.
	 */
	public FilterCondition sortColumn = null;
	/**
	 * Sort column of the child lines. loadDetails reads it from the line view, and onOpen passes
	 * it to the lines query.
	 */
	public FilterCondition comparator = null;
	public SortOrder sortOrder = null;
	/**
	 * Direction that loadDetails reads together with comparator. It is descending when the view's
	 * sort value is 1 and ascending for any other positive value.
	 */
	public SortOrder sortOrder2 = null;

	/**
	 * Field whose columns get no header. The load methods keep such columns in items but leave
	 * them out of visibleColumns and columnNames2.
	 */
	Field excludeFilter = null;

	/**
	 * Checker run on a record after an inline edit; any keys it returns are reported to the user.
	 */
	FieldChecker duplicateFinder;
	/**
	 * Detail tab panel. Each open CellEditor2 in changeListeners owns the tab at its index, and
	 * save() opens and closes these tabs.
	 */
	TabbedPanel controller;
	/**
	 * Passed as a flag to most database queries, and it also turns inline editing off. It comes
	 * from the constructor's dirtyFlag.
	 */
	boolean dirty = false;
	boolean enabled;

	/**
	 * When false, the constructor turns on pagedLoading, so table mode counts and pages rows in
	 * the database instead of loading every id.
	 */
	boolean dirty2 = false;

	/**
	 * updateDisplay keeps the paging bar enabled while this is true, or while the rows overflow
	 * one page.
	 */
	boolean enabled2 = true;

	/**
	 * Set by free. From then on updateDisplay keeps the paging bar disabled whatever the row
	 * count.
	 */
	boolean closed = false;

	/**
	 * Open detail editors (CellEditor2), each tied to a tab index. They receive the selected keys
	 * whenever the selection differs from the last set pushed.
	 */
	Vector changeListeners = new Vector();

	/**
	 * Keys pushed to the detail editors last, so a selection event that changes nothing does not
	 * reload them.
	 */
	Vector lastSelection = new Vector();
	/**
	 * Becomes true on the first toggleSelection, which is when the stored detail tabs are
	 * reopened, so they are reopened only once.
	 */
	boolean busy = false;

	/**
	 * Language picked from the column menu. While it is set, onOpen replaces multi-valued lookup
	 * and trimmed text columns with that language's values, and setActive leaves those columns out
	 * of filtering.
	 */
	ReferenceValue currentResult = null;

	boolean autoSort = true;

	Vector selectedRows = new Vector();

	/**
	 * Variants of each of the owner's color groups, parallel to defaultIds and defaultCodes.
	 * restoreDefaults puts them back in columnNames, and the filter panels load them by the same
	 * index.
	 */
	Vector detailParams = new Vector();

	/**
	 * Fill colors of the owner's color groups in registry order. They are kept so restoreDefaults
	 * can put them back after a line listing replaced the group lists with the line table's.
	 */
	Vector defaultIds;

	/**
	 * Text colors of the same color groups, parallel to defaultIds.
	 */
	Vector defaultCodes;

	/**
	 * Calendar view used in modes 1 to 4. The constructor always builds it and adds it hidden
	 * under the grid.
	 */
	CalendarView childPanel = null;

	/**
	 * Handler stored by setActiveFilter.
	 */
	PointHandler activeFilter = null;

	/**
	 * Map panel, with the plan chooser above the drawing canvas. It is built only when the owner
	 * has place columns and a plan record with a key above 0 exists.
	 */
	WatermarkedPanel centerPanel = null;
	/**
	 * Plan chooser on the map panel. Changing its selection swaps in a canvas for the chosen plan
	 * and reloads the rows placed on it.
	 */
	AccountChooser model;
	/**
	 * Drawing canvas of the chosen plan. getCurrentRow builds it on first use and fills it with
	 * the rows on the selected area.
	 */
	DrawingCanvas cellEditor = null;
	/**
	 * Place-list columns of the owner, found directly or through one list field pointing to
	 * another section. The map needs at least one, and setMode offers them as map columns.
	 */
	Vector childRefs = new Vector();

	/**
	 * Column the calendar filters and orders by. setMode picks it from the visible columns or asks
	 * the user for it.
	 */
	public FilterCondition anchorField = null;

	/**
	 * Place column whose value must equal the canvas selection in map mode.
	 */
	public FilterCondition mapColumn = null;

	/**
	 * Optional end column for modes 3 and 4. When it is a relation field its value is read as
	 * minutes after the start.
	 */
	FilterCondition endField = null;

	/**
	 * View mode: 0 is the table, 1 a month, 2 a week, 3 a span of days, 4 a single day, and 5 or
	 * more the map, as the calendar reload, the paging methods and setMode read it.
	 */
	int mode = 0;

	/**
	 * Date the calendar modes show. Paging moves it by a month, a week or a day, and goToFirstPage
	 * and findValue jump it to the first or last start date.
	 */
	public CalendarDate currentValue = new CalendarDate(true);

	/**
	 * Key of the line view shown under each row. loadDetails sets it, and refreshView saves it
	 * with a view.
	 */
	LongValue currentQuery = null;

	/**
	 * Child-table reference whose lines are listed under each row. Its criteria give the line
	 * table and the link field.
	 */
	FilterCondition anchorColumn = null;

	/**
	 * Column the rows are grouped by. While it is set, onOpen builds a totals header per group; it
	 * and the line listing are never on together.
	 */
	FilterCondition childRow = null;

	/**
	 * Headers of the child-line columns, with "Sel" at position 1 when the check column is on.
	 */
	Vector fixedRows = null;

	/**
	 * Child-line columns. The first is the link field that ties each line to its parent row;
	 * onOpen matches lines to rows by it and then strips it.
	 */
	Vector nestedRows = null;

	/**
	 * Color-group lists for the grid. They are filled from the line table's groups, restored from
	 * the owner's, or emptied when the line listing ends.
	 */
	Vector columnWidths = new Vector();

	Vector columnNames = new Vector();

	Vector groupRows;

	Vector codes;

	/**
	 * Extra values per record key, appended after the visible columns of each row. refresh sorts
	 * them in memory when the sort key falls on an extra column.
	 */
	public HashMap cache = null;

	/**
	 * Headers of the cached extra columns. clearState adds them after columnNames2, and
	 * refreshColumns removes them from the grid order again.
	 */
	public Vector cacheKeys = null;

	/**
	 * Static, so it is shared by every table. The first constructor run loads it as the first
	 * Blueprints record, or as a zero-key placeholder when there is none, and the placeholder
	 * keeps the map off.
	 */
	public static ReferenceValue defaultRecord = null;

	boolean ascendingDefault = true;

	/**
	 * Same as the next constructor without an excluded field.
	 */
	public SortableTable(Section c, boolean s, DoubleClickCellListener eh,
			boolean enabled) {
		this(c, s, null, eh, enabled);
	}

	// Uses the shared database session when none is given.
	public SortableTable(Section c, boolean s, Field f,
			DoubleClickCellListener eh, boolean enabled) {
		this(c, s, f, eh, DatabaseSession.getInstance(), enabled);
	}

	/**
	 * With the last flag set (the line lists, whose totals models page through the loaded ids) every
	 * row id is loaded at once; otherwise the rows are counted and fetched a page at a time.
	 */
	public SortableTable(Section c, boolean s, Field f,
			DoubleClickCellListener eh, DatabaseSession engine, boolean enabled) {
		this(c, s, f, eh, engine, enabled, false);
	}

	public SortableTable(Section c, boolean s, Field f,
			DoubleClickCellListener eh, DatabaseSession engine, boolean enabled,
			boolean enablePaging) {
		// The parameter named enabled becomes dirtyFlag2 and enablePaging becomes dirtyFlag.
		// enabledFlag and fromParent are false, so a table built this way opens on the owner's
		// summary view.
		this(c, s, f, eh, engine, enabled, enablePaging, false, false);
	}
    boolean printed = false;
    /**
     * Color-group formats of the owner, collected by the constructor alongside the other group
     * lists.
     */
    Vector formats = new Vector();
    /**
     * Key of the saved view loaded last; the save dialog is preset to it.
     */
    public LongValue query = null;

    /**
     * Builds the grid, paging bar, calendar, optional map and detail tabs, wires their listeners,
     * and then loads the initial columns and rows. The flag named ascending adds the check column
     * and keeps the table unfrozen. Inline editing, column filters and the card-holder menu entry
     * need engine to be the shared session.
     */
    @SuppressWarnings({"unchecked"})
    public SortableTable(Section section, boolean ascending, Field excludeField, final DoubleClickCellListener clickListener,
            DatabaseSession engine, boolean dirtyFlag2, boolean dirtyFlag, boolean enabledFlag, boolean fromParent) {


        // owner and section are the same table from here on.
        owner = this.section = section;
        this.engine = engine;
        // The check column goes at position 1 when the flag is set; -1 means there is none.
        selectedIndex2 = ascending ? 1 : -1;
        handler = clickListener;
        excludedField = excludeFilter = excludeField;
        // Starts empty, so setActive's filter row may include every other qualifying column.
        cache2 = new Vector();
        dirty2 = dirtyFlag2;
        // dirtyFlag2 set means every row id is loaded at once; clear means rows are counted and
        // paged in the database.
        pagedLoading = !dirty2;
        dirty = dirtyFlag;
        enabled = enabledFlag;
        duplicateFinder = new FieldChecker(owner);
        // Runs once for all instances, because defaultRecord is static.
        if (defaultRecord == null) {
            Vector q = DatabaseSession.getInstance().queryIndexed(Blueprint.getBlueprintsInstance(), new Vector(), 1);
            if (q.isEmpty()) {
                // No plan exists, so this placeholder with key 0 fails the key-above-0 test
                // further down and no map panel is built.
                defaultRecord = new ReferenceValue(new LongValue(0L), new NumericValue(0L), new TextValue(""));
            } else {
                defaultRecord = (ReferenceValue) q.get(0);
            }
        }
        defaultIds = new Vector();
        defaultCodes = new Vector();
        // Each registry group of this owner adds one entry to four parallel lists, so index i of
        // every list refers to the same group.
        for (CellStyle2 s : (Vector<CellStyle2>) ColorGroupRegistry.getGroups()) {
            if (s.article.equals(section)) {
                defaultIds.add(s.fillColor);
                defaultCodes.add(s.textColor);
                formats.add(s.format);
                detailParams.add(s.variants);
            }
        }
        // Saved-view catalog. The next line limits its searches to views whose first column holds
        // this owner's code.
        context = engine.sessionHelper.getModelConnection(41); // seteo el contexto de busqueda
        changeListeners2.add(new FilterNode(new FilterCondition(context.getItem(0)), new LongValue(owner.code)));
        context2 = engine.sessionHelper.getModelConnection(43);
        columnNames2 = new Vector();
        columnNames2.add(owner.getHelper().getDisplayName());
        items = new Vector();
        // The key column always leads items and visibleColumns; later steps read index 0 as the
        // key.
        items.add(new FilterCondition(owner.getHelper())); // INIT Lista filtros/campos
        visibleColumns = new Vector();
        visibleColumns.add(new FilterCondition(owner.getHelper())); // INIT Lista filtros/campos visibles
        // Menu tree of selectable columns. refreshView and getRecords reorder it when a view is
        // saved or its columns are read.
        columns = owner.buildRowsDetailed(true, true);
        // Five actions follow, in order: load a view, save a view, list child lines, group by a
        // column, and choose a language.
        columnModel = new SelectionMenu(columns, new LineSelectionListener(this, excludeField),
                true, true,
                event -> {
                    columnModel.hide();
                    // Asks for a saved view of this owner. If no view comes back, the table stays
                    // as it is.
                    ReferenceValue fld = AccountSearch.search(context, changeListeners2, null,
                            DatabaseSession.getInstance(), Messages.format("cargar1", new String[] { Messages.get("vista") }));
                    if (fld != null) {
                        loadQuery(fld.getKey());
                    }
                },
                event -> {
                    columnModel.hide();
                    // Save-as dialog: a view picker limited to this owner's views and preset to
                    // the view loaded last.
                    CodeSearchPanel cs = new CodeSearchPanel(TableView.getInstance());
                    cs.applyFilter(changeListeners2);
                    if (query != null) {
                        cs.setValue2((Value) query);
                    }
                    WatermarkedPanel p = new RefreshAction(this, cs);
                    p.add(new HelpLabel(Messages.get("vista")),
                            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                    p.add(cs.getComponent(),
                            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                    GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                    int r;
                    // Shows the dialog again while the user confirms without naming a view.
                    // Cancelling (r not 0) ends without saving.
                    do {
                        r = Dialogs.confirmMessageIn(p, Messages.format("guardar1", new String[] { Messages.get("vista") }));
                    } while (r == 0 && cs.getSelection().isBlank());
                    if (r == 0) {
                        // Saves the current layout under the chosen view's key and then reloads
                        // that view.
                        addRecord(cs.getSelection().getKey());
                    }
                },
                event -> {
                    columnModel.hide();
                    WatermarkedPanel p = new WatermarkedPanel();
                    p.setLayout(new GridBagLayout());

                    // Child-table picker for the line listing, preset to the table listed now.
                    PanelPickerField pFld = new PanelPickerField(owner, true);
                    pFld.setSelected(anchorColumn);
                    // agrego una vista que se ira cambiando segun la linea seleccionada
                    final CodeSearchPanel cs = new CodeSearchPanel(TableView.getInstance());
                    // Runs on every child-table change. The view search is cleared and enabled
                    // only when a table is chosen, and then it is limited to views of that table's
                    // code.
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
                    // Called once so the view search starts in the state the current choice needs.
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
                        // Listing lines and grouping cannot be on together, so confirming this
                        // dialog switches grouping off.
                        childRow = null;
                        // If either choice is empty, the line listing goes off: its lists are
                        // cleared, the group lists are replaced by empty ones, and the grid is
                        // rebuilt and re-sorted.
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
                            // The chosen table must be in anchorColumn before loadDetails runs,
                            // because loadDetails reads its link field and line table from it.
                            anchorColumn = pFld.getSelected();
                            loadDetails(cs.getSelection().getKey());
                        }
                    }
                },
                event -> {
                    columnModel.hide();
                    WatermarkedPanel p = new WatermarkedPanel();
                    p.setLayout(new GridBagLayout());
                    // Group-by picker over the owner's tree rows, preset to the current grouping
                    // column.
                    PickerField pFld = new PickerField(owner.getTreeRows(false), true);
                    pFld.setSelected(childRow);
                    p.add(new HelpLabel(Messages.get("agruparPor")),
                            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
                    p.add(pFld.getContainer(),
                            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
                    if (Dialogs.confirmMessageIn(p, Messages.get("agruparPor")) == 0) {
                        // Grouping and the line listing exclude each other, so confirming clears
                        // the line listing state first.
                        currentQuery = null;
                        anchorColumn = null;
                        nestedRows = null;
                        fixedRows = null;
                        groupRows = new Vector();
                        codes = new Vector();
                        columnWidths = new Vector();
                        columnNames = new Vector();
                        // If no column is chosen, grouping ends and the rows are re-sorted.
                        // Otherwise the chosen column groups the rows and the owner's color groups
                        // come back.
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
                    // Language for translated values; onOpen reloads the page with them at once.
                    currentResult = AccountSearch.search(Languages.create());
                    onOpen();
                });
        // The check column sits at header position 1, which pushes the anchor one place right.
        if (ascending) {
            anchorIndex++;
        }
        // The grid's print action builds a listing layout of this table and shows a preview only
        // when a layout came back.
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
        // Sort column 0 is the key column. With the check column on, the grid's sort direction is
        // also set to selectedIndex2's value.
        grid.setSortColumn(0);
        // Selection changes reach refreshSelection, and sort changes reach refreshSorted, which
        // reloads the id list in the new order.
        grid.addActionListener((ActionListener) event -> refreshSelection());
        grid.addSortListener(event -> refreshSorted());
        if (ascending) {
            grid.setSortDirection(selectedIndex2);
        }
        if (clickListener != null) {
            // Plain double-click handler, passed on to the listener only while rows are not
            // grouped.
            grid.addDoubleClickListener((DoubleClickCellListener) (row, col) -> {
                if (childRow == null) {
                    clickListener.dobleClick(row, col);
                }
            });
            // Second double-click hook. Ungrouped rows open the first selected row's record editor
            // when anchorColumn's table is an attachment table, and otherwise are selected and
            // handed to the listener. Grouped rows go straight to the listener.
            grid.setDoubleClick((row, col) -> {
                if (childRow == null) {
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
        // A row action on an attachment-table owner opens the first selected record's editor.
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

        // Inline editing needs an owner page size of at least 4, the shared session and a clear
        // dirtyFlag. canEdit only tells the paging bar whether to offer editing.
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
        for (Field f : owner.getItems()) {
            if (f instanceof ListField && ((ListField) f).getSource() instanceof Place) {
                FilterCondition fc = new FilterCondition(f);
                childRefs.add(fc);
            }
        }
        for (Field f : owner.getItems()) {
            if (f instanceof ListField && ((ListField) f).getSource() instanceof Section) {
                FilterList fl = new FilterList((ListField) f, true);
                for (Field ff : ((Section) ((ListField) f).getSource()).getItems()) {
                    if (ff instanceof ListField && ((ListField) ff).getSource() instanceof Place) {
                        FilterCondition fc = new FilterCondition(ff, fl);
                        childRefs.add(fc);
                    }
                }
            }
        }
        // The calendar always exists. Its selection events push keys to the detail editors the
        // same way grid selections do.
        childPanel = new CalendarView(owner, event -> refreshSelection(), new SelectedItemListener(this));
        // The map needs at least one place column and a real plan record, that is, one with a key
        // above 0.
        if (childRefs.size() > 0 && defaultRecord.getKey().getLongValue() > 0L) {
            centerPanel = new WatermarkedPanel();
            centerPanel.setLayout(new BorderLayout());
            model = new AccountChooser(
                    (ListField) ElementosPlanos.getInstance().getItem(0),
                    defaultRecord,
                    event -> {
                        // cargo la vista correspondiente
                        centerPanel.remove(cellEditor);
                        // Swaps in a canvas for the newly chosen plan, then reloads the rows
                        // placed on it through getCurrentRow.
                        cellEditor = new DrawingCanvas(new TileStore(
                                model.getSelected().getKey()), new ClickForwarder(this));
                        centerPanel.add(cellEditor, BorderLayout.CENTER);
                        int row = getCurrentRow();
                        // Shows the number of rows on the plan together with the plan's title.
                        columns2.showCustomStatus(row, rowCount, cellEditor.model.title);
                    });
            centerPanel.add(model.getPanel(), BorderLayout.NORTH);
        }
        // The paging bar learns whether editing is allowed, whether the session is the shared one,
        // and whether a calendar and a map exist.
        columns2 = pagingPanel = new PagingPanel(this, pageSize, canEdit, engine == DatabaseSession.getInstance(),
                childPanel != null, centerPanel != null);
        dataModel
                .add(columns2, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
                        0, 0));
        if (owner.getPageSize() > 2) {
            // The column menu opens 10 pixels right of and below the mouse position over the grid.
            columnMenuListener = row -> {
                Point p = grid.getComponent().getMousePosition();
                columnModel.show(grid, p.x + 10, p.y + 10);
            };
            grid.addRightClickListener(columnMenuListener);
        }
        if (engine.equals(DatabaseSession.getInstance())) {
            grid.addChangeValidator((row, col) -> {
                // Turns the grid column into a visibleColumns index, one less while the check
                // column exists.
                Field f = ((FilterCondition) visibleColumns.elementAt(col - (selectedIndex2 > -1 ? 1 : 0))).column;
                Value v = grid.getRow(row).elementAt(col);
                // Required list columns reject values of 0 or less, and required image columns
                // reject blanks, with an error naming the field. Returning false refuses the edit.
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
        
                // Column 0 holds the record key. canProceed can refuse the edit when the record
                // belongs to a document already handled.
                LongValue p = (LongValue) grid.getRow(row).elementAt(0);
                Vector ids = new Vector();
                ids.add(p);
                if (!canProceed(ids)) {
                    return false;
                }
                Vector filters = new Vector();
                filters.add(f);
                Vector values = new Vector();
                values.add(v);
                // Writes only this field of this record, then reloads the current page.
                DatabaseSession.getInstance().updateLinks(owner, p, filters, values);
                refreshView();
                // Keys that duplicateFinder returns for the saved record are reported.
                // Attachment-table owners may open the change history filtered to those keys.
                Vector l = duplicateFinder.collectEmptyFieldsFor(p);
                if (l.size() > 0) {
                    if (owner instanceof AttachmentBaseTable) {
                        if (Dialogs.confirmWithHelp(
                                Messages.get("camposRepetidos") + "\n" + Messages.get("deseasAbrirlos"), 4300) == 0) {
                            Vector fc = new Vector();
                            fc.add(new FilterNode(new FilterCondition(owner.getHelper()), l));
                            MenuActions.showChangeHistory((AttachmentBaseTable) owner, fc);
                        }
                    } else {
                        Dialogs.showInfoDialog(Messages.get("camposRepetidos"), 4300);
                    }
                }
                return true;
            });
        }// aqui termina cell validator
        // Calendar and map start hidden below the grid; setMode shows and enables them.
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

        // Initial columns: the owner's own when built from a parent, otherwise the owner's report
        // view (frozen unless the check column is on) or its summary view.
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
            // With the check column on, every grid change updates the selected count on the paging
            // bar.
            grid.addChangeListener(event -> columns2.setSelectedCount(getFocusIndex()));
        }

        // The tab panel's action opens the popup menu that opens or closes detail tabs.
        controller = new TabbedPanel(event -> save());
        // The panoramic layout puts the tabs right of the data (column 1); otherwise they go below
        // it (row 1).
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

        // Each grid change pushes the selected keys to every detail editor, skipped when they
        // equal the set pushed last.
        grid.addChangeListener(event -> {
            if (!changeListeners.isEmpty() && !isSameAsLast(getPageKeys())) {
                for (CellEditor2 e : (Vector<CellEditor2>) changeListeners) {
                    e.setValues(getPageKeys());
                }
                lastSelection = getPageKeys();
            }
        });
        controller.setVisible(false);
        controller.getTabbedPane().addChangeListener(event -> {
            // The last tab is never kept selected, and choosing it jumps back to the first tab.
            // After that, the editor of the selected tab applies its values.
            if (controller.getTabbedPane().getSelectedIndex() == controller.getTabbedPane().getTabCount() - 1) {
                controller.getTabbedPane().setSelectedIndex(0);
            }
            activateCurrent();
            footerModel.getPanel().repaint();
        });

        // F4 pressed anywhere inside the panel runs the print action, because the key is bound on
        // the ancestor-of-focused input map.
        PrintAction imprimir = new PrintAction(this);
        String KEY_REPORT = "F4";
        KeyStroke keyReport = KeyStroke.getKeyStroke(KEY_REPORT);
        getPanel().getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyReport, KEY_REPORT);
        getPanel().getPanel().getActionMap().put(KEY_REPORT, imprimir);

        // Card-holder menu entry, added only with the shared session.
        if (engine.equals(DatabaseSession.getInstance())) {
            grid.popupMenu.add(new ActionMenuItem(null, Messages.get("aPortaFichas"),
                    event -> {
                        // Attachment owners add their own keys: the selection when the check
                        // column is on, otherwise every loaded row.
                        if (owner instanceof AttachmentBaseTable) {
                            if (ascending) {
                                OrganizerCache.addToCache((AttachmentBaseTable) owner, getPageKeys());
                            } else {
                                OrganizerCache.addToCache((AttachmentBaseTable) owner, getAllRows());
                            }
                        } else {
                            // solo se usa la primera referencia a una tabla de fichas
                            for (int i = 0; i < items.size(); i++) {
                                // A column qualifies unless it is the excluded field itself with
                                // no criteria, so a relation reached through the excluded field
                                // still counts.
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
                                            // Reads that column for the chosen rows and keeps only
                                            // the referenced keys above 0.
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
                                            // Only the first list column pointing to an attachment
                                            // table is used, whether or not it found any keys.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * Pushes the selected page keys to the detail editors when they differ from the set pushed
     * last (what the grid's change listener does), for the grid's and the calendar's selection
     * events.
     */
    void refreshSelection() {
        if (!changeListeners.isEmpty() && !isSameAsLast(getPageKeys())) {
            for (CellEditor2 e : (Vector<CellEditor2>) changeListeners) {
                e.setValues(getPageKeys());
            }
            lastSelection = getPageKeys();
        }
    }

    /**
     * Order-sensitive comparison: the same keys in another order count as a change, so [5, 7]
     * against [7, 5] reloads the editors.
     */
    private boolean isSameAsLast(Vector val) {
        if (val.size() != lastSelection.size())
            return false;
        for (int i = 0; i < val.size(); i++)
            if (!((LongValue) val.elementAt(i)).equals(lastSelection.elementAt(i)))
                return false;
        return true;
    }

    /**
     * Applies only the editor whose tab index equals getSelectedIndex2, which is -1 while the tab
     * panel is unchecked.
     */
    public void activateCurrent() {
        for (CellEditor2 value : (Vector<CellEditor2>) changeListeners) {
            if (value.index == getSelectedIndex2()) {
                value.apply();
                break;
            }
        }
    }

    // Shows a popup menu that opens or closes a detail tab for each sub-table (and its own sub-tables)
    public void save() {
        PagedMenu menu = new PagedMenu(false, ThemeManager.MenuLabels.secondary, ThemeManager.MenuLabels.primary);
        Vector values = new Vector();
        Vector columns = owner.getActions();
        // Menu entries follow the owner's actions. Actions whose table has a page size below 2, or
        // that are marked visible, are skipped, and only non-sortable actions get an entry.
        for (int i = 0; i < columns.size(); i++) {
            if (((FilterColumn) columns.elementAt(i)).table.getPageSize() < 2 ||
                    ((FilterColumn) columns.elementAt(i)).visible)
                continue;
            MenuItem item = null;
            final int at = i;
            final SortableTable s = this;
            // Toggles a tab. An open editor for the same table and binding is closed; otherwise a
            // new editor and tab are opened, selected, filled with the selected keys, and the
            // stored list is rewritten.
            ActionListener listener = e -> {
                for (int looper1 = changeListeners.size() - 1; looper1 >= 0; looper1--) {
                    if (((CellEditor2) changeListeners.elementAt(looper1)).index != -1 &&
                            ((CellEditor2) changeListeners.elementAt(looper1)).getItem().equals(((FilterColumn) columns.elementAt(at)).table) &&
                            ((CellEditor2) changeListeners.elementAt(looper1)).getBinding().equals(new FilterCondition(((FilterColumn) columns.elementAt(at)).key))) {
                        // Closing a tab shifts the index of every editor after it down by one, so
                        // with tabs 0, 1 and 2, closing 1 turns 2 into 1. The stored tab list is
                        // then rewritten.
                        controller.removeTab(((CellEditor2) changeListeners.elementAt(looper1)).index);
                        for (int looper2 = 0; looper2 < changeListeners.size(); looper2++)
                            if (looper2 != looper1 && ((CellEditor2) changeListeners.elementAt(looper1)).index < ((CellEditor2) changeListeners.elementAt(looper2)).index)
                                ((CellEditor2) changeListeners.elementAt(looper2)).index--;
                        changeListeners.removeElementAt(looper1);
                        rebuildEntries();
                        return;
                    }
                }
                String caption = ((FilterColumn) columns.elementAt(at)).title;
                if (caption != null) {
                    CellEditor2 to = new CellEditor2(s,
                            ((FilterColumn) columns.elementAt(at)).table,
                            new FilterCondition(((FilterColumn) columns.elementAt(at)).key));
                    to.index = controller.setTabTitle(caption, to.getView());
                    changeListeners.add(to);
                    to.setValues(getPageKeys());
                    controller.selectTab(to.index);
                    rebuildEntries();
                }
            };
            if (!((FilterColumn) columns.elementAt(i)).sortable) {
                item = new MenuItem(((FilterColumn) columns.elementAt(i)).title,
                        ((FilterColumn) columns.elementAt(i)).title, true, false);
                item.action = listener;
            }
            if (item != null) {
                // An entry is shown checked when an editor for the same table and binding is
                // already open.
                for (int looper1 = 0; looper1 < changeListeners.size(); looper1++)
                    if (((CellEditor2) changeListeners.elementAt(looper1)).index != -1 &&
                            ((CellEditor2) changeListeners.elementAt(looper1)).getItem().equals(((FilterColumn) columns.elementAt(i)).table) &&
                            ((CellEditor2) changeListeners.elementAt(looper1)).getBinding().equals(new FilterCondition(((FilterColumn) columns.elementAt(i)).key))) {
                        item.checked = true;
                        break;
                    }
                values.add(item);
                // Sub-entries come from the action table's own actions and are bound to the parent
                // key followed by the sub key. The same open/close toggle and the same skip rules
                // apply to them.
                Vector subcolumns = ((FilterColumn) columns.elementAt(i)).table.getActions();
                Vector subvalues = new Vector();
                for (int s1 = 0; s1 < subcolumns.size(); s1++) {
                    if (((FilterColumn) subcolumns.elementAt(s1)).table.getPageSize() < 2 ||
                            ((FilterColumn) subcolumns.elementAt(s1)).visible)
                        continue;
                    MenuItem item2 = null;
                    final int subAt = s1;
                    ActionListener listener2 = e -> {
                        for (int looper1 = changeListeners.size() - 1; looper1 >= 0; looper1--) {
                            if (((CellEditor2) changeListeners.elementAt(looper1)).index != -1 &&
                                    ((CellEditor2) changeListeners.elementAt(looper1)).getItem().equals(((FilterColumn) subcolumns.elementAt(subAt)).table) &&
                                    ((CellEditor2) changeListeners.elementAt(looper1)).getBinding().equals(new FilterCondition(
                                            ((FilterColumn) columns.elementAt(at)).key,
                                            new FilterList(((FilterColumn) subcolumns.elementAt(subAt)).key, false)))) {
                                controller.removeTab(((CellEditor2) changeListeners.elementAt(looper1)).index);
                                for (int looper2 = 0; looper2 < changeListeners.size(); looper2++)
                                    if (looper2 != looper1 && ((CellEditor2) changeListeners.elementAt(looper1)).index < ((CellEditor2) changeListeners.elementAt(looper2)).index)
                                        ((CellEditor2) changeListeners.elementAt(looper2)).index--;
                                changeListeners.removeElementAt(looper1);
                                rebuildEntries();
                                return;
                            }
                        }
                        String caption = ((FilterColumn) columns.elementAt(at)).title + " - " +
                                ((FilterColumn) subcolumns.elementAt(subAt)).title;
                        if (caption != null) {
                            CellEditor2 to = new CellEditor2(s,
                                    ((FilterColumn) subcolumns.elementAt(subAt)).table,
                                    new FilterCondition(((FilterColumn) columns.elementAt(at)).key,
                                            new FilterList(((FilterColumn) subcolumns.elementAt(subAt)).key, false)));
                            to.index = controller.setTabTitle(caption, to.getView());
                            changeListeners.add(to);
                            to.setValues(getPageKeys());
                            controller.selectTab(to.index);
                            rebuildEntries();
                        }
                    };
                    if (!((FilterColumn) subcolumns.elementAt(s1)).sortable) {
                        item2 = new MenuItem(((FilterColumn) subcolumns.elementAt(s1)).title,
                                ((FilterColumn) subcolumns.elementAt(s1)).title, true, false);
                        item2.action = listener2;
                    }
                    if (item2 != null) {
                        for (int looper1 = 0; looper1 < changeListeners.size(); looper1++)
                            if (((CellEditor2) changeListeners.elementAt(looper1)).index != -1 &&
                                    ((CellEditor2) changeListeners.elementAt(looper1)).getItem().equals(((FilterColumn) subcolumns.elementAt(s1)).table) &&
                                    ((CellEditor2) changeListeners.elementAt(looper1)).getBinding().equals(new FilterCondition(
                                            ((FilterColumn) columns.elementAt(i)).key,
                                            new FilterList(((FilterColumn) subcolumns.elementAt(s1)).key, false)))) {
                                item2.checked = true;
                                break;
                            }
                        // A sub-entry's key is its full caption, the parent title then the sub
                        // title.
                        item2.key = ((FilterColumn) columns.elementAt(at)).title + " - " +
                                ((FilterColumn) subcolumns.elementAt(subAt)).title;
                        subvalues.add(item2);
                    }
                }
                // Sub-entries hang under their parent entry only when there is at least one.
                if (subvalues.size() > 0)
                    item.children = new ItemSource(this, subvalues);
            }
        }
        menu.setRoot(values);
        // The menu opens 10 pixels up and to the left of the mouse over the outer panel.
        menu.show(footerModel,
                footerModel.getPanel().getMousePosition().x - 10,
                footerModel.getPanel().getMousePosition().y - 10);
    }

    // Reopens the detail tabs stored for this section
    protected boolean canClose() {
        // Stored tab entries are column 3 of the OpenTabTable rows whose column 0 is "M" plus the
        // owner caption and whose column 1 is the connection's key.
        Vector keys = new Vector();
        keys.add(new FilterCondition(OpenTabTable.getInstance().getColumn(3)));
        Vector previous = new Vector();
        previous.add(new FilterNode(
                new FilterCondition(OpenTabTable.getInstance().getColumn(0)),
                new TextValue("M" + owner.getCaption())));
        previous.add(new FilterNode(
                new FilterCondition(OpenTabTable.getInstance().getColumn(1)),
                Aplicacion.connectionState.getKey()));
        Vector values = DatabaseSession.getInstance().select(
                OpenTabTable.getInstance(),
                keys, previous);
        // Entries are text made of the table caption, "+", and the binding condition's text. An
        // action whose entry is present gets its editor and tab back.
        HashSet keys2 = new HashSet();
        for (int looper = 0; looper < values.size(); looper++)
            keys2.add(((Value) ((Vector) values.elementAt(looper)).elementAt(0)).asText());
        Vector columns = owner.getActions();
        for (int i = 0; i < columns.size(); i++) {
            if (((FilterColumn) columns.elementAt(i)).table.getPageSize() < 2 ||
                    ((FilterColumn) columns.elementAt(i)).visible)
                continue;
            FilterCondition fo = new FilterCondition(
                    ((FilterColumn) columns.elementAt(i)).key);
            if (keys2.contains(((FilterColumn) columns.get(i)).table.getCaption() + "+" +
                    fo.toValue().asText())) {
                CellEditor2 to = new CellEditor2(this,
                        ((FilterColumn) columns.elementAt(i)).table, fo);
                to.index = controller.setTabTitle(((FilterColumn) columns.elementAt(i)).title, to.getView());
                changeListeners.add(to);
            }
            // Sub-actions are matched the same way, using the parent-then-sub binding and its
            // caption.
            Vector subcolumns = ((FilterColumn) columns.elementAt(i)).table.getActions();
            for (int finder = 0; finder < subcolumns.size(); finder++) {
                if (((FilterColumn) subcolumns.elementAt(finder)).table.getPageSize() < 2 ||
                        ((FilterColumn) subcolumns.elementAt(finder)).visible)
                    continue;
                fo = new FilterCondition(
                        ((FilterColumn) columns.elementAt(i)).key,
                        new FilterList(
                                ((FilterColumn) subcolumns.elementAt(finder)).key, false));
                if (keys2.contains(((FilterColumn) subcolumns.get(finder)).table.getCaption() + "+" +
                        fo.toValue().asText())) {
                    CellEditor2 to = new CellEditor2(this,
                            ((FilterColumn) subcolumns.elementAt(finder)).table, fo);
                    to.index = controller.setTabTitle(((FilterColumn) columns.elementAt(i)).title + " - " +
                            ((FilterColumn) subcolumns.elementAt(finder)).title, to.getView());
                    changeListeners.add(to);
                }
            }
        }
        // Always returns true. The restored editors get no keys here.
        return true;
    }

    // Replaces the stored list of open detail tabs for this section
    private void rebuildEntries() {
        // All of this owner's entries for this connection are deleted first, so the write below
        // stores exactly the currently open set, with no duplicates.
        Vector removeKeys = new Vector(); //Vector<FilterNode>
        removeKeys.add(new FilterNode(
                new FilterCondition(OpenTabTable.getInstance().getColumn(0)),
                new TextValue("M" + owner.getCaption())));
        removeKeys.add(new FilterNode(
                new FilterCondition(OpenTabTable.getInstance().getColumn(1)),
                Aplicacion.connectionState.getKey()));
        DatabaseSession.getInstance().removeRecords(OpenTabTable.getInstance(), removeKeys);

        Vector columns = owner.getActions(),
                insertValues = new Vector();
        for (int i = 0; i < columns.size(); i++) {
            if (((FilterColumn) columns.elementAt(i)).table.getPageSize() < 2 ||
                    ((FilterColumn) columns.elementAt(i)).visible)
                continue;
            // At most one entry per action: the loop stops at the first open editor bound to it.
            for (int index = 0; index < changeListeners.size(); index++) {
                if (((CellEditor2) changeListeners.elementAt(index)).index != -1 &&
                        ((CellEditor2) changeListeners.elementAt(index)).getItem().equals(((FilterColumn) columns.elementAt(i)).table)) {
                    FilterCondition fo = new FilterCondition(
                            ((FilterColumn) columns.elementAt(i)).key);
                    if (((CellEditor2) changeListeners.elementAt(index)).getBinding().equals(fo)) {
                        insertValues.add(new Vector());
                        ((Vector) insertValues.lastElement()).add(new TextValue("M" + owner.getCaption()));
                        ((Vector) insertValues.lastElement()).add(Aplicacion.connectionState);
                        ((Vector) insertValues.lastElement()).add(new TextValue(((FilterColumn) columns.get(i)).table.getCaption() + "+" +
                                fo.toValue().getText()));
                        break;
                    }
                }
            }
            Vector subcolumns = ((FilterColumn) columns.elementAt(i)).table.getActions();
            for (int index1 = 0; index1 < subcolumns.size(); index1++) {
                if (((FilterColumn) subcolumns.elementAt(index1)).table.getPageSize() < 2 ||
                        ((FilterColumn) subcolumns.elementAt(index1)).visible)
                    continue;
                for (int index2 = 0; index2 < changeListeners.size(); index2++) {
                    if (((CellEditor2) changeListeners.elementAt(index2)).index != -1 &&
                            ((CellEditor2) changeListeners.elementAt(index2)).getItem().equals(((FilterColumn) subcolumns.elementAt(index1)).table)) {
                        FilterCondition fo = new FilterCondition(
                                ((FilterColumn) columns.elementAt(i)).key,
                                new FilterList(
                                        ((FilterColumn) subcolumns.elementAt(index1)).key, false));
                        if (((CellEditor2) changeListeners.elementAt(index2)).getBinding().equals(fo)) {
                            insertValues.add(new Vector());
                            ((Vector) insertValues.lastElement()).add(new TextValue("M" + owner.getCaption()));
                            ((Vector) insertValues.lastElement()).add(Aplicacion.connectionState);
                            ((Vector) insertValues.lastElement()).add(new TextValue(((FilterColumn) subcolumns.get(index1)).table.getCaption() + "+" +
                                    fo.toValue().getText()));
                            break;
                        }
                    }
                }
            }
        }
        // The new rows fill columns 0, 1 and 3: the owner marker, the connection and the entry
        // text.
        Vector check = new Vector();
        check.add(OpenTabTable.getInstance().getColumn(0));
        check.add(OpenTabTable.getInstance().getColumn(1));
        check.add(OpenTabTable.getInstance().getColumn(3));
        DatabaseSession.getInstance().queryAll(OpenTabTable.getInstance(), check, insertValues, false);
    }

	DatabaseSession session;
	int lastRow = -1;
	boolean locked = false;
	ReferenceValue selectedRef = null;
	boolean active = true;

	Vector defaultWidths = new Vector();

	/**
	 * Asks for a saved view, loads it and lets the grid render it with the view's layout lists.
	 * When render returns text, the grid's edited lists are taken back and the view is saved with
	 * them. Returns the render result, or null when no view was picked.
	 */
	public String getTitle() {
		ReferenceValue result = AccountSearch.select((CatalogBase) context,this.changeListeners2);
		if (result != null) {
			this.loadQuery(result.getKey());
			// The order matters: the layout lists must reach the grid before render, and the
			// grid's copies must be read back before refreshView(key, true) writes them into the
			// view.
			grid.prevIndexes = prevIndexes;
			grid.prevFlags = prevFlags;
			grid.prevTexts = prevTexts;
			grid.prevCounts = prevCounts;
			String r = grid.render();
			if (r != null) {
				this.prevIndexes = grid.prevIndexes;
				this.prevFlags = grid.prevFlags;
				this.prevTexts = grid.prevTexts;
				this.prevCounts = grid.prevCounts;
				this.refreshView(result.getKey(),true);
			}
			return r;
		}
		return null;
	}

	/**
	 * The column menu's selection is items and its tree is columns; this runs after every column
	 * load.
	 */
	private void syncColumns() {
		columnModel.setSelected(items);
		columnModel.setItems(columns);
	}

	/**
	 * Four layout values for each visible column except the key, read from elements 1 to 4 of a
	 * view's column rows by loadQuery. Entry i belongs to visibleColumns i + 1, and
	 * refreshView(key, true) writes the entries back.
	 */
	Vector prevIndexes = null;
	Vector prevFlags = null;
	Vector prevTexts = null;
	Vector prevCounts = null;

	// carga lista/ordenamiento/filtros y detalle
	public void loadQuery(LongValue query) {
		// All column state starts over, so an empty or failed view leaves nothing of the previous
		// one.
		this.columnNames2 = new Vector();
		this.currentQuery = null;
		this.fixedRows = null;
		this.anchorColumn = null;
		this.nestedRows = null;

		this.items = new Vector();
		this.visibleColumns = new Vector();

		this.prevIndexes = new Vector();
		this.prevFlags = new Vector();
		this.prevTexts = new Vector();
		this.prevCounts = new Vector();

		try {
			// A key of 0 or less means there is no saved view, and buildColumns supplies the
			// owner's fields instead.
			if (query.getNumber() > 0L) {
				Vector ors = new Vector();
				// Reads the view's column rows: column text, four layout values and the sort
				// value, in the view table's stored order.
				ors.add(new FilterNode(
						new FilterCondition(context2.getItem(0)),query));
				Vector fields = new Vector();
				fields.add(new FilterCondition(context2.getItem(1)));
				fields.add(new FilterCondition(context2.getItem(2)));
				fields.add(new FilterCondition(context2.getItem(3)));
				fields.add(new FilterCondition(context2.getItem(4)));
				fields.add(new FilterCondition(context2.getItem(5)));
				fields.add(new FilterCondition(context2.getItem(6)));
				Vector orderBy = new Vector();
				orderBy.add(new FilterCondition(VistaTablaLineas
						.getVistaTablaLineas().getItem(7)));
				orderBy.add(new FilterCondition(VistaTablaLineas
						.getVistaTablaLineas().getItem(8)));
				orderBy.add(new FilterCondition(VistaTablaLineas
						.getVistaTablaLineas().getItem(9)));
				orderBy.add(new FilterCondition(VistaTablaLineas
						.getVistaTablaLineas().getHelper()));
				Vector sortTypes = new Vector();
				sortTypes.add(SortOrder.ASCENDING);
				sortTypes.add(SortOrder.ASCENDING);
				sortTypes.add(SortOrder.ASCENDING);
				sortTypes.add(SortOrder.ASCENDING);
				Vector v = DatabaseSession.getInstance().queryWithLists(
						context2, fields, ors, 0, orderBy, sortTypes, false,
						false);
				if (v.size() > 0) {
					// Stays -1 until a column turns out to be its table's selected item.
					this.anchorIndex = -1;
					for (int i = 0; i < v.size(); i++) {
						// Each row's text names a column of the owner; text that no longer
						// resolves to a column is dropped.
						this.items.add(new FilterCondition(owner,
								((TextValue) ((Vector) v.elementAt(i))
										.firstElement())));
						if (((FilterCondition) items.lastElement())
								.isInvalid()) {
							this.items.removeElementAt(this.items.size() - 1);
						} else {
							// Columns that refer to the excluded field stay in items only.
							if (!((FilterCondition) this.items.lastElement())
									.refersTo(this.excludeFilter)) {
								// Layout values are kept for every visible column except the key,
								// so the prev lists line up with visibleColumns from index 1.
								if (((FilterCondition) this.items.lastElement()).column != owner
										.getHelper()) {
									this.prevIndexes.add((Integer) ((Value) ((Vector) v
											.elementAt(i)).elementAt(1)).getValue());
									this.prevFlags.add((Boolean) ((Value) ((Vector) v
											.elementAt(i)).elementAt(2)).getValue());
									this.prevTexts.add(((Value) ((Vector) v
											.elementAt(i)).elementAt(3)).asText());
									this.prevCounts.add((Integer) ((Value) ((Vector) v
											.elementAt(i)).elementAt(4)).getValue());
								}
								this.columnNames2
										.add(((FilterCondition) this.items
												.lastElement()).toLabel());
								this.visibleColumns
								.add(((FilterCondition) this.items
										.lastElement()));
								if (((FilterCondition) this.items
										.lastElement()).column != null) {
									if ((((FilterCondition) this.items
											.lastElement()).column.getOwner()
											.getSelectedItem())
											.equals(((FilterCondition) this.items
													.lastElement()).column)) {
										this.anchorIndex = this.columnNames2
												.size() - 1;
									}
								}
								// ((Value)...).getValue()).intValue() > 0
								// indica si se usa sort en esta columna
								if (((Integer) ((Value) ((Vector) v
										.elementAt(i)).elementAt(5)).getValue()).intValue() > 0) {
									// Element 5 is the sort value: 0 means no sort, 1 descending,
									// and any other positive value ascending. If several rows
									// carry one, the last row wins.
									this.sortColumn = ((FilterCondition) this.items
											.lastElement());
									if (((Integer) ((Value) ((Vector) v
											.elementAt(i)).elementAt(5)).getValue()).intValue() == 1) {
										this.sortOrder = SortOrder.DESCENDING;
									} else {
										this.sortOrder = SortOrder.ASCENDING;
									}
								}
							}
						}
					}
					// The check column goes in at header position 1, after the key, which moves a
					// later anchor one place right; visibleColumns gets no entry for it.
					if (this.selectedIndex2 > -1) {
						this.selectedIndex2 = 1;
						this.columnNames2.insertElementAt("Sel", 1);
						if (this.anchorIndex >= 1) {
							this.anchorIndex += 1;
						}
					}
					// Remembered only when the view had rows; it becomes the preset of the save
					// dialog.
					this.query = query;
				} else {
					this.buildColumns();
				}
			} else {
				this.buildColumns();
			}
		} catch (Exception x) {
			x.printStackTrace();
			this.columnNames2 = new Vector();
			this.items = new Vector();
			this.visibleColumns = new Vector();

			this.prevIndexes = new Vector();
			this.prevFlags = new Vector();
			this.prevTexts = new Vector();
			this.prevCounts = new Vector();
			this.buildColumns();
		}
		// The grid is rebuilt from the new headers, its filters are set to the loaded state, and
		// the rows are re-sorted and reloaded.
		this.syncColumns();
		this.clearState();
		this.setActive(this.loaded, false);
		this.applySort(true);
		// View-level settings come from TableView values 2 to 4: the line view key, a column text
		// and the calendar mode.
		if (query.getNumber() > 0L) {
			Vector fields = new Vector();
			fields.add(new FilterCondition(TableView.getInstance()
					.getItem(2)));
			fields.add(new FilterCondition(TableView.getInstance()
					.getItem(3)));
			fields.add(new FilterCondition(TableView.getInstance()
					.getItem(4)));
			Vector f = DatabaseSession.getInstance().queryByAgent(
					TableView.getInstance(), fields, query);
			if (f != null) {
				this.anchorColumn = null;
				this.childRow = null;
				// A line view key above 0 turns on the line listing for the child reference named
				// by the text. Otherwise a non-empty text turns on grouping by that column.
				if (((Long) ((Value) f.elementAt(0)).getValue()).longValue() > 0) {
					this.anchorColumn = new FilterCondition(owner,
							(TextValue) f.elementAt(1));
					this.loadDetails(((ReferenceValue) f.elementAt(0))
							.getKey());
				} else {
					if (!((Value) f.elementAt(1)).isEmpty2()) {
						this.childRow = new FilterCondition(owner,
								(TextValue) f.elementAt(1));
						this.restoreDefaults();
					}
				}
				// The stored mode is one above the table's, with 3 and 4 swapped. Stored 0 or 1
				// gives 0, 2 gives 1, 3 gives 2, 4 gives 4, 5 gives 3, and 6 gives map mode 5 only
				// when place columns exist.
				int mode = ((Long) ((Value) f.elementAt(2)).getValue())
						.intValue() - 1;
				if (mode < 5) {
					if (mode == -1) {
						mode = 0;
					} else {
						if (mode == 3) {
							mode = 4;
						} else if (mode == 4) {
							mode = 3;
						}
					}
					this.setMode(mode, false);
				} else {
					if (this.childRefs.size() > 0 && mode == 5) {
						this.setMode(mode, false);
					}
				}
			}
		}
	}

	/**
	 * Default columns without a saved view: the key, then for attachment tables the configured
	 * view column, then the owner's selected item.
	 */
	private void loadFromParent() {
		this.columnNames2 = new Vector();
		this.currentQuery = null;
		this.fixedRows = null;
		this.anchorColumn = null;
		this.nestedRows = null;

		this.items = new Vector();
		this.visibleColumns = new Vector();

		this.prevIndexes = new Vector();
		this.prevFlags = new Vector();
		this.prevTexts = new Vector();
		this.prevCounts = new Vector();

		this.anchorIndex = 1;
		this.items.add(new FilterCondition(owner.getHelper()));
		this.columnNames2.add(((FilterCondition) this.items.lastElement())
				.toLabel());
		this.visibleColumns.add(((FilterCondition) this.items.lastElement()));

		if (this.owner instanceof AttachmentBaseTable) {
			// usa el campo de la vista configurada, si existe
			String viewLabel = ValueCache.getViewFor(
					ValueCache.getOptionsFor((AttachmentBaseTable) this.owner))
					.getLabel();
			// Falls back to the auxiliary field when no owner field carries the configured view
			// label.
			Field viewField = ((AttachmentBaseTable) this.owner)
					.getAuxiliaryField();
			for (Field f : this.owner.getItems()) {
				if (f.getLabel().equals(viewLabel)) {
					viewField = f;
					break;
				}
			}
			this.items.add(new FilterCondition(viewField));
			this.columnNames2.add(((FilterCondition) this.items.lastElement())
					.toLabel());
			this.visibleColumns
					.add(((FilterCondition) this.items.lastElement()));
			// The anchor is the selected item's header, at position 2 here or at 1 without the
			// view column, before the check column shifts it.
			this.anchorIndex = 2;
		}

		this.items.add(new FilterCondition(this.owner.getSelectedItem()));
		this.columnNames2.add(((FilterCondition) this.items.lastElement())
				.toLabel());
		this.visibleColumns.add(((FilterCondition) this.items.lastElement()));
		if (this.selectedIndex2 > -1) {
			this.selectedIndex2 = 1;
			this.columnNames2.insertElementAt("Sel", 1);
			if (this.anchorIndex >= 1) {
				this.anchorIndex += 1;
			}
		}

		this.syncColumns();
		this.clearState();
		this.setActive(this.loaded, false);
		// When the sort column is shown, this re-sorts and reloads only the current page rather
		// than the id list.
		this.applySortDefault();
	}

	/**
	 * Shows the columns of a saved view, given as their texts (the drill-down of a pivot report
	 * restores its saved view this way); as loadColumnNames.
	 */
	public void loadKeys(Vector columnTexts) {
		loadColumnNames(columnTexts);
	}

	/**
	 * Like loadQuery, but from plain column texts, with no layout values, sort value or view
	 * settings. An empty list gives the loadFromParent columns.
	 */
	public void loadColumnNames(Vector v) {
		this.columnNames2 = new Vector();
		this.currentQuery = null;
		this.fixedRows = null;
		this.anchorColumn = null;
		this.nestedRows = null;

		this.items = new Vector();
		this.visibleColumns = new Vector();

		this.prevIndexes = new Vector();
		this.prevFlags = new Vector();
		this.prevTexts = new Vector();
		this.prevCounts = new Vector();

		try {
			if (v.size() > 0) {
				this.anchorIndex = -1;
				for (int i = 0; i < v.size(); i++) {
					this.items.add(new FilterCondition(owner,
							new TextValue((String) v.elementAt(i))));
					if (((FilterCondition) this.items.lastElement()).isInvalid()) {
						this.items.removeElementAt(this.items.size() - 1);
					} else {
						if (!((FilterCondition) this.items.lastElement())
								.refersTo(this.excludeFilter)) {
							this.columnNames2.add(((FilterCondition) this.items
									.lastElement()).toLabel());
							this.visibleColumns.add(((FilterCondition) this.items
									.lastElement()));
							if (((FilterCondition) this.items.lastElement()).column != null) {
								if ((((FilterCondition) this.items.lastElement()).column
										.getOwner().getSelectedItem())
										.equals(((FilterCondition) this.items
												.lastElement()).column)) {
									this.anchorIndex = this.columnNames2.size() - 1;
								}
							}
						}
					}
				}
				if (this.selectedIndex2 > -1) {
					this.selectedIndex2 = 1;
					this.columnNames2.insertElementAt("Sel", 1);
					if (this.anchorIndex >= 1) {
						this.anchorIndex += 1;
					}
				}
			} else {
				// loadFromParent already rebuilds the grid, and the steps after the try then run a
				// second time.
				this.loadFromParent();
			}
		} catch (Exception x) {
			x.printStackTrace();
			this.columnNames2 = new Vector();
			this.items = new Vector();
			this.visibleColumns = new Vector();

			this.prevIndexes = new Vector();
			this.prevFlags = new Vector();
			this.prevTexts = new Vector();
			this.prevCounts = new Vector();
			this.buildColumns();
		}
		this.syncColumns();
		this.clearState();
		this.setActive(this.loaded, false);
		this.applySort(true);
	}

	/**
	 * Turns on the child-line listing for anchorColumn's table using line view query. It reads the
	 * view's columns into nestedRows and fixedRows, its sort column into comparator, and the line
	 * table's color groups, then rebuilds the grid. anchorColumn must be set before the call.
	 */
	public void loadDetails(LongValue query) {
		this.fixedRows = new Vector();
		this.nestedRows = new Vector();
		// The link field leads nestedRows; onOpen matches lines to parent rows by it and then
		// drops it.
		this.nestedRows.add(new FilterCondition(
				(Field) this.anchorColumn.criteria.getFields()
						.firstElement()));
		this.comparator = null;
		this.sortOrder2 = null;
		try {
			Vector ors = new Vector();
			ors.add(new FilterNode(
					new FilterCondition(context2.getItem(0)),query));
			Vector fields = new Vector();
			fields.add(new FilterCondition(context2.getItem(1)));
			fields.add(new FilterCondition(context2.getItem(2)));
			fields.add(new FilterCondition(context2.getItem(3)));
			fields.add(new FilterCondition(context2.getItem(4)));
			fields.add(new FilterCondition(context2.getItem(5)));
			fields.add(new FilterCondition(context2.getItem(6)));
			Vector orderBy = new Vector();
			orderBy.add(new FilterCondition(VistaTablaLineas
					.getVistaTablaLineas().getItem(7)));
			orderBy.add(new FilterCondition(VistaTablaLineas
					.getVistaTablaLineas().getItem(8)));
			orderBy.add(new FilterCondition(VistaTablaLineas
					.getVistaTablaLineas().getItem(9)));
			orderBy.add(new FilterCondition(VistaTablaLineas
					.getVistaTablaLineas().getHelper()));
			Vector sortTypes = new Vector();
			sortTypes.add(SortOrder.ASCENDING);
			sortTypes.add(SortOrder.ASCENDING);
			sortTypes.add(SortOrder.ASCENDING);
			sortTypes.add(SortOrder.ASCENDING);
			Vector v = DatabaseSession.getInstance().queryWithLists(
					context2, fields, ors, 0, orderBy, sortTypes, false,
					false);
			if (v.size() > 0) {
				for (int i = 0; i < v.size(); i++) {
					FilterCondition b =  new FilterCondition(
							this.anchorColumn.criteria.getTable(0),
							((TextValue) ((Vector) v.elementAt(i))
									.firstElement()));
					// The link field itself, excluded columns and unresolved texts are skipped.
					if (!b.refersTo((Field) this.anchorColumn.criteria
							.getFields().firstElement())) {
						if (!b.isExcluded()) {
							if (!b.isInvalid()) {
								this.nestedRows.add(b);
								this.fixedRows
										.add(((FilterCondition) this.nestedRows
												.lastElement()).toLabel());
								// ((Value)...).getValue()).intValue() > 0
								// indica si se usa sort en esta columna
								if (((Integer) ((Value) ((Vector) v
										.elementAt(i)).elementAt(5)).getValue()).intValue() > 0) {
									this.comparator = (FilterCondition) this.nestedRows
											.lastElement();
									if (((Integer) ((Value) ((Vector) v
											.elementAt(i)).elementAt(5)).getValue()).intValue() == 1) {
										this.sortOrder2 = SortOrder.DESCENDING;
									} else {
										this.sortOrder2 = SortOrder.ASCENDING;
									}
								}
							}
						}
					}
				}
				if (this.selectedIndex2 > -1) {
					this.selectedIndex2 = 1;
					
					// The line headers get the check entry at position 1 as well, so they line up
					// with the parent headers.
					this.fixedRows.insertElementAt("Sel", 1);
				}
			}
			this.currentQuery = query;
		} catch (Exception x) {
			this.fixedRows = new Vector();
			this.nestedRows = new Vector();
			this.comparator = null;
			this.sortOrder2 = null;

		}
		this.groupRows = new Vector();
		this.codes = new Vector();
		this.columnWidths = new Vector();
		this.columnNames = new Vector();
		// The line table's color groups replace the owner's in the grid lists.
		for (CellStyle2 g : (Vector<CellStyle2>) ColorGroupRegistry.getGroups()) {
			if (g.article.equals(this.anchorColumn.criteria.getTable(0))){
				this.groupRows.add(g.fillColor);
				this.codes.add(g.textColor);
				this.columnWidths.add(g.format);
				this.columnNames.add(g.variants);
			}
		}
		this.clearState();
		this.setActive(this.loaded, false);
		this.applySortDefault();
	}

	/**
	 * Puts back the owner's color groups read in the constructor, then rebuilds and re-sorts the
	 * grid.
	 */
	private void restoreDefaults() {
		this.groupRows = this.defaultIds;
		this.codes = this.defaultCodes;
		this.columnWidths = this.defaultWidths;
		this.columnNames = this.detailParams;
		this.clearState();
		this.setActive(this.loaded, false);
		this.applySort(true);
	}
    int currentPage = -1;
    PagingPanel pagingPanel;
    /**
     * -1 means no selection column; otherwise its position in columnNames and the grid, as
     * refreshView reads it. The grid is built with it at selectedIndex2, which the sorts read.
     */
    public int selectionColumn = -1;
    SelectionMenu columnMenu;
    /**
     * Header position that refreshView and getRecords remap; it drops to -1 once it falls outside
     * columnNames.
     */
    int defaultColumn = 1;
    boolean modified = false;
    /**
     * null means rows are counted and fetched from the database by page rather than from a fixed
     * id list. The same list as records, which the page loading and getAllRows read.
     */
    Vector rowIds = new Vector<>();
    /**
     * Table that receives the change log row when a view is saved.
     */
    Section logTable;
    /**
     * Table of a view's column rows, rewritten by refreshView.
     */
    Section viewColumnTable;
    /**
     * Filters the row queries use. refresh does nothing while this is null.
     */
    Vector filters = null;
    Field excludedField = null;
    /**
     * When set and there is no check column, queryRows caps the id list at 400 instead of
     * 1,000,000.
     */
    boolean limitRows;
    boolean editing = false;
    boolean editable = true;
    Vector removedSelectionIndexes = new Vector<>();
    Vector pageHistory = new Vector<>();
    Vector extraRows;
    PointHandler pointHandler = null;
    DrawingCanvas canvas = null;
    FilterCondition queryColumn = null;
    FilterCondition linkColumn = null;
    /**
     * Set from the constructor. With it on, table mode leaves rowIds null and lets the database
     * count and page the rows.
     */
    boolean pagedLoading = true;
    
    /**
     * Expects items, visibleColumns and columnNames2 to exist (loadQuery's lists). "Sel" goes only
     * into columnNames2, so past it every columnNames2 index is one more than the matching
     * visibleColumns index.
     */
    private void buildColumns() {
        // The key column comes first, and "Sel" goes right after its header when the check column
        // is on.
        columnNames2.add(owner.getIdField().getDisplayName());
        this.items.add(new FilterCondition(owner.getIdField()));
        visibleColumns.add(new FilterCondition(owner.getIdField()));
        if (selectedIndex2 > -1) {
            columnNames2.add("Sel");
        }
        final Vector items = new Vector(owner.getFields());
        // Attachment tables show their auxiliary field first after the key.
        if (owner instanceof AttachmentBaseTable) {
            items.insertElementAt(((AttachmentBaseTable)owner).getAuxiliaryField(), 0);
        }
        for (int i = 0; i < items.size(); ++i) {
            if (!((Field)items.elementAt(i)).isFilterable()) {
                this.items.add(new FilterCondition((Field)items.elementAt(i)));
                // A column for which appendTo(excludedField) is true stays in items but gets no
                // header or visible entry.
                if (!((FilterCondition)this.items.lastElement()).involves(excludedField)) {
                    columnNames2.add(((Field)items.elementAt(i)).getDisplayName());
                    visibleColumns.add((FilterCondition)this.items.lastElement());
                    // anchorIndex follows the header of the owner's selected item.
                    if (items.elementAt(i).equals(owner.getSelectedItem())) {
                        anchorIndex = columnNames2.size() - 1;
                    }
                }
            }
        }
    }
    
    /**
     * Saves the current layout under longValue without layout values, as the result of the save
     * dialog.
     */
    private void addRecord(final LongValue longValue) {
        this.refreshView(longValue, false);
    }
    
    /**
     * Saves the current layout as view longValue and reloads it. The grid's column order, with
     * "id" forced first, sets the new visibleColumns order, and the menu tree becomes key, hidden
     * columns, then shown columns. The view record and one row per column are rewritten and a
     * change log row is added; with b, the prev layout values are stored too.
     */
    private void refreshView(final LongValue longValue, final boolean b) {
        final Vector names = grid.getColumnNames();
        names.removeElement("id");
        names.insertElementAt("id", 0);
        final Vector newVisibleColumns = new Vector<>();
        for (int i = 0; i < names.size(); ++i) {
            // Each header is looked up in columnNames. The selection column is skipped, later
            // positions move down one to reach visibleColumns, and names not found add nothing.
            int index = columnNames.indexOf(names.elementAt(i));
            if (index != this.selectionColumn) {
                if (this.selectionColumn > -1 && index > this.selectionColumn) {
                    --index;
                }
                if (index > -1) {
                    newVisibleColumns.add((FilterCondition)this.visibleColumns.elementAt(index));
                }
            }
        }
        this.visibleColumns = newVisibleColumns;
        final Vector ordered = new Vector<>();
        // The key stays first, hidden columns come next, and the shown columns follow in grid
        // order at the end of the tree.
        ordered.add((FilterCondition)this.visibleColumns.firstElement());
        for (final FilterCondition filterCondition : (Vector<FilterCondition>)this.columns) {
            if (!this.visibleColumns.contains(filterCondition)) {
                ordered.add(filterCondition);
            }
        }
        for (int j = 1; j < this.visibleColumns.size(); ++j) {
            ordered.add((FilterCondition)this.visibleColumns.elementAt(j));
        }
        this.columns = ordered;
        columnModel.setItems(this.columns);
        // Position bookkeeping follows the new header order; defaultColumn becomes -1 when it no
        // longer falls inside columnNames.
        if (this.selectionColumn > -1) {
            this.selectionColumn = names.indexOf(columnNames.elementAt(this.selectionColumn));
        }
        if (defaultColumn > -1 && columnNames.size() > defaultColumn) {
            defaultColumn = names.indexOf(columnNames.elementAt(defaultColumn));
        }
        else {
            defaultColumn = -1;
        }
        columnNames = names;
        final Vector vector = new Vector<>();
        vector.add(TableView.getInstance().getField(2));
        vector.add(TableView.getInstance().getField(3));
        final Vector vector2 = new Vector<>();
        // TableView values 2 and 3. With a line view they are its key and queryColumn's name;
        // otherwise they are key 0 and linkColumn's name, or empty text when there is no link
        // column.
        if (currentQuery != null) {
            vector2.add(currentQuery);
            vector2.add(queryColumn.getNameValue());
        }
        else {
            vector2.add(new LongValue(0L));
            if (linkColumn != null) {
                vector2.add(linkColumn.getNameValue());
            }
            else {
                vector2.add(new TextValue(""));
            }
        }
        DatabaseSession.getInstance().update(TableView.getInstance(), longValue, vector, vector2);
        final Vector vector3 = new Vector<>();
        // The old column rows are deleted before one row per tree column is inserted, so the view
        // ends up holding exactly the current columns.
        vector3.add(new FilterNode(new FilterCondition(viewColumnTable.getField(0)), longValue));
        DatabaseSession.getInstance().delete(viewColumnTable, vector3);
        final Vector vector4 = new Vector<>();
        vector4.add(viewColumnTable.getField(0));
        vector4.add(viewColumnTable.getField(1));
        vector4.add(viewColumnTable.getField(6));
        if (b) {
            vector4.add(viewColumnTable.getField(2));
            vector4.add(viewColumnTable.getField(3));
            vector4.add(viewColumnTable.getField(4));
            vector4.add(viewColumnTable.getField(5));
        }
        for (int k = 0; k < this.columns.size(); ++k) {
            final Vector vector5 = new Vector<>();
            vector5.add(longValue);
            vector5.add(((FilterCondition)this.columns.elementAt(k)).getNameValue());
            // Sort value per column: 1 descending, 2 ascending, 0 otherwise, and a sort on the key
            // column is not stored. For example, columns [id, name, price] sorted by price
            // descending store 0, 0 and 1.
            if (((FilterCondition)this.columns.elementAt(k)).equals(sortColumn)
                    && !sortColumn.equals(new FilterCondition(owner.getIdField()))) {
                if (sortOrder.equals(SortOrder.DESCENDING)) {
                    vector5.add(new IntValue(1));
                }
                else {
                    vector5.add(new IntValue(2));
                }
            }
            else {
                vector5.add(new IntValue(0));
            }
            if (b) {
                // Layout values of visible column i come from prev entry i - 1. The key and hidden
                // columns get 0, false, a blank and 0.
                final int index2 = this.visibleColumns.indexOf(this.columns.elementAt(k)) - 1;
                if (index2 < 0) {
                    vector5.add(new IntValue(0));
                    vector5.add(new BooleanValue(false));
                    vector5.add(new TextValue(" "));
                    vector5.add(new IntValue(0));
                }
                else {
                    vector5.add(new IntValue(((Integer)prevIndexes.elementAt(index2)).intValue()));
                    vector5.add(new BooleanValue(((Boolean)prevFlags.elementAt(index2)).booleanValue()));
                    vector5.add(new TextValue((String)prevTexts.elementAt(index2)));
                    vector5.add(new IntValue(((Integer)prevCounts.elementAt(index2)).intValue()));
                }
            }
            DatabaseSession.getInstance().insert(viewColumnTable, vector4, vector5, false);
        }
        // A change log row records the view change together with the connection.
        final ChangeLog changeLog = new ChangeLog(logTable);
        final Vector vector6 = new Vector<>();
        vector6.add(changeLog.getField(0));
        vector6.add(changeLog.getField(3));
        vector6.add(changeLog.getField(6));
        final Vector vector7 = new Vector<>();
        vector7.add(longValue);
        vector7.add(new TextValue(Messages.format("fichaDe1Modificada", new String[] { Messages.get("vista") })));
        vector7.add(Aplicacion.connectionState);
        DatabaseSession.getInstance().insert(changeLog, vector6, vector7, false);
        // The saved view is loaded back, so the grid shows exactly what was stored.
        this.loadQuery(longValue);
        if (Dialogs.confirmMessage(Messages.get("deseasModificarLasVistasPorDefecto")) == 0) {
            MenuActions.open(new ViewDefaults(owner));
        }
    }
    
    /**
     * Applies the same reordering as the view save without writing anything; headers not found are
     * removed from names. Returns the name value of each tree column in the new order.
     */
    public Vector getRecords() {
        final Vector names = grid.getColumnNames();
        names.removeElement("id");
        names.insertElementAt("id", 0);
        final Vector newVisibleColumns = new Vector<>();
        for (int i = 0; i < names.size(); ++i) {
            int index = columnNames.indexOf(names.elementAt(i));
            if (index != this.selectionColumn) {
                if (this.selectionColumn > -1 && index > this.selectionColumn) {
                    --index;
                }
                if (index > -1) {
                    newVisibleColumns.add((FilterCondition)this.visibleColumns.elementAt(index));
                }
                else {
                    // i steps back so that the header moved into this slot is checked too.
                    names.removeElementAt(i);
                    --i;
                }
            }
        }
        this.visibleColumns = newVisibleColumns;
        final Vector ordered = new Vector<>();
        ordered.add((FilterCondition)this.visibleColumns.firstElement());
        for (final FilterCondition filterCondition : (Vector<FilterCondition>)this.columns) {
            if (!this.visibleColumns.contains(filterCondition)) {
                ordered.add(filterCondition);
            }
        }
        for (int j = 1; j < this.visibleColumns.size(); ++j) {
            ordered.add((FilterCondition)this.visibleColumns.elementAt(j));
        }
        this.columns = ordered;
        columnModel.setItems(this.columns);
        if (this.selectionColumn > -1) {
            this.selectionColumn = names.indexOf(columnNames.elementAt(this.selectionColumn));
        }
        if (defaultColumn > -1 && columnNames.size() > defaultColumn) {
            defaultColumn = names.indexOf(columnNames.elementAt(defaultColumn));
        }
        else {
            defaultColumn = -1;
        }
        columnNames = names;
        final Vector vector = new Vector<>();
        for (int k = 0; k < this.columns.size(); ++k) {
            vector.add(((FilterCondition)this.columns.elementAt(k)).getNameValue().getValue());
        }
        return vector;
    }
    
    /**
     * Takes a new id list, or null for database paging, counts rows and pages, resets the page and
     * shows the data for the current mode.
     */
    private void removeRecords(final Vector rowIds) {
        this.rowIds = records = rowIds;
        if (rowIds == null) {
            rowCount = DatabaseSession.getInstance().countFor(owner, filters);
        }
        else {
            rowCount = rowIds.size();
        }
        // At 1,000,000 rows the paging bar shows the limit, the same cap queryRows uses.
        pagingPanel.setLimitReached(rowCount >= 1000000);
        currentPage = -1;
        // ceil in floating point, so 1001 rows at 1000 per page give 2 pages.
        pageCount = (int)Math.ceil((double)rowCount / pageSize);
        // Table mode shows the first page. Calendar modes reload the period and show its count,
        // and the map reloads the plan's rows.
        if (mode == 0) {
            pagingPanel.update(pageSize, rowCount, currentPage);
            this.onOpen();
        }
        else if (mode < 5) {
            final int reloadRows = this.reloadRows();
            pagingPanel.update(reloadRows, rowCount, currentValue, mode);
        }
        else {
            final int currentRow = this.getCurrentRow();
            pagingPanel.update(currentRow, rowCount, cellEditor.model.current);
        }
        // The paging bar's enabled state depends on the new rowCount.
        this.updateDisplay();
    }
    
    public void setFilters(final Vector vector) {
        this.applyFilters(vector, (HashMap)null, (Vector)null);
    }
    
    /**
     * filters and baseFilters take the same list. A cache brings extra columns, so the grid
     * headers are rebuilt before the rows reload.
     */
    public void applyFilters(final Vector filters, final HashMap cache, final Vector cacheKeys) {
        this.filters = baseFilters = filters;
        this.cache = cache;
        this.cacheKeys = cacheKeys;
        if (cache != null) {
            this.clearState();
        }
        this.refresh();
    }
    
    /**
     * With b true, sorts by the owner's order field ascending. Otherwise attachment tables sort by
     * their auxiliary field descending and other tables by the key descending. The chosen column
     * becomes the grid's only sort key, or the keys are cleared when that column is not shown.
     */
    private void applyDefaultSort(final boolean b) {
        if (b) {
            sortColumn = new FilterCondition(owner.getOrderField());
            sortOrder = SortOrder.ASCENDING;
        }
        else if (owner instanceof AttachmentBaseTable) {
            sortColumn = new FilterCondition(((AttachmentBaseTable)owner).getAuxiliaryField());
            sortOrder = SortOrder.DESCENDING;
        }
        else {
            sortColumn = new FilterCondition(owner.getIdField());
            sortOrder = SortOrder.DESCENDING;
        }
        final ArrayList<RowSorter.SortKey> list = new ArrayList<RowSorter.SortKey>();
        int n = -1;
        // The last matching visible column wins, and past the check column the grid index is one
        // higher, so with the check column at 1 a column at 2 sorts grid column 3.
        for (int i = 0; i < visibleColumns.size(); ++i) {
            if (((FilterCondition)visibleColumns.elementAt(i)).equals(sortColumn)) {
                n = i;
            }
        }
        if (n != -1) {
            if (selectedIndex2 != -1 && n >= selectedIndex2) {
                ++n;
            }
            list.add(new RowSorter.SortKey(n, sortOrder));
            grid.getRowSorter().setSortKeys(list);
            grid.getRowSorter().sort();
        }
        else {
            grid.getRowSorter().setSortKeys(null);
            grid.getRowSorter().sort();
        }
    }
    
    /**
     * Sets the sort and the grid's sort key the same way applyDefaultSort does, without reloading
     * the rows.
     */
    public void sortBy(final FilterCondition sortColumn, final SortOrder sortOrder) {
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        final ArrayList<RowSorter.SortKey> list = new ArrayList<RowSorter.SortKey>();
        int n = -1;
        for (int i = 0; i < visibleColumns.size(); ++i) {
            if (((FilterCondition)visibleColumns.elementAt(i)).equals(sortColumn)) {
                n = i;
            }
        }
        if (n != -1) {
            if (selectedIndex2 != -1 && n >= selectedIndex2) {
                ++n;
            }
            list.add(new RowSorter.SortKey(n, this.sortOrder));
            grid.getRowSorter().setSortKeys(list);
            grid.getRowSorter().sort();
        }
        else {
            grid.getRowSorter().setSortKeys(null);
            grid.getRowSorter().sort();
        }
    }
    
    public void sortByExtraColumn(final int n, final SortOrder sortOrder) {
        // Extra (cached) columns come after the visible ones
        int n2 = visibleColumns.size() + n;
        // One more past the check column: with 4 visible columns and the check column at 1, extra
        // column 0 is grid column 5.
        if (selectedIndex2 != -1 && n2 >= selectedIndex2) {
            ++n2;
        }
        final ArrayList<RowSorter.SortKey> list = new ArrayList<RowSorter.SortKey>();
        list.add(new RowSorter.SortKey(n2, sortOrder));
        grid.getRowSorter().setSortKeys(list);
        grid.getRowSorter().sort();
        // refresh then sees a sort key past the visible columns and orders the cached rows in
        // memory.
        this.refresh();
    }
    
    /**
     * Applies the default sort (the order field when the owner has one), then reloads.
     */
    public void reload() {
        this.applyDefaultSort(owner.getOrderField() != null);
        this.refresh();
    }
    
    /**
     * Turns the grid's sort keys into sortColumn and sortOrder, gathers the row ids and hands them
     * to removeRecords.
     */
    private void refresh() {
        if (filters == null) {
            return;
        }
        int column = -1;
        boolean b = false;
        // Only the first key that actually sorts is read, and its grid index loses one past the
        // check column.
        for (final RowSorter.SortKey sortKey : (List<RowSorter.SortKey>)grid.getRowSorter().getSortKeys()) {
            if (sortKey.getSortOrder() == SortOrder.UNSORTED) {
                continue;
            }
            column = sortKey.getColumn();
            if (selectedIndex2 != -1 && column >= selectedIndex2) {
                --column;
            }
            // An index past the visible columns leaves sortColumn as it was and marks this as a
            // sort on an extra column.
            if (visibleColumns.size() > column) {
                sortColumn = (FilterCondition)visibleColumns.elementAt(column);
                b = true;
            }
            sortOrder = sortKey.getSortOrder();
            break;
        }
        // Each cache entry becomes a row of key followed by extra values, and value n + 1 is
        // compared. With 3 visible columns, an adjusted column 4 gives n = 1, which is the second
        // extra value.
        if (cache != null && column > -1 && !b) {
            // Sorting by an extra column: order the cached rows in memory
            final int n = column - visibleColumns.size();
            final Vector vector = new Vector<>();
            for (final Map.Entry entry : (Set<Map.Entry>)cache.entrySet()) {
                vector.add(new Vector());
                ((Vector)vector.lastElement()).add(new LongValue(((Long)entry.getKey()).longValue()));
                ((Vector)vector.lastElement()).addAll((Collection)entry.getValue());
            }
            if (sortOrder.equals(SortOrder.ASCENDING)) {
                vector.sort(Comparator.comparing((Vector o) -> (Value)o.elementAt(n + 1)));
            }
            else {
                vector.sort((Comparator<Vector>)(o1, o2) -> ((Value)o2.elementAt(n + 1)).compareTo((Value)o1.elementAt(n + 1)));
            }
            // The sorted keys become the id list, and the row cap does not apply to them.
            this.rowIds = new Vector<>();
            for (final Vector vector2 : (Vector<Vector>)vector) {
                this.rowIds.add((LongValue)vector2.firstElement());
            }
            pagingPanel.setLimitReached(false);
        }
        else if (pagedLoading && mode == 0) {
            this.rowIds = null;
        }
        else {
            this.queryRows();
        }
        this.removeRecords(this.rowIds);
    }
    
    /**
     * Fetches the ordered id list for filters. The link column (or its operation's left output)
     * comes first unless it is the sort column, then the sort column. When the excluded field is
     * the owner's parent field and the sort is not on the owner's sort field, that sort field
     * follows ascending as a tie-break.
     */
    private void queryRows() {
        final Vector vector = new Vector<>();
        final Vector vector2 = new Vector<>();
        if (linkColumn != null) {
            if (linkColumn.operation == null) {
                if (!sortColumn.equals(linkColumn)) {
                    vector.add(linkColumn);
                    vector2.add(sortOrder);
                }
            }
            else if (!sortColumn.equals(linkColumn.operation.leftOutput)) {
                vector.add(linkColumn.operation.leftOutput);
                vector2.add(sortOrder);
            }
        }
        vector.add(sortColumn);
        vector2.add(sortOrder);
        if (excludedField != null && excludedField == owner.getParentField() && sortColumn.field != owner.getSortField()) {
            vector.add(new FilterCondition(owner.getSortField()));
            vector2.add(SortOrder.ASCENDING);
        }
        // 400 ids while limitRows is set and there is no check column, otherwise up to 1,000,000.
        // The result becomes both rowIds and records.
        this.rowIds = records = engine.querySortedLimited(owner, filters, limitRows && !this.hasSelection() ? 400 : 1000000, vector, vector2, dirty);
    }
  public Vector         entries;
  public SortOrder comparatorOrder          = null;
  TableView             view;

  /**
   * Loads the rows of the current page and hands them to loadImages. With childRow set, the rows
   * are grouped by childRow's value, and each group is headed by a totals row. The rows carry the
   * visible columns (the grid's), not the excluded parent column.
   */
  protected void onOpen() {
    Vector resolvedParents = new Vector();
    Vector preloadedIds = new Vector();
    // rowKey is the page size and rowGroup the page number, which is -1 when selectedIndex is -2.
    int rowKey = getPageSize();
    int rowGroup = getPageNumber();
    if (rowGroup == -1) {
      // no page chosen: take up to a page of records at random
      if (records == null)
        queryRows();
      // Positions are drawn without repeats, up to a page: 5 records with a page of 1000 give all
      // 5 in random order.
      Vector pool2 = new Vector();
      int j2;
      for (j2 = 0; j2 < records.size(); j2++)
        pool2.add(new Integer(j2));
      for (j2 = 0; j2 < rowKey && !pool2.isEmpty(); j2++) {
        int j1 = (int) (Math.random() * pool2.size());
        preloadedIds.add(records.elementAt(((Integer) pool2.elementAt(j1)).intValue()));
        pool2.removeElementAt(j1);
      }
      resolvedParents.add(new FilterNode(new FilterCondition(owner.getHelper()), preloadedIds));
    } else if (records != null) {
      int j2;
      // Takes a slice of the id list. Page 2 at 1000 per page takes positions 2000 to 2999, or
      // fewer on the last page.
      for (j2 = rowGroup * rowKey; j2 < rowGroup * rowKey + rowKey && j2 < records.size(); j2++) {
        preloadedIds.add(records.elementAt(j2));
      }
      resolvedParents.add(new FilterNode(new FilterCondition(owner.getHelper()), preloadedIds));
    } else {
      // A null id list makes both branches below fetch the page of ids themselves, starting from
      // baseFilters.
      preloadedIds = null;
      resolvedParents = baseFilters;
    }
    // resolve the values of multiple lookup and trimmed text columns through their translation tables
    HashMap resolvedValues = new HashMap();
    Vector refFields = new Vector();
    if (currentResult != null) {
      Vector params = new Vector();
      params.add(new FilterCondition(owner.getHelper()));
      for (int i = 0; i < visibleColumns.size(); i++) {
        // Multi-valued lookups and trimmed text read their value from their own table's
        // translation table, joined on the record and filtered by the chosen language. The visible
        // index of each such column is kept in refFields.
        if (((FilterCondition) visibleColumns.elementAt(i)).column instanceof LookupField && ((LookupField) ((FilterCondition) visibleColumns.elementAt(i)).column).multiple || ((FilterCondition) visibleColumns.elementAt(i)).column instanceof TextField && ((TextField) ((FilterCondition) visibleColumns.elementAt(i)).column).trimmed) {
          TranslationTable resTable = ((FilterCondition) visibleColumns.elementAt(i)).column.getOwner().getTranslationTable();
          FilterList resFilter = ((FilterCondition) visibleColumns.elementAt(i)).criteria.copy();
          Vector idsToCheck = new Vector();
          idsToCheck.add(new FilterNode(new FilterCondition(resTable.getField(1), resFilter), currentResult));
          resFilter.addCondition((ListField) resTable.getField(0), false, idsToCheck);
          Iterator it4 = resTable.getFields().iterator();
          while (it4.hasNext()) {
             Field nextCol = (Field) it4.next();
             if (nextCol.getName().equals(((FilterCondition) visibleColumns.elementAt(i)).column.getName())) {
               params.add(new FilterCondition(nextCol, resFilter));
               refFields.add(Integer.valueOf(i));
               break;
             }
          }
        } else if (((FilterCondition) visibleColumns.elementAt(i)).column instanceof ListField && ((ListField) ((FilterCondition) visibleColumns.elementAt(i)).column).getReferencedTable() instanceof AttachmentBaseTable && ((AttachmentBaseTable) ((ListField) ((FilterCondition) visibleColumns.elementAt(i)).column).getReferencedTable()).getMainField() instanceof LookupField && ((LookupField) ((AttachmentBaseTable) ((ListField) ((FilterCondition) visibleColumns.elementAt(i)).column).getReferencedTable()).getMainField()).multiple) {
          TranslationTable resTable = ((AttachmentBaseTable) ((ListField) ((FilterCondition) visibleColumns.elementAt(i)).column).getReferencedTable()).getTranslationTable();
          FilterList resFilter = ((FilterCondition) visibleColumns.elementAt(i)).criteria.copy();
          resFilter.addCondition((ListField) ((FilterCondition) visibleColumns.elementAt(i)).column, true);
          Vector idsToCheck = new Vector();
          idsToCheck.add(new FilterNode(new FilterCondition(resTable.getField(1), resFilter), currentResult));
          resFilter.addCondition((ListField) resTable.getField(0), false, idsToCheck);
          Iterator it4 = resTable.getFields().iterator();
          while (it4.hasNext()) {
            Field nextCol = (Field) it4.next();
            if (nextCol.getName().equals(((AttachmentBaseTable) ((ListField) ((FilterCondition) visibleColumns.elementAt(i)).column).getReferencedTable()).getMainField().getName())) {
              params.add(new FilterCondition(nextCol, resFilter));
              refFields.add(Integer.valueOf(i));
              break;
            }
          }
        }
      }
      // Queried only when some column needs translation, that is, when params holds more than the
      // key. The result maps each record id to its translated values.
      if (params.size() > 1) {
        Iterator it2 = DatabaseSession.getInstance().queryOrderedFlagFull(owner, params, resolvedParents, 0, (FilterCondition) null, null, false, Boolean.valueOf(dirty), false).iterator();
        while (it2.hasNext()) {
          Vector resParts = (Vector) it2.next();
          Long resLongID = (Long) ((Value) resParts.elementAt(0)).getValue();
          resParts.removeElementAt(0);
          resolvedValues.put(resLongID, resParts);
        }
      }
    }

    if (childRow == null) {
      Vector params = new Vector();
      Vector orderSpecs = new Vector();
      params.add(sortColumn);
      orderSpecs.add(sortOrder);
      // When listing a parent's children, the sort field (position, else id) is added as an ascending tie-break
      // unless it already is the sort column.
      if (excludedField != null && excludedField == owner.getSummary() && sortColumn.column != owner.getSortField()) {
        params.add(new FilterCondition(owner.getSortField()));
        orderSpecs.add(SortOrder.ASCENDING);
      }
      // Database paging: one range query returns the page's ids in sort order, and those ids then
      // become the filter for the row query.
      if (preloadedIds == null) {
        preloadedIds = engine.queryListsRange(owner, resolvedParents, getPageNumber() * getPageSize(), getPageSize(), params, orderSpecs, dirty);
        resolvedParents = new Vector();
        resolvedParents.add(new FilterNode(new FilterCondition(owner.getHelper()), preloadedIds));
      }
      // The rows come back in query order; the loop further down puts them in id order.
      Vector rows = engine.queryPaged(owner, visibleColumns, resolvedParents, 0, 0, params, orderSpecs, true, Boolean.valueOf(dirty), false);
      // Translated values replace the row's own, in refFields order. A reference keeps its key and
      // gets the text as its tag, and empty translations are skipped.
      if (currentResult != null)
        for (Iterator it2 = rows.iterator(); it2.hasNext();) {
          Vector resRows = (Vector) it2.next();
          Vector resParts = (Vector) resolvedValues.get(((Value) resRows.elementAt(0)).getValue());
          if (resParts != null) {
            int k = 0;
            Iterator it3 = refFields.iterator();
            while (it3.hasNext()) {
              int j = ((Integer) it3.next()).intValue();
              Value nextVal = (Value) resParts.elementAt(k++);
              if (!nextVal.isEmpty2()) {
                if (resRows.elementAt(j) instanceof ReferenceValue)
                  ((ReferenceValue) resRows.elementAt(j)).setTag((TextValue) nextVal);
                else
                  resRows.setElementAt(nextVal, j);
              }
            }
          }
        }
      Vector resExtras = null;
      Vector resGroups = null;
      if (anchorColumn != null) {
        // resolvedParents is a local vector here, so clearing it leaves baseFilters untouched.
        resolvedParents.clear();
        // Lines whose link field is one of the page's ids, read in the nestedRows columns and
        // sorted by comparator.
        resolvedParents.add(new FilterNode(new FilterCondition((Field) anchorColumn.criteria.getConditions().firstElement()), preloadedIds));
        resExtras = engine.queryOrderedFlagFull(anchorColumn.criteria.getTableAt(0), nestedRows, resolvedParents, 0, comparator, comparatorOrder, true, false, false);
        resGroups = new Vector();
      }
      Vector resGroups2 = new Vector();
      // Rows are matched to ids in list order, so the grid keeps that order, and cached extra
      // values are appended to each row. Each id also collects the lines whose first value equals
      // it.
      Iterator it5 = preloadedIds.iterator();

      while (it5.hasNext()) {
        LongValue ID = (LongValue) it5.next();
        Iterator it6 = rows.iterator();

        while (it6.hasNext()) {
          Vector row = (Vector) it6.next();
          if (((Value) row.elementAt(0)).equals(ID)) {
            resGroups2.add(row);
            if (cache != null) {
              Collection lookupLinks = (Collection) cache.get(ID.getValue5());
              ((Vector) resGroups2.lastElement()).addAll(lookupLinks);
            }
            break;
          }
        }
        if (resExtras != null) {
          resGroups.add(new Vector());
          Iterator it7 = resExtras.iterator();

          while (it7.hasNext()) {
            Vector row = (Vector) it7.next();
            if (((Value) row.elementAt(0)).equals(ID))
              ((Vector) resGroups.lastElement()).add(row);
          }
        }
      }
      // The link value leads each line and is dropped now that the lines are grouped by parent.
      if (resGroups != null) {
        Iterator it10 = resGroups.iterator();

        while (it10.hasNext()) {
          Vector group = (Vector) it10.next();
          Iterator it11 = group.iterator();

          while (it11.hasNext()) {
            Vector row = (Vector) it11.next();
            row.removeElementAt(0);
          }
        }
      }
      loadImages(resGroups2, resGroups);
      return;
    }
    // Grouped path: the group column is queried last and ordered first, unless it already is the
    // sort column, so that equal group values arrive together.
    Vector params = (Vector) visibleColumns.clone();
    Vector orderSpecs = new Vector();
    Vector sortOrders = new Vector();
    params.add(childRow);
    if (childRow.operation == null) {
      if (!sortColumn.equals(childRow)) {
        orderSpecs.add(childRow);
        sortOrders.add(sortOrder);
      }
    } else if (!sortColumn.equals(childRow.operation.leftOutput)) {
      orderSpecs.add(childRow.operation.leftOutput);
      sortOrders.add(sortOrder);
    }
    orderSpecs.add(sortColumn);
    sortOrders.add(sortOrder);
    if (excludedField != null && excludedField == owner.getSummary() && sortColumn.column != owner.getSortField()) {
      orderSpecs.add(new FilterCondition(owner.getSortField()));
      sortOrders.add(SortOrder.ASCENDING);
    }
    Vector resolvedParts;
    // Without ids, one ranged query returns the page's rows, and the ids are read from their first
    // values.
    if (preloadedIds == null) {
      resolvedParts = engine.queryPaged(owner, params, resolvedParents, getPageNumber() * getPageSize(), getPageSize(), orderSpecs, sortOrders, true, Boolean.valueOf(dirty), false);
      preloadedIds = new Vector();
      Iterator it8 = resolvedParts.iterator();
      while (it8.hasNext()) {
        Vector resRows = (Vector) it8.next();
        preloadedIds.add((LongValue) resRows.get(0));
      }
    } else {
      resolvedParts = engine.queryPaged(owner, params, resolvedParents, 0, 0, orderSpecs, sortOrders, true, Boolean.valueOf(dirty), false);
    }
    if (currentResult != null)
      for (Iterator it2 = resolvedParts.iterator(); it2.hasNext();) {
        Vector resRows = (Vector) it2.next();
        Vector resParts = (Vector) resolvedValues.get(((Value) resRows.elementAt(0)).getValue());
        if (resParts != null) {
          int k = 0;
          Iterator it8 = refFields.iterator();
          while (it8.hasNext()) {
            int j = ((Integer) it8.next()).intValue();
            Value nextVal = (Value) resParts.elementAt(k++);
            if (!nextVal.isEmpty2()) {
              if (resRows.elementAt(j) instanceof ReferenceValue)
                ((ReferenceValue) resRows.elementAt(j)).setTag((TextValue) nextVal);
              else
                resRows.setElementAt(nextVal, j);
            }
          }
        }
      }

    // split the rows into groups by their trailing group value, with a totals row per group
    Vector resGroups2 = new Vector();
    Vector resGroups = new Vector();
    // Group value of the header being filled. A row with a different last value starts a new
    // header, so rows with values x, x, y give a header x over two rows and a header y over one.
    Value rowID = null;
    Iterator it9 = preloadedIds.iterator();
    while (it9.hasNext()) {
      LongValue ID = (LongValue) it9.next();

      Iterator it10 = resolvedParts.iterator();
      while (it10.hasNext()) {
        Vector resRows = (Vector) it10.next();

        if (((Value) resRows.elementAt(0)).equals(ID)) {
          if (rowID == null || !rowID.equals(resRows.lastElement())) {
            rowID = (Value) resRows.lastElement();
            // A header row starts with key 0 and the group value, and the value is removed from
            // the row itself.
            resGroups2.add(new Vector());
            ((Vector) resGroups2.lastElement()).add(new LongValue(0L));
            ((Vector) resGroups2.lastElement()).add((Value) resRows.lastElement());
            resGroups.add(new Vector());
          }
          resRows.removeElementAt(resRows.size() - 1);
          ((Vector) resGroups.lastElement()).add(resRows);

          if (cache != null) {
            Collection lookupLinks = (Collection) cache.get(ID.getValue5());
            ((Vector) ((Vector) resGroups.lastElement()).lastElement()).addAll(lookupLinks);
          }

          // The header is padded to the row's width, with a zero of the row's numeric type in
          // total columns and empty text elsewhere.
          while (((Vector) resGroups2.lastElement()).size() < ((Vector) ((Vector) resGroups.lastElement()).lastElement()).size()) {
            if (grid.getTotalColumns().contains(Integer.valueOf(((Vector) resGroups2.lastElement()).size()))) {
              Value nextVal = (Value) ((Vector) ((Vector) resGroups.lastElement()).lastElement()).elementAt(((Vector) resGroups2.lastElement()).size());
              if (nextVal instanceof IntValue)
                ((Vector) resGroups2.lastElement()).add(new IntValue(0));
              else if (nextVal instanceof CurrencyValue)
                ((Vector) resGroups2.lastElement()).add(new CurrencyValue(0L, ((CurrencyValue) nextVal).getDecimals()));
              else if (nextVal instanceof DecimalValue)
                ((Vector) resGroups2.lastElement()).add(new DecimalValue(0L, ((DecimalValue) nextVal).getDecimals()));
              else
                ((Vector) resGroups2.lastElement()).add(new TextValue(""));
            } else
              ((Vector) resGroups2.lastElement()).add(new TextValue(""));
          }

          // Each row's values in total columns are added to the header, so prices 10 and 5 give a
          // header total of 15.
          Iterator it11 = grid.getTotalColumns().iterator();
          while (it11.hasNext()) {
            Integer index = (Integer) it11.next();
            Value nextVal = (Value) ((Vector) ((Vector) resGroups.lastElement()).lastElement()).elementAt(index.intValue());

            if (nextVal instanceof IntValue)
              ((IntValue) ((Vector) resGroups2.lastElement()).elementAt(index.intValue())).add((IntValue) nextVal);
            else if (nextVal instanceof CurrencyValue)
              ((CurrencyValue) ((Vector) resGroups2.lastElement()).elementAt(index.intValue())).add((CurrencyValue) nextVal);
            else if (nextVal instanceof DecimalValue)
              ((DecimalValue) ((Vector) resGroups2.lastElement()).elementAt(index.intValue())).add((DecimalValue) nextVal);
          }
          break;
        }
      }
    }
    loadImages(resGroups2, resGroups);
  }
	int style;
	Section table;
	public Vector groups;
	WatermarkedPanel headerPanel;
	Vector savedColumns;
	RightClickRowListener rightClickListener;
	DoubleClickCellListener doubleClickListener;
	Section masterTable;
	Section detailTable;
	Vector filter = null;
	boolean autoload = true;
	Vector filterPanels = new Vector<>();
	Vector foreignResolvers;
	Vector duplicates;
	Vector foreignResolvers2 = new Vector<>();
	Vector duplicates2 = new Vector<>();
	Vector groupResolvers;
	Vector groupDuplicates;

	// Queries the rows of the current calendar period and hands them to the calendar view.
	private int reloadRows() {
		Vector new_records = new Vector<>();
		Vector new_foreignResolvers = new Vector<>();
		// Without a filter nothing is queried, and the calendar shows an empty period.
		if (filter != null) {
			Vector filters = new Vector<>(filter);
			// Month: from its first day up to the day after its last day, through operators 3 and
			// 9.
			if (mode == 1) {
				filters.add(new FilterNode(anchorField, this.currentValue.startOfMonth(), 3));
				filters.add(new FilterNode(anchorField, this.currentValue.endOfMonth().addDays(1), 9));
			} else if (mode == 2) {
				CalendarDate weekStart;
				// Steps back to the day whose weekday is 0 and takes seven days from there.
				for (weekStart = this.currentValue; weekStart.getWeekday() != 0; weekStart = weekStart.addDays(-1)) {
				}
				filters.add(new FilterNode(anchorField, weekStart, 3));
				filters.add(new FilterNode(anchorField, weekStart.addDays(7), 9));
			} else if (mode == 3) {
				// 13 weeks before and after the current date
				CalendarDate firstDate = this.currentValue.addDays(-91);
				CalendarDate lastDate = firstDate.addDays(182);
				// A node of kind 6 holds the start conditions; an image or check end column adds a
				// second such node for the end.
				filters.add(new FilterNode(6));
				((FilterNode) filters.lastElement()).children
						.add(new FilterNode(anchorField, lastDate.addDays(1), 9));
				((FilterNode) filters.lastElement()).children
						.add(new FilterNode(anchorField, null, 12));
				if (endField != null && (endField.column instanceof ImageField
						|| endField.column instanceof CheckField)) {
					filters.add(new FilterNode(6));
					((FilterNode) filters.lastElement()).children
							.add(new FilterNode(endField, firstDate, 3));
					((FilterNode) filters.lastElement()).children
							.add(new FilterNode(endField, null, 12));
				}
			} else {
				// Mode 4: one day.
				filters.add(new FilterNode(anchorField, this.currentValue, 3));
				filters.add(new FilterNode(anchorField, this.currentValue.addDays(1), 9));
			}
			// Position of the key in each result row. Columns moved ahead of it push it right: 1
			// for the start column alone, 3 with both an end and a secondary column in mode 3.
			int counterOffset = 1;

			// The start column goes first, then the end column and, in mode 3, the calendar's
			// secondary column, then the other visible columns with the key among them.
			Vector orderBy = (Vector) visibleColumns.clone();
			orderBy.removeElement(anchorField);
			orderBy.insertElementAt(anchorField, 0);
			if (mode == 3 || mode == 4) {
				if (endField != null) {
					orderBy.removeElement(endField);
					orderBy.insertElementAt(endField, 1);
					counterOffset++;
				}
				if (mode == 3 && childPanel.getSecondaryColumn() != null) {
					orderBy.removeElement(childPanel.getSecondaryColumn());
					counterOffset++;
					if (endField != null) {
						orderBy.insertElementAt(childPanel.getSecondaryColumn(), 2);
					} else {
						orderBy.insertElementAt(childPanel.getSecondaryColumn(), 1);
					}
				}
			}

			new_records = engine.queryOrderedFlag(table, orderBy, filters, 0,
					anchorField, SortOrder.ASCENDING, true, Boolean.valueOf(dirty));
			// An end column that is a relation field holds minutes, turned into an end time after
			// the start: 10:00 plus 90 gives 11:30. An empty start gives an empty end.
			if ((mode == 3 || mode == 4) && endField != null
					&& endField.column instanceof RelationField) {
				for (Vector tmp : (Vector<Vector>) new_records) {
					DateTime s;
					if (tmp.get(0) instanceof CalendarDate) {
						s = ((CalendarDate) tmp.get(0)).toDateTime();
					} else {
						s = (DateTime) tmp.get(0);
					}
					if (s.isEmpty()) {
						tmp.setElementAt(new DateTime(false), 1);
					} else {
						tmp.setElementAt(s.addMinutes(((Integer) ((Value) tmp
								.get(1)).getValue()).intValue()), 1);
					}
				}
			}
			Vector v = new Vector<>();
			for (Vector tmp : (Vector<Vector>) new_records) {
				v.add((LongValue) tmp.elementAt(counterOffset));
			}
			// Each filter panel's detail rows for the period's keys, kept in panel order.
			if (new_records.size() > 0) {
				for (int i = 0; i < filterPanels.size(); i++) {
					filters = new Vector<>();
					((FilterPanel) filterPanels.elementAt(i))
							.loadRows((Vector) detailParams.elementAt(i));
					filters.add(new FilterNode(new FilterCondition(table.getHelper()), v));
					filters.addAll(((FilterPanel) filterPanels.elementAt(i)).getCurrentFilter());
					new_foreignResolvers.add(engine.querySortedFlag(table, filters, 0,
							anchorField, SortOrder.ASCENDING, dirty));
				}
			}
		}
		// The calendar gets the session for editing only when it is the shared one.
		DatabaseSession sending = null;
		if (engine.equals(DatabaseSession.getInstance())) {
			sending = engine;
		}
		childPanel.showRecords(this.currentValue, new_records, new_foreignResolvers,
				foreignResolvers, duplicates, mode, anchorField, sending, endField != null,
				childPanel.getSecondaryColumn() != null);

		return new_records.size();
	}

	/**
	 * Map mode: queries the rows whose map column matches the canvas selection, draws them
	 * together with each filter panel's detail rows, and returns their count.
	 */
	public int getCurrentRow() {
		if (cellEditor == null) {
			// The first call builds the canvas for the plan chosen now.
			cellEditor = new DrawingCanvas(new TileStore(model.getSelected().getKey()), new MoveForwarder(this));
			centerPanel.addChild(cellEditor, "Center");
		}
		Vector new_records = new Vector<>();
		Vector new_foreignResolvers = new Vector<>();
		if (filter != null) {
			Vector filters = new Vector<>(filter);
			filters.add(new FilterNode(mapColumn, cellEditor.model.selection));

			Vector orderBy = (Vector) visibleColumns.clone();
			orderBy.removeElement(mapColumn);
			// The map column moves first, so the key sits at index 1 of each row.
			orderBy.insertElementAt(mapColumn, 0);
			new_records = engine.queryOrderedFlag(table, orderBy, filters, 0, mapColumn,
					SortOrder.ASCENDING, true, Boolean.valueOf(dirty));

			Vector vReload = new Vector<>();
			for (Vector v : (Vector<Vector>) new_records) {
				vReload.add((LongValue) v.elementAt(1));
			}

			if (new_records.size() > 0) {
				for (int i = 0; i < filterPanels.size(); i++) {
					filters = new Vector<>();
					((FilterPanel) filterPanels.elementAt(i))
							.loadRows((Vector) detailParams.elementAt(i));
					filters.add(new FilterNode(new FilterCondition(table.getHelper()), vReload));
					filters.addAll(((FilterPanel) filterPanels.elementAt(i)).getCurrentFilter());

					new_foreignResolvers.add(engine.querySortedFlag(table, filters, 0,
							anchorField, SortOrder.ASCENDING, dirty));
				}
			}
		}
		cellEditor.setData(table, new_records, new_foreignResolvers, foreignResolvers, duplicates);
		return new_records.size();
	}

	public WatermarkedPanel getPanel() {
		return footerModel;
	}

	/**
	 * Takes the grid's current column order as the new order. visibleColumns follows it, items
	 * become key, hidden columns, then shown ones, and the header positions are remapped.
	 */
	public void refreshColumns() {
		Vector vColumns = grid.getColumnOrder();
		vColumns.removeElement("id");
		vColumns.insertElementAt("id", 0);
		// Cached extra headers are not columns, so they are removed from the order.
		if (cacheKeys != null) {
			for (String key : (Vector<String>) cacheKeys) {
				vColumns.removeElement(key);
			}
		}
		Vector vColumns2 = new Vector<>();
		for (int i = 0; i < vColumns.size(); ++i) {
			// columnNames2 holds an entry at selectedIndex2 with no matching entry in visibleColumns, so
			// positions past it shift down by one. Names not found (-1) are dropped.
			int col = columnNames2.indexOf(vColumns.elementAt(i));
			if (col != selectedIndex2) {
				if (selectedIndex2 > -1 && col > selectedIndex2) {
					--col;
				}
				if (col > -1) {
					vColumns2.add((FilterCondition) visibleColumns.elementAt(col));
				}
			}
		}
		visibleColumns = vColumns2;

		// Key first, then the items not shown, then the shown columns in grid order.
		vColumns2 = new Vector<>();

		vColumns2.add((FilterCondition) visibleColumns.firstElement());
		for (Iterator i = items.iterator(); i.hasNext();) {
			FilterCondition g = (FilterCondition) i.next();
			if (!visibleColumns.contains(g)) {
				vColumns2.add(g);
			}
		}

		for (int i = 1; i < visibleColumns.size(); ++i) {
			vColumns2.add((FilterCondition) visibleColumns.elementAt(i));
		}
		items = vColumns2;
		columnModel.setSelected(items);
		// The check and anchor positions move with their headers; anchorIndex is remapped only
		// when it falls inside the old headers.
		if (selectedIndex2 > -1) {
			selectedIndex2 = vColumns.indexOf(columnNames2.elementAt(selectedIndex2));
		}
		if (anchorIndex > -1 && columnNames2.size() > anchorIndex) {
			anchorIndex = vColumns.indexOf(columnNames2
					.elementAt(anchorIndex));
		}
		columnNames2 = vColumns;
	}

	public Vector getColumns() {
		return visibleColumns;
	}

	/**
	 * Only in table mode. The call is queued on the event thread so it runs after any pending grid
	 * updates.
	 */
	public void selectRow(final int selectedIndex) {
		if (mode == 0) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					grid.selectRow(selectedIndex);
				}
			});
		}
	}

	/**
	 * Values of the selected row, or of the first selected group when grouped; null outside table
	 * mode.
	 */
	public Vector getCurrentPageKeys() {
		if (mode == 0) {
			if (childRow == null) {
				return grid.getSelectedRowValues();
			} else {
				return (Vector) grid.getSelectedGroups().firstElement();
			}
		}
		return null;
	}

	/**
	 * First value of each selected row or group, or every loaded id when everything is selected.
	 * Outside table mode the list is empty.
	 */
	public Vector getPageKeys() {

		if (mode == 0) {
			if (grid.isAllSelected()) {
				return getAllRows();
			} else {
				Vector res = new Vector<>();
				Vector source;
				if (childRow == null) {
					source = grid.getSelectedRowData();
				} else {
					source = grid.getSelectedGroups();
				}

				for (int i = 0; i < source.size(); ++i) {
					res.add((LongValue) ((Vector) source
							.elementAt(i)).elementAt(0));
				}

				return res;

			}
		} else {
			return new Vector<>();
		}
	}

	/**
	 * True when every row is selected, either by the select-all state or because the selected
	 * count equals rowCount.
	 */
	public boolean isLastPage() {
		if (mode == 0) {
			if (grid.isAllSelected()) {
				return true;
			} else {
				return grid.getSelectedRowData().size() == rowCount;
			}
		}
		return false;
	}

	/**
	 * Selected row count, or rowCount when everything is selected; 0 outside table mode.
	 */
	public int getFocusIndex() {
		if (mode == 0) {
			if (grid.isAllSelected()) {
				return rowCount;
			}
			return grid.getSelectedCount();
		}
		return 0;
	}

	public boolean hasSelection() {
		return selectedIndex2 > -1;
	}

	Thread imageLoader = null;

	/**
	 * Puts the rows and groups in the grid, loads the detail rows for them, then starts a new
	 * image loader thread.
	 */
	protected void loadImages(final Vector rows, final Vector group) {
		grid.setRows(rows);
		grid.setGroupRows(group);

		// With autoload off, only the rows and groups are set.
		if (!autoload) {
		} else if (childRow == null) {
			Vector keys = new Vector<>();
			for (Vector v : (Vector<Vector>) rows) {
				keys.add((LongValue) v.firstElement());
			}
			if (rows.size() > 0) {
				Vector res = new Vector<>();
				for (int i = 0; i < filterPanels.size(); ++i) {
					// A failing panel gets an empty list, so later panels keep their positions.
					try {
						((FilterPanel) filterPanels.elementAt(i))
								.loadRows((Vector) detailParams.elementAt(i));
						Vector v = new Vector<>(((FilterPanel) filterPanels
								.elementAt(i)).getCurrentFilter());
						v.add(new FilterNode(new FilterCondition(table.getHelper()), keys));
						res.add(engine.querySortedFlag(table, v, 0, (FilterCondition) null, null, dirty));
					} catch (Exception e1) {
						e1.printStackTrace();
						res.add(new Vector());
					}
				}

				grid.setDetailRows(res, foreignResolvers,
						duplicates);
			}

			// With a line listing, each line panel's rows are loaded for the page keys through the
			// line table's link field.
			if (group != null && group.size() > 0) {
				Vector res = new Vector<>();

				for (int i = 0; i < foreignResolvers2.size(); ++i) {
					try {
						((FilterPanel) foreignResolvers2.elementAt(i))
								.loadRows((Vector) duplicates2.elementAt(i));
						Vector v = new Vector<>(((FilterPanel) foreignResolvers2
								.elementAt(i)).getCurrentFilter());
						v.add(new FilterNode(new FilterCondition(
								(Field) anchorColumn.criteria.getFields().firstElement()), keys));
						res.add(engine.querySortedFlag(anchorColumn.criteria.getTable(0),
								v, 0, (FilterCondition) null, null, false));
					} catch (Exception e1) {
						e1.printStackTrace();
						res.add(new Vector());
					}
				}
				grid.setGroupDetailRows(res, groupResolvers,
						groupDuplicates);
			}
		} else { // child window
			// Grouped rows: the keys of every row in every group feed the detail panels.
			final Vector cpk = new Vector<>();

			for (Iterator<?> i = group.iterator(); i.hasNext();) {
				Vector v2 = (Vector) i.next();
				for (Vector v : (Vector<Vector>) v2) {
					cpk.add((LongValue) v.firstElement());
				}
			}
			if (cpk.size() > 0) {
				Vector ss = new Vector<>();

				for (int i = 0; i < filterPanels.size(); ++i) {
					((FilterPanel) filterPanels.elementAt(i))
							.loadRows((Vector) detailParams.elementAt(i));
					Vector v = new Vector<>(((FilterPanel) filterPanels
							.elementAt(i)).getCurrentFilter());
					/* master details */
					v.add(new FilterNode(new FilterCondition(table.getHelper()), cpk));

					ss.add(engine.querySortedFlag(table, v, 0, (FilterCondition) null, null,
							dirty));
				}
				grid.setGroupDetailRows(ss, foreignResolvers,
						duplicates);
			}
		}
		// The previous loader, if any, is renamed. On the first call it is null, and the catch
		// ignores the exception.
		try {
			imageLoader.setName("c");
		} catch (Exception e1) {

		}
		imageLoader = new ImageLoaderThread(this, "CargadorImagenes", rows,
				group);
		imageLoader.start();
	}

	public void setAutoLoad(boolean autoLoad) {
		autoload = autoLoad;
	}

	public void setRowData(Vector row, Vector keys, Vector data) {
		grid.setDetailRows(row, keys, data);
	}

	/**
	 * Builds the id list first when database paging left it null.
	 */
	public Vector getAllRows() {
		if (records == null) {
			queryRows();
		}
		return records;
	}

	public Vector getDisplayed() {
		return grid.getDisplayedRows();
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * selectedIndex -1 gives page 0.
	 */
	public int getPageNumber() {
		return selectedIndex + 1;
	}

	/**
	 * Turns the filters off when they are on, empties records, filter and grid, redraws the
	 * calendar empty and shows zero rows on the first page.
	 */
	public void reset() {
		if (loaded) {
			setActive(false, false);
			columns2.setEditable(false);
		}

		records = new Vector<>();
		columns2.setLimitExceeded(false);
		filter = null;
		grid.setRows(new Vector());
		reloadRows();

		selectedIndex = -1;
		columns2.showPagingStatus(pageSize, 0, 0);
	}

	/**
	 * A new page size returns to the first page; 2500 rows at 500 per page give 5 pages. Table
	 * mode reloads at once.
	 */
	public void setMaxRows(int maxRow) {
		if (maxRow != pageSize) {
			selectedIndex = -1;
			pageSize = maxRow;
			pageCount = (int) Math.ceil(rowCount / ((double) pageSize));
			if (mode == 0) {
				refreshView();
			}
		}
	}

	/**
	 * Sets selectedIndex to -2, which onOpen reads as page -1 and moveNext turns into the last
	 * page.
	 */
	public void goToLastPage() {
		if (mode == 0) {
			selectedIndex = -2;
			refreshView();
		}
	}

	/**
	 * Table mode goes to the first page unless it is already there. Calendar modes jump to the
	 * first start date in ascending order among the filtered rows with a condition against
	 * 01-01-1900 (operator 3), or play a sound when there is none.
	 */
	public void goToFirstPage() {
		if (mode == 0) {
			if (selectedIndex != -1) {
				selectedIndex = -1;
				refreshView();
			}
		} else if (mode < 5 && rowCount > 0) {
			Vector orderBy = new Vector<>();
			orderBy.add(anchorField);
			Vector filters = (Vector) filter.clone();
			filters.add(new FilterNode(anchorField, new CalendarDate("01-01-1900"), 3));

			Vector vRes = engine.queryOrderedFull(table, orderBy, filters, 1,
					(FilterCondition) orderBy.firstElement(),
					SortOrder.ASCENDING, false);
			if (vRes.size() > 0) {
				// The date may arrive as a calendar date or as another value whose text is parsed.
				if (((Vector) vRes.firstElement()).firstElement() instanceof CalendarDate) {
					currentValue = (CalendarDate) ((Vector) vRes
							.firstElement()).firstElement();
				} else {
					currentValue = new CalendarDate(((Value) ((Vector) vRes
							.firstElement()).firstElement()).asText());
				}

				removeRecords(records);
			} else {
				SpeechUtil.playSound("mal.wav");
			}
		}
	}

	/**
	 * Table mode goes back one page, or from -2 to the first page. Calendar modes go back a month,
	 * a week or a day; mode 3 shifts by the calendar's visible days and moves its view instead of
	 * reloading.
	 */
	public void goToPreviousPage() {
		if (mode == 0) {
			if (selectedIndex > -1) {
				selectedIndex--;
				refreshView();
			} else if (selectedIndex == -2) {
				selectedIndex = -1;
				refreshView();
			}
		} else if (mode < 5) {
			if (mode == 1) {
				currentValue = currentValue.addMonths(-1);
			} else if (mode == 2) {
				currentValue = currentValue.addDays(-7);
			} else if (mode == 4) {
				currentValue = currentValue.addDays(-1);
			}
			if (mode != 3) {
				removeRecords(records);
			} else {
				currentValue = currentValue.addDays(-childPanel.getDaysVisible());
				childPanel.moveBackward();
			}
		}
	}
	Section section;
	public Vector rowData;
	int pageNumber = 1;
    /**
     * While set, setActive offers no column filters.
     */
    FilterCondition fixedFilter = null;

// code

	public void moveNext() {
		// modo 0: paginado; otros modos: avance de fecha
		if (mode == 0) {
        	// From -2 it goes to the last page: pageCount 3 gives selectedIndex 1, which is page
        	// 2. Otherwise it moves one page on and stops at the last page.
        	if (selectedIndex == -2) {
				selectedIndex = pageCount - 2;
                refreshView();
            } else {
            	if (selectedIndex < pageCount - 2) {
					selectedIndex++;
	                refreshView();
                }
            }
        } else {
        	if (mode < 5) {
				if (mode == 1) {
    	            currentValue = currentValue.plusMonths(1);
                } else if (mode == 2) {
        	        currentValue = currentValue.plusDays(7);
	            } else if (mode == 4) {
                	currentValue = currentValue.plusDays(1);
    	        }
				if (mode != 3) {
					removeRecords(records);
                } else {
					// Mode 3 shifts by the visible days and refreshes the calendar instead of
					// reloading the rows.
					currentValue = currentValue.plusDays(childPanel.getVisibleDays());
                    childPanel.refresh();
                }
            }
        }
	}

	/**
	 * Table mode goes to the last page. Calendar modes jump to the latest start date (descending,
	 * one row), or play a sound when there is none.
	 */
	public void findValue() {
    	if (mode == 0) {
			if (selectedIndex != pageCount - 2) {
		    	selectedIndex = pageCount - 2;
                refreshView();
            }
        } else {
        	if (mode < 5 && rowCount > 0) {
	    		Vector criteria = new Vector();
		    	criteria.add(anchorField);
			    // The list is cloned so the extra date condition added below does not stay in
			    // baseFilters for later queries.
			    Vector rows = (Vector)baseFilters.clone();
    			rows.add(new FilterNode(anchorField, new CalendarDate("01-01-1900"), 3));
	    		Vector found = engine.querySorted(section, criteria, rows, 1, (FilterCondition)criteria.firstElement(), SortOrder.DESCENDING, false);
		    	if (found.size() > 0) {
                	if (((Vector)found.firstElement()).firstElement() instanceof CalendarDate) {
	    	            currentValue = (CalendarDate)((Vector)found.firstElement()).firstElement();
                    } else {
                        currentValue = new CalendarDate(((Value)((Vector)found.firstElement()).firstElement()).asString());
    	            }
					removeRecords(records);
			    } else {
					SpeechUtil.playSound("mal.wav");
                }                
        	}
    	}
	}
    
    /**
     * Opens the chosen records, or the records a chosen attachment column points to, in a filtered
     * view of their table.
     */
    public void applyToSelection() {
		Vector pageKeys;
    	// With a check column a selection is required; without one every loaded row is used.
    	if (selectedIndex2 > -1) {
    		pageKeys = getPageKeys();
	    	if (pageKeys.size() == 0) {
            	Dialogs.showInfo(Messages.get("noHayNingunaFichaSeleccionada"));
            	return; 
        	}
    	} else {
			pageKeys = getAllRows();
        }
		ComboField combo = new ComboField();
        Vector attachments = new Vector();
        // Choice 0 is the table itself. The other choices are the visible list columns pointing to
        // attachment tables, with their headers read past the check column.
        attachments.add(section.getTitle());
        for (int t = 1; t < visibleColumns.size(); t++) {
	    	if (((FilterCondition)visibleColumns.elementAt(t)).column instanceof ListField &&
				((ListField)((FilterCondition)visibleColumns.elementAt(t)).column).getTargetTable() instanceof AttachmentBaseTable) {
		        if (selectedIndex2 != -1 && t >= selectedIndex2) {
					attachments.add((String)columnNames2.elementAt(t + 1));
		        } else {
                    attachments.add((String)columnNames2.elementAt(t));
        		}
	    	}
        }
		combo.addItems(attachments);
        if (Dialogs.confirmPanel(combo, Messages.get("campo")) == 0) {
	    	if (combo.getSelectedIndex3() != 0) {
                FilterCondition filter = null;
                // u counts qualifying columns in the same order as the choices, so choice 2 is the
                // second such column.
                int u = 1;
                for (int t = 1; t < visibleColumns.size(); t++) {
			    	if (((FilterCondition)visibleColumns.elementAt(t)).column instanceof ListField &&
						((ListField)((FilterCondition)visibleColumns.elementAt(t)).column).getTargetTable() instanceof AttachmentBaseTable) {
				        if (combo.getSelectedIndex3() == u) {
    	                    filter = (FilterCondition)visibleColumns.elementAt(t);
                            break;
        	            }
            	        u++;
	    			}
        		}
                if (filter != null) {
					Vector columns = new Vector();
	    	        columns.add(filter);
					Vector criteria = new Vector();
                    criteria.add(new FilterNode(new FilterCondition(section.getKeyColumn()), pageKeys));
    		        Vector criteria2 = new Vector();
					// BaseTable targets are filtered by the referenced keys. Other targets get
					// those keys joined as text on the name column under operator 5: keys 4 and 9
					// give "4, 9" once the trailing separator is cut.
					if ((((ListField)filter.column).getTargetTable()) instanceof BaseTable) {
    	    			Vector rows = DatabaseSession.getInstance().queryOrderedLimited(section, columns, criteria, 0, null, null, false);
		    			Vector longs = new Vector();
		    			for (int t = 0; t < rows.size(); t++) {
        			    	longs.add((LongValue)((Vector)rows.elementAt(t)).elementAt(0));
		    			}
                        criteria2.add(new FilterNode(new FilterCondition(((AttachmentBaseTable)((ListField)filter.column).getTargetTable()).getKeyColumn()), longs));
                    } else {
						Vector rows = DatabaseSession.getInstance().queryOrderedLimited(section, columns, criteria, 0, null, null, true);
		    			StringBuilder sb = new StringBuilder();
	    				for (int t = 0; t < rows.size(); t++) {
	    	            	sb.append(((ReferenceValue)((Vector)rows.elementAt(t)).elementAt(0)).getKey().asString()).append(", ");
	    				}
                		if (sb.length() > 0) {
		                	sb = new StringBuilder(sb.substring(0, sb.length() - 2));
		                }
                        criteria2.add(new FilterNode(new FilterCondition(((AttachmentBaseTable)((ListField)filter.column).getTargetTable()).getNameColumn()),
                                        new TextValue(sb.toString()), 5));
                    }
                    MenuActions.openFiltered((AttachmentBaseTable)((ListField)filter.column).getTargetTable(), criteria2, ((ListField)filter.column).getTargetTable() instanceof BaseTable);
    			}
            } else {
            	// The table itself: a non-BaseTable attachment table is filtered by its records'
            	// names joined with ", "; other tables are filtered by key.
            	if (section instanceof AttachmentBaseTable && !(section instanceof BaseTable)) {
					Vector columns = new Vector();
    		        columns.add(new FilterCondition(((AttachmentBaseTable)section).getNameColumn()));
		    		Vector criteria = new Vector();
			    	criteria.add(new FilterNode(new FilterCondition(section.getKeyColumn()), pageKeys));
                	Vector rows = DatabaseSession.getInstance().queryFromStart(section, columns, criteria);
                    StringBuilder names = new StringBuilder();
                   	for (Vector row : (Vector<Vector>) rows) {
                        names.append(((Value)row.firstElement()).asString()).append(", ");
                    }
                    Vector criteria2 = new Vector();
                	criteria2.add(new FilterNode(new FilterCondition(((AttachmentBaseTable)section).getNameColumn()),
                                    new TextValue(names.toString()), 5));
					MenuActions.openFiltered(section, criteria2, false);
    	        } else {
            		Vector criteria = new Vector();
		    		criteria.add(new FilterNode(new FilterCondition(section.getKeyColumn()), pageKeys));
        			MenuActions.openFiltered(section, criteria, true);
        		}
	    	}
		}
	}
    
// load

	/**
	 * Builds the view again in the given loaded state (after the shown columns changed), as
	 * setActive; the name the totals models use.
	 */
	public void refreshView(boolean b, boolean removeFilters) {
		setActive(b, removeFilters);
	}

	/**
	 * On the shared session it sets loaded and, when turning filters on, offers the grid a filter
	 * control for each qualifying column; removeFilters also clears any entered filters. On other
	 * sessions it only locks editing.
	 */
	public void setActive(boolean b, boolean removeFilters) {
		if (engine.equals(DatabaseSession.getInstance())) {
			loaded = b;
			if (b) {
		    	Vector columns = new Vector();
    			Vector types = new Vector();
	    		if (fixedFilter == null) {
		    		// Starts at 1, so the key never gets a filter. A column qualifies when it is
		    		// editable, has no criteria, is not a code field, is not in cache2, is not a
		    		// BaseTable's owner field, and is not translated while a language is chosen.
		    		for (int t = 1; t < visibleColumns.size(); t++) {
			            // columnas que admiten filtro
			        	if (((FilterCondition)visibleColumns.elementAt(t)).column != null &&											   
	        			    (currentResult == null ||
	                         (!(((FilterCondition)visibleColumns.elementAt(t)).column instanceof LookupField) ||
	                          !((LookupField)((FilterCondition)visibleColumns.elementAt(t)).column).multiple) &&
	                         (!(((FilterCondition)visibleColumns.elementAt(t)).column instanceof TextField) ||
	                          !((TextField)((FilterCondition)visibleColumns.elementAt(t)).column).trimmed)) &&
					        ((FilterCondition)visibleColumns.elementAt(t)).column.isEditable() &&
                            ((FilterCondition)visibleColumns.elementAt(t)).criteria.copy().size() == 0 &&
							!(((FilterCondition)visibleColumns.elementAt(t)).column instanceof CodeField) &&
                            !cache2.contains(visibleColumns.elementAt(t)) &&
                            (!(section instanceof BaseTable) || ((FilterCondition)visibleColumns.elementAt(t)).column != ((BaseTable)section).getOwnerField())) {
					        // Grid index, one more while the check column exists.
					        columns.add(t + (selectedIndex2 > -1 ? 1 : 0));
    						types.add(ElementFactory.createElementSimple((FilterCondition)visibleColumns.elementAt(t)).getControls().firstElement());
        					// List columns of a kind above 0 are taken back out after being added.
        					if (((FilterCondition)visibleColumns.elementAt(t)).column instanceof ListField &&
					            ((ListField)((FilterCondition)visibleColumns.elementAt(t)).column).getKind() > 0) {
                                columns.removeElementAt(columns.size() - 1);
	    						types.removeElementAt(types.size() - 1);                            
		                    }
			            }
			        }
	    		}
	    		grid.enableFilters(columns, types);
			} else {
	    		grid.disableFilters();
			}
            if (removeFilters) {
	    	    grid.clearFilters();
    	    }
		} else {
	    	// otra sesión de base de datos: solo se bloquea la edición
    		columns2.setEditable(false);
    	}
	}

	// Lets the user pick an editable column and a change (value, copy, swap, replace, case,
	// translation or arithmetic), then applies it to the selected records in batches of 1000.
	public void applyToSelection2() {
		com.taltetec.G4100.ui.panels.ComboField combo;
		Vector visibleList;
		com.taltetec.G4100.filter.FilterCondition selectedCond = null;
		int idx, cnt;
		// Works only on the selection, and an empty selection ends with a message.
		final Vector keys = getPageKeys();

		if(keys.size() == 0) {
			com.taltetec.G4100.dialog.Dialogs.showInfo(com.taltetec.G4100.app.text.Messages.get("noHayNingunaFichaSeleccionada"));
			return;
		}
		combo = new com.taltetec.G4100.ui.panels.ComboField();
		visibleList = new Vector();
		// Offers editable columns without criteria that are not code fields and not the
		// BaseTable's tabla column, shown by header (one place later past the check column).
		for(idx = 1; idx < visibleColumns.size(); idx++)
			if(((com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx)).column.isEditable() && ((com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx)).criteria.getConditions().isEmpty() && !(((com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx)).column instanceof com.taltetec.G4100.field.CodeField) && !(owner instanceof com.taltetec.G4100.tables.BaseTable && ((com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx)).column == ((com.taltetec.G4100.tables.BaseTable) owner).getTablaColumn()))
				if(selectedIndex2 != -1 && idx >= selectedIndex2)
					visibleList.add((String) columnNames2.elementAt(idx + 1));
				else
					visibleList.add((String) columnNames2.elementAt(idx));
		combo.addItems(visibleList);
		if(com.taltetec.G4100.dialog.Dialogs.confirmPanel(combo, com.taltetec.G4100.app.text.Messages.get("campo")) == 0) {
			cnt = 0;
			// Applies the same test and counts again, so combo index cnt maps back to its column:
			// with qualifying columns at 2 and 4, choice 1 picks column 4.
			for(idx = 1; idx < visibleColumns.size(); idx++)
				if(((com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx)).column.isEditable() && ((com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx)).criteria.getConditions().isEmpty() && !(((com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx)).column instanceof com.taltetec.G4100.field.CodeField) && !(owner instanceof com.taltetec.G4100.tables.BaseTable && ((com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx)).column == ((com.taltetec.G4100.tables.BaseTable) owner).getTablaColumn())) {
					if(combo.getSelectedIndex3() == cnt) {
						selectedCond = (com.taltetec.G4100.filter.FilterCondition) visibleColumns.elementAt(idx);
						break;
					} else
					cnt++;
				}
			if(selectedCond != null) {
				com.taltetec.G4100.ui.picker.PickerField fieldSrc;
				final com.taltetec.G4100.filter.FilterCondition selectedField = selectedCond;
				RadioButtonField fieldRadio = new RadioButtonField(com.taltetec.G4100.app.text.Messages.get("campo"));
				Vector fieldRows, columnSrc = new Vector();
				com.taltetec.G4100.filter.FilterCondition selectedFieldItem = null;

				// Source picker for copying: owner columns of the chosen column's type, plus a
				// text column of Articles for text columns, with the first enabled one
				// preselected.
				columnSrc.add(selectedCond.column);
				if(selectedCond.column instanceof com.taltetec.G4100.field.TextField)
					columnSrc.add(Articles.getInstance().getItemAt(0));
				fieldRows = owner.buildRowsForFiltered(false, null, columnSrc);
				for(com.taltetec.G4100.filter.FilterItem item : (Vector<com.taltetec.G4100.filter.FilterItem>) fieldRows)
					if(item.enabled) {
						selectedFieldItem = item.condition;
						break;
					}
				fieldSrc = new com.taltetec.G4100.ui.picker.PickerField(fieldRows, false);
				if(selectedFieldItem != null)
					fieldSrc.setSelected(selectedFieldItem);
				final com.taltetec.G4100.ui.picker.PickerField fieldSrc2 = fieldSrc;
				Vector fieldRows2, columnSrc2 = new Vector();
				com.taltetec.G4100.filter.FilterCondition selectedItem = null;

				columnSrc2.add(selectedCond.column);
				// A second picker of the same type, used as the other column when swapping.
				fieldRows2 = owner.buildRowsFull(new com.taltetec.G4100.filter.FilterList(), false, false, null, columnSrc2, 1);
				for(com.taltetec.G4100.filter.FilterItem item : (Vector<com.taltetec.G4100.filter.FilterItem>) fieldRows2)
					if(item.enabled) {
						selectedItem = item.condition;
						break;
					}
				fieldSrc = new com.taltetec.G4100.ui.picker.PickerField(fieldRows2, false);
				if(selectedItem != null)
					fieldSrc.setSelected(selectedItem);
				final com.taltetec.G4100.ui.picker.PickerField fieldDst = fieldSrc;
				RadioButtonField valueRadio = new RadioButtonField(com.taltetec.G4100.app.text.Messages.get("valor"));
				com.taltetec.G4100.forms.panels.BasePanel fieldPanel = com.taltetec.G4100.drawing.ElementFactory.createElement(selectedCond, null);
				RadioButtonField replaceRadio = new RadioButtonField(com.taltetec.G4100.app.text.Messages.get("reemplazar"));
				TextFieldPanel searchField = new TextFieldPanel(30);
				TextFieldPanel replaceField = new TextFieldPanel(30);
				RadioButtonField upperRadio = new RadioButtonField(com.taltetec.G4100.app.text.Messages.get("pasarAMayusculas"));
				final RadioButtonField upperRadio2 = upperRadio;
				RadioButtonField capitalizeRadio = new RadioButtonField(com.taltetec.G4100.app.text.Messages.get("primeraMayuscula"));
				final RadioButtonField capitalizeRadio2 = capitalizeRadio;
				RadioButtonField swapRadio = new RadioButtonField(com.taltetec.G4100.app.text.Messages.get("intercambiar"));
				final RadioButtonField swapRadio2 = swapRadio;
				RadioButtonField translateRadio = new RadioButtonField(com.taltetec.G4100.app.text.Messages.get("traducir"));
				final RadioButtonField translateRadio2 = translateRadio;
				CodeSearchPanel langField = new CodeSearchPanel(Languages.create());
				final CodeSearchPanel langField2 = langField;
				// The language picker starts at the language with key 1.
				langField.setValue((com.taltetec.G4100.datetime.Value) new com.taltetec.G4100.datetime.LongValue(1L));
				RadioButtonField operationRadio = new RadioButtonField(com.taltetec.G4100.app.text.Messages.get("operacion"));
				final RadioButtonField operationRadio2 = operationRadio;
				TextFieldPanel opValue = new TextFieldPanel(20);
				final TextFieldPanel opValue2 = opValue;
				// The operation text is appended to the current value before evaluation: "* 1"
				// leaves values unchanged, and a value of 10 with "* 1.5" evaluates "10 * 1.5".
				opValue.setText7("* 1");
				opValue.selectAll2();
				WatermarkedPanel panel = new CallbackAction(this, fieldRadio);
				panel.setLayout2(new GridBagLayout());

				panel.addChild(fieldRadio, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
				panel.addChild(fieldSrc2.getContainer(), new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 5, 5), 0, 0));
				panel.addChild(swapRadio, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
				panel.addChild(fieldDst.getContainer(), new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 5, 5), 0, 0));
				panel.addChild(valueRadio, new GridBagConstraints(0, 4, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
				// Editor for the value to set; text fields get a scroll panel.
				if(selectedCond.column instanceof com.taltetec.G4100.field.TextField)
					panel.addChild(new ScrollPanel(((com.taltetec.G4100.ui.field.BaseField) fieldPanel.getControls().firstElement()).getComponent()), new GridBagConstraints(0, 5, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 5, 5), 0, 0));
				else
					panel.addChild(((com.taltetec.G4100.ui.field.BaseField) fieldPanel.getControls().firstElement()).getComponent(), new GridBagConstraints(0, 5, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 5, 5), 0, 0));
				// Replace, case and translate are offered only for lookup and text columns;
				// operations only for relation, number and decimal columns.
				if(selectedCond.column instanceof com.taltetec.G4100.field.LookupField || selectedCond.column instanceof com.taltetec.G4100.field.TextField) {
					panel.addChild(replaceRadio, new GridBagConstraints(0, 6, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(new HelpLabel(com.taltetec.G4100.app.text.Messages.get("buscar")), new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(searchField, new GridBagConstraints(1, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(new HelpLabel(com.taltetec.G4100.app.text.Messages.get("reemplazar")), new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(replaceField, new GridBagConstraints(1, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(upperRadio, new GridBagConstraints(0, 9, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(capitalizeRadio, new GridBagConstraints(0, 10, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(translateRadio, new GridBagConstraints(0, 11, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(langField.getComponent(), new GridBagConstraints(0, 12, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 5, 5), 0, 0));
				} else if(selectedCond.column instanceof com.taltetec.G4100.field.RelationField || selectedCond.column instanceof com.taltetec.G4100.field.NumberField || selectedCond.column instanceof com.taltetec.G4100.field.DecimalField) {
					panel.addChild(operationRadio, new GridBagConstraints(0, 13, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
					panel.addChild(opValue, new GridBagConstraints(0, 14, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 5, 5), 0, 0));
				}
				final com.taltetec.G4100.forms.panels.BasePanel fieldPanel2 = fieldPanel;
				final WatermarkedPanel panel2 = panel;
				final RadioButtonField fieldRadio2 = fieldRadio;
				final RadioButtonField valueRadio2 = valueRadio;
				final RadioButtonField replaceRadio2 = replaceRadio;
				// Only one choice can be selected at a time.
				ButtonGroup radioGroup = new ButtonGroup();
				radioGroup.add(fieldRadio.getRadioButton());
				radioGroup.add(valueRadio.getRadioButton());
				radioGroup.add(replaceRadio.getRadioButton());
				radioGroup.add(upperRadio.getRadioButton());
				radioGroup.add(capitalizeRadio.getRadioButton());
				radioGroup.add(swapRadio.getRadioButton());
				radioGroup.add(translateRadio.getRadioButton());
				radioGroup.add(operationRadio.getRadioButton());
				final TextFieldPanel searchField2 = searchField;
				final TextFieldPanel replaceField2 = replaceField;
				// Enables only the inputs the selected choice uses.
				ActionListener al = event -> {
					if (fieldRadio2.isSelected2()) {
						fieldSrc2.setButtonsEnabled(true);
						fieldDst.setButtonsEnabled(false);
						((com.taltetec.G4100.ui.field.BaseField) fieldPanel2.getControls().firstElement()).setEnabled3(false);
						searchField2.setEnabled2(false);
						replaceField2.setEnabled2(false);
						langField2.setEnabled3(false);
						opValue2.setEnabled2(false);
					} else if(valueRadio2.isSelected2()) {
						fieldSrc2.setButtonsEnabled(false);
						fieldDst.setButtonsEnabled(false);
						((com.taltetec.G4100.ui.field.BaseField) fieldPanel2.getControls().firstElement()).setEnabled3(true);
						searchField2.setEnabled2(false);
						replaceField2.setEnabled2(false);
						langField2.setEnabled3(false);
						opValue2.setEnabled2(false);
					} else if(replaceRadio2.isSelected2()) {
						fieldSrc2.setButtonsEnabled(false);
						fieldDst.setButtonsEnabled(false);
						((com.taltetec.G4100.ui.field.BaseField) fieldPanel2.getControls().firstElement()).setEnabled3(false);
						searchField2.setEnabled2(true);
						replaceField2.setEnabled2(true);
						langField2.setEnabled3(false);
						opValue2.setEnabled2(false);
					} else if(upperRadio2.isSelected2() || capitalizeRadio2.isSelected2()) {
						fieldSrc2.setButtonsEnabled(false);
						fieldDst.setButtonsEnabled(false);
						((com.taltetec.G4100.ui.field.BaseField) fieldPanel2.getControls().firstElement()).setEnabled3(false);
						searchField2.setEnabled2(false);
						replaceField2.setEnabled2(false);
						langField2.setEnabled3(false);
						opValue2.setEnabled2(false);
					} else if(swapRadio2.isSelected2()) {
						fieldSrc2.setButtonsEnabled(false);
						fieldDst.setButtonsEnabled(true);
						((com.taltetec.G4100.ui.field.BaseField) fieldPanel2.getControls().firstElement()).setEnabled3(false);
						searchField2.setEnabled2(false);
						replaceField2.setEnabled2(false);
						langField2.setEnabled3(false);
						opValue2.setEnabled2(false);
					} else if(translateRadio2.isSelected2()) {
						fieldSrc2.setButtonsEnabled(false);
						fieldDst.setButtonsEnabled(false);
						((com.taltetec.G4100.ui.field.BaseField) fieldPanel2.getControls().firstElement()).setEnabled3(false);
						searchField2.setEnabled2(false);
						replaceField2.setEnabled2(false);
						langField2.setEnabled3(true);
						opValue2.setEnabled2(false);
					} else if(operationRadio2.isSelected2()) {
						fieldSrc2.setButtonsEnabled(false);
						fieldDst.setButtonsEnabled(false);
						((com.taltetec.G4100.ui.field.BaseField) fieldPanel2.getControls().firstElement()).setEnabled3(false);
						searchField2.setEnabled2(false);
						replaceField2.setEnabled2(false);
						langField2.setEnabled3(false);
						opValue2.setEnabled2(true);
					}
				};
				fieldRadio.addActionListener4(al);
				valueRadio.addActionListener4(al);
				replaceRadio.addActionListener4(al);
				upperRadio.addActionListener4(al);
				capitalizeRadio.addActionListener4(al);
				swapRadio.addActionListener4(al);
				translateRadio.addActionListener4(al);
				operationRadio.addActionListener4(al);
				// Copying from a field is the default choice, and the inputs are set up for it.
				fieldRadio.setSelected2(true);
				al.actionPerformed(null);
				if(com.taltetec.G4100.dialog.Dialogs.confirmPanel(panel, com.taltetec.G4100.app.text.Messages.get("reemplazar")+" "+selectedCond.column.getDisplayName()) == 0) {
					// Handled documents and the count confirmation can still cancel the change.
					if(!canProceed(keys))
						return;
					if(com.taltetec.G4100.dialog.Dialogs.confirmMessage(com.taltetec.G4100.app.text.Messages.format("seModificaran1FichasDeseasContinuar", new String[]{String.valueOf(keys.size())})) != 0)
						return;
					// Columns written: the chosen one, plus the other column when swapping.
					final Vector fields2 = new Vector();
					fields2.add(selectedCond.column);
					if(swapRadio.isSelected2())
						fields2.add(fieldDst.getSelected().column);
					final com.taltetec.G4100.dialog.ProgressDialog waitDialog = new com.taltetec.G4100.dialog.ProgressDialog(com.taltetec.G4100.app.text.Messages.get("trabajando"), false, false);
					waitDialog.setProgress(keys.size());
					waitDialog.showDialog();
					// Runs on its own thread in batches of 1000 keys, so 2500 keys give batches
					// 0–999, 1000–1999 and 2000–2499.
					new Thread(() -> {
						for(int start = 0; start < keys.size(); start += 1000) {
							Vector args = new Vector(), fieldList = new Vector(), updateKeys = new Vector(), values = new Vector();

							for(int x = start; x < keys.size() && x < start + 1000; x++)
								args.add((com.taltetec.G4100.datetime.LongValue) keys.get(x));
							// Key first, then the column or columns read to compute the new
							// values.
							fieldList.add(new com.taltetec.G4100.filter.FilterCondition(owner.getHelper()));
							if(fieldRadio.isSelected2())
								fieldList.add(fieldSrc2.getSelected());
							else if(replaceRadio.isSelected2() || upperRadio.isSelected2() || capitalizeRadio.isSelected2() || translateRadio.isSelected2() || operationRadio.isSelected2())
								fieldList.add(selectedField);
							else if(swapRadio.isSelected2()) {
								fieldList.add(selectedField);
								fieldList.add(fieldDst.getSelected());
							}
							Vector filtersItems = new Vector();
							filtersItems.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(owner.getHelper()), args));
							// Every choice except a fixed value reads the current rows and derives
							// the new values from element 1, and also element 2 when swapping.
							if(!valueRadio.isSelected2()) {
								Vector rows = com.taltetec.G4100.access.DatabaseSession.getInstance().queryFromStart(owner, fieldList, filtersItems);

								for(Vector row : (Vector<Vector>) rows) {
									Vector updateFields = new Vector();

									if(fieldRadio.isSelected2())
										updateFields.add((com.taltetec.G4100.datetime.Value) row.get(1));
									else if(replaceRadio.isSelected2())
										updateFields.add(new com.taltetec.G4100.datetime.TextValue(((com.taltetec.G4100.datetime.TextValue) row.get(1)).getText().replace(searchField.getText5(), replaceField.getText5())));
									else if(upperRadio.isSelected2())
										updateFields.add(new com.taltetec.G4100.datetime.TextValue(((com.taltetec.G4100.datetime.TextValue) row.get(1)).getText().toUpperCase()));
									else if(capitalizeRadio.isSelected2())
										updateFields.add(new com.taltetec.G4100.datetime.TextValue(com.taltetec.G4100.report.TextUtils.capitalize(((com.taltetec.G4100.datetime.TextValue) row.get(1)).getText())));
									else if(swapRadio.isSelected2()) {
										updateFields.add((com.taltetec.G4100.datetime.Value) row.elementAt(2));
										updateFields.add((com.taltetec.G4100.datetime.Value) row.elementAt(1));
									} else if(translateRadio.isSelected2()) {
										// Translation through WebSearch.translateText, trimmed; an
										// empty result writes nothing for that row.
										String result = com.taltetec.G4100.search.WebSearch.translateText(((com.taltetec.G4100.datetime.Value) row.get(1)).asText(), langField2.getSelection().getKey()).trim();

										if(!result.isEmpty())
											updateFields.add(new com.taltetec.G4100.datetime.TextValue(result));
									} else if(operationRadio.isSelected2()) {
										com.taltetec.G4100.datetime.Value value = (com.taltetec.G4100.datetime.Value) row.get(1);
										if(value instanceof com.taltetec.G4100.datetime.IntValue)
											updateFields.add(com.taltetec.G4100.report.FixedPointMath.evalCount(value.asText()+" "+opValue2.getText5()));
										else if(value instanceof com.taltetec.G4100.datetime.CurrencyValue)
											updateFields.add(com.taltetec.G4100.report.FixedPointMath.evalCents(value.asText()+" "+opValue2.getText5(), ((com.taltetec.G4100.datetime.CurrencyValue) value).getDecimals()));
										else if(value instanceof com.taltetec.G4100.datetime.DecimalValue)
											updateFields.add(com.taltetec.G4100.report.FixedPointMath.evalMicros(value.asText()+" "+opValue2.getText5(), ((com.taltetec.G4100.datetime.DecimalValue) value).getDecimals()));
									}
									// A row is written only when it produced one value per written
									// column, so rows without a result keep their values.
									if(fields2.size() == updateFields.size()) {
										updateKeys.add((com.taltetec.G4100.datetime.LongValue) row.get(0));
										values.add(updateFields);
									}
								}
							} else {
								// A fixed value is written to every key without reading the rows.
								for(com.taltetec.G4100.datetime.LongValue key : (Vector<com.taltetec.G4100.datetime.LongValue>) args) {
									updateKeys.add(key);
									values.add(new Vector());
									((Vector) values.lastElement()).add(((com.taltetec.G4100.ui.field.BaseField) fieldPanel2.getControls().firstElement()).getValue());
								}
							}
							com.taltetec.G4100.access.DatabaseSession.getInstance().updateAll(owner, updateKeys, fields2, values);
							for(com.taltetec.G4100.datetime.LongValue key : (Vector<com.taltetec.G4100.datetime.LongValue>) args)
								waitDialog.reset();
						}
						// When all batches are done, the current page is reloaded and success is
						// reported.
						waitDialog.close();
						onOpen();
						com.taltetec.G4100.dialog.Dialogs.showInfo(com.taltetec.G4100.app.text.Messages.get("completadoConExito"));
					}).start();
				}
			}
		}
	}
  public Vector dataRows;
  WatermarkedPanel mainPanel;
  int layoutMode = 1;
  ToolBarPanel toolbar;
  boolean initialized = false;
  Section linkedSection;
  public SortOrder secondarySortOrder = null;
  Field selectedField = null;
  ReportBuilder reportBuilder;
  boolean changed = false;
  /**
   * When set, clearState passes the horizontal columns for both layouts.
   */
  FilterCondition groupColumn = null;
  
  /**
   * Shows the paging status, then reloads the current page.
   */
  private void refreshView(){
    this.columns2.showPagingStatus(pageSize,rowCount,selectedIndex);
    onOpen();
  }
  
  /**
   * The paging title in bold, then the grid's rows; null outside table mode.
   */
  public String getSummaryHtml(){
    if (mode != 0) return null;
    StringBuilder html = new StringBuilder("<p><strong>");
    html.append(columns2.getTitle());
    html.append("</strong></p>");
    html.append(grid.toHtml());
    return html.toString();
  }
  
  public JTable getTable(){
    return grid.getTable();
  }

  /**
   * With more than one page it jumps to the last page, then lets the grid page back.
   */
  public void goBack(){
    if (pageCount>1){
      selectedIndex = pageCount-2;
      this.refreshView();
    }
    grid.pageBack();
  }
  
  /**
   * Reloads the row set in the order the grid's sort keys now give (after a sort or a default
   * sort), as refresh.
   */
  private void refreshSorted(){
    refresh();
  }

  final void applySortDefault(){
    applySort(false);
  }
  
  /**
   * Sets the grid's sort key from sortColumn. With refresh true the id list is reloaded; with
   * false only the current page is. A sort column that is not shown falls back to the default
   * sort, chosen by dirty, and always reloads the ids.
   */
  private void applySort(boolean refresh){
    ArrayList theOrder = new ArrayList();
    int index = -1;
    for (int i=0;i<visibleColumns.size();i++){
      if (((FilterCondition)visibleColumns.elementAt(i)).equals(sortColumn)) index = i;
    }
    if (index!=-1){
      // Past the check column the grid index is one higher.
      if (selectedIndex2!=-1 && index>=selectedIndex2) index++;
      theOrder.add(new RowSorter.SortKey(index,sortOrder));
      grid.getRowSorter().setSortKeys(theOrder);
      grid.getRowSorter().sort();
      if (refresh) this.refreshSorted();
      else this.refreshView();
    } else {
      applyDefaultSort(dirty);
      this.refreshSorted();
    }
  }
  
  public void addListener(ActionListener listener) {
    grid.addActionListener(listener);
  }
  
  /**
   * Turning editing off also disables and clears the filters and makes the edit button read-only.
   */
  public void setEditing(boolean value){
    columns2.editButton.setEnabled(value);
    if (!value){
      setActive(false, true);
      columns2.editButton.setEditable(false);
    }
  }
  
  public void free() {
    closed = true;
    this.updateDisplay();
  }
  
  public void setBusy(boolean value){
    enabled2 = value;
    this.updateDisplay();
  }

  /**
   * The paging bar is enabled unless closed, while enabled2 is set or the rows exceed a page: with
   * enabled2 off, 1500 rows at 1000 per page keep it on and 800 turn it off. The UI refresh is
   * queued on the event thread, and its failures are ignored.
   */
  private void updateDisplay() {
    if (closed) columns2.setEnabled(false);
    else columns2.setEnabled(enabled2 || rowCount>pageSize);
    SwingUtilities.invokeLater(()->{
      try {
        getPanel().getPanel().updateUI();
      }catch (Exception e){
      }
    });
  }
  
  public void refreshGrid() {
    grid.refresh();
  }
  
  public Section getOwner(){
    return owner;
  }
  
  /**
   * Index of the selected tab while the tab panel is checked, else -1.
   */
  public int getSelectedIndex2(){
    if (controller.isChecked()) return controller.getSelectedTabIndex();
    else return -1;
  }
  
  /**
   * The first call restores the stored tabs before the panel's checked state flips.
   */
  public void toggleSelection(){
    if (!busy){
      this.canClose();
      busy = true;
    }
    controller.setChecked(!controller.isChecked());
  }
  
  // 0 shows the table, 1 to 4 the schedule view, higher values the map view
  public void setMode(int value, boolean ignoreConditions){
    // Table mode: calendar and map off, grid shown, and rows reloaded from the current id list.
    if (value==0) {
      if (childPanel!=null) childPanel.setEnabled(false);
      if (centerPanel!=null) centerPanel.setEnabled(false);
      grid.setTableVisible(true);
      mode = 0;
      this.removeRecords(records);
    } else if (value<5){
      // Calendar without a start column: the grid's order is read, then the first visible image or
      // check field column of the owner, or one list hop from it, is taken.
      if (anchorField==null){
        refreshColumns();
        for (FilterCondition field:(Vector<FilterCondition>)visibleColumns){
          if ((field.column instanceof ImageField || field.column instanceof CheckField) && (field.criteria.getItems().size()==0 || field.criteria.getItems().size()==1 && ((ListField)field.criteria.getItems().firstElement()).getOwner().equals(owner))){
            anchorField = field;
            break;
          }
        }
        // Modes 3 and 4 also take an end column: another image, check or relation field column.
        if ((value==3 || value==4) && anchorField!=null && endField==null){
          for (FilterCondition field:(Vector<FilterCondition>)visibleColumns){
            if ((field.column instanceof ImageField || field.column instanceof CheckField || field.column instanceof RelationField) && (field.criteria.getItems().size()==0 || field.criteria.getItems().size()==1 && ((ListField)field.criteria.getItems().firstElement()).getOwner().equals(owner)) && !anchorField.equals(field)){
              endField = field;
              break;
            }
          }
        }
      }
      // With no start column, or when a choice is forced, a dialog picks the start (and for 3 and
      // 4 the end) and re-enters the mode. Any failure drops back to table mode.
      if (anchorField==null || ignoreConditions){
        try {
          if (anchorField==null) columns2.configButton.setEditable(true);
          Vector columns = new Vector();
          columns.add(new ImageField(owner,"","",null));
          columns.add(new CheckField(owner,"","",null));
          PickerField startPicker = new PickerField(owner.buildRowsForFiltered(false, null, columns), false);
          startPicker.setSelected(anchorField);
          columns = new Vector();
          columns.add(new ImageField(owner,"","",null));
          columns.add(new CheckField(owner,"","",null));
          columns.add(new RelationField(owner,"","",1));
          PickerField endPicker = new PickerField(owner.buildRowsForFiltered(false, null, columns), true);
          endPicker.setSelected(endField);
          WatermarkedPanel conditionsPanel = new WatermarkedPanel();
          conditionsPanel.setLayout(new GridBagLayout());
          if (value==3 || value==4){
            conditionsPanel.addComponent(new HelpLabel(Messages.get("fecha")+" "+Messages.get("desde").toLowerCase()),new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
            conditionsPanel.addComponent(startPicker.getContainer(),new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));            
            conditionsPanel.addComponent(new HelpLabel(Messages.get("hasta")+" - "+Messages.get("duracion")),new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));            
            conditionsPanel.addComponent(endPicker.getContainer(),new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
          } else {
            conditionsPanel.addComponent(new HelpLabel(Messages.get("fecha")),new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
            conditionsPanel.addComponent(startPicker.getContainer(),new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
          }
          if (Dialogs.confirmPanel(conditionsPanel,Messages.get("cronograma"))==0) {
            anchorField = startPicker.getSelected();
            endField = endPicker.getSelected();
            this.setMode(value,false);
          }
        } catch (Exception ex){
          this.setMode(0,false);
        }
      } else {
        // Coming from the table, the grid's order is read and the headers are rebuilt before the
        // calendar replaces the grid.
        if (mode==0) {
          refreshColumns();
          clearState();
        }
        mode = value;
        grid.setTableVisible(false);
        childPanel.setEnabled(true);
        if (centerPanel!=null) centerPanel.setEnabled(false);
        this.removeRecords(records);
      }
    } else {
      // Map without a map column: the first visible place column of the owner, or one list hop
      // from it, is taken.
      if (mapColumn==null){
        refreshColumns();
        for (FilterCondition field:(Vector<FilterCondition>)visibleColumns){
          if ((field.column instanceof ListField) && ((ListField)field.column).getSource() instanceof Place && (field.criteria.getItems().size()==0 || field.criteria.getItems().size()==1 && ((ListField)field.criteria.getItems().firstElement()).getOwner().equals(owner))){
            mapColumn = field;
            break;
          }
        }
      }
      // Otherwise a menu near the map button lists the place columns found by the constructor.
      if (mapColumn==null || ignoreConditions){
        try {
          if (mapColumn==null) columns2.configButton.setEditable(true);
          PopupMenuPanel menu = new PopupMenuPanel();
          // Each menu entry sets mapColumn to its field and re-enters the map mode with that
          // choice.
          for (FilterCondition field:(Vector<FilterCondition>)childRefs){
            menu.addChild(new ActionMenuItem(null,field.toLabel(),event->{
              mapColumn = field;
              setMode(value,false);
            }));
          }
          menu.showAt(columns2.mapButton, 10, 10);
        } catch (Exception ex){
          this.setMode(0,false);
        }
      } else {
        // As with the calendar, the grid's order is read when coming from the table, then the map
        // replaces the grid.
        if (mode==0){
          refreshColumns();
          clearState();
        }
        mode = value;
        grid.setTableVisible(false);
        if (childPanel!=null) childPanel.setEnabled(false);
        centerPanel.setEnabled(true);
        this.removeRecords(records);
      }
    }
  }
  
  public int getMode(){
    return mode;
  }
  
  public DrawingCanvas getLayoutModel(){
    return cellEditor;
  }

  public void setFilterSetting(PointHandler setting) {
    if (childPanel!=null) childPanel.setOwner(setting);
  }

  public void setActiveFilter(PointHandler filter) {
    activeFilter = filter;
  }

  final void clearState() {
    // The clone keeps cacheKeys from being appended to columnNames2 itself.
    Vector finalVector = (Vector) columnNames2.clone();
    if (cacheKeys != null) finalVector.addAll(cacheKeys);
    // The grid gets the headers plus any cached extra headers, the column menu and the layout
    // mode.
    grid.setColumns(finalVector,columnModel,layoutMode);
    grid.clearRows();
    // No frozen columns to start with; each visible lookup column of width 4 is then frozen, and
    // line columns of that kind are unfrozen at their index minus one.
    grid.setFrozenColumns(0);
    for (int i=0;i<visibleColumns.size();i++){
      if (((FilterCondition) visibleColumns.elementAt(i)).column instanceof LookupField && ((LookupField) ((FilterCondition) visibleColumns.elementAt(i)).column).getWidth()==4){
        grid.freezeColumn(i);
      }
    }
    if (fixedRows!=null){
      for (int i=0;i<fixedRows.size();i++){
        if  (((FilterCondition) nestedRows.elementAt(i)).column instanceof LookupField && ((LookupField) ((FilterCondition) nestedRows.elementAt(i)).column).getWidth()==4){
          grid.unfreezeColumn(i-1);
        }
      }
    }
    if (selectedIndex2>-1) {
      grid.setCheckColumn(selectedIndex2);
    }
    // Numeric columns (relation, number, decimal, join) past the key are collected, plus numeric
    // cached extras at visibleColumns.size() plus their position, judged from the first cache
    // entry. An empty cache throws, and the catch skips it.
    Vector horizontalColumns = new Vector();
    for (int i=1;i<visibleColumns.size();i++){
      if (((FilterCondition) visibleColumns.elementAt(i)).column instanceof RelationField) horizontalColumns.add(i);
      else if (((FilterCondition) visibleColumns.elementAt(i)).column instanceof NumberField) horizontalColumns.add(i);
      else if (((FilterCondition) visibleColumns.elementAt(i)).column instanceof DecimalField) horizontalColumns.add(i);
      else if (((FilterCondition) visibleColumns.elementAt(i)).column instanceof JoinField) horizontalColumns.add(i);
    }
    if (cache!=null) try {
      Map.Entry entry = (Map.Entry)cache.entrySet().iterator().next();
      for (int i=0;i<((Vector)entry.getValue()).size();i++){
        Value value = (Value)((Vector)entry.getValue()).elementAt(i);
        if (value instanceof IntValue || value instanceof CurrencyValue || value instanceof DecimalValue) horizontalColumns.add(visibleColumns.size()+i);
      }
    } catch (Exception ex){
    }
    Vector verticalColumns = new Vector();
    // Numeric line columns from index 2, recorded one position lower.
    if (fixedRows!=null) for (int i=2;i<fixedRows.size();i++){
      if (((FilterCondition) nestedRows.elementAt(i)).column instanceof RelationField) verticalColumns.add(i-1);
      else if (((FilterCondition) nestedRows.elementAt(i)).column instanceof NumberField) verticalColumns.add(i-1);
      else if (((FilterCondition) nestedRows.elementAt(i)).column instanceof DecimalField) verticalColumns.add(i-1);
      else if (((FilterCondition) nestedRows.elementAt(i)).column instanceof JoinField) verticalColumns.add(i-1);
    }
    // Anchor is the first column from 1 that is in neither list, or -1 when there are no numeric
    // columns: [id, name, price] gives numeric [2] and anchor 1.
    int anchorIndex = -1;
    for (int i=1;i<visibleColumns.size()||fixedRows!=null && i<fixedRows.size()-1;i++){
      if (!horizontalColumns.contains(i) && !verticalColumns.contains(i)){
        anchorIndex = i;
        break;
      }
    }
    if (horizontalColumns.size()+verticalColumns.size()==0) anchorIndex = -1;
    // With a group column, both layouts get the horizontal columns.
    if (groupColumn==null) grid.setLayout(anchorIndex, horizontalColumns, verticalColumns);
    else grid.setLayout(anchorIndex, horizontalColumns, horizontalColumns);
  }

	// Checks whether the current document may proceed: if records matching the
	// criteria are already marked as handled, the user is asked to confirm
	// (when allowed) or is told that the document was already processed.
	private boolean canProceed(Vector criteria) {

		// Each document type has its own check and permission. Only the first matching branch
		// runs, any other owner passes, and a failure is printed and passes.
		try {

			// Invoices check their own item 68 being true among the given keys, and permission60
			// allows the user to confirm.
			if (owner instanceof InvoiceListView) {
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						owner.getItem(68)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				// A count above 0 means some of the given keys match. With the permission the user
				// may still confirm; without it an error ends the check with false.
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission60) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof BudgetDocument) {
				// Here and in the next two branches, the check reads item 20 of the document's
				// lines whose item 0 is one of the keys, under permission59.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						((DocumentoComercial) owner).lineas
								.getItem(20)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(
						((DocumentoComercial) owner).lineas
								.getItem(0)),
						criteria));
				if (DatabaseSession.getInstance().countFor(
						((DocumentoComercial) owner).lineas, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof OrderDocument) {
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						((DocumentoComercial) owner).lineas
								.getItem(20)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(
						((DocumentoComercial) owner).lineas
								.getItem(0)),
						criteria));
				if (DatabaseSession.getInstance().countFor(
						((DocumentoComercial) owner).lineas, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof AlbaranView) {
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						((DocumentoComercial) owner).lineas
								.getItem(20)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(
						((DocumentoComercial) owner).lineas
								.getItem(0)),
						criteria));
				if (DatabaseSession.getInstance().countFor(
						((DocumentoComercial) owner).lineas, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof FacturasLineasView) {

				// Invoice lines read the parent invoice's item 68 through line item 0.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						InvoiceListView.getInvoiceView().getItem(68),
						new FilterList((ListField)owner.getItem(0),true)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission60) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PresupuestosLineasView) {
				// Here and in the next two branches, the lines check their own item 20.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(owner
						.getItem(20)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PedidosLineasView) {
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(owner
						.getItem(20)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof DeliveryNoteLines) {
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(owner
						.getItem(20)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PurchaseInvoice) {
				// Purchase invoices check their own item 43 under permission60.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(owner
						.getItem(43)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission60) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PurchaseBudgetDocument) {
				// Here and in the next two branches, the check reads item 15 of the document's
				// lines whose item 0 is one of the keys, under permission59.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						((SalesDocument) owner).lines
								.getItem(15)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(
						((SalesDocument) owner).lines
								.getItem(0)),
						criteria));
				if (DatabaseSession.getInstance().countFor(
						((SalesDocument) owner).lines, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PurchaseOrderDocument) {
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						((SalesDocument) owner).lines
								.getItem(15)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(
						((SalesDocument) owner).lines
								.getItem(0)),
						criteria));
				if (DatabaseSession.getInstance().countFor(
						((SalesDocument) owner).lines, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof DeliveryNotes) {
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						((SalesDocument) owner).lines
								.getItem(15)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(
						((SalesDocument) owner).lines
								.getItem(0)),
						criteria));
				if (DatabaseSession.getInstance().countFor(
						((SalesDocument) owner).lines, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PurchaseInvoiceLineTable) {

				// Purchase invoice lines read the purchase invoice's item 43 through line item 0.
				Vector lcond = new Vector();
				lcond.add(new FilterNode(new FilterCondition(
						PurchaseInvoice.getInstance().getItem(43),
						new FilterList((ListField)owner.getItem(0),true)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission60) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PurchaseBudgetLineTable) {
				// Here and in the next two branches, the lines check their own item 15.
				Vector lcond = new Vector();

				lcond.add(new FilterNode(new FilterCondition(owner
						.getItem(15)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PurchaseOrderLineTable) {
				Vector lcond = new Vector();

				lcond.add(new FilterNode(new FilterCondition(owner
						.getItem(15)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof PurchaseDeliveryNoteLineTable) {
				Vector lcond = new Vector();

				lcond.add(new FilterNode(new FilterCondition(owner
						.getItem(15)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission59) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof ExpenseInvoiceTable) {
				// Expense invoices check their own item 16; the expense lines branch reads that
				// same item through line item 0.
				Vector lcond = new Vector();

				lcond.add(new FilterNode(new FilterCondition(owner
						.getItem(16)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission60) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			} else if (owner instanceof InvoiceExpenseLines) {
				Vector lcond = new Vector();
				lcond.add(new FilterNode(
						new FilterCondition(
								ExpenseInvoiceTable.getInstance().getItem(16),
								new FilterList(
										(ListField) owner
												.getItem(0),
										true)),
						new BooleanValue(true)));
				lcond.add(new FilterNode(new FilterCondition(owner
						.getHelper()), criteria));
				if (DatabaseSession.getInstance().countFor(
						owner, lcond) > 0) {
					if (RolePermissions.permission60) {
						int ret = Dialogs.confirmMessage(Messages
								.get("atencion")
								+ ".\n"
								+ Messages
										.get("esteDocumentoYaHaSidoGestionado")
								+ ".\n"
								+ Messages.get("deseasContinuar"));
						if (ret != 0)
							return false;
					} else {
						Dialogs
								.showError(Messages
										.get("esteDocumentoYaHaSidoGestionado"));
						return false;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return true;
	}

	/**
	 * Loads the records that match the given filter nodes; the name the record views and editors
	 * use for setFilters.
	 */
	public void loadRecords(Vector filters) {
		setFilters(filters);
	}

	/**
	 * Loads the records that match the filters, with extra values cached per key; the name the
	 * reports use for applyFilters.
	 */
	public void loadData(Vector filters, HashMap cache, Vector cacheKeys) {
		applyFilters(filters, cache, cacheKeys);
	}

	/**
	 * The keys of the selected records (every record when all are selected); the name the views
	 * use for getPageKeys.
	 */
	public Vector getSelectedIds() {
		return getPageKeys();
	}

	/**
	 * The keys of the selected records; the name the reports and the pivot drill-down use for
	 * getPageKeys.
	 */
	public Vector getSelectedKeys() {
		return getPageKeys();
	}

	/**
	 * The keys of the selected records; the name the review panels use for getPageKeys.
	 */
	public Vector getSelected() {
		return getPageKeys();
	}

	/**
	 * The keys of the selected records; the name the report builder and incident view use for
	 * getPageKeys.
	 */
	public Vector getSelectedRecords() {
		return getPageKeys();
	}

	/**
	 * The keys of the selected records; the name the document action panels use for getPageKeys.
	 */
	public Vector getItems() {
		return getPageKeys();
	}

	/**
	 * The keys of the selected records; the name the expense document form uses for getPageKeys.
	 */
	public Vector getDisplayedLines() {
		return getPageKeys();
	}

	/**
	 * The keys of the checked records; the name the payment allocation uses for getPageKeys.
	 */
	public Vector getCheckedKeys() {
		return getPageKeys();
	}

	/**
	 * The values of the selected row (its key first), or null when nothing is selected; the name
	 * the views and line editors use for getCurrentPageKeys.
	 */
	public Vector getSelectedRow() {
		return getCurrentPageKeys();
	}

	/**
	 * Every record the current filters load; the name the attachment drop handlers use for
	 * getAllRows.
	 */
	public Vector getRows() {
		return getAllRows();
	}

	/**
	 * The panel that holds the grid and its tabs, to be placed in a window; the name the views use
	 * for getPanel.
	 */
	public WatermarkedPanel getComponent() {
		return getPanel();
	}

	/**
	 * 0 while the table shows the grid, 1 to 4 the schedule view, higher values the map view; the
	 * name the views use for getMode.
	 */
	public int getViewMode() {
		return getMode();
	}

	/**
	 * Keeps the table to the records loaded now: paging and reloading are switched off. The name
	 * the traceability and report views use for free.
	 */
	public void freeze() {
		free();
	}

	/**
	 * Loads a saved view (columns, order, filters and detail); the name the tax declaration uses
	 * for loadQuery.
	 */
	public void applyView(LongValue view) {
		loadQuery(view);
	}

	/**
	 * The table whose records are listed; the name the report builder uses for getOwner.
	 */
	public Section getTableDefinition() {
		return getOwner();
	}

	/**
	 * The keys of the selected records; the name the record editor and supplier views use for
	 * getPageKeys.
	 */
	public Vector getSelectedItems() {
		return getPageKeys();
	}

	/**
	 * The keys of the selected records; the name the account reports and traceability use for
	 * getPageKeys.
	 */
	public Vector getSelectedValues() {
		return getPageKeys();
	}

	/*
	 * Members under the names the editors, control panels and reports call them by.
	 */

	/** Loads the records the filter nodes match, as loadRecords. */
	public void load(Vector filters) {
		loadRecords(filters);
	}

	/** Loads the records the filter nodes match, as loadRecords. */
	public void filterBy(Vector filters) {
		loadRecords(filters);
	}

	/** Loads the records the filters match, with extra values cached per key, as loadData. */
	public void loadWithValues(Vector filters, HashMap cache, Vector cacheKeys) {
		loadData(filters, cache, cacheKeys);
	}

	/** Loads the records the filters match, with extra columns cached per key, as loadData. */
	public void loadWithExtraColumns(Vector filters, HashMap cache, Vector columnNames) {
		loadData(filters, cache, columnNames);
	}

	/** Sorts by the n-th extra (cached) column, as sortByExtraColumn. */
	public void sortByIndex(int n, SortOrder sortOrder) {
		sortByExtraColumn(n, sortOrder);
	}

	/** The listing as HTML (title and rows), as getSummaryHtml. */
	public String toHtml() {
		return getSummaryHtml();
	}

	/** The rows as an HTML table. */
	public String toHtmlTable() {
		return grid.toHtml();
	}

	/** Opens the grid's context menu where the mouse is. */
	public void showContextMenu() {
		// getMousePosition gives null while the pointer is outside the component, so the menu then
		// opens at (10, 10).
		java.awt.Point p = grid.getComponent2().getMousePosition();
		if (p == null) p = new java.awt.Point(10, 10);
		grid.popupMenu.showAt(grid.getComponent2(), p.x, p.y);
	}

	/** Unselects every row. */
	public void resetSelection() {
		getTable().clearSelection();
	}

	/** Drops the sort keys, so the rows follow the stored order again. */
	public void clearSorting() {
		grid.getRowSorter().setSortKeys(null);
	}

	/** Reads the grid's current column order, as refreshColumns. */
	public void loadColumns() {
		refreshColumns();
	}

	/** Empties the table, as reset. */
	public void clear() {
		reset();
	}

	/** Sets who is told when a tile of the plan canvas is clicked (its record's key), as setActiveFilter. */
	public void setItemClickHandler(PointHandler handler) {
		setActiveFilter(handler);
	}

	/** The keys of the checked records, as getPageKeys. */
	public Vector getCheckedIds() {
		return getPageKeys();
	}

	/** The keys of the checked records, as getPageKeys. */
	public Vector getMarkedRecords() {
		return getPageKeys();
	}

	/** The keys of the selected records, as getPageKeys. */
	public Vector getSelection() {
		return getPageKeys();
	}

	/** Sets who is told of clicks on the calendar's cards and free slots, as setFilterSetting. */
	public void addListener(PointHandler handler) {
		setFilterSetting(handler);
	}
	/*
	 * Members under the names the purchase line editor calls them by.
	 */
	/** Turns the editing of the listed lines on or off, as setEditing. */
	public void setEditable(boolean editable) {
		setEditing(editable);
	}
	/** Loads the lines the filter nodes match, as setFilters. */
	public void setFilter(Vector filters) {
		setFilters(filters);
	}
	/** Shows the last page, where the last line is, as goToLastPage. */
	public void showLast() {
		goToLastPage();
	}
	/** Selects the row at this grid position, as selectRow. */
	public void select(int row) {
		selectRow(row);
	}
	/** The keys of every line the current filters load, as getAllRows. */
	public Vector getAllKeys() {
		return getAllRows();
	}
	/** Ends a cell edit in progress, keeping the typed value, before the rows are read. */
	public void stopEditing() {
		if (getTable().isEditing()) {
			getTable().getCellEditor().stopCellEditing();
		}
	}
	/** Opens the grid's context menu where the mouse is, as showContextMenu. */
	public void showPopupMenu() {
		showContextMenu();
	}
}
