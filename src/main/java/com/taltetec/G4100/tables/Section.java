package com.taltetec.G4100.tables;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Iterator;
import java.util.Vector;

/**
 * Base for a catalog table: holds its fields, the related-table actions, and the four parallel
 * source vectors, and builds the filter rows shown for it.
 */
public abstract class Section extends CatalogBase {
	public boolean checked;
	public long code;
	public boolean visible;
	boolean expanded;
	/** expanded and count under the names some subclasses set them by; isExpanded and getCount read both. */
	public boolean popupListeners;
	public int refreshListeners;
	public DatabaseSession context;
	/** The session this section belongs to, under the names subclasses read it by; always the same object as context. */
	public DatabaseSession database, session;
	protected ListField summary;
	int count;
	Vector sourceSections, sourceBindings, sourceIndexes, sourceFilters;
	protected boolean enabled;
	protected Field firstItem, defaultItem, lastItem;
	private Vector actions;
	protected boolean required;
	Vector items;
	protected IdField helper;
	int pageSize;
	String title;
	boolean loaded;
	protected FilterCondition previewBinding;
	/** previewBinding under the name some subclasses set it by; getPreviewBinding reads both. */
	protected FilterCondition sumColumns;
	private TranslationTable detailSection;
	Vector tabs;
	public int selectedIndex;
	/**
	 * The table's number (code), under the names the record windows and filters read it by; key
	 * is the name the record window looks up the role's column restrictions (keyed by code) by.
	 */
	public long tableId, id, key;

	public Section(DatabaseSession context, String title, String indexName, boolean required, long code) {
		super(indexName);
		checked = false;
		expanded = false;
		selectedIndex = 0;
		pageSize = 5;
		enabled = true;
		firstItem = defaultItem = lastItem = null;
		sourceSections = new Vector();
		sourceBindings = new Vector();
		sourceIndexes = new Vector();
		sourceFilters = new Vector();
		summary = null;
		previewBinding = null;
		detailSection = null;
		tabs = new Vector();
		visible = true;
		count = 0;
		loaded = false;
		this.title = title;
		this.context = context;
		database = session = context;
		items = new Vector();
		actions = new Vector();
		this.required = required;
		// The helper field is built with this section, so it must be created here and not shared
		// between sections.
		helper = new IdField(this);
		this.code = code;
		tableId = id = key = code;
	}

	public String getTitle() {
		return title;
	}

	public String getCaption() {
		return title;
	}

	public boolean isExpanded() {
		return expanded || popupListeners;
	}

	public int getCount() {
		return count != 0 ? count : refreshListeners;
	}

	public Vector getSourceFilters() {
		return sourceFilters;
	}

	public Vector<Field> getItems() {
		return items;
	}

	public Field getItem(int index) {
		return (Field)items.elementAt(index);
	}

	/** getItem(int) under the names callers use for it. */
	public Field getField(int index) {
		return getItem(index);
	}

	public Field getColumn(int index) {
		return getItem(index);
	}

	public Field getEntry(int index) {
		return getItem(index);
	}

	public Field field(int index) {
		return getItem(index);
	}

	public Field fieldAt(int index) {
		return getItem(index);
	}

	public Field column(int index) {
		return getItem(index);
	}

	public Field columnAt(int index) {
		return getItem(index);
	}

	public Field getFieldAt(int index) {
		return getItem(index);
	}

	/** getItems() under the name callers use for it. */
	public Vector getFields() {
		return getItems();
	}

	public Field getSelectedItem() {
		return (Field)items.elementAt(selectedIndex);
	}

	/**
	 * getSelectedItem(), the field that names a record of this table (shown beside its code and
	 * first among the visible items), under the names callers use for it.
	 */
	public Field getNameField() {
		return getSelectedItem();
	}

	public Field getNameColumn() {
		return getSelectedItem();
	}

	public Field getDisplayField() {
		return getSelectedItem();
	}

	public Field getDescriptionField() {
		return getSelectedItem();
	}

	/**
	 * getSelectedItem(), the field whose label names the table's own name index (the one
	 * MysqlDatabase.createTable adds beside the code and "borrado" indexes), under the name the
	 * schema upgrades drop that index by.
	 */
	public Field getIndexField() {
		return getSelectedItem();
	}

