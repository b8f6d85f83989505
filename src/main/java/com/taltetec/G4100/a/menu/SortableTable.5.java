package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.core.MenuActions;
import com.taltetec.G4100.core.callbacks.PointHandler;
import com.taltetec.G4100.core.data.DatabaseSession;
import com.taltetec.G4100.core.paging.SelectionMenu;
import com.taltetec.G4100.core.text.Messages;
import com.taltetec.G4100.gui.dialogs.Dialogs;
import com.taltetec.G4100.gui.panels.DataTablePanel2;
import com.taltetec.G4100.gui.panels.DrawingCanvas;
import com.taltetec.G4100.gui.panels.PagingPanel;
import com.taltetec.G4100.gui.panels.WatermarkedPanel;
import com.taltetec.G4100.model.conditions.FilterNode;
import com.taltetec.G4100.model.fields.Field;
import com.taltetec.G4100.model.filter.FilterCondition;
import com.taltetec.G4100.model.tables.AttachmentBaseTable;
import com.taltetec.G4100.model.tables.ChangeLog;
import com.taltetec.G4100.model.tables.Section;
import com.taltetec.G4100.model.tables.TableView;
import com.taltetec.G4100.model.values.BooleanValue;
import com.taltetec.G4100.model.values.CalendarDate;
import com.taltetec.G4100.model.values.IntValue;
import com.taltetec.G4100.model.values.LongValue;
import com.taltetec.G4100.model.values.TextValue;
import com.taltetec.G4100.model.values.Value;
import com.taltetec.G4100.model.views.ViewDefaults;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * Paged, sortable table over one Section. Three column lists: columns (id, hidden columns, then
 * visible ones in grid order), visibleColumns (id first, no selection entry) and columnNames (grid
 * headers, with "Sel" when there is a selection column).
 */
public class SortableTable
{
    DatabaseSession engine;
    int currentPage = -1;
    int pageSize = 1000;
    int rowCount = 0;
    int pageCount;
    Section owner;
    public Vector columns;
    public Vector visibleColumns;
    public DataTablePanel2 grid;
    WatermarkedPanel dataModel;
    WatermarkedPanel footerModel;
    PagingPanel pagingPanel;
    /**
     * -1 means no selection column; otherwise its position in columnNames and the grid.
     */
    public int selectionColumn = -1;
    SelectionMenu columnMenu;
    Vector columnNames;
    int defaultColumn = 1;
    boolean modified = false;
    /**
     * null means rows are counted and fetched from the database by page rather than from a fixed
     * id list.
     */
    Vector rowIds = new Vector<>();
    Section logTable;
    Section viewColumnTable;
    Vector filters = null;
    public FilterCondition sortColumn = null;
    public SortOrder sortOrder = null;
    Field excludedField = null;
    boolean dirty = false;
    boolean limitRows;
    boolean editing = false;
    boolean editable = true;
    Vector removedSelectionIndexes = new Vector<>();
    boolean autoSort = true;
    Vector pageHistory = new Vector<>();
    Vector extraRows;
    PointHandler pointHandler = null;
    WatermarkedPanel centerPanel = null;
    DrawingCanvas canvas = null;
    int mode = 0;
    public CalendarDate currentValue = new CalendarDate(true);
    LongValue currentQuery = null;
    FilterCondition queryColumn = null;
    FilterCondition linkColumn = null;
    /**
     * Keyed by row id as Long; each value is a collection of Value objects for the extra columns.
     */
    public HashMap cache = null;
    public Vector cacheKeys = null;
    boolean pagedLoading = true;
    
    Vector prevIndexes = null;
    Vector prevFlags = null;
    Vector prevTexts = null;
    Vector prevCounts = null;
    
