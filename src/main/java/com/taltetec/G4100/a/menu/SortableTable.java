package com.taltetec.G4100.a.menu;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.CalendarView;
import com.taltetec.G4100.ui.panels.PagingPanel;
import com.taltetec.G4100.ui.panels.TabbedPanel;
import com.taltetec.G4100.ui.panels.DrawingCanvas;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.RightClickRowListener;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.app.pagedmenu.SelectionMenu;
import com.taltetec.G4100.app.accountdigits.FieldChecker;
import com.taltetec.G4100.app.compile.AccountChooser;
import com.taltetec.G4100.app.callbacks.PointHandler;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.field.Field;
import com.taltetec.G4100.core.datetime.CalendarDate;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.datetime.ReferenceValue;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.SortOrder;

/**
 * Holds a Section's table state. The constructors form a chain, and each one fills in one more
 * argument with a default before delegating.
 */
public class SortableTable {
	DatabaseSession engine;
	/**
	 * Starts at -1, which lies outside every valid Vector index.
	 */
	int selectedIndex = -1;
	int pageSize = 1000;

	int rowCount = 0;
	int pageCount;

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
	boolean loaded = false;
	Vector records = new Vector();
	Section context;

	Section context2;

	Vector changeListeners2 = new Vector();

	Vector cache2;

	Vector fallbackRows = null;
	public FilterCondition sortColumn = null;
	public FilterCondition comparator = null;
	public SortOrder sortOrder = null;
	public SortOrder sortOrder2 = null;

	Field excludeFilter = null;

	FieldChecker duplicateFinder;
	TabbedPanel controller;
	boolean dirty = false;
	boolean enabled;

	boolean dirty2 = false;

	boolean enabled2 = true;

	boolean closed = false;

	Vector changeListeners = new Vector();

	Vector lastSelection = new Vector();
	boolean busy = false;

	ReferenceValue currentResult = null;

	boolean autoSort = true;

	Vector selectedRows = new Vector();

	Vector detailParams = new Vector();

	Vector defaultIds;

	Vector defaultCodes;

	CalendarView childPanel = null;

	PointHandler activeFilter = null;

	WatermarkedPanel centerPanel = null;
	AccountChooser model;
	DrawingCanvas cellEditor = null;
	Vector childRefs = new Vector();

	public FilterCondition anchorField = null;

	public FilterCondition downIcon = null;

	FilterCondition dropSelection = null;

	int mode = 0;

	/**
	 * Created with each instance, so it starts non-null, unlike the nullable fields around it.
	 */
	public CalendarDate currentValue = new CalendarDate(true);

	LongValue currentQuery = null;

	FilterCondition anchorColumn = null;

	FilterCondition childRow = null;

	Vector fixedRows = null;

	Vector nestedRows = null;

	Vector columnWidths = new Vector();

	Vector columnNames = new Vector();

	Vector groupRows;

	Vector codes;

	public HashMap cache = null;

	public Vector cacheKeys = null;

	/**
	 * Static, so one value is shared by every table, and setting it from any instance affects them
	 * all.
	 */
	public static ReferenceValue defaultRecord = null;

	boolean ascendingDefault = true;

	/**
	 * Passes null for the Field argument, then takes the shared-session default from the next
	 * constructor.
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
	 * Paging stays off unless the caller uses the form that takes enablePaging.
	 */
	public SortableTable(Section c, boolean s, Field f,
			DoubleClickCellListener eh, DatabaseSession engine, boolean enabled) {
		this(c, s, f, eh, engine, enabled, false);
	}

	/**
	 * The two trailing flags are always false from this constructor, so callers cannot set them
	 * through this chain.
	 */
	public SortableTable(Section c, boolean s, Field f,
			DoubleClickCellListener eh, DatabaseSession engine, boolean enabled,
			boolean enablePaging) {
		this(c, s, f, eh, engine, enabled, enablePaging, false, false);
	}
}
