package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.model.CellStyle2;
import com.taltetec.G4100.app.model.ColorGroupRegistry;
import com.taltetec.G4100.app.pagedmenu.SelectionMenu;
import com.taltetec.G4100.app.search.AccountSearch;
import com.taltetec.G4100.core.field.Field;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.tables.AttachmentBaseTable;
import com.taltetec.G4100.core.tables.CatalogBase;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.core.tables.TableView;
import com.taltetec.G4100.core.tables.VistaTablaLineas;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.ReferenceValue;
import com.taltetec.G4100.core.values.TextValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.PagingPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.SortOrder;

/**
 * Holds the column list, sort and detail settings loaded for one saved query; several parallel
 * lists below must stay in step when edited.
 */
public class SortableTable {

	DatabaseSession session;
	int lastRow = -1;
	Section owner;
	public Vector items = null;
	public Vector visibleColumns = null;
	public DataTablePanel2 grid = null;
	WatermarkedPanel dataModel = null;
	WatermarkedPanel footerModel = null;
	PagingPanel columns;
	public int selectedIndex2 = -1;
	Vector columns2;
	SelectionMenu columnModel;
	Vector columnNames2;
	/**
	 * Index into columnNames2 of the column matching its owner's selected item; -1 when no loaded
	 * column matches.
	 */
	int anchorIndex = 1;
	DoubleClickCellListener handler;

	boolean loaded = false;
	Section context;
	Section context2;
	Vector changeListeners2 = new Vector();

	/**
	 * Sort column and order for the main list; sortColumn and comparator are left unchanged when
	 * no loaded row carries a sort flag.
	 */
	public FilterCondition sortColumn = null;
	public FilterCondition comparator = null;
	public SortOrder sortOrder = null;
	public SortOrder sortOrder2 = null;
	Field excludeFilter = null;
	boolean dirty2 = false;
	boolean enabled2 = true;

	Vector lastSelection = new Vector();
	boolean locked = false;
	ReferenceValue selectedRef = null;
	boolean active = true;

	Vector defaultWidths = new Vector();
	Vector detailParams = new Vector();
	Vector defaultIds;
	Vector defaultCodes;

	WatermarkedPanel centerPanel = null;
	Vector childRefs = new Vector();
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
	 * Returns null when nothing is picked; refreshView runs only when render returns a non-null
	 * result.
	 */
	public String getTitle() {
		ReferenceValue result = AccountSearch.select((CatalogBase) context,this.changeListeners2);
		if (result != null) {
			this.loadQuery(result.getKey());
			// The grid edits these lists during render, and they are copied back only on a
			// non-null result.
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

	private void syncColumns() {
		// Selection is set before the items.
		columnModel.setSelected(items);
		columnModel.setItems(columns2);
	}

	/**
	 * Filled together in loadQuery, one entry per visible column that is not the owner's helper
	 * column, so they can be shorter than visibleColumns.
	 */
	Vector prevIndexes = null;
	Vector prevFlags = null;
	Vector prevTexts = null;
	Vector prevCounts = null;

	public LongValue query = null;

	// carga lista/ordenamiento/filtros y detalle
	public void loadQuery(LongValue query) {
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
			// A number of zero or less means no saved query, and the default columns are built
			// instead.
			if (query.getNumber() > 0L) {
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
				// Each row holds column text, index, flag, text, count and sort flag at positions
				// 0 to 5.
				if (v.size() > 0) {
					this.anchorIndex = -1;
					for (int i = 0; i < v.size(); i++) {
						this.items.add(new FilterCondition(owner,
								((TextValue) ((Vector) v.elementAt(i))
										.firstElement())));
						// A column text that no longer resolves is dropped before any of its
						// values are read.
						if (((FilterCondition) items.lastElement())
								.isInvalid()) {
							this.items.removeElementAt(this.items.size() - 1);
						} else {
							if (!((FilterCondition) this.items.lastElement())
									.refersTo(this.excludeFilter)) {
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
					// "Sel" is added only to the labels, so columnNames2 is one longer than
					// visibleColumns; an anchor at 1 or beyond shifts right, for example 2 becomes
					// 3, and an anchor at 0 stays.
					if (this.selectedIndex2 > -1) {
						this.selectedIndex2 = 1;
						this.columnNames2.insertElementAt("Sel", 1);
						if (this.anchorIndex >= 1) {
							this.anchorIndex += 1;
						}
					}
					// Set only when saved columns were found; the fallback paths leave the
					// previous query.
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
		// These run before the detail part below, and loadDetails and restoreDefaults then refresh
		// state again.
		this.syncColumns();
		this.clearState();
		this.setActive(this.loaded, false);
		this.applySort(true);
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
				// A positive reference selects a detail set, which needs anchorColumn set first;
				// otherwise a non-empty text restores the default colors.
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
				// The stored mode counts from 1. After subtracting 1, -1 becomes 0, and 3 and 4
				// swap places; for example a stored 5 becomes 4, then 3.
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
					// Mode 5 applies only when child references exist; higher values are ignored.
					if (this.childRefs.size() > 0 && mode == 5) {
						this.setMode(mode, false);
					}
				}
			}
		}
	}

	/**
	 * Builds the helper column, an optional view column, and the owner's selected item, with the
	 * anchor on the selected item.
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
			Field viewField = ((AttachmentBaseTable) this.owner)
					.getAuxiliaryField();
			for (Field f : (Vector<Field>) this.owner.getItems()) {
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
			// The selected item is added next, at index 2, so that is where the anchor goes.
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
		this.applySortDefault();
	}

	/**
	 * Takes plain column texts; an empty list falls back to loadFromParent, after which the
	 * refresh steps below run a second time.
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
	 * Requires anchorColumn to be set, since it is read before the try.
	 */
	public void loadDetails(LongValue query) {
		this.fixedRows = new Vector();
		this.nestedRows = new Vector();
		// The anchor's first field is always the first detail column, so rows naming it are
		// skipped below; fixedRows has no label for it.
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
				// insertElementAt at index 1 needs at least one label; with none it throws, and
				// the catch clears the detail lists and leaves currentQuery unchanged.
				if (this.selectedIndex2 > -1) {
					this.selectedIndex2 = 1;
					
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
		// The four color lists are parallel, with one entry per group whose article is the anchor
		// table.
		this.groupRows = new Vector();
		this.codes = new Vector();
		this.columnWidths = new Vector();
		this.columnNames = new Vector();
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
	 * Shares the default Vectors rather than copying them, so later changes to these lists also
	 * change the defaults.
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
}