    /**
     * Expects columns, visibleColumns and columnNames to exist. "Sel" goes only into columnNames,
     * so past it every columnNames index is one more than the matching visibleColumns index.
     */
    private void buildColumns() {
        columnNames.add(owner.getIdField().getDisplayName());
        columns.add(new FilterCondition(owner.getIdField()));
        visibleColumns.add(new FilterCondition(owner.getIdField()));
        if (selectionColumn > -1) {
            columnNames.add("Sel");
        }
        final Vector items = owner.getFields();
        if (owner instanceof AttachmentBaseTable) {
            items.insertElementAt(((AttachmentBaseTable)owner).getAuxiliaryField(), 0);
        }
        for (int i = 0; i < items.size(); ++i) {
            if (!((Field)items.elementAt(i)).isFilterable()) {
                columns.add(new FilterCondition((Field)items.elementAt(i)));
                // A column for which appendTo(excludedField) is true stays in columns but gets no
                // header or visible entry.
                if (!((FilterCondition)columns.lastElement()).appendTo(excludedField)) {
                    columnNames.add(((Field)items.elementAt(i)).getDisplayName());
                    visibleColumns.add((FilterCondition)columns.lastElement());
                    if (owner.getDefaultField().equals(items.elementAt(i))) {
                        // Counts the "Sel" header, so this is a grid position, not a
                        // visibleColumns index.
                        defaultColumn = columnNames.size() - 1;
                    }
                }
            }
        }
    }
    
    /**
     * Saves the view without the per-column layout values.
     */
    private void addRecord(final LongValue longValue) {
        this.refreshView(longValue, false);
    }
    
    /**
     * Reads the grid's column order back into the lists, then stores the view under longValue.
     * With b true each stored column also takes values from the prev* vectors, which must hold one
     * entry per visible column after id.
     */
    private void refreshView(final LongValue longValue, final boolean b) {
        final Vector names = grid.getColumnNames();
        names.removeElement("id");
        names.insertElementAt("id", 0);
        final Vector newVisibleColumns = new Vector<>();
        for (int i = 0; i < names.size(); ++i) {
            // Example: columnNames [id, Sel, Name, Date], selectionColumn 1; "Date" at 3 maps to
            // visibleColumns 2. Unknown names give -1 and are skipped.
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
        columnMenu.setColumns(this.columns);
        // Must run before columnNames is replaced, since the old name is looked up in the new
        // order.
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
        // Without a query the view stores 0 plus the link column name, or empty text.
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
        vector3.add(new FilterNode(new FilterCondition(viewColumnTable.getField(0)), longValue));
        // Deleting first makes the inserts below replace the stored layout instead of adding to
        // it.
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
            // Sort flag: 1 descending, 2 ascending, 0 unsorted. A sort on id is never stored.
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
                // Minus one because the prev* vectors skip id; id and hidden columns get defaults.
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
        this.loadQuery(longValue);
        // A reply of 0 opens ViewDefaults for the owner.
        if (Dialogs.confirmMessage(Messages.get("deseasModificarLasVistasPorDefecto")) == 0) {
            MenuActions.open(new ViewDefaults(owner));
        }
    }
    
    /**
     * Same reordering as refreshView, but unknown grid names are also removed from names and
     * nothing is stored. Returns column names in the new columns order.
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
                    names.removeElementAt(i);
                    // Step back so the element shifted into slot i is not skipped.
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
        columnMenu.setColumns(this.columns);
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
     * Installs a new row set: null counts matching rows in the database, otherwise the list size
     * is the count.
     */
    private void removeRecords(final Vector rowIds) {
        this.rowIds = rowIds;
        if (rowIds == null) {
            rowCount = DatabaseSession.getInstance().countFor(owner, filters);
        }
        else {
            rowCount = rowIds.size();
        }
        // Same cap queryRows uses for an unlimited query, so reaching it means rows may be cut
        // off.
        pagingPanel.setLimitReached(rowCount >= 1000000);
        currentPage = -1;
        // Example: 2500 rows at 1000 per page gives 3 pages; 0 rows gives 0.
        pageCount = (int)Math.ceil((double)rowCount / pageSize);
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
            pagingPanel.update(currentRow, rowCount, canvas.model.current);
        }
        this.updateDisplay();
    }
    
    public void setFilters(final Vector vector) {
        this.applyFilters(vector, (HashMap)null, (Vector)null);
    }
    
    /**
     * A cache clears state first. Null filters load nothing, as refresh returns early.
     */
    public void applyFilters(final Vector filters, final HashMap cache, final Vector cacheKeys) {
        this.filters = filters;
        this.cache = cache;
        this.cacheKeys = cacheKeys;
        if (cache != null) {
            this.clearState();
        }
        this.refresh();
    }
    