	public void addItem(Field field) {
		items.add(field);
	}

	/** addItem(Field) under the name the table definitions use. */
	public void addField(Field field) {
		addItem(field);
	}

	public Field getDefaultItem() {
		return defaultItem;
	}

	public Field getLastItem() {
		return lastItem;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Collects the items whose isReadOnly() is true, then puts the selected item first if it is
	 * not already there. getSelectedItem() throws when items is empty or selectedIndex is outside
	 * it.
	 */
	public Vector getVisibleItems() {
		Vector visibleItems = new Vector();
		for(int i=0; i < items.size(); i++)
			if(((Field)items.elementAt(i)).isReadOnly())
				visibleItems.add((Field)items.elementAt(i));
		if(getSelectedItem() != null && !visibleItems.contains(getSelectedItem()))
			visibleItems.insertElementAt(getSelectedItem(), 0);
		return visibleItems;
	}

	public IdField getHelper() {
		return helper;
	}

	/** getHelper() (the id field) under the names callers use for it. */
	public IdField getKeyField() {
		return getHelper();
	}

	public IdField getIdField() {
		return getHelper();
	}

	public IdField getKeyColumn() {
		return getHelper();
	}

	public IdField getIdColumn() {
		return getHelper();
	}

	public IdField idField() {
		return getHelper();
	}

	public IdField keyField() {
		return getHelper();
	}

	public IdField getPrimaryKey() {
		return getHelper();
	}

	public IdField primaryKey() {
		return getHelper();
	}

	public IdField keyColumn() {
		return getHelper();
	}

	public IdField getPrimaryField() {
		return getHelper();
	}

	public IdField getKey() {
		return getHelper();
	}

	public IdField searchField() {
		return getHelper();
	}

	public boolean isRequired() {
		return required;
	}

	/**
	 * isRequired() under the name the database backends use: such a table has the "borrado"
	 * column, and deleting a row only marks it.
	 */
	public boolean softDelete() {
		return isRequired();
	}

	/** getItems() under the name the database backends use for it. */
	public Vector fields() {
		return getItems();
	}

	/**
	 * The names AbstractDatabase uses: tableName() is the SQL table (the title a Section is built
	 * with, such as "lfacturasV"); title() is the text shown to the user (CatalogBase's table name).
	 */
	@Override
	public String tableName() {
		return getTitle();
	}

	public String title() {
		return getTableName();
	}

	public int accessLevel() {
		return getAccessLevel();
	}

	public Field getFirstItem() {
		return firstItem;
	}

	public ListField getSummary() {
		return summary;
	}

	public void addAction(FilterColumn action) {
		actions.add(action);
	}

	/** addAction(FilterColumn) under the names addRelations() implementations use. */
	public void addFilterColumn(FilterColumn action) {
		addAction(action);
	}

	public void addRelation(FilterColumn action) {
		addAction(action);
	}

	public void addColumn(FilterColumn action) {
		addAction(action);
	}

	public void addSource(FilterColumn action) {
		addAction(action);
	}

	/**
	 * Inserts before the last two actions and needs at least two. With 5 actions the new one lands
	 * at index 3, giving 6; a following removeAction removes index 6-3=3, the same action.
	 */
	public void insertAction(FilterColumn Action) 
	{
		actions.insertElementAt(Action, actions.size()-2);
	}//insertAction

	/**
	 * Removes the third action from the end and needs at least three.
	 */
	public void removeAction()
	{
		actions.removeElementAt(actions.size()-3);
	}//removeAction

	/**
	 * Returns a copy, so removing entries here never changes the stored actions. The loop runs
	 * backwards so removals do not shift indexes still to be checked. Each call builds a new copy.
	 */
	public Vector getActions() {
		Vector optimizedActions = (Vector)actions.clone();
		if(!Aplicacion.debugEnabled)
			for(int i=optimizedActions.size()-1; i >= 0 ; i--)
				if(((FilterColumn)optimizedActions.elementAt(i)).table instanceof Instalaciones || ((FilterColumn)optimizedActions.elementAt(i)).table instanceof PersonInstallationTable)
					optimizedActions.removeElementAt(i);
		return optimizedActions;
	}

	public Vector getRows() {
		return buildRows(false);
	}

	public Vector buildRows(boolean processTasks) {
		return buildRowsFor(processTasks, null);
	}

	/**
	 * 9999 is passed as maxLevel; nested steps and action rows are attached only while maxLevel is
	 * above 1.
	 */
	public Vector buildRowsDetailed(boolean processTasks, boolean countOnly) {
		return buildRowsLimited(processTasks, countOnly, 9999);
	}

	public Vector buildRowsLimited(boolean processTasks, boolean countOnly, int maxLevel) {
		return buildRowsFull(new FilterList(), processTasks, countOnly, null, null, maxLevel);
	}

	public Vector buildRowsFor(boolean processTasks, Section filterBy) {
		return buildRowsForFiltered(processTasks, filterBy, null);
	}

	public Vector buildRowsForFiltered(boolean processTasks, Section filterBy, Vector filterItems) {
		return buildRowsFull(new FilterList(), processTasks, false, filterBy, filterItems, 9999);
	}

	/**
	 * Row order is the auxiliary row (unfiltered attachment tables only), then the count row
	 * (countOnly), then item rows, then action rows.
	 */
	public Vector buildRowsFull(FilterList reversedCondition, boolean processTasks, boolean countOnly, Section filterBy, Vector filterItems, int maxLevel) {
		Vector rows = new Vector();
		FilterItem row;
		if(this instanceof AttachmentBaseTable && filterBy == null && filterItems == null) {
			row = new FilterItem(new FilterCondition(((AttachmentBaseTable)this).getAuxiliaryField(), reversedCondition));
			rows.add(row);
		}
			if(countOnly) {
				// The count row takes the helper field under the same reversed condition as its
				// left operand.
				FilterCondition condition = new FilterCondition(new Cell2(14));
				condition.operation.leftOutput = new FilterCondition(getHelper(), reversedCondition);
				rows.add(new FilterItem("CIEI"));
				((FilterItem)rows.lastElement()).condition = condition;
			}
		for(int i=0; i < items.size(); i++)
			if(!((Field)items.elementAt(i)).isFilterable()) {
				row = new FilterItem(new FilterCondition((Field)items.elementAt(i), reversedCondition));
				// Only list items pointing to a source that is neither a TablaBase nor Images get
				// a nested step, and only while maxLevel is above 1.
				if(items.elementAt(i) instanceof ListField && maxLevel > 1) {
					CatalogBase source = ((ListField)items.elementAt(i)).getSource();
					if(!(source instanceof TablaBase) && !(source instanceof Images))
						row.values = new ChainedRecordStep(this, source, reversedCondition, i, processTasks, countOnly, filterBy, filterItems, maxLevel);
				}
				// the item passes when filterItems holds one of its class (for lists, one with the same source)
				boolean filterableField = false;
				if(filterItems != null) {
					for(Iterator f = filterItems.iterator(); f.hasNext(); ) {
						Field nextItem = (Field)f.next();
						if(((Field)items.elementAt(i)).getClass().equals(nextItem.getClass()) && (!(nextItem instanceof ListField) || ((ListField)nextItem).getSource().equals(((ListField)items.elementAt(i)).getSource()))) {
							filterableField = true;
							break;
						}
					}
				} else
					filterableField = true;
				// A row without values is dropped when filterBy is set and the item is not a list
				// from filterBy, or when filterItems holds no match.
				if(!row.hasValue() && ((filterBy != null && (!(items.elementAt(i) instanceof ListField) || !((ListField)items.elementAt(i)).getSource().equals(filterBy))) || !filterableField))
					continue;
				// Rows that survive but do not match filterBy or filterItems are kept and
				// disabled.
				if((filterBy != null && !((ListField)items.elementAt(i)).getSource().equals(filterBy)) || !filterableField)
					row.enabled = false;
				rows.add(row);
			}
		// Action rows are built only without filters. An action whose key is the first reversed
		// condition is skipped, so the walk does not go back along the link it came by. Conditions
		// are cast to ListField.
		if(processTasks && filterBy == null && filterItems == null && maxLevel > 1)
			for(int i=0; i < getActions().size(); i++)
				if(reversedCondition.getConditions().size() <= 0 || !((ListField)reversedCondition.getConditions().firstElement()).equals(((FilterColumn)getActions().elementAt(i)).key)) {
					String actionTitle = ((FilterColumn)getActions().elementAt(i)).title;
					rows.add(new FilterItem(actionTitle));
					((FilterItem)rows.lastElement()).values = new RowFetchTask(this, reversedCondition, i, processTasks, countOnly, filterBy, filterItems, maxLevel);
				}
		return rows;
	}

	/** buildRowsFull under the name RowFetchTask walks the next level by. */
	public Vector fetchRows(FilterList reversedCondition, boolean processTasks, boolean countOnly, Section filterBy, Vector filterItems, int maxLevel) {
		return buildRowsFull(reversedCondition, processTasks, countOnly, filterBy, filterItems, maxLevel);
	}

	public Vector getFlatRows() {
		return buildFlatRows(new FilterList());
	}

	/**
	 * One row per action, on the target table's helper, with the action key added to its own
	 * copy() of the condition as false.
	 */
	private Vector buildFlatRows(FilterList reversedCondition)
	{
		Vector rows = new Vector();
		for(int i=0;i<getActions().size();i++)
			if(reversedCondition.getConditions().size() <= 0 || !((ListField)reversedCondition.getConditions().firstElement()).equals(((FilterColumn)getActions().elementAt(i)).key))
				{
				FilterList reversedInput = reversedCondition.copy();
				reversedInput.addCriterion(((FilterColumn)getActions().elementAt(i)).key, false);
				rows.add(new FilterItem(new FilterCondition(((FilterColumn)getActions().elementAt(i)).table.getHelper(), reversedInput)));
				}
		return rows;
	}

	public Vector getTreeRows(boolean processTasks) {
		return buildTreeRows(new FilterList(), processTasks);
	}

	Vector buildTreeRows(FilterList reversedCondition, boolean processTasks) {
		Vector rows = new Vector();
		FilterItem row;
		// On an attachment table the top level (no conditions yet) also gets a helper row labelled
		// with level 1. The auxiliary row gets a period range only when its field is expandable.
		if(this instanceof AttachmentBaseTable) {
			if(reversedCondition.getConditions().isEmpty()) {
				rows.add(new FilterItem(new FilterCondition(getHelper(), reversedCondition)));
				((FilterItem)rows.lastElement()).label = getNameByLevel(1);
			}
			rows.add(new FilterItem(new FilterCondition(((AttachmentBaseTable)this).getAuxiliaryField(), reversedCondition)));
			if(((AttachmentBaseTable)this).getAuxiliaryField().expandable)
				((FilterItem)rows.lastElement()).values = new PeriodRangeProvider(this, reversedCondition);
		}
		for(int i=0; i < items.size(); i++)
			if(!((Field)items.elementAt(i)).isFilterable() && (reversedCondition.getConditions().size() <= 0 || !((ListField)reversedCondition.getConditions().firstElement()).equals(items.elementAt(i)))) {
				// Image and check items become groups named after the field, filled by
				// CalendarColumns. Other items get a condition row.
				if(items.elementAt(i) instanceof ImageField || items.elementAt(i) instanceof CheckField) {
					rows.add(new FilterItem(((Field)items.elementAt(i)).getDisplayName()));
					((FilterItem)rows.lastElement()).values = new CalendarColumns(this, i, reversedCondition);
				} else {
					rows.add(new FilterItem(new FilterCondition((Field)items.elementAt(i), reversedCondition)));
					if(items.elementAt(i) instanceof ListField) {
						CatalogBase source = ((ListField)items.elementAt(i)).getSource();
						// Lists pointing back to this section get no loader, so the tree does not
						// expand into itself.
						if(!(source instanceof TablaBase) && !(source instanceof Images) && !source.equals(this))
							((FilterItem)rows.lastElement()).values = new TreeRowLoader(this, source, reversedCondition, i, processTasks);
					}
				}
			}
		// Same back-link skip as in buildRowsFull, but without the filter and level limits.
		if(processTasks)
			for(int i=0; i < getActions().size(); i++)
				if(reversedCondition.getConditions().size() <= 0 || !((ListField)reversedCondition.getConditions().firstElement()).equals(((FilterColumn)getActions().elementAt(i)).key)) {
					String actionTitle = ((FilterColumn)getActions().elementAt(i)).title;
					rows.add(new FilterItem(actionTitle));
					((FilterItem)rows.lastElement()).values = new TreeIndexLoader(this, reversedCondition, i, processTasks);
				}
		return rows;
	}

	public Vector getIndexedItems() {
		Vector indexedItems = new Vector();
		// For an IndexedTable its index item always comes first.
		if(this instanceof IndexedTable)
			indexedItems.add(((IndexedTable)this).getIndexItem());
		for(int i=0; i < items.size(); i++)
			if(((Field)items.elementAt(i)).isIndexed())
				indexedItems.add((Field)items.elementAt(i));
		return indexedItems;
	}

	public abstract void defineFields();

	public void addRelations() {
		// The translation action takes items 0 and 1 of the detail section as its list fields.
		// Subclasses call this last, so the action follows theirs.
		if(hasTranslations()) {
			detailSection = new TranslationTable(this);
			addAction(new FilterColumn(detailSection, (ListField)detailSection.getItem(0), true, false, true, Messages.get("traducciones"), (ListField)detailSection.getItem(1)));
		}
	}

	/**
	 * The four source vectors are parallel: index n in each describes the same source, so they
	 * must be added and removed together.
	 */
	public void addSource(Section section, FilterCondition reference, int index, Vector filters) {
		sourceSections.add(section);
		sourceBindings.add(reference);
		sourceIndexes.add(Integer.valueOf(index));
		sourceFilters.add(filters);
	}

	public Vector getSourceSections() {
		return sourceSections;
	}

	public Vector getSourceBindings() {
		return sourceBindings;
	}

	public Vector getSourceIndexes() {
		return sourceIndexes;
	}

	/** The four parallel source vectors under the names the database backends read them by. */
	public Vector getDependentTables() {
		return getSourceSections();
	}

	public Vector getDependentBindings() {
		return getSourceBindings();
	}

	public Vector getDependentModes() {
		return getSourceIndexes();
	}

	public Vector getDependentFields() {
		return getSourceFilters();
	}

	public Vector linkedSections() {
		return getSourceSections();
	}

	public Vector linkedColumns() {
		return getSourceBindings();
	}

	public Vector linkedModes() {
		return getSourceIndexes();
	}

	/** getReferencedFields() under the name the database backends use for it. */
	public Vector getLinkedFields() {
		return getReferencedFields();
	}

	public Vector getLoggedItems() {
		return getReferencedFields();
	}

	public Vector getReferencedFields() {
		Vector fields = new Vector();
		Field next;
		for(int i=0; i < getItems().size(); i++)
			if((next = getItem(i)) instanceof ListField && ((ListField)next).getSource() != null) {
				if(((ListField)next).getSource() instanceof AttachmentBaseTable) {
					if(((AttachmentBaseTable)((ListField)next).getSource()).visible)
						fields.add((ListField)next);
				}
			}
		return fields;
	}

	public Vector getPendingTabs() {
		return tabs;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * The user's permission level on this table (RolePermissions stores it through setPageSize);
	 * 4 and above allows editing.
	 */
	public int getAccessLevel() {
		return getPageSize();
	}

	public int getPermissionLevel() {
		return getPageSize();
	}

	public int getLevel() {
		return getPageSize();
	}

	public void setPageSize(int size) {
		pageSize = size;
	}

	/**
	 * True at the first multiple LookupField or trimmed TextField. No items gives false.
	 */
	public boolean hasTranslations() {
		Field item;
		for(Iterator i = getItems().iterator(); i.hasNext(); ) {
			if((item = (Field)i.next()) instanceof LookupField) {
				if(((LookupField)item).multiple)
					return true;
			} else if(item instanceof TextField) {
				if(((TextField)item).trimmed)
					return true;
			}
		}
		return false;
	}

	public TranslationTable getDetailSection() {
		return detailSection;
	}

	public FilterCondition getPreviewBinding() {
		return previewBinding != null ? previewBinding : sumColumns;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void refresh(DatabaseSession catalog, Vector values, int from, int to)
	{
		refreshWith(catalog, values, from, to, null, null);
	}

	/**
	 * Does nothing in this class. refresh and refreshWithLine both route here, so overriding this
	 * method covers all three.
	 */
	public void refreshWith(DatabaseSession context, Vector sourcePages, int autoIndex1, int autoIndex2, ProgressDialog passedDialog, ProgressDialog expanderDialog)
	{}

	/** refreshWithLine under the name callers use to recalculate one record. */
	public void recalculate(DatabaseSession context, LongValue line, int autoIndex1, int autoIndex2)
	{
		refreshWithLine(context, line, autoIndex1, autoIndex2);
	}

	/**
	 * Wraps a single line in a one-element vector.
	 */
	public void refreshWithLine(DatabaseSession context, LongValue line, int autoIndex1, int autoIndex2)
	{
		Vector vector = new Vector();
		vector.add(line);
		refreshWith(context, vector, autoIndex1, autoIndex2, null, null);
	}

	/**
	 * getReferencedFields() under the names the database code uses: the references to visible
	 * attachment tables, whose records are touched and audited when a record here changes.
	 */
	public Vector parentReferences() {
		return getReferencedFields();
	}

	public Vector auditReferences() {
		return getReferencedFields();
	}

	/** getLastItem() under the name the database code uses: the field stamped with the time of the last change. */
	public Field modifiedField() {
		return getLastItem();
	}

	/** isEnabled() under the name the database code uses: the modified stamp is kept up to date, also for changes in child records. */
	public boolean tracksChildChanges() {
		return isEnabled();
	}

	/** getFirstItem() under the name the listings sort by: the position field that orders the records (reset when a record moves to another parent). */
	public Field getOrderField() {
		return getFirstItem();
	}

	/** getAccessLevel() under the name the record editors check it by. */
	public int getPrivilegeLevel() {
		return getAccessLevel();
	}

	/** The icon file of the table (CatalogBase.getImage()), under the name the windows open it by. */
	public String getIconName() {
		return getImage();
	}

	/** getNameByLevel(int) under the name the record windows use: 1 the display name, otherwise the table name. */
	public String getLabel(int level) {
		return getNameByLevel(level);
	}

	/** getDefaultItem() under the names the search fields use: the "no_activo" flag, whose true rows they leave out. */
	public Field getInactiveField() {
		return getDefaultItem();
	}

	public Field getParentColumn() {
		return getDefaultItem();
	}

	/** getSelectedItem() under the names the search fields use: the field that names a record beside its code. */
	public Field getTextColumn() {
		return getSelectedItem();
	}

	public Field getLabelColumn() {
		return getSelectedItem();
	}

	/** getHelper() (the id field) under the name the collections menu uses. */
	public IdField primaryField() {
		return getHelper();
	}

	/** getActions() under the name the record window uses: the related-table columns. */
	public Vector getFilterColumns() {
		return getActions();
	}

	/** buildRowsForFiltered under the name the report presenter uses. */
	public Vector getFilteredTreeRows(boolean processTasks, Section filterBy, Vector filterItems) {
		return buildRowsForFiltered(processTasks, filterBy, filterItems);
	}

	/**
	 * The field the records are listed in order by: the position field (getFirstItem()) where the
	 * table has one, otherwise the id, so the records come in the order they were created.
	 */
	public Field getSortField() {
		return getFirstItem() != null ? getFirstItem() : getHelper();
	}

	/** getSortField() under the names the editors, listings and loaders use. */
	public Field getOrderColumn() {
		return getSortField();
	}

	public Field getPositionField() {
		return getSortField();
	}

	public Field getSortColumn() {
		return getSortField();
	}

	public Field getSortItem() {
		return getSortField();
	}

	/** getHelper() (the id field) under the names the editors, drop handlers and loaders use. */
	public IdField getIdItem() {
		return getHelper();
	}

	public IdField getKeyItem() {
		return getHelper();
	}

	public IdField getLinkedColumn() {
		return getHelper();
	}

	public IdField getSourceField() {
		return getHelper();
	}

	public IdField getField() {
		return getHelper();
	}

	/** getCount() under the names the F3 searches test to choose the record picker over the plain search. */
	public int getFieldCount() {
		return getCount();
	}

	public int getSectionCount() {
		return getCount();
	}

	/** getSelectedItem() (the field that names a record) under the names the listings and editors use. */
	public Field getMainField() {
		return getSelectedItem();
	}

	public Field getTitleField() {
		return getSelectedItem();
	}

	public Field getNameItem() {
		return getSelectedItem();
	}

	/** getDefaultItem() (the "no_activo" flag) under the names the mail and agent lists filter by. */
	public Field getDeletedColumn() {
		return getDefaultItem();
	}

	public Field getDisabledColumn() {
		return getDefaultItem();
	}

	/** The fields a new record must have (isRequired()), which an import must fill. */
	public Vector getSummaryItems() {
		Vector required = new Vector();
		for(int i=0; i < items.size(); i++)
			if(((Field)items.elementAt(i)).isRequired())
				required.add(items.elementAt(i));
		return required;
	}

	/** Whether the rows of this table belong to a parent record (a BaseTable, whose first field links them). */
	public boolean hasParent() {
		return this instanceof BaseTable;
	}

	/** The field that links a row to its parent record, or null when the table has no parent. */
	public ListField getParentField() {
		return hasParent() ? ((BaseTable)this).getTablaColumn() : null;
	}

	/** getItem(int) and getHelper() under the short names the image conversion and document generator code use. */
	public Field b(int index) {
		return getItem(index);
	}

	public IdField o() {
		return getHelper();
	}

	/** getItems() under the name the telemarketing panel and the save thread walk the fields by. */
	public Vector getColumns() {
		return getItems();
	}

	/** getActions() (the related-table columns) under the name the record window lists them by. */
	public Vector getRelations() {
		return getActions();
	}

	/** getSortField() (the position of a line) under the name the list editors read it by. */
	public Field getLineNumberField() {
		return getSortField();
	}

	/** getDetailSection() (the table holding this table's translated texts) under the name the listings and loaders use. */
	public TranslationTable getTranslationTable() {
		return getDetailSection();
	}

	/** getHelper() (the id, a row's key) under the name the entry editor and bank actions read it by. */
	public IdField getPrimaryColumn() {
		return getHelper();
	}

	/** The table's display name (getLabel(1)), under the name the field help reads it by. */
	public String getLabel() {
		return getLabel(1);
	}

	/**
	 * The link the order field positions the records within: the parent link (getSummary()), or
	 * null when the table has none.
	 */
	public ListField getOrderOwner() {
		return getSummary();
	}

	/** getHelper() (the id field) under the name the totals models limit a page's rows by. */
	public IdField getFocusIndex() {
		return getHelper();
	}

	/** getSelectedItem() (the field that names a record beside its code) under the name the record panel reads a reference's tag by. */
	public Field getTagField() {
		return getSelectedItem();
	}

	/** The table's last field, under the name the shipment exporter reads it by. */
	public Field lastColumn() {
		return getItems().lastElement();
	}

	/**
	 * getTreeRows(boolean) under the name the record window builds its grouping picker by (the
	 * same tree the report presenter's grouping picker shows).
	 */
	public Vector getStates(boolean processTasks) {
		return getTreeRows(processTasks);
	}

	/**
	 * getActions() (the related-table columns) typed, under the name the record window walks the
	 * related tables' tabs and distributions by.
	 */
	@SuppressWarnings("unchecked")
	public Vector<FilterColumn> getLinks() {
		return (Vector<FilterColumn>) getActions();
	}

	/**
	 * The field rows (with the fields of the linked records, but no one-to-many related tables)
	 * the record form view chooses its fields from: buildRows(false), as the multiple field picker
	 * over the same saved views uses.
	 */
	public Vector getMenuItems() {
		return buildRows(false);
	}

	/**
	 * buildRows(boolean) under the name the record window offers the fields to restore from the
	 * change log by: plain field rows (dates too, which it parses back), the code row first.
	 */
	public Vector getConditions(boolean processTasks) {
		return buildRows(processTasks);
	}

	/**
	 * buildRows(boolean) under the name the stock count picks its grouping field by (the same rows
	 * the warehouse grouping setting offers).
	 */
	public Vector getSource(boolean processTasks) {
		return buildRows(processTasks);
	}

	/** getItem(int) under the names the stock count and the listing's copy-from picker use. */
	public Field getSource(int index) {
		return getItem(index);
	}

	public Field getItemAt(int index) {
		return getItem(index);
	}

	/**
	 * Whether the rows carry the "borrado" (deleted) column beside their fields (isRequired()):
	 * the database copy then reads it as each row's last value and writes it back.
	 */
	public boolean hasVersion() {
		return isRequired();
	}
}
