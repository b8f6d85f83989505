/*
 * Runs an item lookup dialog over a section that updates as the user types, listing matching
 * records with stock totals added to each row. lookupItemFiltered builds the instance, and its
 * constructor sets up the column headers and starts an ItemWatcher thread. The watcher calls
 * refresh whenever the search text or the stock checkbox changes. refresh queries favourites or
 * runs a text search, adds StockValuation totals, drops and sorts rows, and hands them to the
 * panel. The header order built in the constructor must match the query columns and stock values
 * built in refresh.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.core.schedule.Span;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.FavoriteTable;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.ui.panels.ListSearchPanel;
import com.taltetec.G4100.dialog.BaseDialog;
import com.taltetec.G4100.stock.valuation.StockValuation;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Comparator;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class ItemLookup extends SourceSearch {
	
	DatabaseSession connection;
	Section parentItem;
	ListSearchPanel resultPanel;
	/**
	 * Created when the instance is built and started at the end of the constructor; it reads
	 * lastQuery and lastStockFlag to detect changes and stops looping once finished is true.
	 */
	Thread watcher = new ItemWatcher(this, "F2");
	/**
	 * Stays true until the first refresh with empty text, which switches the panel to the
	 * favourites filter exactly once.
	 */
	boolean firstRun = true;
	
	boolean finished = false;
	/**
	 * Last search text and checkbox state handled by the watcher; starting as null means the first
	 * watcher pass never matches and always triggers a refresh.
	 */
	String lastQuery = null;
	boolean lastStockFlag = false;
	
	BaseDialog dialog;
	
	/**
	 * The private constructor's only caller, lookupItemFiltered, passes false here.
	 */
	boolean detailed;
	
	Vector<FilterNode> filters;
	
	/**
	 * Field of an AttachmentBaseTable whose label matches the configured line parameter name; it
	 * stays null when nothing matches or for other section types, and when set it adds both a
	 * header and a query column.
	 */
	Field selectedLine = null;
	
	/**
	 * When set, each row carries a second-to-last value with stock from this reference only, while
	 * the last value keeps the total over all stock.
	 */
	ReferenceValue stock;
	LongValue extra;
	
	/**
	 * Lower bound on the total stock column, applied while the checkbox is unchecked; null means
	 * only rows with a zero total are dropped.
	 */
	DecimalValue minimum;
	
	private ItemLookup(Section parentItem, Vector<FilterNode> filters, boolean detailed,
		DatabaseSession connection, ReferenceValue stock, LongValue extra, DecimalValue minimum) {
		this.parentItem = parentItem;
		this.detailed = detailed;
		this.connection = connection;
		this.stock = stock;
		this.extra = extra;
		this.minimum = minimum;
		this.filters = filters;
		// Header order: helper name; for attachment tables, the code and optional line column; the
		// selected item; an extra column for lots; then one or two stock columns. refresh builds
		// query columns in the same order.
		Vector<String> columns = new Vector<String>();
		columns.add(parentItem.getHelper().getDisplayName());
		
		boolean hasLine = false;
		
		if (parentItem instanceof AttachmentBaseTable) {
			columns.add(Messages.get("codigo"));
			for (Field check : parentItem.getItems()) {
				if (check.getLabel().equals(connection.config.getParameter(connection.config.lineParameterFor(
					(AttachmentBaseTable)parentItem)).getName())) {
					selectedLine = check;
					break;
				}
			}
			if (selectedLine != null) {
				columns.add(selectedLine.getDisplayName());
				hasLine = true;
			}
		}
		
		columns.add(parentItem.getSelectedItem().getDisplayName());
		
		if (parentItem instanceof Lot) {
			columns.add(Messages.get("fechaDeCaducidad"));
		}
		
		// Example: with a 20-character global stock header and a line field of type 12, width
		// becomes 600 + 20*borderWidth + 3*borderWidth before scaling.
		int width = 600;
		
		if (stock == null) {
			columns.add(Messages.get("existencias"));
		} else {
			columns.add(Messages.get("existencias") + " " + stock.asText());
			columns.add(Messages.get("existenciasGlobales"));
			// lastElement() here is the global stock header just added, so its length widens the
			// dialog.
			width += columns.lastElement().length()*ThemeManager.borderWidth;
		}
		
		if (selectedLine != null) {
			if (selectedLine.getType() > 9) {
				width += (selectedLine.getType() - 9) * ThemeManager.borderWidth;
			}
		}
		
		width = ThemeManager.scale(width);
		
		// The third argument is true only for attachment tables with page size below 2. The fourth
		// is true only when the lookup is not detailed, uses the shared DatabaseSession instance,
		// and has page size at least 4.
		resultPanel = new ListSearchPanel(this, columns, (parentItem instanceof AttachmentBaseTable
		) && parentItem.getPageSize() < 2, !detailed && connection.equals(DatabaseSession.
		getInstance()) && parentItem.getPageSize() >= 4, width, hasLine);
		watcher.start();
		// No query runs here; the first refresh comes from the watcher, and focusing the field is
		// queued on the Swing event thread.
		SwingUtilities.invokeLater(() -> {resultPanel.searchField.focus();});
	}
	
	/**
	 * Called from the watcher thread on each change. Tries the favourites query first and falls
	 * back to a text search when that path is skipped or returns nothing.
	 */
	final void refresh(String text) {
		// Only the first call with empty text forces the favourites filter on; later empty calls
		// keep whatever state the user chose.
		if (firstRun && text.isEmpty()) {
			resultPanel.setFilterSelected(true);
			firstRun = false;
		}
		Vector<FilterCondition> columns = new Vector<FilterCondition>();
		columns.add(new FilterCondition(parentItem.getHelper()));
		if (parentItem instanceof AttachmentBaseTable) {
			columns.add(new FilterCondition(((AttachmentBaseTable)parentItem).getAuxiliaryField()));
			if (selectedLine != null) {
				columns.add(new FilterCondition(selectedLine));
			}
		}
		columns.add(new FilterCondition(parentItem.getSelectedItem()));
		if (parentItem instanceof Lot) {
			columns.add(new FilterCondition(parentItem.getItem(6)));
		}
		Vector<Vector<Value>> queryResults = null;
		// Favourites path: read item 1 of FavoriteTable rows whose item 0 equals this section's
		// caption, under a grouped node comparing item 2 with the current user id and with 0. The
		// section query is then restricted to those ids, with 300 as the limit.
		if (resultPanel.isFilterSelected() && text.isEmpty()) {
			Vector<FilterCondition> columnFilter = new Vector<FilterCondition>();
			columnFilter.add(new FilterCondition(FavoriteTable.getFavoriteTable().getItem(1)));
			Vector<FilterNode> favoriteFilters = new Vector<FilterNode>();
			favoriteFilters.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable(
			).getItem(0)), new TextValue(parentItem.getCaption())));
			favoriteFilters.add(new FilterNode(6));
			favoriteFilters.lastElement().children.add(new FilterNode(new FilterCondition(
			FavoriteTable.getFavoriteTable().getItem(2)), Aplicacion.connectionState.getUserId()));
			favoriteFilters.lastElement().children.add(new FilterNode(new FilterCondition(
			FavoriteTable.getFavoriteTable().getItem(2)), new LongValue(0L)));
			Vector<Vector<Value>> result = connection.queryFromStart(FavoriteTable.getFavoriteTable(),
			columnFilter, favoriteFilters);
			Vector<LongValue> availableArticles = new Vector<LongValue>();
			for (Vector<Value> line : result) {
				// Favourite ids arrive as IntValue and are rebuilt as LongValue so they can be
				// compared with the helper column.
				availableArticles.add(new LongValue(((IntValue)line.firstElement()
				).getInteger().intValue()));
			}
			Vector<FilterNode> customFilters = FilterNode.copyAll(filters);
			customFilters.add(new FilterNode(new FilterCondition(parentItem.getHelper()),
			availableArticles));
			queryResults = connection.queryFirst(parentItem, columns, customFilters, 300);
		}
		// Also reached when the favourites path was skipped and queryResults is still null;
		// clearing the toggle keeps the panel in step with the query actually shown.
		if (queryResults == null || queryResults.isEmpty()) {
			resultPanel.setFilterSelected(false);
			Vector<FilterNode> conditions = FilterNode.copyAll(filters);
			// When the section has a key field, the query only keeps rows where that field is
			// false.
			if (parentItem.getKey() != null) {
				conditions.add(new FilterNode(new FilterCondition(parentItem.getKey()),
				new BooleanValue(false)));
			}
			if (parentItem instanceof Articles && !resultPanel.filterPanel.items.isChecked()) {
				conditions.add(new FilterNode(new FilterCondition(
				parentItem.getItem(50)), new DecimalValue(0L,0), 1));
			}
			// split(" ") keeps empty pieces, so empty text or doubled spaces add conditions with
			// an empty term; each piece adds its own condition on the selected item.
			for (String term : text.split(" ")) {
				conditions.add(new FilterNode(new FilterCondition(parentItem.getSelectedItem()),
				new TextValue(term), 2));
			}
			queryResults = connection.queryFirst(parentItem, columns, conditions, resultPanel.
			filterPanel.items.isChecked() ? 300 : 0);
		}
		// Each row gets a zero decimal with the configured sales-quantity decimals, plus a second
		// one when stock is set. The last element is then always the total, and size-2 the
		// per-stock value.
		Vector<LongValue> articles = new Vector<LongValue>();
		for (int n=0; n < queryResults.size(); n++) {
			// The cast requires the first column to be a LongValue id; these ids drive the stock
			// query below.
			articles.add((LongValue)queryResults.elementAt(n).firstElement());
			queryResults.elementAt(n).add(new DecimalValue( 0L,
					((Integer) connection.config.mapByName("decimales_cantidades_ventas").
					getValue()).intValue()));
			if (stock != null) {
				queryResults.elementAt(n).add(new DecimalValue( 0L,
					((Integer) connection.config.mapByName("decimales_cantidades_ventas").
					getValue()).intValue()));
			}
		}
		Vector<Span> currentStock;
		Vector<LongValue> extras = null;
		if (extra != null) {
			extras = new Vector<LongValue>();
			extras.add(extra);
		}
		// Each branch passes the ids in a different argument slot of collectStockRowsSimple and
		// matches rows on a different Span field: id for articles, end for Acabados (with extra as
		// the second argument), length for lots.
		if (parentItem instanceof Articles) {
			currentStock = StockValuation.collectStockRowsSimple(connection, articles, null,
			null, null);
			for (Span stockItem : currentStock) {
				for (Vector<Value> item : queryResults) {
					// Each span adds its source amount to every row with a matching id, and also
					// to the per-stock column when its start equals the chosen stock id.
					if (((Long)item.elementAt(0).getValue()).longValue() == stockItem.id) {
						((DecimalValue) item.lastElement()).add(stockItem.source);
						if (stock != null && stockItem.start == stock.getId().longValue()) {
							((DecimalValue) item.elementAt(item.size()-2)).add(stockItem.source);
						}
					}
				}
			}
		} else if(parentItem instanceof Acabados) {
			currentStock = StockValuation.collectStockRowsSimple(connection, extras, null,
			articles, null);
			for (Span stockItem : currentStock) {
				for (Vector<Value> item : queryResults) {
					if (((Long)item.elementAt(0).getValue()).longValue() == stockItem.end) {
						((DecimalValue) item.lastElement()).add(stockItem.source);
						if (stock != null && stockItem.start == stock.getId().longValue()) {
							((DecimalValue) item.elementAt(item.size()-2)).add(stockItem.source);
						}
					}
				}
			}
		} else if (parentItem instanceof Lot) {
			currentStock = StockValuation.collectStockRowsSimple(connection, null, null,
			null, articles);
			for (Span stockItem : currentStock) {
				for (Vector<Value> item : queryResults) {
					if (((Long)item.elementAt(0).getValue()).longValue() == stockItem.length) {
						((DecimalValue) item.lastElement()).add(stockItem.source);
						if (stock != null && stockItem.start == stock.getId().longValue()) {
							((DecimalValue) item.elementAt(item.size()-2)).add(stockItem.source);
						}
					}
				}
			}
		}
		// Rows are removed only while the checkbox is unchecked; walking backwards keeps the
		// indexes still to visit valid after removeElementAt.
		if (!resultPanel.filterPanel.items.isChecked()) {
			if (minimum != null) {
				for (int index = queryResults.size()-1; index >= 0; index--) {
					// Compares the raw value of the total with minimum.getAmount(); rows below it
					// are dropped and rows equal to it stay.
					if ((Long)queryResults.elementAt(index).lastElement().getValue() < minimum.getAmount()) {
						queryResults.removeElementAt(index);
					}
				}
			} else {
				for (int index = queryResults.size()-1; index >= 0; index--) {
					if (((Long)queryResults.elementAt(index).lastElement().getValue()).longValue() == 0) {
						queryResults.removeElementAt(index);
					}
				}
			}
		}
		if (parentItem instanceof Articles || parentItem instanceof Acabados) {
			// Articles and Acabados rows are ordered by total stock, highest first.
			queryResults.sort(Comparator.comparing(Vector::lastElement, Comparator.reverseOrder()));
		} else if (parentItem instanceof Lot) {
			// Lots with a positive total come before those with zero or negative totals. Within
			// each group, rows order by the size-2 element: the per-stock value when stock is set,
			// otherwise the item 6 column added for lots.
			queryResults.sort((item1, item2) -> {
				if ((Long)item1.lastElement().getValue() > 0L && (Long)item2.lastElement(
				).getValue() <= 0L) {
					return -1;
				} else if ((Long)item1.lastElement().getValue() <= 0L && (Long)item2.lastElement(
				).getValue() > 0L) {
					return 1;
				}
				return item1.elementAt(item1.size()-2).compareTo(item2.elementAt(
				item2.size()-2));
			});
		}
		resultPanel.setItems(queryResults);
	}
	
	/**
	 * Same as lookupItemFiltered with no minimum, so with the checkbox unchecked only rows whose
	 * total is zero are hidden.
	 */
	public static ReferenceValue lookupItem(Section parentItem, Vector<FilterNode> filter,
		DatabaseSession connection, ReferenceValue stock, LongValue extra) {
		return ItemLookup.lookupItemFiltered(parentItem, filter, connection, stock, extra, null);
	}
	
	public static ReferenceValue lookupItemFiltered(Section parentItem, Vector<FilterNode> filter,
		DatabaseSession connection, ReferenceValue stock, LongValue extra, DecimalValue minimum) {
		ItemLookup currentSearch = new ItemLookup(parentItem, filter, false, connection,
			stock, extra, minimum);
		currentSearch.dialog = new BaseDialog();
		currentSearch.dialog.setTitle(Messages.format("buscarFichasDe1", new String[] {
		  currentSearch.parentItem.getTableName()}));
		currentSearch.dialog.setContent(currentSearch.resultPanel);
		currentSearch.dialog.setVisible(true);
		// Set once setVisible returns, which ends the watcher loop at its next check.
		currentSearch.finished = true;
		ReferenceValue selected = currentSearch.resultPanel.getSelection();
		// Negative keys mark the extra entries that open other search dialogs
		if (selected != null && selected.getKey() != null && selected.getKey(
		).getLong() < 0) {
			// -5 and -4 open SearchDialog with a true or false flag, -3 the record search, and -1
			// the defaults search with the typed text, which needs an AttachmentBaseTable section.
			// -2 and any other negative key go to AccountSearch.
			switch((int)selected.getKey().getLong().longValue()) {
			case -5:
				return SearchDialog.showSearchDialog(parentItem, filter, null,
				true, connection);
			case -4:
				return SearchDialog.showSearchDialog(parentItem, filter, null,
				false, connection);
			case -3:
				return RecordSearchDialog.findFicha(parentItem, filter, null, connection);
			case -2:
				return AccountSearch.search(parentItem, filter, connection);
			case -1:
				return SourceSearch.searchWithDefaults((AttachmentBaseTable)
				parentItem, filter, currentSearch.resultPanel.getSearchText());
			default:
				return AccountSearch.search(parentItem, filter, connection);
			}
		}
		// Null and non-negative selections are returned as the panel reports them.
		return currentSearch.resultPanel.getSelection();
	}
	
	public void close() {
		dialog.dispose();
	}
	
	/**
	 * Forces the watcher to rerun refresh on its next pass even when the text has not changed.
	 */
	public void clearLastQuery() {
		lastQuery = null;
	}
}