    /**
     * b true sorts by the owner's order field ascending; otherwise descending by the auxiliary
     * field for attachment tables, else by id.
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
        // No break: the last matching visible column wins.
        for (int i = 0; i < visibleColumns.size(); ++i) {
            if (((FilterCondition)visibleColumns.elementAt(i)).equals(sortColumn)) {
                n = i;
            }
        }
        if (n != -1) {
            // Positions at or past the selection column move one right to become grid columns.
            // Example: selection 1, match 2 gives grid column 3.
            if (selectionColumn != -1 && n >= selectionColumn) {
                ++n;
            }
            list.add(new RowSorter.SortKey(n, sortOrder));
            grid.getRowSorter().setSortKeys(list);
            grid.getRowSorter().sort();
        }
        else {
            // sortColumn stays set even when not shown, and queryRows still uses it.
            grid.getRowSorter().setSortKeys(null);
            grid.getRowSorter().sort();
        }
    }
    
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
            if (selectionColumn != -1 && n >= selectionColumn) {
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
    
    /**
     * n counts from 0 among extra columns. Example: 4 visible, n 1, selection at 1 gives grid
     * column 6; refresh maps it back to extra column 1.
     */
    public void sortByExtraColumn(final int n, final SortOrder sortOrder) {
        // Extra (cached) columns come after the visible ones
        int n2 = visibleColumns.size() + n;
        if (selectionColumn != -1 && n2 >= selectionColumn) {
            ++n2;
        }
        final ArrayList<RowSorter.SortKey> list = new ArrayList<RowSorter.SortKey>();
        list.add(new RowSorter.SortKey(n2, sortOrder));
        grid.getRowSorter().setSortKeys(list);
        grid.getRowSorter().sort();
        this.refresh();
    }
    
    public void reload() {
        this.applyDefaultSort(owner.getOrderField() != null);
        this.refresh();
    }
    
    /**
     * Takes the first key that is not UNSORTED as the current sort, then reloads the row set. Keys
     * past the visible columns only take effect with a cache.
     */
    private void refresh() {
        if (filters == null) {
            return;
        }
        int column = -1;
        boolean b = false;
        for (final RowSorter.SortKey sortKey : (List<RowSorter.SortKey>)grid.getRowSorter().getSortKeys()) {
            if (sortKey.getSortOrder() == SortOrder.UNSORTED) {
                continue;
            }
            column = sortKey.getColumn();
            if (selectionColumn != -1 && column >= selectionColumn) {
                --column;
            }
            if (visibleColumns.size() > column) {
                sortColumn = (FilterCondition)visibleColumns.elementAt(column);
                b = true;
            }
            sortOrder = sortKey.getSortOrder();
            break;
        }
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
                // Each row is [id, values...], so extra column n sits at n + 1.
                vector.sort(Comparator.comparing((Vector o) -> (Value)o.elementAt(n + 1)));
            }
            else {
                vector.sort((Comparator<Vector>)(o1, o2) -> ((Value)o2.elementAt(n + 1)).compareTo((Value)o1.elementAt(n + 1)));
            }
            this.rowIds = new Vector<>();
            for (final Vector vector2 : (Vector<Vector>)vector) {
                this.rowIds.add((LongValue)vector2.firstElement());
            }
            // Every cached row is listed, so no cap applies.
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
     * Expects sortColumn and sortOrder set. Orders by the link column (or its relation's column)
     * first so rows group by link, then the sort column, then the owner's order field as
     * tie-break.
     */
    private void queryRows() {
        final Vector vector = new Vector<>();
        final Vector vector2 = new Vector<>();
        if (linkColumn != null) {
            if (linkColumn.relation == null) {
                if (!sortColumn.equals(linkColumn)) {
                    vector.add(linkColumn);
                    vector2.add(sortOrder);
                }
            }
            else if (!sortColumn.equals(linkColumn.relation.column)) {
                vector.add(linkColumn.relation.column);
                vector2.add(sortOrder);
            }
        }
        vector.add(sortColumn);
        vector2.add(sortOrder);
        // Reference comparison: only the very parent field object matches.
        if (excludedField != null && excludedField == owner.getParentField() && sortColumn.field != owner.getOrderField()) {
            vector.add(new FilterCondition(owner.getOrderField()));
            vector2.add(SortOrder.ASCENDING);
        }
        // 400 rows when limiting with nothing selected, otherwise up to 1,000,000.
        this.rowIds = engine.querySortedLimited(owner, filters, limitRows && !this.hasSelection() ? 400 : 1000000, vector, vector2, dirty);
    }
}
