/*
 * Builds a stock and pricing window over articles with seven modes, chosen through configureMode.
 * Modes 0, 1 and 2 summarise entries, exits, adjustment and stock by warehouse, finish or lot;
 * mode 3 is a dated movement ledger with running stock and optional profitability; mode 4
 * calculates prices for one article; mode 5 changes prices in bulk over a filter; mode 6 costs a
 * composition. configureMode stores the mode, sets headers and switches filter controls on or off,
 * and refresh reads those controls, queries DatabaseSession and fills data.itemTable with rows and
 * totals. The field filas is shared by refresh in mode 4, the cell edit validator and the save
 * button. setReadOnly(false) prints whatever the table currently holds, with a header built from
 * the filters.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.InventoryCountLines;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.panels.ArticlePricePanel;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import java.util.Vector;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.stock.valuation.StockValuation;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.BaseTextField;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.util.TimeLine;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.schedule.Job;
import com.taltetec.G4100.core.schedule.Span;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Composition;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.InventoryCountTable;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.theme.ThemeManager;
import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import javax.swing.SortOrder;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Article movements report: entries, outputs, adjustments and stock per article.
 */
public class ArticleReportPanel extends ActionWindow {

	/**
	 * Set by setVisible; while it is true, updateButtons switches off the filter view and the
	 * origin, operation, destination, cost detail, label and options panels.
	 */
	boolean activo=false;
	ArticlePricePanel data;
	/**
	 * Article filter used by mode 5: its current filter picks the articles whose prices are
	 * previewed and changed, and ArticleList.load fills it from outside.
	 */
	public FilterPanel criterios;
	/**
	 * Second result grid, used only by mode 5 in drag mode: it receives the computed values keyed
	 * by article id and is shown instead of itemTable.
	 */
	SortableTable articleService;
	/**
	 * Report mode, assigned only in configureMode; values 0 to 6 choose the branch in refresh,
	 * configureMode and the print header, and decide which panels updateButtons activates. It is
	 * read at click time by the double click handler.
	 */
	int mode = 0;
	/**
	 * Read once when the window is built. When true, mode 3 adds a price column after entries and
	 * after exits, and profitability can be turned on; costQueue is never created while it is
	 * false.
	 */
	boolean movementPrices = (Boolean) ValueCache.get("precios_movimientos_articulos").getValue();
	int salePriceCount = (Integer) ValueCache.get("numero_de_precios_de_venta").getValue();
	/**
	 * Rows of the mode 4 price table, six values each. Index 5 holds the new price: the edit
	 * validator overwrites it and the save button writes it back to the article.
	 */
	Vector filas;

	/**
	 * Builds the window with no article, so the delegated constructor does not refresh, then lays
	 * out headers and controls for the given mode. The caller or the user triggers the first
	 * refresh.
	 */
	public ArticleReportPanel(int mode) {
		this(null);
		configureMode(mode);
	}

	/**
	 * Field initializers, including numeroPreciosVenta declared further down, run before this
	 * body. With an article, refresh runs while mode is still 0, so the first view is the
	 * warehouse summary.
	 */
	public ArticleReportPanel(NumericValue article) {
		super(0);
		criterios = new FilterPanel(Articles.getInstance());
		// The click handler is empty; this grid only displays what mode 5 loads into it in drag
		// mode.
		articleService= new SortableTable(Articles.getInstance(), false, (row, column) -> {
		}, false);
		// Initial headers for the mode 0 layout; configureMode replaces them for whichever mode it
		// is given.
		Vector titulo = new Vector();
		titulo.add(Messages.get("codigo"));
		titulo.add(Messages.get("nombre"));
		titulo.add(Messages.get("entradas"));
		titulo.add(Messages.get("salidas"));
		titulo.add(Messages.get("ajuste"));
		titulo.add(Messages.get("existencias"));
		data = new ArticlePricePanel(this, titulo, 1, criterios.getFilterView(),articleService.getPanel());
		owner = data.warehouseBreakdown;
		// Double click opens the detail of the selected row according to the report mode
		data.itemTable.addDoubleClickListener((DoubleClickCellListener) (row, column) -> {
			// The field mode is read when the click happens, so the handler follows whatever mode
			// configureMode set last. Modes 0 to 2 pass the mode, the text of the article value
			// and the first cell of the clicked row, which holds the warehouse, finish or lot
			// code.
			switch (mode) {
			case 0:
			case 1:
			case 2:
				MenuActions.showArticleControlSearch(mode, (data.articlePriceField.getValue().firstElement()).getValue().getText(),
						data.itemTable.getRow(row).elementAt(0).getText());
				break;
			case 3:
				// In mode 3 hidden column 0 holds the movement type, column 1 the document id and
				// column 2 the article id; the two ids become filters on columns 0 and 1 of the
				// matching line table.
				LongValue inicialPeriod = (LongValue) data.itemTable.getRow(row).elementAt(1);
				LongValue finalPeriod = (LongValue) data.itemTable.getRow(row).elementAt(2);

				// Types other than 0, 1 and 2 open nothing.
				switch (((Long) data.itemTable.getRow(row).elementAt(0).getValue()).intValue()) {
				case 0:/* INVENTARIOS */
					Vector filtroInventario = new Vector();
					filtroInventario.add(new FilterNode(new FilterCondition(
							InventoryCountLines.getInstance().getColumn(0)), inicialPeriod));
					filtroInventario.add(new FilterNode(new FilterCondition(
							InventoryCountLines.getInstance().getColumn(1)), finalPeriod));
					MenuActions.showListingFromVector(InventoryCountLines.getInstance(), filtroInventario);
					break;
				case 1:/* ENTRADAS */
					Vector filtroEntradas = new Vector();
					filtroEntradas.add(
							new FilterNode(new FilterCondition(
									PurchaseDeliveryNoteLineTable.getInstance().getColumn(0)),
									inicialPeriod));
					filtroEntradas.add(
							new FilterNode(new FilterCondition(
									PurchaseDeliveryNoteLineTable.getInstance().getColumn(1)),
							finalPeriod));
					MenuActions.showListingFromVector(PurchaseDeliveryNoteLineTable.getInstance(), filtroEntradas);
					break;
				case 2:/* SALIDAS */
					Vector filtroSalidas = new Vector();
					filtroSalidas.add(new FilterNode(new FilterCondition(
							DeliveryNoteLines.getInstance().getColumn(0)), inicialPeriod));
					filtroSalidas.add(new FilterNode(new FilterCondition(
							DeliveryNoteLines.getInstance().getColumn(1)), finalPeriod));
					MenuActions.showListingFromVector(DeliveryNoteLines.getInstance(), filtroSalidas);
					break;
				}
				break;
			}
		});
		// An edited cell value is stored as the last element of its row
		data.itemTable.addChangeValidator((row, column) -> {
			// Returns true, so every edit is accepted. The edited value replaces the last element
			// of the same row in filas, which is index 5 after a mode 4 refresh, the value the
			// save button reads.
			Value value = data.itemTable.getRow(row).elementAt(column);
			((Vector) filas.elementAt(row)).setElementAt(value, ((Vector) filas.elementAt(row)).size() - 1);
			return true;
		});
		bindF5();
		if (article != null) {
			// Preloads the given article so that the refresh below is already filtered by it.
			data.articlePriceField.getValue().firstElement().setValue2(article);
            refresh();
		}

	}
	/**
	 * An instance initializer, so it is set before any constructor body although declared here.
	 * Mode 5 and its button compare option indices with it: an index below it is a sale price, one
	 * at or above it one of the other price fields.
	 */
	int numeroPreciosVenta = (Integer) ValueCache.getByName("numero_de_precios_de_venta").getValue();

	@Override
	public void refresh() {
		// Cleared at the start of every refresh; modes 4 and 5 add their change button to this
		// panel again further down.
		data.warehouseBreakdown.clear();
		switch (mode) {
			case 0:
			case 1:
			case 2:
				{
					// Purchases and sales may keep quantities with different decimals; columns
					// that mix both, such as stock, adjustment and available, use the larger
					// count, so 2 and 3 give 3.
					int decimalCan = (Integer) ValueCache.getByName("decimales_cantidades_compras").getValue();
					int decimalCas = (Integer) ValueCache.getByName("decimales_cantidades_ventas").getValue();
					int decimalC = Math.max(decimalCan, decimalCas);
					// Conditions for the purchase and sale line aggregations; each filter below is
					// added to both vectors so entries and exits cover the same articles.
					Vector compras = new Vector<>();
					Vector ventas = new Vector<>();
					// Article filter on the delivery note lines
					if (!((BaseTextField) data.articlePriceField.getFields().firstElement()).isEmpty()) {
						compras.add(new FilterNode(new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance()
								.getField(1)), ((BaseField) data.articlePriceField.getFields().firstElement()).getValue(), 5));
						ventas.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance()
								.getField(1)), ((BaseField) data.articlePriceField.getFields().firstElement()).getValue(), 5));
					}
					FilterList purchaseArticleJoin = new FilterList();
					// Joins through the purchase line's field 1 to Articles so the condition on
					// article field 56 applies to the line's article; the sale join below does the
					// same for sale lines.
					purchaseArticleJoin.add((ListField) PurchaseDeliveryNoteLineTable.getInstance().getField(1), true);
					compras.add(new FilterNode(new FilterCondition(Articles.getInstance()
							.getField(56), purchaseArticleJoin), new BooleanValue(false)));
					FilterList saleArticleJoin = new FilterList();
					saleArticleJoin.add((ListField) DeliveryNoteLines.getInstance().getField(1), true);
					ventas.add(new FilterNode(new FilterCondition(Articles.getInstance()
							.getField(56), saleArticleJoin), new BooleanValue(false)));
					// Warehouse filter
					if (mode != 0 && !((BaseField) data.warehouseField.getFields().firstElement()).getValue().asText().isEmpty()) {
						FilterList purchaseJoin = new FilterList();
						purchaseJoin.add((ListField) PurchaseDeliveryNoteLineTable.getInstance().getField(0), true);
						purchaseJoin.add((ListField) DeliveryNotes.getInstance().getField(7), true);
						compras.add(new FilterNode(new FilterCondition(Warehouse.getInstance()
								.getCodeField(), purchaseJoin), ((BaseField) data.warehouseField.getFields().firstElement()).getValue(), 5));
						FilterList saleJoin = new FilterList();
						saleJoin.add((ListField) DeliveryNoteLines.getInstance().getField(0), true);
						saleJoin.add((ListField) AlbaranView.getAlbaran().getField(7), true);
						ventas.add(new FilterNode(new FilterCondition(Warehouse.getInstance()
								.getCodeField(), saleJoin), ((BaseField) data.warehouseField.getFields().firstElement()).getValue(), 5));
					}
					// Finish filter
					if (data.finishField != null && mode != 1 && !((BaseTextField) data.finishField.getFields().firstElement()).isEmpty()) {
						FilterList purchaseJoin = new FilterList();
						purchaseJoin.add((ListField) PurchaseDeliveryNoteLineTable.getInstance().getField(8), true);
						compras.add(new FilterNode(new FilterCondition(Acabados.find()
								.getField(1), purchaseJoin), ((BaseField) data.finishField.getFields().firstElement()).getValue()));
						FilterList saleJoin = new FilterList();
						saleJoin.add((ListField) DeliveryNoteLines.getInstance().getField(8), true);
						ventas.add(new FilterNode(new FilterCondition(Acabados.find()
								.getField(1), saleJoin), ((BaseField) data.finishField.getFields().firstElement()).getValue()));
					}
					// Lot filter
					if (data.lotField != null && mode != 2 && !((BaseTextField) data.lotField.getFields().firstElement()).isEmpty()) {
						FilterList purchaseJoin = new FilterList();
						purchaseJoin.add((ListField) PurchaseDeliveryNoteLineTable.getInstance().getField(9), true);
						compras.add(new FilterNode(new FilterCondition(Lot.getInstance()
								.getCodeField(), purchaseJoin), ((BaseField) data.lotField.getFields().firstElement()).getValue(), 5));
						FilterList saleJoin = new FilterList();
						saleJoin.add((ListField) DeliveryNoteLines.getInstance().getField(9), true);
						ventas.add(new FilterNode(new FilterCondition(Lot.getInstance()
								.getCodeField(), saleJoin), ((BaseField) data.lotField.getFields().firstElement()).getValue(), 5));
					}
					// Grouping: by warehouse, finish or lot
					Vector groupFiltersPurchases = new Vector<>();
					Vector groupFiltersSales = new Vector<>();
					// Group key per mode: mode 0 the warehouse reached through the document, mode
					// 1 the line's field 8, mode 2 the line's field 9. Each aggregate row then
					// holds the group value at index 0 and the aggregated quantity at index 1,
					// which the code reads as a DecimalValue.
					if (mode == 0) {
						FilterList purchaseJoin = new FilterList();
						purchaseJoin.add((ListField) PurchaseDeliveryNoteLineTable.getInstance().getField(0), true);
						FilterList saleJoin = new FilterList();
						saleJoin.add((ListField) DeliveryNoteLines.getInstance().getField(0), true);
						groupFiltersPurchases.add(new FilterCondition(DeliveryNotes.getInstance().getField(7), purchaseJoin));
						groupFiltersSales.add(new FilterCondition(AlbaranView.getAlbaran().getField(7), saleJoin));
					} else if (mode == 1) {
						groupFiltersPurchases.add(new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getField(8)));
						groupFiltersSales.add(new FilterCondition(DeliveryNoteLines.getInstance().getField(8)));
					} else {
						groupFiltersPurchases.add(new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getField(9)));
						groupFiltersSales.add(new FilterCondition(DeliveryNoteLines.getInstance().getField(9)));
					}
					// leftOutput names field 2 of the lines as the value aggregate returns per
					// group.
					Cell2 camposCompra = new Cell2(4);
					camposCompra.leftOutput = new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getField(2));
					Cell2 camposVenta = new Cell2(4);
					camposVenta.leftOutput = new FilterCondition(DeliveryNoteLines.getInstance().getField(2));
					Vector resultsCompras = DatabaseSession.getInstance().aggregate(PurchaseDeliveryNoteLineTable.getInstance(), camposCompra, groupFiltersPurchases, compras);
					Vector resultsVentas = DatabaseSession.getInstance().aggregate(DeliveryNoteLines.getInstance(), camposVenta, groupFiltersSales, ventas);
					// Article search for the stock query and the label: the code condition only
					// when the article field has text, and the field 56 condition in every case.
					Vector search = new Vector<>();
					if (((BaseField) data.articlePriceField.getFields().firstElement()).getValue().asText().trim().length() > 0) {
						search.add(new FilterNode(new FilterCondition(Articles.getInstance()
								.getCodeField()), ((BaseField) data.articlePriceField.getFields().firstElement()).getValue(), 5));
					}
					search.add(new FilterNode(new FilterCondition(Articles.getInstance()
							.getField(56)), new BooleanValue(false)));
					Vector articleIds = DatabaseSession.getInstance()
							.findIds(Articles.getInstance(), search);
					// Label with the first matching article names
					String texto = "";
					Vector nameFields = new Vector<>();
					nameFields.add(new FilterCondition(Articles.getInstance().getNameField()));
					Vector names = DatabaseSession.getInstance()
							.selectRows(Articles.getInstance(), nameFields, search, 3);
					// selectRows caps the result at 3 names. With three matches the text is the
					// first two names joined by a comma, followed by the lower-cased yMas message,
					// and the third name is not shown; with one match it is that name alone.
					for (int i = 0; i < names.size(); i++) {
						if (i == 0) {
							texto = ((Value) ((Vector) names.elementAt(i)).elementAt(0)).asText();
						} else if (i == 1) {
							texto = texto + ", " + ((Value) ((Vector) names.elementAt(i))
									.elementAt(0)).asText();
						} else if (i == 2) {
							texto = texto + " " + Messages.get("yMas").toLowerCase();
						}
					}
					data.searchField.setText(texto);
					// null means no warehouse restriction for the stock query; in mode 0 it stays
					// null, so the stock of every warehouse comes back.
					Vector warehouses = null;
					if (mode != 0 && ((BaseField) data.warehouseField.getFields().firstElement()).getValue().asText().trim()
							.length() > 0) {
						Vector warehouseSearch = new Vector<>();
						warehouseSearch.add(new FilterNode(new FilterCondition(Warehouse.getInstance()
								.getCodeField()), ((BaseField) data.warehouseField.getFields().firstElement()).getValue(), 5));
						warehouses = DatabaseSession.getInstance()
								.findIds(Warehouse.getInstance(), warehouseSearch);
					}
					Vector acabados = null;
					// The finish restriction applies only when uso_de_acabados is above 1 and the
					// mode does not group by finish.
					if (mode != 1 && (Long) ValueCache.getByName("uso_de_acabados").getValue() > 1L
							&& ((BaseField) data.finishField.getFields().firstElement()).getValue().asText().trim().length()
							> 0) {
						Vector finishSearch = new Vector<>();
						finishSearch.add(new FilterNode(new FilterCondition(Acabados.find()
								.getField(1)), ((BaseField) data.finishField.getFields().firstElement()).getValue()));
						acabados = DatabaseSession.getInstance()
								.findIds(Acabados.find(), finishSearch);
					}
					Vector lotes = null;
					if (mode != 2 && (Boolean) ValueCache.getByName("usar_lotes").getValue()
							&& ((BaseField) data.lotField.getFields().firstElement()).getValue().asText().trim().length()
							> 0) {
						Vector lotSearch = new Vector<>();
						lotSearch.add(new FilterNode(new FilterCondition(Lot.getInstance()
								.getCodeField()), ((BaseField) data.lotField.getFields().firstElement()).getValue(), 5));
						lotes = DatabaseSession.getInstance().findIds(Lot.getInstance(), lotSearch);
					}
					// The stock rows are Span values; below, start is compared with warehouse ids,
					// end with finish ids, length with lot ids, and source holds the quantity.
					Vector stock = StockValuation.collectStockRowsSimple(DatabaseSession.getInstance(),
							articleIds, warehouses, acabados, lotes);
					// Mode 0 builds one row per warehouse plus a trailing row, fills every column
					// and leaves the switch at the end of this block, so the shared code after it
					// serves modes 1 and 2 only.
					if (mode == 0) {
						// All warehouses are listed, with empty criteria, so a warehouse without
						// movements still gets a row.
						Vector almacenes = DatabaseSession.getInstance()
								.findReferences(Warehouse.getInstance(), new Vector());
						Vector movimientos = new Vector<>();
						// Stock rows not matched to any known warehouse
						Vector nonUsedWarehouses = new Vector<>();
						// Starts with every stock index; indexes matched to a warehouse are
						// removed below and what is left is summed into the trailing row.
						for (int i = 0; i < stock.size(); i++) {
							nonUsedWarehouses.add(Integer.valueOf(i));
						}
						long stk = 0L;
						// Row layout while building: code, name, entries, exits, stock. The
						// adjustment is inserted at 4 later and pending and available values
						// appended, giving the nine columns configureMode sets for mode 0.
						for (ReferenceValue almacen : (Vector<ReferenceValue>) almacenes) {
							movimientos.add(new Vector());
							((Vector) movimientos.lastElement()).add(almacen.getCode());
							((Vector) movimientos.lastElement()).add(almacen.getName());
							((Vector) movimientos.lastElement()).add(new DecimalValue(0L, decimalCan));
							((Vector) movimientos.lastElement()).add(new DecimalValue(0L, decimalCas));
							long stk2 = 0L;
							for (int i = 0; i < stock.size(); i++) {
								if (((Span) stock.elementAt(i)).start
										== almacen.asLong().longValue()) {
									stk2 += ((Span) stock.elementAt(i)).source.getLong();
									// removeElement receives the boxed index, so it removes that
									// Integer value from the list, not the element at that
									// position.
									nonUsedWarehouses.removeElement(i);
								}
							}
							((Vector) movimientos.lastElement()).add(new DecimalValue(stk2, decimalC));
							stk += stk2;
						}
						// Trailing row for stock and movements whose warehouse is not among
						// almacenes. It must stay last until the pending order loops end, since
						// they add unmatched quantities to lastElement, and it is removed only
						// afterwards if every value is zero.
						movimientos.add(new Vector());
						((Vector) movimientos.lastElement()).add(new NumericValue(0L));
						((Vector) movimientos.lastElement()).add(new TextValue("-"));
						((Vector) movimientos.lastElement()).add(new DecimalValue(0L, decimalCan));
						((Vector) movimientos.lastElement()).add(new DecimalValue(0L, decimalCas));
						long unassignedStock = 0L;
						for (Integer index : (Vector<Integer>) nonUsedWarehouses) {
							unassignedStock += ((Span) stock.elementAt(index)).source.getLong();
						}
						// Sum of all stock rows, matched or not; the totals row uses it for the
						// stock and adjustment cells.
						long totalStock = stk + unassignedStock;
						((Vector) movimientos.lastElement()).add(new DecimalValue(unassignedStock, decimalC));
						DecimalValue total1 = new DecimalValue(0L, decimalCan);
						DecimalValue total0 = new DecimalValue(0L, decimalCas);
						for (int i = 0; i < resultsCompras.size(); i++) {
							// indexOf relies on Value equality between the group value and a
							// warehouse reference. A hit replaces the zero entries cell of that
							// warehouse's row, a miss adds to the trailing row, and every quantity
							// counts in total1.
							int index = almacenes.indexOf(((Vector) resultsCompras.elementAt(i)).elementAt(0));
							if (index > -1) {
								((Vector) movimientos.elementAt(index))
										.setElementAt((Value) ((Vector) resultsCompras.elementAt(i))
										.elementAt(1), 2);
							} else {
								((DecimalValue) ((Vector) movimientos.lastElement()).elementAt(2))
										.add((DecimalValue) ((Vector) resultsCompras.elementAt(i))
										.elementAt(1));
							}
							total1.add((DecimalValue) ((Vector) resultsCompras.elementAt(i)).elementAt(1));
						}
						for (int i = 0; i < resultsVentas.size(); i++) {
							int index = almacenes.indexOf(((Vector) resultsVentas.elementAt(i)).elementAt(0));
							if (index > -1) {
								((Vector) movimientos.elementAt(index))
										.setElementAt((Value) ((Vector) resultsVentas.elementAt(i))
										.elementAt(1), 3);
							} else {
								((DecimalValue) ((Vector) movimientos.lastElement()).elementAt(3))
										.add((DecimalValue) ((Vector) resultsVentas.elementAt(i))
										.elementAt(1));
							}
							total0.add((DecimalValue) ((Vector) resultsVentas.elementAt(i)).elementAt(1));
						}
						// Stock before the movements
						for (int i = 0; i < movimientos.size(); i++) {
							// Stock minus entries plus exits: stock 10, entries 4 and exits 1 give
							// 7. It is inserted at 4, moving stock to 5, and the two zeros
							// appended next become columns 6 and 7 for pending to receive and
							// pending to serve.
							DecimalValue valor = FixedPointMath.toDecimal(((DecimalValue) ((Vector) movimientos.elementAt(i))
									.elementAt(4)).getLong().longValue()
									- ((DecimalValue) ((Vector) movimientos.elementAt(i))
									.elementAt(2)).getLong().longValue()
									+ ((DecimalValue) ((Vector) movimientos.elementAt(i))
									.elementAt(3)).getLong().longValue(), decimalC);
							((Vector) movimientos.elementAt(i)).insertElementAt(valor, 4);
							((Vector) movimientos.elementAt(i)).add(new DecimalValue(0L, decimalCan));
							((Vector) movimientos.elementAt(i)).add(new DecimalValue(0L, decimalCas));
						}
						// Pending purchase orders
						FilterList orderJoin = new FilterList();
						// Pending purchase order lines: field 15 of the line must be false and the
						// document's field 16 is tested against 2; the results are grouped by the
						// document's field 7, the same key as the rows.
						orderJoin.add((ListField) PurchaseOrderLineTable.getInstance().getField(0), true);
						Cell2 orderFields = new Cell2(4);
						orderFields.leftOutput = new FilterCondition(PurchaseOrderLineTable.getInstance().getField(2));
						Vector search3 = new Vector<>();
						if (((BaseField) data.articlePriceField.getFields().firstElement()).getValue().asText().trim().length() > 0) {
							search3.add(new FilterNode(new FilterCondition(PurchaseOrderLineTable.getInstance()
									.getField(1)), ((BaseField) data.articlePriceField.getFields().firstElement()).getValue(), 5));
						}
						// Finish and lot filters are added when those features are on, so pending
						// quantities cover the same lines as entries and exits; no warehouse
						// filter is added because this mode groups by warehouse.
						if ((Long) ValueCache.getByName("uso_de_acabados").getValue() > 1L
								&& !((BaseTextField) data.finishField.getFields().firstElement()).isEmpty()) {
							FilterList finishJoin = new FilterList();
							finishJoin.add((ListField) PurchaseOrderLineTable.getInstance().getField(8), true);
							search3.add(new FilterNode(new FilterCondition(Acabados.find()
									.getField(1), finishJoin), ((BaseField) data.finishField.getFields().firstElement()).getValue()));
						}
						if ((Boolean) ValueCache.getByName("usar_lotes").getValue()
								&& !((BaseTextField) data.lotField.getFields().firstElement()).isEmpty()) {
							search3.add(new FilterNode(new FilterCondition(PurchaseOrderLineTable.getInstance()
									.getField(9)), ((BaseField) data.lotField.getFields().firstElement()).getValue(), 5));
						}
						search3.add(new FilterNode(new FilterCondition(PurchaseOrderLineTable.getInstance()
								.getField(15)), new BooleanValue(false)));
						search3.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance()
								.getField(16), orderJoin), new LongValue(2L), 8));
						Vector grupoDeBusqueda = new Vector<>();
						grupoDeBusqueda.add(new FilterCondition(PurchaseOrderDocument.getInstance().getField(7), orderJoin));
						Vector campos2 = DatabaseSession.getInstance().aggregate(PurchaseOrderLineTable.getInstance(), orderFields, grupoDeBusqueda, search3);
						long pendienteRecibir = 0L;
						// Each group goes to the row whose code equals the group's code; a code of
						// 0 or no matching row sends the quantity to the trailing row's column 6.
						// Every quantity counts in pendienteRecibir.
						for (Vector campo2 : (Vector<Vector>) campos2) {
							int found = 0;
							for (Vector movimiento : (Vector<Vector>) movimientos) {
								if (((ReferenceValue) campo2.firstElement()).getCode().getLong() > 0L
										&& ((ReferenceValue) campo2.firstElement()).getCode().getLong()
										== ((NumericValue) movimiento.firstElement()).getLong()) {
									movimiento.setElementAt((Value) campo2.elementAt(1), 6);
									pendienteRecibir += (Long) ((Value) campo2.elementAt(1)).getValue();
									found = 1;
									break;
								}
							}
							if (found == 0) {
								((DecimalValue) ((Vector) movimientos.lastElement()).elementAt(6))
										.add((DecimalValue) campo2.elementAt(1));
								pendienteRecibir += (Long) ((Value) campo2.elementAt(1)).getValue();
							}
						}
						// Pending sales orders
						FilterList salesOrderJoin = new FilterList();
						salesOrderJoin.add((ListField) PedidosLineasView.getInstance().getField(0), true);
						Cell2 salesOrderFields = new Cell2(4);
						salesOrderFields.leftOutput = new FilterCondition(PedidosLineasView.getInstance().getField(2));
						Vector search4 = new Vector<>();
						if (((BaseField) data.articlePriceField.getFields().firstElement()).getValue().asText().trim().length() > 0) {
							search4.add(new FilterNode(new FilterCondition(PedidosLineasView.getInstance()
									.getField(1)), ((BaseField) data.articlePriceField.getFields().firstElement()).getValue(), 5));
						}
						if ((Long) ValueCache.getByName("uso_de_acabados").getValue() > 1L
								&& !((BaseTextField) data.finishField.getFields().firstElement()).isEmpty()) {
							FilterList finishJoin = new FilterList();
							finishJoin.add((ListField) PedidosLineasView.getInstance().getField(8), true);
							search4.add(new FilterNode(new FilterCondition(Acabados.find()
									.getField(1), finishJoin), ((BaseField) data.finishField.getFields().firstElement()).getValue()));
						}
						if ((Boolean) ValueCache.getByName("usar_lotes").getValue()
								&& !((BaseTextField) data.lotField.getFields().firstElement()).isEmpty()) {
							search4.add(new FilterNode(new FilterCondition(PedidosLineasView.getInstance()
									.getField(9)), ((BaseField) data.lotField.getFields().firstElement()).getValue(), 5));
						}
						search4.add(new FilterNode(new FilterCondition(PedidosLineasView.getInstance()
								.getField(20)), new BooleanValue(false)));
						search4.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance()
								.getField(16), salesOrderJoin), new LongValue(2L), 8));
						Vector grupoDeBusqueda3 = new Vector<>();
						grupoDeBusqueda3.add(new FilterCondition(OrderDocument.getStandardInstance().getField(7), salesOrderJoin));
						Vector campos3 = DatabaseSession.getInstance().aggregate(PedidosLineasView.getInstance(), salesOrderFields, grupoDeBusqueda3, search4);
						long pendienteServir = 0L;
						// Same matching for pending sales orders into column 7; unmatched or code
						// 0 groups go to the trailing row, and every quantity counts in
						// pendienteServir.
						for (Vector campo3 : (Vector<Vector>) campos3) {
							int found = 0;
							for (Vector movimiento : (Vector<Vector>) movimientos) {
								if (((ReferenceValue) campo3.firstElement()).getCode().getLong() > 0L
										&& ((ReferenceValue) campo3.firstElement()).getCode().getLong()
										== ((NumericValue) movimiento.firstElement()).getLong()) {
									movimiento.setElementAt((Value) campo3.elementAt(1), 7);
									pendienteServir += (Long) ((Value) campo3.elementAt(1)).getValue();
									found = 1;
									break;
								}
							}
							if (found == 0) {
								((DecimalValue) ((Vector) movimientos.lastElement()).elementAt(7))
										.add((DecimalValue) campo3.elementAt(1));
								pendienteServir += (Long) ((Value) campo3.elementAt(1)).getValue();
							}
						}
						// Available = stock + pending to receive - pending to serve
						long disponible = 0L;
						// Available is stock plus pending to receive minus pending to serve,
						// columns 5 + 6 − 7: 10 + 5 − 3 gives 12. It is appended as column 8 and
						// summed into disponible for the totals row.
						for (int i = 0; i < movimientos.size(); i++) {
							((Vector) movimientos.elementAt(i))
									.add(FixedPointMath.toDecimal(((DecimalValue) ((Vector) movimientos.elementAt(i))
									.elementAt(5)).getLong().longValue()
									+ ((DecimalValue) ((Vector) movimientos.elementAt(i))
									.elementAt(6)).getLong().longValue()
									- ((DecimalValue) ((Vector) movimientos.elementAt(i))
									.elementAt(7)).getLong().longValue(), decimalC));
							disponible += (Long) ((Value) ((Vector) movimientos.elementAt(i))
									.elementAt(8)).getValue();
						}
						// Drop the unassigned row when it is all zeros
						if (((Long) ((Value) ((Vector) movimientos.lastElement()).elementAt(2))
								.getValue()).longValue() == 0L
								&& ((Long) ((Value) ((Vector) movimientos.lastElement())
								.elementAt(3)).getValue()).longValue() == 0L
								&& ((Long) ((Value) ((Vector) movimientos.lastElement())
								.elementAt(4)).getValue()).longValue() == 0L
								&& ((Long) ((Value) ((Vector) movimientos.lastElement())
								.elementAt(5)).getValue()).longValue() == 0L
								&& ((Long) ((Value) ((Vector) movimientos.lastElement())
								.elementAt(6)).getValue()).longValue() == 0L
								&& ((Long) ((Value) ((Vector) movimientos.lastElement())
								.elementAt(7)).getValue()).longValue() == 0L
								&& ((Long) ((Value) ((Vector) movimientos.lastElement())
								.elementAt(8)).getValue()).longValue() == 0L) {
							movimientos.removeElementAt(movimientos.size() - 1);
						}
						// No setColumns here: mode 0 keeps the headers set by configureMode, so
						// the nine values of each row must stay in that order.
						data.itemTable.setRows(movimientos);
						data.itemTable.setRowColors(null, null, null);
						// Totals follow the row columns: blank code, the total label with the row
						// count, entries, exits, the adjustment derived from totalStock, stock,
						// pending to receive, pending to serve and available. The adjustment uses
						// the same rule as the rows: stock 30, entries 12 and exits 5 give 23.
						Vector newTotales = new Vector<>();
						newTotales.add(new TextValue(""));
						newTotales.add(new TextValue(Messages.get("total")
								+ " (" + movimientos.size() + ")"));
						newTotales.add(total1);
						newTotales.add(total0);
						newTotales.add(FixedPointMath.toDecimal(totalStock - total1.getLong().longValue() + total0.getLong().longValue(), decimalC));
						newTotales.add(FixedPointMath.toDecimal(totalStock, decimalC));
						newTotales.add(FixedPointMath.toDecimal(pendienteRecibir, decimalCan));
						newTotales.add(FixedPointMath.toDecimal(pendienteServir, decimalCas));
						newTotales.add(FixedPointMath.toDecimal(disponible, decimalC));
						data.itemTable.setTotals(newTotales);
						break;
					}
					// Optional breakdown of the stock per warehouse
					Vector warehouseIds = null;
					// When the per-warehouse check is on, each distinct warehouse id above 0 found
					// in the stock gets an extra column; warehouseIds follows the order of
					// warehouseRefs, which also sets the header order.
					Vector warehouseRefs = null;
					if (data.byWarehouseCheck.isChecked()) {
						Vector ids = new Vector<>();
						for (Span row : (Vector<Span>) stock) {
							LongValue id = new LongValue(row.start);
							// contains relies on Value equality of LongValue, so a warehouse that
							// appears in several stock rows is added once.
							if (id.asLong() > 0L && !ids.contains(id)) {
								ids.add(id);
							}
						}
						Vector criterios2 = new Vector<>();
						criterios2.add(new FilterNode(new FilterCondition(Warehouse.getInstance()
								.getIdField()), ids));
						warehouseRefs = DatabaseSession.getInstance()
								.findReferences(Warehouse.getInstance(), criterios2);
						warehouseIds = new Vector<>();
						for (ReferenceValue almacen : (Vector<ReferenceValue>) warehouseRefs) {
							warehouseIds.add(almacen.asLong());
						}
					}
					// Headers are rebuilt on each refresh here because the warehouse columns vary.
					// Mode 2 adds the three lot detail headers and mode 1 the pending and
					// available headers, matching the row layout built below.
					Vector columnas = new Vector<>();
					columnas.add(Messages.get("codigo"));
					columnas.add(Messages.get("nombre"));
					if (mode == 2) {
						columnas.add(Messages.get("articulo"));
						columnas.add(Messages.get("fechaDeFabricacion"));
						columnas.add(Messages.get("fechaDeCaducidad"));
					}
					columnas.add(Messages.get("entradas"));
					columnas.add(Messages.get("salidas"));
					columnas.add(Messages.get("ajuste"));
					columnas.add(Messages.get("existencias"));
					if (mode == 1) {
						columnas.add(Messages.get("pendienteRecibir"));
						columnas.add(Messages.get("pendienteServir"));
						columnas.add(Messages.get("disponible"));
					}
					if (warehouseRefs != null) {
						for (ReferenceValue almacen : (Vector<ReferenceValue>) warehouseRefs) {
							columnas.add(almacen.asText());
						}
					}
					data.itemTable.setColumns(columnas, 1);
					// Finishes or lots that have stock but no movements
					Vector nonUsedStock = new Vector<>();
					Vector missingIds = new Vector<>();
					// Each stock index enters nonUsedStock and is removed later when a row claims
					// it. missingIds collects the finish id (mode 1, Span.end) or lot id (mode 2,
					// Span.length) of stock that no purchase or sale group matched, so that it
					// still gets a row of its own.
					for (int i = 0; i < stock.size(); i++) {
						nonUsedStock.add(Integer.valueOf(i));
						int found = 0;
						if (mode == 1) {
							for (int j = 0; j < resultsCompras.size() && found == 0; j++) {
								if (((Long) ((Value) ((Vector) resultsCompras.elementAt(j))
										.elementAt(0)).getValue()).longValue()
										== ((Span) stock.elementAt(i)).end) {
									found = 1;
								}
							}
							for (int j = 0; j < resultsVentas.size() && found == 0; j++) {
								if (((Long) ((Value) ((Vector) resultsVentas.elementAt(j))
										.elementAt(0)).getValue()).longValue()
										== ((Span) stock.elementAt(i)).end) {
									found = 1;
								}
							}
						} else {
							for (int j = 0; j < resultsCompras.size() && found == 0; j++) {
								if (((Long) ((Value) ((Vector) resultsCompras.elementAt(j))
										.elementAt(0)).getValue()).longValue()
										== ((Span) stock.elementAt(i)).length) {
									found = 1;
								}
							}
							for (int j = 0; j < resultsVentas.size() && found == 0; j++) {
								if (((Long) ((Value) ((Vector) resultsVentas.elementAt(j))
										.elementAt(0)).getValue()).longValue()
										== ((Span) stock.elementAt(i)).length) {
									found = 1;
								}
							}
						}
						if (found == 0) {
							if (mode == 1) {
								missingIds.add(new LongValue(((Span) stock.elementAt(i)).end));
							} else {
								missingIds.add(new LongValue(((Span) stock.elementAt(i)).length));
							}
						}
					}
					// Missing finishes or lots are appended to resultsCompras as groups with zero
					// entries; the row loop below then treats them like any other group and picks
					// up their stock.
					if (missingIds.size() > 0) {
						Vector extraRefs;
						if (mode == 1) {
							Vector missingCriteria = new Vector<>();
							missingCriteria.add(new FilterNode(new FilterCondition(Acabados.find()
									.getIdField()), missingIds));
							extraRefs = DatabaseSession.getInstance()
									.findReferences(Acabados.find(), missingCriteria);
						} else {
							Vector missingCriteria = new Vector<>();
							missingCriteria.add(new FilterNode(new FilterCondition(Lot.getInstance()
									.getIdField()), missingIds));
							extraRefs = DatabaseSession.getInstance().findReferences(Lot.getInstance(), missingCriteria);
						}
						for (ReferenceValue ref : (Vector<ReferenceValue>) extraRefs) {
							resultsCompras.add(new Vector());
							((Vector) resultsCompras.lastElement()).add(ref);
							((Vector) resultsCompras.lastElement()).add(new DecimalValue(0L, decimalCan));
						}
					}
					// products keeps the group references in row order, so indexOf finds a group's
					// row, and productIds keeps their ids for the mode 2 lot lookup. tot1 and tot2
					// total all entries and exits; tot0 and tot3 total the groups with id 0, which
					// go to the trailing '-' row.
					Vector movimientos = new Vector<>();
					Vector products = new Vector<>();
					Vector productIds = new Vector<>();
					DecimalValue tot1 = new DecimalValue(0L, decimalCan);
					DecimalValue tot0 = new DecimalValue(0L, decimalCan);
					DecimalValue tot2 = new DecimalValue(0L, decimalCas);
					DecimalValue tot3 = new DecimalValue(0L, decimalCas);
					for (int i = 0; i < resultsCompras.size(); i++) {
						// A group value above 0 is a real finish or lot; 0 means the line has
						// none, and its quantity goes only to tot0.
						if ((Long) ((Value) ((Vector) resultsCompras.elementAt(i)).elementAt(0))
								.getValue() > 0L) {
							int index = products.indexOf(((Vector) resultsCompras.elementAt(i)).elementAt(0));
							// First sighting of a group: a row with code, name and zero entries
							// and exits is created, and its stock is summed from each stock span
							// of that group, with one stock value per warehouse column when the
							// breakdown is on.
							if (index == -1) {
								movimientos.add(new Vector());
								((Vector) movimientos.lastElement())
										.add(((ReferenceValue) ((Vector) resultsCompras.elementAt(i))
										.elementAt(0)).getCode());
								((Vector) movimientos.lastElement())
										.add(((ReferenceValue) ((Vector) resultsCompras.elementAt(i))
										.elementAt(0)).getName());
								((Vector) movimientos.lastElement())
										.add(new DecimalValue(0L, decimalCan));
								((Vector) movimientos.lastElement())
										.add(new DecimalValue(0L, decimalCas));
								index = movimientos.size() - 1;
								products.add((ReferenceValue) ((Vector) resultsCompras.elementAt(i))
										.elementAt(0));
								productIds.add(((ReferenceValue) products.lastElement()).getIdValue());
								if (mode == 1) {
									long stk = 0L;
									Vector movimientosAlmacenes2 = new Vector<>();
									if (warehouseIds != null) {
										for (Long warehouseId : (Vector<Long>) warehouseIds) {
											movimientosAlmacenes2.add(0L);
										}
									}
									for (int j = 0; j < stock.size(); j++) {
										if (((Span) stock.elementAt(j)).end
												== ((ReferenceValue) products.elementAt(index))
												.asLong().longValue()) {
											stk += ((Span) stock.elementAt(j)).source.getLong();
											// The matched stock index leaves nonUsedStock, so the
											// trailing row does not count it again.
											nonUsedStock.removeElement(j);
											if (warehouseIds != null) {
												// start is the span's warehouse; a warehouse missing
												// from warehouseIds is left out of the breakdown
												// columns but still counts in stk.
												int newParent = warehouseIds.indexOf(Long.valueOf(((Span) stock.get(j)).start));
												if (newParent > -1) {
													movimientosAlmacenes2.setElementAt((Long) movimientosAlmacenes2.get(newParent)
															+ ((Span) stock.get(j)).source
															.getLong(), newParent);
												}
											}
										}
									}
									((Vector) movimientos.lastElement())
											.add(new DecimalValue(stk, decimalC));
									if (warehouseIds != null) {
										for (Long warehouseStock : (Vector<Long>) movimientosAlmacenes2) {
											((Vector) movimientos.lastElement())
													.add(new DecimalValue(warehouseStock.longValue(), decimalC));
										}
									}
								} else {
									long stk = 0L;
									Vector movimientosAlmacenes2 = new Vector<>();
									if (warehouseIds != null) {
										for (Long warehouseId : (Vector<Long>) warehouseIds) {
											movimientosAlmacenes2.add(0L);
										}
									}
									for (int j = 0; j < stock.size(); j++) {
										if (((Span) stock.elementAt(j)).length
												== ((ReferenceValue) products.elementAt(index))
												.asLong().longValue()) {
											stk += ((Span) stock.elementAt(j)).source.getLong();
											nonUsedStock.removeElement(j);
											if (warehouseIds != null) {
												int newParent = warehouseIds.indexOf(Long.valueOf(((Span) stock.get(j)).start));
												if (newParent > -1) {
													movimientosAlmacenes2.setElementAt((Long) movimientosAlmacenes2.get(newParent)
															+ ((Span) stock.get(j)).source
															.getLong(), newParent);
												}
											}
										}
									}
									((Vector) movimientos.lastElement())
											.add(new DecimalValue(stk, decimalC));
									if (warehouseIds != null) {
										for (Long warehouseStock : (Vector<Long>) movimientosAlmacenes2) {
											((Vector) movimientos.lastElement())
													.add(new DecimalValue(warehouseStock.longValue(), decimalC));
										}
									}
								}
							}
							((Vector) movimientos.elementAt(index))
									.setElementAt((Value) ((Vector) resultsCompras.elementAt(i))
									.elementAt(1), 2);
						} else {
							tot0.add((DecimalValue) ((Vector) resultsCompras.elementAt(i)).elementAt(1));
						}
						tot1.add((DecimalValue) ((Vector) resultsCompras.elementAt(i)).elementAt(1));
					}
					// Sales are merged the same way into column 3; a group that only has sales
					// gets its row, and its stock, here.
					for (int i = 0; i < resultsVentas.size(); i++) {
						if ((Long) ((Value) ((Vector) resultsVentas.elementAt(i)).elementAt(0))
								.getValue() > 0L) {
							int index = products.indexOf(((Vector) resultsVentas.elementAt(i)).elementAt(0));
							if (index == -1) {
								movimientos.add(new Vector());
								((Vector) movimientos.lastElement())
										.add(((ReferenceValue) ((Vector) resultsVentas.elementAt(i))
										.elementAt(0)).getCode());
								((Vector) movimientos.lastElement())
										.add(((ReferenceValue) ((Vector) resultsVentas.elementAt(i))
										.elementAt(0)).getName());
								((Vector) movimientos.lastElement())
										.add(new DecimalValue(0L, decimalCan));
								((Vector) movimientos.lastElement())
										.add(new DecimalValue(0L, decimalCas));
								index = movimientos.size() - 1;
								products.add((ReferenceValue) ((Vector) resultsVentas.elementAt(i))
										.elementAt(0));
								productIds.add(((ReferenceValue) products.lastElement()).getIdValue());
								if (mode == 1) {
									long stk = 0L;
									Vector movimientosAlmacenes2 = new Vector<>();
									if (warehouseIds != null) {
										for (Long warehouseId : (Vector<Long>) warehouseIds) {
											movimientosAlmacenes2.add(0L);
										}
									}
									for (int j = 0; j < stock.size(); j++) {
										if (((Span) stock.elementAt(j)).end
												== ((ReferenceValue) products.elementAt(index))
												.asLong().longValue()) {
											stk += ((Span) stock.elementAt(j)).source.getLong();
											nonUsedStock.removeElement(j);
											if (warehouseIds != null) {
												int newParent = warehouseIds.indexOf(Long.valueOf(((Span) stock.get(j)).start));
												if (newParent > -1) {
													movimientosAlmacenes2.setElementAt((Long) movimientosAlmacenes2.get(newParent)
															+ ((Span) stock.get(j)).source
															.getLong(), newParent);
												}
											}
										}
									}
									((Vector) movimientos.lastElement())
											.add(new DecimalValue(stk, decimalC));
									if (warehouseIds != null) {
										for (Long warehouseStock : (Vector<Long>) movimientosAlmacenes2) {
											((Vector) movimientos.lastElement())
													.add(new DecimalValue(warehouseStock.longValue(), decimalC));
										}
									}
								} else {
									long stk = 0L;
									Vector movimientosAlmacenes2 = new Vector<>();
									if (warehouseIds != null) {
										for (Long warehouseId : (Vector<Long>) warehouseIds) {
											movimientosAlmacenes2.add(0L);
										}
									}
									for (int j = 0; j < stock.size(); j++) {
										if (((Span) stock.elementAt(j)).length
												== ((ReferenceValue) products.elementAt(index))
												.asLong().longValue()) {
											stk += ((Span) stock.elementAt(j)).source.getLong();
											nonUsedStock.removeElement(j);
											if (warehouseIds != null) {
												int newParent = warehouseIds.indexOf(Long.valueOf(((Span) stock.get(j)).start));
												if (newParent > -1) {
													movimientosAlmacenes2.setElementAt((Long) movimientosAlmacenes2.get(newParent)
															+ ((Span) stock.get(j)).source
															.getLong(), newParent);
												}
											}
										}
									}
									((Vector) movimientos.lastElement())
											.add(new DecimalValue(stk, decimalC));
									if (warehouseIds != null) {
										for (Long warehouseStock : (Vector<Long>) movimientosAlmacenes2) {
											((Vector) movimientos.lastElement())
													.add(new DecimalValue(warehouseStock.longValue(), decimalC));
										}
									}
								}
							}
							((Vector) movimientos.elementAt(index))
									.setElementAt((Value) ((Vector) resultsVentas.elementAt(i))
									.elementAt(1), 3);
						} else {
							tot3.add((DecimalValue) ((Vector) resultsVentas.elementAt(i)).elementAt(1));
						}
						tot2.add((DecimalValue) ((Vector) resultsVentas.elementAt(i)).elementAt(1));
					}
					// Row for movements and stock without finish or lot
					movimientos.add(new Vector());
					((Vector) movimientos.lastElement()).add(new NumericValue(0L));
					((Vector) movimientos.lastElement()).add(new TextValue("-"));
					((Vector) movimientos.lastElement()).add(tot0);
					((Vector) movimientos.lastElement()).add(tot3);
					// The trailing row sums the stock spans that no group row claimed, so each
					// span is counted in one row only.
					if (mode == 1) {
						long stk = 0L;
						Vector movimientosAlmacenes2 = new Vector<>();
						if (warehouseIds != null) {
							for (Long warehouseId : (Vector<Long>) warehouseIds) {
								movimientosAlmacenes2.add(0L);
							}
						}
						for (Integer index : (Vector<Integer>) nonUsedStock) {
							int position = index;
							stk += ((Span) stock.elementAt(position)).source.getLong();
							if (warehouseIds != null) {
								int newParent = warehouseIds.indexOf(Long.valueOf(((Span) stock.get(position)).start));
								if (newParent > -1) {
									movimientosAlmacenes2.setElementAt((Long) movimientosAlmacenes2.get(newParent)
											+ ((Span) stock.get(position)).source.getLong(),
											newParent);
								}
							}
						}
						((Vector) movimientos.lastElement()).add(new DecimalValue(stk, decimalC));
						if (warehouseIds != null) {
							for (Long warehouseStock : (Vector<Long>) movimientosAlmacenes2) {
								((Vector) movimientos.lastElement())
										.add(new DecimalValue(warehouseStock.longValue(), decimalC));
							}
						}
					} else {
						long stk = 0L;
						Vector movimientosAlmacenes2 = new Vector<>();
						if (warehouseIds != null) {
							for (Long warehouseId : (Vector<Long>) warehouseIds) {
								movimientosAlmacenes2.add(0L);
							}
						}
						for (Integer index : (Vector<Integer>) nonUsedStock) {
							int position = index;
							stk += ((Span) stock.elementAt(position)).source.getLong();
							if (warehouseIds != null) {
								int newParent = warehouseIds.indexOf(Long.valueOf(((Span) stock.get(position)).start));
								if (newParent > -1) {
									movimientosAlmacenes2.setElementAt((Long) movimientosAlmacenes2.get(newParent)
											+ ((Span) stock.get(position)).source.getLong(),
											newParent);
								}
							}
						}
						((Vector) movimientos.lastElement()).add(new DecimalValue(stk, decimalC));
						if (warehouseIds != null) {
							for (Long warehouseStock : (Vector<Long>) movimientosAlmacenes2) {
								((Vector) movimientos.lastElement())
										.add(new DecimalValue(warehouseStock.longValue(), decimalC));
							}
						}
					}
					// Sum of all stock spans, used for the stock and adjustment totals.
					long totalStock = 0L;
					for (int i = 0; i < stock.size(); i++) {
						totalStock += ((Span) stock.elementAt(i)).source.getLong();
					}
					// Adjustment column: stock - entries + exits
					for (int i = 0; i < movimientos.size(); i++) {
						DecimalValue valor = FixedPointMath.toDecimal(((DecimalValue) ((Vector) movimientos.elementAt(i))
								.elementAt(4)).getLong().longValue()
								- ((DecimalValue) ((Vector) movimientos.elementAt(i)).elementAt(2))
								.getLong().longValue()
								+ ((DecimalValue) ((Vector) movimientos.elementAt(i)).elementAt(3))
								.getLong().longValue(), Math.max(decimalCan, decimalCas));
						((Vector) movimientos.elementAt(i)).insertElementAt(valor, 4);
						// Mode 1 inserts zeros at 6 and 7, ahead of any warehouse columns, for
						// pending to receive and pending to serve; the order queries below fill them.
						if (mode == 1) {
							((Vector) movimientos.elementAt(i)).insertElementAt(new DecimalValue(0L, decimalCan), 6);
							((Vector) movimientos.elementAt(i)).insertElementAt(new DecimalValue(0L, decimalCas), 7);
						}
					}
					long pendienteRecibir = 0L;
					long pendienteServir = 0L;
					long disponible = 0L;
					// Only mode 1 has pending columns. Orders are grouped by the line's field 8
					// and matched to rows by code; a group with no matching row is neither shown
					// nor counted in the totals.
					if (mode == 1) {
						// Pending purchase orders per finish
						FilterList orderJoin = new FilterList();
						orderJoin.add((ListField) PurchaseOrderLineTable.getInstance().getField(0), true);
						Cell2 orderFields = new Cell2(4);
						orderFields.leftOutput = new FilterCondition(PurchaseOrderLineTable.getInstance().getField(2));
						Vector search5 = new Vector<>();
						if (((BaseField) data.articlePriceField.getFields().firstElement()).getValue().asText().trim().length() > 0) {
							search5.add(new FilterNode(new FilterCondition(PurchaseOrderLineTable.getInstance()
									.getField(1)), ((BaseField) data.articlePriceField.getFields().firstElement()).getValue(), 5));
						}
						if ((Long) ValueCache.getByName("uso_de_acabados").getValue() > 1L
								&& !((BaseTextField) data.finishField.getFields().firstElement()).isEmpty()) {
							FilterList finishJoin = new FilterList();
							finishJoin.add((ListField) PurchaseOrderLineTable.getInstance().getField(8), true);
							search5.add(new FilterNode(new FilterCondition(Acabados.find()
									.getField(1), finishJoin), ((BaseField) data.finishField.getFields().firstElement()).getValue()));
						}
						if ((Boolean) ValueCache.getByName("usar_lotes").getValue()
								&& !((BaseTextField) data.lotField.getFields().firstElement()).isEmpty()) {
							search5.add(new FilterNode(new FilterCondition(PurchaseOrderLineTable.getInstance()
									.getField(9)), ((BaseField) data.lotField.getFields().firstElement()).getValue(), 5));
						}
						search5.add(new FilterNode(new FilterCondition(PurchaseOrderLineTable.getInstance()
								.getField(15)), new BooleanValue(false)));
						search5.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance()
								.getField(16), orderJoin), new LongValue(2L), 8));
						Vector grupoDeBusqueda3 = new Vector<>();
						grupoDeBusqueda3.add(new FilterCondition(PurchaseOrderLineTable.getInstance().getField(8)));
						for (Vector pedido : (Vector<Vector>) DatabaseSession.getInstance()
								.aggregate(PurchaseOrderLineTable.getInstance(), orderFields, grupoDeBusqueda3, search5)) {
							for (Vector movimiento : (Vector<Vector>) movimientos) {
								if (((ReferenceValue) pedido.firstElement()).getCode().getLong()
										== ((NumericValue) movimiento.firstElement()).getLong()) {
									movimiento.setElementAt((Value) pedido.elementAt(1), 6);
									pendienteRecibir += (Long) ((Value) pedido.elementAt(1)).getValue();
									break;
								}
							}
						}
						// Pending sales orders per finish
						FilterList salesOrderJoin = new FilterList();
						salesOrderJoin.add((ListField) PedidosLineasView.getInstance().getField(0), true);
						Cell2 salesOrderFields = new Cell2(4);
						salesOrderFields.leftOutput = new FilterCondition(PedidosLineasView.getInstance().getField(2));
						Vector search6 = new Vector<>();
						if (((BaseField) data.articlePriceField.getFields().firstElement()).getValue().asText().trim().length() > 0) {
							search6.add(new FilterNode(new FilterCondition(PedidosLineasView.getInstance()
									.getField(1)), ((BaseField) data.articlePriceField.getFields().firstElement()).getValue(), 5));
						}
						if ((Long) ValueCache.getByName("uso_de_acabados").getValue() > 1L
								&& !((BaseTextField) data.finishField.getFields().firstElement()).isEmpty()) {
							FilterList finishJoin = new FilterList();
							finishJoin.add((ListField) PedidosLineasView.getInstance().getField(8), true);
							search6.add(new FilterNode(new FilterCondition(Acabados.find()
									.getField(1), finishJoin), ((BaseField) data.finishField.getFields().firstElement()).getValue()));
						}
						if ((Boolean) ValueCache.getByName("usar_lotes").getValue()
								&& !((BaseTextField) data.lotField.getFields().firstElement()).isEmpty()) {
							search6.add(new FilterNode(new FilterCondition(PedidosLineasView.getInstance()
									.getField(9)), ((BaseField) data.lotField.getFields().firstElement()).getValue(), 5));
						}
						search6.add(new FilterNode(new FilterCondition(PedidosLineasView.getInstance()
								.getField(20)), new BooleanValue(false)));
						search6.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance()
								.getField(16), salesOrderJoin), new LongValue(2L), 8));
						Vector grupoDeBusqueda4 = new Vector<>();
						grupoDeBusqueda4.add(new FilterCondition(PedidosLineasView.getInstance().getField(8)));
						for (Vector pedido : (Vector<Vector>) DatabaseSession.getInstance()
								.aggregate(PedidosLineasView.getInstance(), salesOrderFields, grupoDeBusqueda4, search6)) {
							for (Vector movimiento : (Vector<Vector>) movimientos) {
								if (((ReferenceValue) pedido.firstElement()).getCode().getLong()
										== ((NumericValue) movimiento.firstElement()).getLong()) {
									movimiento.setElementAt((Value) pedido.elementAt(1), 7);
									pendienteServir += (Long) ((Value) pedido.elementAt(1)).getValue();
									break;
								}
							}
						}
						// Available is inserted at 8, before any warehouse columns: stock +
						// pending to receive − pending to serve, so 4 + 2 − 1 gives 5.
						for (int i = 0; i < movimientos.size(); i++) {
							((Vector) movimientos.elementAt(i))
									.insertElementAt(FixedPointMath.toDecimal(((DecimalValue) ((Vector) movimientos.elementAt(i))
									.elementAt(5)).getLong().longValue()
									+ ((DecimalValue) ((Vector) movimientos.elementAt(i))
									.elementAt(6)).getLong().longValue()
									- ((DecimalValue) ((Vector) movimientos.elementAt(i))
									.elementAt(7)).getLong().longValue(), decimalC), 8);
							disponible += (Long) ((Value) ((Vector) movimientos.elementAt(i))
									.elementAt(8)).getValue();
						}
					}
					if (mode == 2) {
						// Lot details: article and manufacturing and expiry dates
						Vector lotFields = new Vector<>();
						lotFields.add(new FilterCondition(Lot.getInstance().getIdField()));
						lotFields.add(new FilterCondition(Lot.getInstance().getField(6)));
						lotFields.add(new FilterCondition(Lot.getInstance().getField(5)));
						lotFields.add(new FilterCondition(Lot.getInstance().getField(3)));
						Vector lotCriteria = new Vector<>();
						lotCriteria.add(new FilterNode(new FilterCondition(Lot.getInstance()
								.getIdField()), productIds));
						// Each lot found gets its values inserted at index 2 one after another, so
						// they end up in reverse selection order, field 3, then field 5, then
						// field 6, under the article, manufacture and expiry headers.
						for (Vector lotRow : (Vector<Vector>) DatabaseSession.getInstance()
								.select((Section) Lot.getInstance(), lotFields, lotCriteria)) {
							int index = productIds.indexOf(lotRow.firstElement());
							if (index > -1) {
								((Vector) movimientos.elementAt(index))
										.insertElementAt((Value) lotRow.elementAt(1), 2);
								((Vector) movimientos.elementAt(index))
										.insertElementAt((Value) lotRow.elementAt(2), 2);
								((Vector) movimientos.elementAt(index))
										.insertElementAt((Value) lotRow.elementAt(3), 2);
							}
						}
						// A row without lot details, such as the '-' row, still has 6 columns plus
						// the warehouse ones, fewer than 9 plus those; it gets an empty reference
						// and two empty dates so every row lines up with the headers.
						for (Vector row : (Vector<Vector>) movimientos) {
							if (row.size() < 9 + (warehouseIds == null ? 0 : warehouseIds.size())) {
								row.insertElementAt(new CalendarDate(false), 2);
								row.insertElementAt(new CalendarDate(false), 2);
								row.insertElementAt(new ReferenceValue(new LongValue(0L),
										new NumericValue(0L),
										new TextValue("")), 2);
							}
						}
					}
					data.itemTable.setRows(movimientos);
					data.itemTable.setRowColors(null, null, null);
					Vector newTotales = new Vector<>();
					newTotales.add(new TextValue(""));
					newTotales.add(new TextValue(Messages.get("total")
							+ " (" + movimientos.size() + ")"));
					// Three blanks under the mode 2 lot detail columns.
					if (mode == 2) {
						newTotales.add(new TextValue(""));
						newTotales.add(new TextValue(""));
						newTotales.add(new TextValue(""));
					}
					newTotales.add(tot1);
					newTotales.add(tot2);
					// Adjustment total from the stock, entries and exits totals: stock 20, entries
					// 8 and exits 3 give 15.
					newTotales.add(FixedPointMath.toDecimal(totalStock - tot1.getLong().longValue() + tot2.getLong().longValue(), decimalC));
					newTotales.add(FixedPointMath.toDecimal(totalStock, decimalC));
					if (mode == 1) {
						newTotales.add(FixedPointMath.toDecimal(pendienteRecibir, decimalCan));
						newTotales.add(FixedPointMath.toDecimal(pendienteServir, decimalCas));
						newTotales.add(FixedPointMath.toDecimal(disponible, decimalC));
					}
					if (warehouseIds != null) {
						// Totals of the per-warehouse columns at the end of each row
						int offset = columnas.size() - warehouseIds.size();
						Vector supertotal = new Vector<>();
						for (Long warehouseId : (Vector<Long>) warehouseIds) {
							supertotal.add(0L);
						}
						for (Vector row : (Vector<Vector>) movimientos) {
							// Values are summed as raw longs per warehouse column and converted
							// with the stock decimals once at the end.
							for (int column = offset; column < row.size(); column++) {
								supertotal.setElementAt((Long) supertotal.get(column - offset)
										+ (Long) ((Value) row.get(column)).getValue(), column - offset);
							}
						}
						for (Long total : (Vector<Long>) supertotal) {
							newTotales.add(FixedPointMath.toDecimal(total.longValue(), decimalC));
						}
					}
					data.itemTable.setTotals(newTotales);
					break;
				}
			case 3:
				{
					// Constant 1, so the per-segment split of sales below is taken whenever its
					// other conditions hold.
					int detailedCost = 1;
					int decimalCan = (Integer) ValueCache.getByName("decimales_cantidades_compras").getValue();
					int decimalCas = (Integer) ValueCache.getByName("decimales_cantidades_ventas").getValue();
					int decimalTotal = (Integer) ValueCache.getByName("decimales_precios_totales").getValue();
					int decimalPurchasePrice = (Integer) ValueCache.getByName("decimales_precios_compras").getValue();
					int decimalSalePrice = (Integer) ValueCache.getByName("decimales_precios_ventas").getValue();
					int decimalC = Math.max(decimalCan, decimalCas);
					boolean usarLotes = (Boolean) ValueCache.getByName("usar_lotes").getValue();
					// Kept as 1 or 0 so the finish column and lookups are added only when
					// uso_de_acabados is above 1.
					int usarAcabados = ((Long) ValueCache.getByName("uso_de_acabados").getValue()).longValue() > 1L ? 1
							: 0;
					Vector search = new Vector<>();
					if (((BaseField) data.articlePriceField.getFields().firstElement()).getValue().asText().trim().length() > 0) {
						search.add(new FilterNode(new FilterCondition(Articles.getInstance()
								.getCodeField()), ((BaseField) data.articlePriceField.getFields().firstElement()).getValue(), 5));
					}
					search.add(new FilterNode(new FilterCondition(Articles.getInstance()
							.getField(56)), new BooleanValue(false)));
					Vector articleIds = DatabaseSession.getInstance()
							.findIds(Articles.getInstance(), search);
					String texto = "";
					Vector nameFields = new Vector<>();
					nameFields.add(new FilterCondition(Articles.getInstance().getNameField()));
					Vector names = DatabaseSession.getInstance()
							.selectRows(Articles.getInstance(), nameFields, search, 3);
					for (int i = 0; i < names.size(); i++) {
						if (i == 0) {
							texto = ((Value) ((Vector) names.elementAt(i)).elementAt(0)).asText();
						} else if (i == 1) {
							texto = texto + ", " + ((Value) ((Vector) names.elementAt(i))
									.elementAt(0)).asText();
						} else if (i == 2) {
							texto = texto + " " + Messages.get("yMas").toLowerCase();
						}
					}
					data.searchField.setText(texto);
					// A filter value of "0" selects the rows without warehouse, finish or lot
					Vector warehouses = null;
					if (((BaseField) data.warehouseField.getFields().firstElement()).getValue().asText().trim().length() > 0) {
						Vector warehouseSearch = new Vector<>();
						warehouseSearch.add(new FilterNode(new FilterCondition(Warehouse.getInstance()
								.getCodeField()), ((BaseField) data.warehouseField.getFields().firstElement()).getValue(), 5));
						warehouses = DatabaseSession.getInstance()
								.findIds(Warehouse.getInstance(), warehouseSearch);
						if (warehouses.isEmpty() && ((BaseField) data.warehouseField.getFields().firstElement()).getValue().asText()
								.trim().equals("0")) {
							warehouses.add(new LongValue(0L));
						}
					}
					Vector acabados = null;
					if ((Long) ValueCache.getByName("uso_de_acabados").getValue() > 1L
							&& ((BaseField) data.finishField.getFields().firstElement()).getValue().asText().trim().length()
							> 0) {
						Vector finishSearch = new Vector<>();
						finishSearch.add(new FilterNode(new FilterCondition(Acabados.find()
								.getField(1)), ((BaseField) data.finishField.getFields().firstElement()).getValue()));
						acabados = DatabaseSession.getInstance()
								.findIds(Acabados.find(), finishSearch);
						if (acabados.isEmpty() && ((BaseField) data.finishField.getFields().firstElement()).getValue().asText()
								.trim().equals("0")) {
							acabados.add(new LongValue(0L));
						}
					}
					Vector lotes = null;
					if ((Boolean) ValueCache.getByName("usar_lotes").getValue()
							&& ((BaseField) data.lotField.getFields().firstElement()).getValue().asText().trim().length()
							> 0) {
						Vector lotSearch = new Vector<>();
						lotSearch.add(new FilterNode(new FilterCondition(Lot.getInstance()
								.getCodeField()), ((BaseField) data.lotField.getFields().firstElement()).getValue(), 5));
						lotes = DatabaseSession.getInstance().findIds(Lot.getInstance(), lotSearch);
						if (lotes.isEmpty() && ((BaseField) data.lotField.getFields().firstElement()).getValue().asText()
								.trim().equals("0")) {
							lotes.add(new LongValue(0L));
						}
					}
					// The stock report receives the second date field; fromDate, the first one, is
					// used later only to hide rows, so movements before it still feed the running
					// stock.
					Vector stock = StockValuation.buildStockReport(DatabaseSession.getInstance(),
							articleIds, warehouses, acabados, lotes, null,
							(CalendarDate) ((BaseField) data.dateField.getFields()
							.elementAt(1)).getValue());
					// Sort by article, then by warehouse
					Collections.sort((Vector<Span>) stock, (first, second) -> {
						int diff = (int) (first.id - second.id);
						if (diff != 0) {
							return diff;
						}
						return (int) (first.start - second.start);
					});
					// The sorted stock becomes Job movements. Below, startTime, endTime, duration
					// and lastTime serve as article, warehouse, lot and finish ids, priority as
					// the type, first as the document, group as the date, label as the customer or
					// supplier, kind as the quantity and parent as the amount.
					Vector movimientos = StockValuation.orderStockMovements(stock);
					// Running stock per "article-warehouse-lot-finish" key
					HashMap stockByKey = new HashMap<>();
					// Each key starts at 0 and is built from the span's id, start, length and end;
					// the movement loop builds the same key from startTime, endTime, duration and
					// lastTime, so both orders must stay aligned or the lookup returns null and
					// unboxing it fails.
					for (int i = 0; i < stock.size(); i++) {
						stockByKey.put(((Span) stock.elementAt(i)).id + "-"
								+ ((Span) stock.elementAt(i)).start + "-"
								+ ((Span) stock.elementAt(i)).length + "-"
								+ ((Span) stock.elementAt(i)).end, 0L);
					}
					// Distinct warehouse ids above 0 of all movements, looked up once so each row
					// can show the warehouse reference.
					Vector warehouseIdValues = new Vector<>();
					for (Job movimiento : (Vector<Job>) movimientos) {
						Long id = movimiento.endTime;
						if (id > 0L) {
							LongValue idValue = new LongValue(id);
							if (!warehouseIdValues.contains(idValue)) {
								warehouseIdValues.add(idValue);
							}
						}
					}
					Vector warehouseCriteria = new Vector<>();
					warehouseCriteria.add(new FilterNode(new FilterCondition(Warehouse.getInstance()
							.getIdField()), warehouseIdValues));
					Vector almacenes = DatabaseSession.getInstance()
							.findReferences(Warehouse.getInstance(), warehouseCriteria);
					// finishIds is refilled from the query result so that finishIds and
					// finishNames share positions; the row loop finds a finish name by its index
					// in finishIds.
					Vector finishIds = new Vector<>();
					Vector finishNames = null;
					if (usarAcabados != 0) {
						for (Job movimiento : (Vector<Job>) movimientos) {
							Long id = movimiento.lastTime;
							if (id > 0L) {
								LongValue idValue = new LongValue(id);
								if (!finishIds.contains(idValue)) {
									finishIds.add(idValue);
								}
							}
						}
						Vector finishFields = new Vector<>();
						finishFields.add(new FilterCondition(Acabados.find().getIdField()));
						finishFields.add(new FilterCondition(Acabados.find().getField(1)));
						Vector finishCriteria = new Vector<>();
						finishCriteria.add(new FilterNode(new FilterCondition(Acabados.find()
								.getIdField()), finishIds));
						Vector finishRows = DatabaseSession.getInstance()
								.select(Acabados.find(), finishFields, finishCriteria);
						finishIds = new Vector<>();
						finishNames = new Vector<>();
						for (Vector finishRow : (Vector<Vector>) finishRows) {
							finishIds.add((LongValue) finishRow.elementAt(0));
							finishNames.add((TextValue) finishRow.elementAt(1));
						}
					}
					// Stays null when lots are off; the row loop reads it only when usarLotes is
					// true.
					Vector lotRefs = null;
					if (usarLotes) {
						Vector lotIds = new Vector<>();
						for (Job movimiento : (Vector<Job>) movimientos) {
							Long id = movimiento.duration;
							if (id > 0L) {
								LongValue idValue = new LongValue(id);
								if (!lotIds.contains(idValue)) {
									lotIds.add(idValue);
								}
							}
						}
						Vector lotCriteria = new Vector<>();
						lotCriteria.add(new FilterNode(new FilterCondition(Lot.getInstance()
								.getIdField()), lotIds));
						lotRefs = DatabaseSession.getInstance().findReferences(Lot.getInstance(), lotCriteria);
					}
					// Document labels by movement type: 0 inventory, 1 purchase, 2 sale
					HashMap saleDocuments = new HashMap<>();
					HashMap purchaseDocuments = new HashMap<>();
					HashMap inventoryDocuments = new HashMap<>();
					Vector inventoryIds = new Vector<>();
					Vector purchaseIds = new Vector<>();
					Vector saleIds = new Vector<>();
					// Collects distinct document ids per type so each document table is queried
					// once.
					for (Job movimiento : (Vector<Job>) movimientos) {
						if (movimiento.priority == 0) {
							if (!inventoryIds.contains(movimiento.first)) {
								inventoryIds.add(movimiento.first);
							}
							continue;
						}
						if (movimiento.priority == 1) {
							if (!purchaseIds.contains(movimiento.first)) {
								purchaseIds.add(movimiento.first);
							}
							continue;
						}
						if (movimiento.priority == 2 && !saleIds.contains(movimiento.first)) {
							saleIds.add(movimiento.first);
						}
					}
					Vector inventoryFields = new Vector<>();
					inventoryFields.add(new FilterCondition(InventoryCountTable.getInstance().getIdField()));
					inventoryFields.add(new FilterCondition(InventoryCountTable.getInstance().getCodeField()));
					Vector inventoryCriteria = new Vector<>();
					inventoryCriteria.add(new FilterNode(new FilterCondition(InventoryCountTable.getInstance()
							.getIdField()), inventoryIds));
					for (Vector row : (Vector<Vector>) DatabaseSession.getInstance()
							.select((Section) InventoryCountTable.getInstance(), inventoryFields, inventoryCriteria)) {
						// Inventory documents are labelled with their code, keyed by id.
						inventoryDocuments.put((Long) ((Value) row.elementAt(0)).getValue(),
								new TextValue(((Value) row.elementAt(1))
								.asText()));
					}
					Vector purchaseFields = new Vector<>();
					purchaseFields.add(new FilterCondition(DeliveryNotes.getInstance().getIdField()));
					// The series code comes through the document's field 0; the label is series
					// and document code joined by a colon, such as "A:125".
					purchaseFields.add(new FilterCondition(Series.getInstance().getCodeField(),
							new FilterList((ListField) DeliveryNotes.getInstance().getField(0),
							true)));
					purchaseFields.add(new FilterCondition(DeliveryNotes.getInstance().getCodeField()));
					Vector purchaseCriteria = new Vector<>();
					purchaseCriteria.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance()
							.getIdField()), purchaseIds));
					for (Vector row : (Vector<Vector>) DatabaseSession.getInstance()
							.select((Section) DeliveryNotes.getInstance(), purchaseFields, purchaseCriteria)) {
						purchaseDocuments.put((Long) ((Value) row.elementAt(0)).getValue(),
								new TextValue(((Value) row.elementAt(1))
								.asText() + ":" + ((Value) row.elementAt(2)).asText()));
					}
					Vector saleFields = new Vector<>();
					saleFields.add(new FilterCondition(AlbaranView.getAlbaran().getIdField()));
					saleFields.add(new FilterCondition(Series.getInstance().getCodeField(),
							new FilterList((ListField) AlbaranView.getAlbaran().getField(0),
							true)));
					saleFields.add(new FilterCondition(AlbaranView.getAlbaran().getCodeField()));
					Vector saleCriteria = new Vector<>();
					saleCriteria.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran()
							.getIdField()), saleIds));
					for (Vector row : (Vector<Vector>) DatabaseSession.getInstance()
							.select((Section) AlbaranView.getAlbaran(), saleFields, saleCriteria)) {
						saleDocuments.put((Long) ((Value) row.elementAt(0)).getValue(),
								new TextValue(((Value) row.elementAt(1))
								.asText() + ":" + ((Value) row.elementAt(2)).asText()));
					}
					Vector filasTabla = new Vector<>();
					Vector customerNames = null;
					// Names of the customers matching the filter; a sale row stays only when its
					// label is among them, compared with the references' asText.
					if (!((BaseField) data.customerField.getFields().firstElement()).getValue().isEmpty()) {
						customerNames = new Vector<>();
						Vector customerCriteria = new Vector<>();
						customerCriteria.add(new FilterNode(new FilterCondition(PersonaTable.getInstance()
								.getCodeField()), ((BaseField) data.customerField.getFields().firstElement()).getValue(), 5));
						for (ReferenceValue customer : (Vector<ReferenceValue>) DatabaseSession.getInstance()
								.findReferences(PersonaTable.getInstance(), customerCriteria)) {
							customerNames.add(customer.asText());
						}
					}
					Vector supplierNames = null;
					// Same for suppliers, applied to purchase rows.
					if (!((BaseField) data.supplierField.getFields().firstElement()).getValue().isEmpty()) {
						supplierNames = new Vector<>();
						Vector supplierCriteria = new Vector<>();
						supplierCriteria.add(new FilterNode(new FilterCondition(ProveedorTable.getInstance()
								.getCodeField()), ((BaseField) data.supplierField.getFields().firstElement()).getValue(), 5));
						for (ReferenceValue supplier : (Vector<ReferenceValue>) DatabaseSession.getInstance()
								.findReferences(ProveedorTable.getInstance(), supplierCriteria)) {
							supplierNames.add(supplier.asText());
						}
					}
					// Sorted distinct warehouse ids of all movements, 0 included when present;
					// each becomes a stock column in this order, headed by its reference or "[0]"
					// when none matches.
					Vector warehouseColumns = new Vector<>();
					if (data.byWarehouseCheck.isChecked()) {
						for (int i = 0; i < movimientos.size(); i++) {
							long warehouseId = ((Job) movimientos.elementAt(i)).endTime;
							if (!warehouseColumns.contains(warehouseId)) {
								warehouseColumns.add(Long.valueOf(warehouseId));
							}
						}
						Collections.sort(warehouseColumns);
					}
					// Created only when movement prices are on and profitability is checked; while
					// it is null, no valuation is computed. Purchases enter it with quantity and
					// unit price, and consume returns the cost of a quantity taken out.
					TimeLine costQueue = null;
					if (movementPrices && data.profitabilityCheck.isChecked()) {
						costQueue = new TimeLine(0L);
					}
					// Sale value and cost per table row, when profitability is shown
					Vector valuations = new Vector<>();
					// Carry the valuations of merged inventory rows until the last row of that
					// document, which receives their sum.
					long pendingSale = 0L;
					long pendingCost = 0L;
					// First date field; rows dated before it are hidden after their stock has been
					// counted.
					CalendarDate fromDate = (CalendarDate) ((BaseField) data.dateField.getFields()
							.firstElement()).getValue();
					for (int i = 0; i < movimientos.size(); i++) {
						// Running stock of this movement's article, warehouse, lot and finish
						// before the movement.
						long keyStock = (Long) stockByKey.get(((Job) movimientos.elementAt(i)).startTime
								+ "-" + ((Job) movimientos.elementAt(i)).endTime + "-"
								+ ((Job) movimientos.elementAt(i)).duration + "-"
								+ ((Job) movimientos.elementAt(i)).lastTime);
						// Each movement adds one table row and one valuation vector at the same
						// index; every removal below drops both, so indices stay aligned for the
						// profitability pass.
						filasTabla.add(new Vector());
						valuations.add(new Vector());
						((Vector) filasTabla.lastElement())
								.add(new LongValue(((Job) movimientos.elementAt(i)).priority));
						((Vector) filasTabla.lastElement())
								.add(((Job) movimientos.elementAt(i)).first);
						((Vector) filasTabla.lastElement())
								.add(new LongValue(((Job) movimientos.elementAt(i)).startTime));
						((Vector) filasTabla.lastElement())
								.add(((Job) movimientos.elementAt(i)).group);
						// Column 4 is the document label for the movement's type; an id without a
						// document shows empty text.
						if (((Job) movimientos.elementAt(i)).priority == 0) {
							((Vector) filasTabla.lastElement())
									.add((Value) inventoryDocuments.getOrDefault(((Job) movimientos.elementAt(i)).first
									.asLong(), new TextValue("")));
						} else if (((Job) movimientos.elementAt(i)).priority == 1) {
							((Vector) filasTabla.lastElement())
									.add((Value) purchaseDocuments.getOrDefault(((Job) movimientos.elementAt(i)).first
									.asLong(), new TextValue("")));
						} else if (((Job) movimientos.elementAt(i)).priority == 2) {
							((Vector) filasTabla.lastElement())
									.add((Value) saleDocuments.getOrDefault(((Job) movimientos.elementAt(i)).first
									.asLong(), new TextValue("")));
						}
						((Vector) filasTabla.lastElement())
								.add(new TextValue(((Job) movimientos.elementAt(i)).label));
						// Column 6 is the warehouse reference, or a placeholder with id 0 and text
						// "-" when none matches.
						int found = 0;
						for (ReferenceValue almacen : (Vector<ReferenceValue>) almacenes) {
							if (almacen.asLong().longValue() == ((Job) movimientos.elementAt(i)).endTime) {
								found = 1;
								((Vector) filasTabla.lastElement()).add(almacen);
							}
						}
						if (found == 0) {
							((Vector) filasTabla.lastElement())
									.add(new ReferenceValue(new LongValue(0L),
									new NumericValue(0L),
									new TextValue("-")));
						}
						// The finish column exists only when finishes are used, matching the
						// optional acabado header.
						if (usarAcabados != 0) {
							int foundFinish = 0;
							for (int k = 0; k < finishIds.size(); k++) {
								if (((LongValue) finishIds.elementAt(k)).asLong().longValue()
										== ((Job) movimientos.elementAt(i)).lastTime) {
									foundFinish = 1;
									((Vector) filasTabla.lastElement())
											.add((Value) finishNames.elementAt(k));
								}
							}
							if (foundFinish == 0) {
								((Vector) filasTabla.lastElement()).add(new TextValue("-"));
							}
						}
						if (usarLotes) {
							int foundLot = 0;
							for (ReferenceValue lot : (Vector<ReferenceValue>) lotRefs) {
								if (lot.asLong().longValue() == ((Job) movimientos.elementAt(i)).duration) {
									foundLot = 1;
									((Vector) filasTabla.lastElement()).add(lot);
								}
							}
							if (foundLot == 0) {
								((Vector) filasTabla.lastElement())
										.add(new ReferenceValue(new LongValue(0L),
										new NumericValue(0L),
										new TextValue("-")));
							}
						}
						// Quantity columns are entries then exits, each followed by a price when
						// movementPrices is on. Other types add no quantity columns.
						switch (((Job) movimientos.elementAt(i)).priority) {
							case 0:
								{
									// Inventory count: the counted quantity replaces the running stock
									((Vector) filasTabla.lastElement())
											.add(new DecimalValue(0L, decimalCan));
									if (movementPrices) {
										((Vector) filasTabla.lastElement())
												.add(new DecimalValue(0L, decimalTotal));
									}
									((Vector) filasTabla.lastElement())
											.add(new DecimalValue(0L, decimalCas));
									if (movementPrices) {
										((Vector) filasTabla.lastElement())
												.add(new DecimalValue(0L, decimalTotal));
									}
									if (costQueue != null) {
										// Running stock minus counted quantity: running 10 and
										// counted 7 give 3, whose cost is consumed and recorded
										// with a sale value of 0. Running 5 and counted 8 give −3:
										// 3 units valued at the current value go in the first slot
										// with cost 0, and 3 units are appended.
										long difference = keyStock
												- ((Job) movimientos.get(i)).kind.getLong();
										if (difference > 0L) {
											long cost = costQueue.consume(difference);
											((Vector) valuations.lastElement())
													.add(new DecimalValue(0L, decimalTotal));
											((Vector) valuations.lastElement())
													.add(new DecimalValue(cost, decimalTotal));
										} else if (difference < 0L) {
											long price = costQueue.getCurrentValue();
											((Vector) valuations.lastElement())
													.add(new DecimalValue(FixedPointMath.multiply(Long.valueOf(difference
													* -1L), Long.valueOf(price)).longValue(), decimalTotal));
											((Vector) valuations.lastElement())
													.add(new DecimalValue(0L, decimalTotal));
											costQueue.append(difference * -1L);
										} else {
											((Vector) valuations.lastElement())
													.add(new DecimalValue(0L, decimalTotal));
											((Vector) valuations.lastElement())
													.add(new DecimalValue(0L, decimalTotal));
										}
									}
									// The counted quantity replaces the running stock for this
									// key, so running 10 and counted 7 leave 7.
									keyStock = ((Job) movimientos.elementAt(i)).kind.getLong();
									break;
								}
							case 1:
								{
									// A purchase adds its quantity to the running stock; its price
									// column is amount divided by quantity with FixedPointMath,
									// shown with purchase price decimals.
									keyStock += ((Job) movimientos.elementAt(i)).kind.getLong();
									((Vector) filasTabla.lastElement())
											.add(((Job) movimientos.elementAt(i)).kind);
									if (movementPrices) {
										((Vector) filasTabla.lastElement())
												.add(FixedPointMath.toDecimal(FixedPointMath.divide(((Job) movimientos.elementAt(i)).parent
												.getLong(),
												((Job) movimientos.elementAt(i)).kind.getLong())
												.longValue(), decimalPurchasePrice));
									}
									((Vector) filasTabla.lastElement())
											.add(new DecimalValue(0L, decimalCas));
									if (movementPrices) {
										((Vector) filasTabla.lastElement())
												.add(new DecimalValue(0L, decimalTotal));
									}
									if (costQueue != null) {
										long quantity = ((Job) movimientos.get(i)).kind.getLong();
										((Vector) valuations.lastElement())
												.add(new DecimalValue(0L, decimalTotal));
										((Vector) valuations.lastElement())
												.add(new DecimalValue(0L, decimalTotal));
										// The purchase joins costQueue with its quantity and unit
										// price, rounded to purchase price decimals through
										// toDecimal; its valuation is zero sale and zero cost.
										costQueue.addSegment(quantity,
												FixedPointMath.toDecimal(FixedPointMath.divide(((Job) movimientos.elementAt(i)).parent
												.getLong(),
												((Job) movimientos.elementAt(i)).kind.getLong())
												.longValue(), decimalPurchasePrice).getLong().longValue());
									}
									break;
								}
							case 2:
								{
									// A sale takes its quantity from the running stock; its price
									// column uses sale price decimals.
									keyStock -= ((Job) movimientos.elementAt(i)).kind.getLong();
									((Vector) filasTabla.lastElement())
											.add(new DecimalValue(0L, decimalCan));
									if (movementPrices) {
										((Vector) filasTabla.lastElement())
												.add(new DecimalValue(0L, decimalTotal));
									}
									((Vector) filasTabla.lastElement())
											.add(((Job) movimientos.elementAt(i)).kind);
									if (movementPrices) {
										((Vector) filasTabla.lastElement())
												.add(FixedPointMath.toDecimal(FixedPointMath.divide(((Job) movimientos.elementAt(i)).parent
												.getLong(),
												((Job) movimientos.elementAt(i)).kind.getLong())
												.longValue(), decimalSalePrice));
									}
									if (costQueue != null) {
										// A sale spanning several cost lots is split into one row per lot
										if (detailedCost != 0 && (fromDate.isEmpty()
												|| ((Value) ((Vector) filasTabla.lastElement())
												.get(3)).compareTo(fromDate) >= 0) && (customerNames == null
												|| customerNames.contains(((Job) movimientos.elementAt(i)).label))) {
											long quantity = ((Job) movimientos.elementAt(i)).kind
													.getLong();
											// Sale unit price, amount over quantity, used to value
											// each segment's share of the sale.
											long unitPrice = FixedPointMath.divide(Long.valueOf(((Job) movimientos.elementAt(i)).parent
													.getLong().longValue()), Long.valueOf(quantity));
											// One CalculationResult per cost segment covering the
											// quantity: each gives a sale value of unitPrice times
											// its quantity and a cost of its unit cost times its
											// quantity.
											Vector lots = costQueue.takeSegments(quantity);
											for (int k = 0; k < lots.size(); k++) {
												((Vector) valuations.lastElement())
														.add(new DecimalValue(FixedPointMath.multiply(Long.valueOf(unitPrice),
														(Long) ((CalculationResult) lots.get(k))
														.getQuantity()).longValue(), decimalTotal));
												((Vector) valuations.lastElement())
														.add(new DecimalValue(FixedPointMath.multiply((Long) ((CalculationResult) lots.get(k))
														.getUnitCost(),
														(Long) ((CalculationResult) lots.get(k))
														.getQuantity()).longValue(), decimalTotal));
												// A sale of 5 covered by segments of 3 and 2: for
												// the first, a copy of the row with exits 3 goes
												// before the original and an empty valuation vector
												// is appended, so the first pair of values sits at
												// the copy's index and the second pair, for 2 units,
												// at the original row, whose exits become 2.
												if (k + 1 < lots.size()) {
													// The copy is taken before stock and warehouse
													// columns are appended, so it gets empty text for
													// stock and each warehouse column; size − 2 is the
													// exits quantity, since prices are on whenever
													// costQueue exists.
													Vector splitRow = new Vector<>((Collection) filasTabla.lastElement());
													splitRow.setElementAt(new DecimalValue((Long) ((CalculationResult) lots.get(k))
															.getQuantity(), decimalCas), splitRow.size() - 2);
													splitRow.add(new TextValue(""));
													for (Long warehouseId : (Vector<Long>) warehouseColumns) {
														warehouseId.longValue();
														splitRow.add(new TextValue(""));
													}
													filasTabla.insertElementAt(splitRow, filasTabla.size() - 1);
													valuations.add(new Vector());
												} else {
													((Vector) filasTabla.lastElement())
															.setElementAt(new DecimalValue((Long) ((CalculationResult) lots.get(k))
															.getQuantity(), decimalCas),
															((Vector) filasTabla.lastElement()).size() - 2);
												}
											}
											// Leaves the switch, skipping the single-cost path
											// below.
											break;
										}
										// Without a split the sale value is the movement amount
										// and the cost is what consume returns for the whole
										// quantity.
										long cost = costQueue.consume(((Job) movimientos.elementAt(i)).kind
												.getLong());
										((Vector) valuations.lastElement())
												.add(((Job) movimientos.elementAt(i)).parent);
										((Vector) valuations.lastElement())
												.add(new DecimalValue(cost, decimalTotal));
									}
									break;
								}
							default:
								break;
						}
						// The new running stock is stored after every movement, including rows
						// hidden later, so later rows start from the right stock.
						stockByKey.put(((Job) movimientos.elementAt(i)).startTime + "-"
								+ ((Job) movimientos.elementAt(i)).endTime + "-"
								+ ((Job) movimientos.elementAt(i)).duration + "-"
								+ ((Job) movimientos.elementAt(i)).lastTime, keyStock);
						// The stock column sums all keys, not only this movement's: keys at 7 and
						// 3 show 10.
						long totalStock = 0L;
						for (Map.Entry entry : (Set<Map.Entry>) stockByKey.entrySet()) {
							totalStock += (Long) entry.getValue();
						}
						((Vector) filasTabla.lastElement()).add(FixedPointMath.toDecimal(totalStock, decimalC));
						// Stock per warehouse, read from the second part of each key
						for (Long warehouseId : (Vector<Long>) warehouseColumns) {
							long id = warehouseId;
							long warehouseStock = 0L;
							for (Map.Entry entry : (Set<Map.Entry>) stockByKey.entrySet()) {
								String key = (String) entry.getKey();
								// The warehouse is the key part between the first and second '-':
								// in "12-4-0-0" it is 4.
								int separator = key.indexOf("-");
								if (Long.parseLong(key.substring(separator + 1, key.indexOf("-", separator + 1)))
										== id) {
									warehouseStock += (Long) entry.getValue();
								}
							}
							((Vector) filasTabla.lastElement()).add(FixedPointMath.toDecimal(warehouseStock, decimalC));
						}
						// Consecutive inventory lines of the same document are merged unless detail is requested
						int merged = 0;
						// A line followed by another inventory line of the same document is
						// removed, and its valuation moves into pendingSale and pendingCost; the
						// last line of the group, or a single inventory line, keeps its row and
						// receives the carried sums.
						if (!data.inventoryDetailCheck.isChecked() && ((Job) movimientos.elementAt(i)).priority == 0) {
							if (i + 1 < movimientos.size()
									&& ((Job) movimientos.elementAt(i + 1)).priority == 0
									&& ((Job) movimientos.elementAt(i)).first
									.equals(((Job) movimientos.elementAt(i + 1)).first)) {
								merged = 1;
								filasTabla.removeElementAt(filasTabla.size() - 1);
								if (costQueue != null) {
									pendingSale += (Long) ((Value) ((Vector) valuations.lastElement())
											.get(0)).getValue();
									pendingCost += (Long) ((Value) ((Vector) valuations.lastElement())
											.get(1)).getValue();
									valuations.removeElementAt(valuations.size() - 1);
								}
							} else {
								// Column 5 is the customer or supplier text and 6 the warehouse,
								// followed by finish and lot when used, matching the row layout
								// above; the warehouse, finish and lot cells are emptied here.
								int column = 5;
								String label = ((Value) ((Vector) filasTabla.lastElement())
										.get(column)).asText();
								String trimmed = label.substring(0, Math.max(0, label.length() - 30));
								((Vector) filasTabla.lastElement())
										.setElementAt(new TextValue(trimmed), column++);
								((Vector) filasTabla.lastElement())
										.setElementAt(new TextValue(""), column++);
								if ((Long) ValueCache.getByName("uso_de_acabados").getValue() > 1L) {
									((Vector) filasTabla.lastElement())
											.setElementAt(new TextValue(""), column++);
								}
								if ((Boolean) ValueCache.getByName("usar_lotes").getValue()) {
									((Vector) filasTabla.lastElement())
											.setElementAt(new TextValue(""), column);
								}
								if (costQueue != null) {
									long saleSum = pendingSale
											+ (Long) ((Value) ((Vector) valuations.lastElement())
											.get(0)).getValue();
									long costSum = pendingCost
											+ (Long) ((Value) ((Vector) valuations.lastElement())
											.get(1)).getValue();
									((Vector) valuations.lastElement()).clear();
									((Vector) valuations.lastElement())
											.add(new DecimalValue(saleSum, decimalTotal));
									((Vector) valuations.lastElement())
											.add(new DecimalValue(costSum, decimalTotal));
									pendingCost = 0L;
									pendingSale = 0L;
								}
							}
						}
						// Rows before the start date or outside the customer/supplier filter are hidden
						if (merged == 0 && (!fromDate.isEmpty()
								&& ((Value) ((Vector) filasTabla.lastElement()).get(3))
								.compareTo(fromDate) < 0 || customerNames != null
								&& ((Job) movimientos.elementAt(i)).priority == 2
								&& !customerNames.contains(((Job) movimientos.elementAt(i)).label)
								|| supplierNames != null
								&& ((Job) movimientos.elementAt(i)).priority == 1
								&& !supplierNames.contains(((Job) movimientos.elementAt(i)).label))) {
							filasTabla.removeElementAt(filasTabla.size() - 1);
							if (costQueue != null) {
								valuations.removeElementAt(valuations.size() - 1);
							}
						}
					}
					// Second pass over the visible rows: valuations are adjusted for tax when
					// needed, then sale, cost, profit and percentage are appended after the stock
					// and warehouse columns.
					if (costQueue != null) {
						boolean ivaVentas = (Boolean) ValueCache.getByName("iva_incluido_en_ventas")
								.getValue();
						boolean ivaCompras = (Boolean) ValueCache.getByName("iva_incluido_en_compras")
								.getValue();
						boolean margenVentas = (Boolean) ValueCache.getByName("margen_rentabilidad_ventas")
								.getValue();
						// Tax rate per article, looked up once
						HashMap taxRates = new HashMap<>();
						int row = 0;
						while (true) {
							if (row >= filasTabla.size()) {
								break;
							}
							// Only when exactly one of the two tax settings is on are sale and
							// cost on different bases. That side alone is passed through
							// ArticleLookup.applyPercent with the article's rate; when both settings
							// match, values are compared as stored.
							if (ivaVentas != ivaCompras) {
								final int rowIndex = row;
								// Keyed by the article id in hidden column 2; the lookup reads
								// article field 36 and uses 0 when no article row is found.
								long taxRate = (Long) taxRates.computeIfAbsent((Long) ((Value) ((Vector) filasTabla.get(row))
										.get(2)).getValue(), (Function<Long, Long>) articleId -> {
									Vector taxFields = new Vector<>();
									taxFields.add(new FilterCondition(Articles.getInstance()
											.getField(36)));
									Vector taxRow = DatabaseSession.getInstance()
											.selectById(Articles.getInstance(), taxFields,
											(LongValue) ((Vector) filasTabla.get(rowIndex)).get(2));
									if (taxRow != null) {
										return (Long) ((Value) taxRow.get(0)).getValue();
									}
									return 0L;
								});
								if (ivaVentas) {
									((Vector) valuations.get(row))
											.setElementAt(new DecimalValue(ArticleLookup.applyPercent(((Long) ((Value) ((Vector) valuations.get(row))
											.get(0)).getValue()).longValue(), taxRate, false), decimalTotal), 0);
								}
								if (ivaCompras) {
									((Vector) valuations.get(row))
											.setElementAt(new DecimalValue(ArticleLookup.applyPercent(((Long) ((Value) ((Vector) valuations.get(row))
											.get(1)).getValue()).longValue(), taxRate, false), decimalTotal), 1);
								}
							}
							// Profit is sale minus cost; the base is the sale when
							// margen_rentabilidad_ventas is on and the cost otherwise, and a zero
							// base leaves the percentage at 0.
							long profit = (Long) ((Value) ((Vector) valuations.get(row)).get(0))
									.getValue() - (Long) ((Value) ((Vector) valuations.get(row))
									.get(1)).getValue();
							long base = margenVentas
									? (Long) ((Value) ((Vector) valuations.get(row)).get(0))
									.getValue()
									: (Long) ((Value) ((Vector) valuations.get(row)).get(1))
									.getValue();
							long profitPercent = 0L;
							if (base != 0L) {
								profitPercent = FixedPointMath.divide(Long.valueOf(100L * profit), Long.valueOf(base));
							}
							((Vector) filasTabla.get(row)).addAll((Collection) valuations.get(row));
							((Vector) filasTabla.get(row)).add(FixedPointMath.toDecimal(profit, decimalTotal));
							((Vector) filasTabla.get(row)).add(FixedPointMath.toDecimal(profitPercent, 2));
							row++;
						}
					}
					// 7 plus one for each optional finish and lot column: with both on, entries is
					// column 9.
					int firstQuantityColumn = 7;
					Vector columnas = new Vector<>();
					columnas.add("tipo");
					columnas.add("idDoc");
					columnas.add("idArt");
					columnas.add(Messages.get("fecha"));
					columnas.add(Messages.get("documento"));
					columnas.add(Messages.get("cliente") + " / "
							+ Messages.get("proveedor"));
					columnas.add(Messages.get("almacen"));
					if ((Long) ValueCache.getByName("uso_de_acabados").getValue() > 1L) {
						columnas.add(Messages.get("acabado"));
						firstQuantityColumn++;
					}
					if ((Boolean) ValueCache.getByName("usar_lotes").getValue()) {
						columnas.add(Messages.get("lote"));
						firstQuantityColumn++;
					}
					columnas.add(Messages.get("entradas"));
					if (movementPrices) {
						columnas.add(Messages.get("precio"));
					}
					columnas.add(Messages.get("salidas"));
					if (movementPrices) {
						columnas.add(Messages.get("precio"));
					}
					columnas.add(Messages.get("existencias"));
					// Headers for the warehouse stock columns, in the order of warehouseColumns,
					// which the row values follow.
					for (Long warehouseId : (Vector<Long>) warehouseColumns) {
						long id = warehouseId;
						int foundWarehouse = 0;
						for (ReferenceValue almacen : (Vector<ReferenceValue>) almacenes) {
							if (almacen.asLong().longValue() == id) {
								foundWarehouse = 1;
								columnas.add(almacen.asText());
							}
						}
						if (foundWarehouse == 0) {
							columnas.add("[0]");
						}
					}
					if (costQueue != null) {
						columnas.add(Messages.get("venta"));
						columnas.add(Messages.get("coste"));
						columnas.add(Messages.get("rentabilidad"));
						columnas.add("% " + Messages.get("rentabilidad"));
					}
					data.itemTable.setColumns(columnas, 5);
					// Hidden columns 0 to 2 still hold the type and ids that the double click and
					// the row colour keys read.
					data.itemTable.hideColumn(0);
					data.itemTable.hideColumn(1);
					data.itemTable.hideColumn(2);
					// Marks entries and exits, plus both price columns when movement prices are
					// on.
					data.itemTable.markColumn(firstQuantityColumn);
					data.itemTable.markColumn(firstQuantityColumn + 1);
					if (movementPrices) {
						data.itemTable.markColumn(firstQuantityColumn + 2);
						data.itemTable.markColumn(firstQuantityColumn + 3);
					}
					data.itemTable.setColumnGroup(5, new Integer[]{Integer.valueOf(firstQuantityColumn), Integer.valueOf(movementPrices ? firstQuantityColumn + 2 : firstQuantityColumn + 1)});
					data.itemTable.setRows(filasTabla);
					// Row colours by movement type
					Vector backgrounds = new Vector<>();
					backgrounds.add(new Color(255, 150, 50));
					backgrounds.add(new Color(150, 255, 150));
					backgrounds.add(new Color(150, 150, 255));
					Vector foregrounds = new Vector<>();
					foregrounds.add(Color.DARK_GRAY);
					foregrounds.add(Color.DARK_GRAY);
					foregrounds.add(Color.DARK_GRAY);
					// Each key is a value of column 0, the type, mapped to the colour at the same
					// index: 0 inventory, 1 purchase, 2 sale.
					Vector keys = new Vector<>();
					keys.add(new Vector());
					((Vector) keys.lastElement()).add(new LongValue(0L));
					keys.add(new Vector());
					((Vector) keys.lastElement()).add(new LongValue(1L));
					keys.add(new Vector());
					((Vector) keys.lastElement()).add(new LongValue(2L));
					data.itemTable.setRowColors(keys, foregrounds, backgrounds);
					break;
				}
			case 4:
				{
					// Starts from an empty table and label, so a failed lookup leaves nothing
					// stale; an empty article, or a code matching other than exactly one article,
					// plays the error sound and stops.
					data.itemTable.setRows(new Vector());
					data.itemTable.setRowColors(null, null, null);
					data.warehouseBreakdown.clear();
					data.searchField.setText("");
					if (((BaseField) data.articlePriceField.getFields().firstElement()).getValue().isEmpty()) {
						SpeechUtil.play("mal.wav");
						return;
					}
					int numeroPrecios = (Integer) ValueCache.getByName("numero_de_precios_de_venta").getValue();
					boolean margenVentas = (Boolean) ValueCache.getByName("margen_rentabilidad_ventas")
							.getValue();
					Vector fields = new Vector<>();
					fields.add(new FilterCondition(Articles.getInstance().getIdField()));
					fields.add(new FilterCondition(Articles.getInstance().getNameField()));
					// The cost column follows the checks in order, first match wins; field 86 is
					// used when none is checked.
					if (data.costPriceCheck.isChecked()) {
						fields.add(new FilterCondition(Articles.getInstance().getField(27)));
					} else if (data.averagePriceCheck.isChecked()) {
						fields.add(new FilterCondition(Articles.getInstance().getField(28)));
					} else if (data.lastPurchasePriceCheck.isChecked()) {
						fields.add(new FilterCondition(Articles.getInstance().getField(29)));
					} else {
						fields.add(new FilterCondition(Articles.getInstance().getField(86)));
					}
					// Each sale price and its margin
					for (int i = 0; i < numeroPrecios; i++) {
						fields.add(new FilterCondition(Articles.getInstance()
								.getField(16 + i)));
						fields.add(new FilterCondition(Articles.getInstance()
								.getField(21 + i)));
					}
					Vector criteria = new Vector<>();
					criteria.add(new FilterNode(new FilterCondition(Articles.getInstance()
							.getCodeField()), ((BaseField) data.articlePriceField.getFields().firstElement()).getValue(), 5));
					Vector rows = DatabaseSession.getInstance()
							.select((Section) Articles.getInstance(), fields,
							criteria);
					if (rows.size() != 1) {
						SpeechUtil.play("mal.wav");
						return;
					}
					// Row layout: id, name, cost, then a price and margin pair per sale price, so
					// price i is at 3 + 2i and its margin at 4 + 2i; for i = 1 these are 5 and 6.
					LongValue articleId = (LongValue) ((Vector) rows.firstElement())
							.elementAt(0);
					data.searchField.setText(((Value) ((Vector) rows.firstElement()).elementAt(1)).asText());
					DecimalValue cost = (DecimalValue) ((Vector) rows.firstElement())
							.elementAt(2);
					filas = new Vector<>();
					for (int i = 0; i < numeroPrecios; i++) {
						DecimalValue price = (DecimalValue) ((Vector) rows.firstElement())
								.elementAt(3 + i * 2);
						CurrencyValue margin = (CurrencyValue) ((Vector) rows.firstElement())
								.elementAt(4 + i * 2);
						long currentMargin;
						long suggestedPrice;
						// On sale basis, price 200 and cost 150 give (50 × 10000) / 200 = 2500; a
						// target of 2500 on cost 150 suggests 150 × 10000 / 7500 = 200. A target
						// of 10000 or more would divide by zero or go negative, so the suggestion
						// is 0.
						if (margenVentas) {
							if (price.getLong().longValue() == 0L) {
								currentMargin = 0L;
							} else {
								currentMargin = (price.getLong() - cost.getLong()) * 10000L / price.getLong();
							}
							if (margin.getLong() >= 10000L) {
								suggestedPrice = 0L;
							} else {
								suggestedPrice = cost.getLong() * 10000L / (10000L - margin.getLong());
							}
						} else {
							// On cost basis, price 200 and cost 150 give 50 × 10000 / 150 = 3333;
							// a target of 2500 on cost 150 suggests 150 × 12500 / 10000 = 187, and
							// a cost of 0 gives a current margin of 0.
							if (cost.getLong().longValue() == 0L) {
								currentMargin = 0L;
							} else {
								currentMargin = (price.getLong() - cost.getLong()) * 10000L / cost.getLong();
							}
							suggestedPrice = cost.getLong() * (margin.getLong() + 10000L) / 10000L;
						}
						// Row: 1-based number, current price, stored margin, current margin,
						// suggested price, and the suggestion again in column 5, the editable new
						// price that starts equal to it.
						Vector fila = new Vector<>();
						fila.add(new IntValue(i + 1));
						fila.add(price);
						fila.add(margin);
						fila.add(FixedPointMath.toPercent(currentMargin, margin.getDecimals()));
						fila.add(FixedPointMath.toDecimal(suggestedPrice, price.getDecimals()));
						fila.add(FixedPointMath.toDecimal(suggestedPrice, price.getDecimals()));
						filas.add(fila);
					}
					data.itemTable.setRows(filas);
					ImageButton cambiar = new ImageButton("tramitar.png",
							ThemeManager.largeSpacing);
					cambiar.setText(Messages.get("cambiar1",
							new String[]{Messages.get("precios")}));
					// Saves the last column of each row as the new sale price
					cambiar.onClick(event -> {
						// Writes fields 16 + k for every price, edited or not, for the article
						// found by this refresh, then refreshes to show the stored values.
						Vector updateFields = new Vector<>();
						Vector updateValues = new Vector<>();
						for (int k = 0; k < numeroPrecios; k++) {
							updateFields.add(Articles.getInstance().getField(16 + k));
							updateValues.add((Value) ((Vector) filas.elementAt(k)).elementAt(5));
						}
						DatabaseSession.getInstance()
								.update(Articles.getInstance(), articleId, updateFields, updateValues);
						SpeechUtil.play("ok.wav");
						refresh();
					});
					// A new button is added on each mode 4 refresh, after the panel was cleared at
					// the start.
					data.warehouseBreakdown.addButton(cambiar);
					break;
				}
			case 5:
				{
					// Source price index, operation index and destination index as selected in
					// their panels; the rounding, amount and two percentages are read together
					// with them.
					int opcion1 = data.selectedSalePriceIndex();
					int opcion2 = data.selectedOperationIndex();
					int opcion3 = data.selectedDestinationIndex();
					Vector filtro = criterios.getCurrentFilter();
					DecimalValue decimal = data.getRoundingValue();
					DecimalValue cambio = data.getPriceValue();
					CurrencyValue iva1 = data.getOriginValue();
					CurrencyValue iva2 = data.getDestinationValue();
					// Operations 2, 3, 7 and 8 read a margin column indexed by a sale price
					// number, so they need the source or destination to be a sale price; when they
					// have neither, nothing is built and the method returns.
					if (opcion2 != 2 && opcion2 != 3 && opcion2 != 7 && opcion2 != 8 || opcion3 < numeroPreciosVenta || opcion1 < numeroPreciosVenta) {
						Vector criterios0 = new Vector<>();
						Vector campos = new Vector<>();
						// In drag mode the first two values are id and code, without headers,
						// since only values from index 2 reach articleService; otherwise code and
						// name are shown with their titles. In both cases the source price is at 2
						// and the destination at 3.
						if (data.warehouseBreakdown.isDragMode()) {
							campos.add(new FilterCondition(Articles.getInstance()
									.getIdField()));
							campos.add(new FilterCondition(Articles.getInstance()
									.getCodeField()));
						} else {
							criterios0.add(Articles.getInstance().getCodeField().getTitle());
							campos.add(new FilterCondition(Articles.getInstance()
									.getCodeField()));
							criterios0.add(Articles.getInstance().getNameField().getTitle());
							campos.add(new FilterCondition(Articles.getInstance()
									.getNameField()));
						}
						// Source price column
						if (opcion1 < numeroPreciosVenta) {
							criterios0.add(Articles.getInstance().getField(16 + opcion1).getTitle());
							campos.add(new FilterCondition(Articles.getInstance()
									.getField(16 + opcion1)));
						} else {
							// Source beyond the sale prices: offsets 0 to 4 map to fields 26, 27,
							// 28, 29 and 86.
							switch (opcion1 - numeroPreciosVenta) {
								case 0:
									{
										criterios0.add(Articles.getInstance().getField(26).getTitle());
										campos.add(new FilterCondition(Articles.getInstance()
												.getField(26)));
										break;
									}
								case 1:
									{
										criterios0.add(Articles.getInstance().getField(27).getTitle());
										campos.add(new FilterCondition(Articles.getInstance()
												.getField(27)));
										break;
									}
								case 2:
									{
										criterios0.add(Articles.getInstance().getField(28).getTitle());
										campos.add(new FilterCondition(Articles.getInstance()
												.getField(28)));
										break;
									}
								case 3:
									{
										criterios0.add(Articles.getInstance().getField(29).getTitle());
										campos.add(new FilterCondition(Articles.getInstance()
												.getField(29)));
										break;
									}
								case 4:
									{
										criterios0.add(Articles.getInstance().getField(86).getTitle());
										campos.add(new FilterCondition(Articles.getInstance()
												.getField(86)));
										break;
									}
								default:
									break;
							}
						}
						// Destination price column
						if (opcion3 < numeroPreciosVenta) {
							criterios0.add(Articles.getInstance().getField(16 + opcion3).getTitle());
							campos.add(new FilterCondition(Articles.getInstance()
									.getField(16 + opcion3)));
						} else {
							// The destination list is shorter: offsets 0 to 2 map to fields 26, 28
							// and 29, and other offsets add no column.
							switch (opcion3 - numeroPreciosVenta) {
								case 0:
									{
										criterios0.add(Articles.getInstance().getField(26).getTitle());
										campos.add(new FilterCondition(Articles.getInstance()
												.getField(26)));
										break;
									}
								case 1:
									{
										criterios0.add(Articles.getInstance().getField(28).getTitle());
										campos.add(new FilterCondition(Articles.getInstance()
												.getField(28)));
										break;
									}
								case 2:
									{
										criterios0.add(Articles.getInstance().getField(29).getTitle());
										campos.add(new FilterCondition(Articles.getInstance()
												.getField(29)));
										break;
									}
								default:
									break;
							}
						}
						// Column 4: operations 4 and 5 read article field 36, 7 and 8 a family
						// field reached through the article's field 15, 2 and 3 the article's
						// margin field 21 + index; operations 0 and 6 only add the current margin
						// header, filled by the computed value.
						if (opcion2 != 2 && opcion2 != 3 && opcion2 != 7 && opcion2 != 8) {
							if (opcion2 != 4 && opcion2 != 5) {
								if (opcion2 == 0 || opcion2 == 6) {
									criterios0.add(Messages.get("margenActual"));
								}
							} else {
								criterios0.add(Articles.getInstance().getField(36).getTitle());
								campos.add(new FilterCondition(Articles.getInstance()
										.getField(36)));
							}
						} else {
							if (opcion2 != 2 && opcion2 != 3) {
								if (opcion3 < numeroPreciosVenta) {
									criterios0.add(FamilyTable.getInstance().getField(14 + opcion3).getTitle());
									campos.add(new FilterCondition(FamilyTable.getInstance().getField(14 + opcion3),
											new FilterList((ListField) Articles.getInstance()
											.getField(15), true)));
								} else {
									criterios0.add(FamilyTable.getInstance().getField(14 + opcion1).getTitle());
									campos.add(new FilterCondition(FamilyTable.getInstance().getField(14 + opcion1),
											new FilterList((ListField) Articles.getInstance()
											.getField(15), true)));
								}
							} else if (opcion3 < numeroPreciosVenta) {
								criterios0.add(Articles.getInstance().getField(21 + opcion3).getTitle());
								campos.add(new FilterCondition(Articles.getInstance()
										.getField(21 + opcion3)));
							} else {
								criterios0.add(Articles.getInstance().getField(21 + opcion1).getTitle());
								campos.add(new FilterCondition(Articles.getInstance()
										.getField(21 + opcion1)));
							}
							criterios0.add(Messages.get("margenActual"));
						}
						Vector resultados = DatabaseSession.getInstance()
								.selectRows(Articles.getInstance(), campos, filtro, data.warehouseBreakdown.isDragMode() ? 0 : 2000);
						// Source prices from index 2 of each selected row, in row order.
						Vector preciosAnteriores = new Vector<>();
						for (int k = 0; k < resultados.size(); k++) {
							preciosAnteriores.add((DecimalValue) (Value) ((Vector) resultados.elementAt(k))
									.elementAt(2));
						}
						Vector precios = new Vector<>();
						int digitos;
						// Decimals of the destination: sale price decimals for a sale price,
						// purchase price decimals otherwise.
						if (opcion3 < numeroPreciosVenta) {
							digitos = (Integer) ValueCache.getByName("decimales_precios_ventas").getValue();
						} else {
							digitos = (Integer) ValueCache.getByName("decimales_precios_compras").getValue();
						}
						// Operation 1 adds the fixed amount to each source price.
						if (opcion2 == 1) {
							// Fixed amount added to the price
							for (int k = 0; k < preciosAnteriores.size(); k++) {
								precios.add(new DecimalValue(((DecimalValue) preciosAnteriores.elementAt(k))
										.getLong().longValue() + cambio.getLong().longValue(), digitos));
							}
						} else {
							Vector sumas = new Vector<>();
							// Percentage per row: operation 0 uses the origin value, 6 the
							// destination value, and 2 to 5, 7 and 8 the article's own column 4.
							switch (opcion2) {
								case 0:
									for (int k = 0; k < preciosAnteriores.size(); k++) {
										sumas.add(iva1);
									}
									break;
								case 2:
								case 3:
								case 4:
								case 5:
								case 7:
								case 8:
									for (int k = 0; k < resultados.size(); k++) {
										sumas.add((CurrencyValue) ((Vector) resultados.elementAt(k))
												.elementAt(4));
									}
									break;
								case 6:
									for (int k = 0; k < preciosAnteriores.size(); k++) {
										sumas.add(iva2);
									}
									break;
								default:
									break;
							}
							// Current margin column
							if (opcion2 != 2 && opcion2 != 7 && opcion2 != 0) {
								if (opcion2 == 3 || opcion2 == 8 || opcion2 == 6) {
									for (int k = 0; k < preciosAnteriores.size(); k++) {
										long dif = (Long) ((Value) ((Vector) resultados.elementAt(k))
												.elementAt(3)).getValue()
												- ((DecimalValue) preciosAnteriores.elementAt(k)).getLong();
										if (((Long) ((Value) ((Vector) resultados.elementAt(k))
												.elementAt(3)).getValue()).longValue() == 0L) {
											((Vector) resultados.elementAt(k))
													.add(new CurrencyValue(0L, 2));
										} else {
											long factor = FixedPointMath.divide(Long.valueOf(dif),
													(Long) ((Value) ((Vector) resultados.elementAt(k))
													.elementAt(3)).getValue());
											if (factor > 0L) {
												((Vector) resultados.elementAt(k)).add(FixedPointMath.toPercent((factor + 50L) / 100L, 2));
											} else {
												((Vector) resultados.elementAt(k)).add(FixedPointMath.toPercent((factor - 50L) / 100L, 2));
											}
										}
									}
								}
							} else {
								for (int k = 0; k < preciosAnteriores.size(); k++) {
									long dif = (Long) ((Value) ((Vector) resultados.elementAt(k))
											.elementAt(3)).getValue()
											- ((DecimalValue) preciosAnteriores.elementAt(k)).getLong();
									if (((DecimalValue) preciosAnteriores.elementAt(k)).getLong().longValue()
											== 0L) {
										((Vector) resultados.elementAt(k))
												.add(new CurrencyValue(0L, 2));
									} else {
										long factor = FixedPointMath.divide(Long.valueOf(dif),
												((DecimalValue) preciosAnteriores.elementAt(k)).getLong());
										if (factor > 0L) {
											((Vector) resultados.elementAt(k)).add(FixedPointMath.toPercent((factor + 50L) / 100L, 2));
										} else {
											((Vector) resultados.elementAt(k)).add(FixedPointMath.toPercent((factor - 50L) / 100L, 2));
										}
									}
								}
							}
							// Apply the percentage
							if (opcion2 == 5) {
								// Removes a percentage added on top: with 2100, a price of 100000
								// gives 100000 × 10000 / 12100 = 82644.
								for (int k = 0; k < preciosAnteriores.size(); k++) {
									long precio = ((DecimalValue) preciosAnteriores.elementAt(k)).getLong() * 10000L
											/ (10000L + ((CurrencyValue) sumas.elementAt(k)).getLong());
									precios.add(new DecimalValue(precio, digitos));
								}
							} else if (opcion2 != 3 && opcion2 != 6 && opcion2 != 8) {
								// Adds the percentage: with 2100, 100000 × 2100 / 10000 + 100000 =
								// 121000.
								for (int k = 0; k < preciosAnteriores.size(); k++) {
									long precio = ((DecimalValue) preciosAnteriores.elementAt(k)).getLong()
											* ((CurrencyValue) sumas.elementAt(k)).getLong() / 10000L
											+ ((DecimalValue) preciosAnteriores.elementAt(k)).getLong();
									precios.add(new DecimalValue(precio, digitos));
								}
							} else {
								// Sets a margin on the result: with 2100, 100000 × 10000 / 7900 =
								// 126582.
								for (int k = 0; k < preciosAnteriores.size(); k++) {
									long precio = ((DecimalValue) preciosAnteriores.elementAt(k)).getLong() * 10000L
											/ (10000L - ((CurrencyValue) sumas.elementAt(k)).getLong());
									precios.add(new DecimalValue(precio, digitos));
								}
							}
						}
						// Rounding step: the preference decimals, or the given rounding if larger
						long decimales = 1000000 / (int) Math.pow(10.0, digitos);
						if (decimal != null && decimal.getLong() > decimales) {
							decimales = decimal.getLong();
						}
						for (int k = 0; k < precios.size(); k++) {
							long redondeado = ((DecimalValue) precios.elementAt(k)).getLong() + decimales / 2L;
							long ajustado = redondeado - redondeado % decimales;
							precios.setElementAt(new DecimalValue(ajustado, digitos), k);
						}
						// The computed price is the last column of each row, under the resultado
						// header.
						criterios0.add(Messages.get("resultado"));
						for (int k = 0; k < resultados.size(); k++) {
							((Vector) resultados.elementAt(k))
									.add((Value) precios.elementAt(k));
						}
						// Drag mode keys each row's values from index 2 on by article id and hands
						// them to articleService with the current filter and headers; otherwise
						// itemTable shows the rows, capped at 2000.
						if (data.warehouseBreakdown.isDragMode()) {
							HashMap hMap = new HashMap<>();
							for (Vector value : (Vector<Vector>) resultados) {
								Vector valueV = new Vector<>();
								for (int k = 2; k < value.size(); k++) {
									valueV.add((Value) value.elementAt(k));
								}
								hMap.put((Long) ((Value) value.firstElement()).getValue(),
										valueV);
							}
							articleService.loadData(criterios.getCurrentFilter(), hMap, criterios0);
							articleService.getPanel().setShown(true);
							data.itemTable.setShown(false);
						} else {
							data.itemTable.setColumns(criterios0, 1);
							data.itemTable.setRows(resultados);
							articleService.getPanel().setShown(false);
							data.itemTable.setShown(true);
						}
						ImageButton cambiar = new ImageButton("tramitar.png",
								ThemeManager.largeSpacing);
						cambiar.setText(Messages.get("cambiar1",
								new String[]{Messages.get("precio")}));
						// Applies the change to every article of the current filter
						cambiar.onClick(event -> {
							// The selections are read again at click time, so the applied change
							// follows the controls as they are then, which may differ from the
							// preview.
							int opcion1Y = data.selectedSalePriceIndex();
							int opcion2Y = data.selectedOperationIndex();
							int opcion3Y = data.selectedDestinationIndex();
							Vector filtroY = criterios.getCurrentFilter();
							DecimalValue decimalY = data.getRoundingValue();
							DecimalValue cambioY = data.getPriceValue();
							CurrencyValue iva1Y = data.getOriginValue();
							CurrencyValue iva2Y = data.getDestinationValue();
							Vector criterios0Y = new Vector<>();
							// Selects id at 0, source price at 1 and, when the operation needs it,
							// the percentage column at 2, which is why these indices differ from
							// the preview's 2 and 4; the formulas below must stay the same as the
							// preview's.
							if (opcion2Y != 2 && opcion2Y != 3 && opcion2Y != 7 && opcion2Y != 8 || opcion3Y < numeroPreciosVenta || opcion1Y < numeroPreciosVenta) {
								criterios0Y.add(new FilterCondition(Articles.getInstance()
										.getIdField()));
								if (opcion1Y < numeroPreciosVenta) {
									criterios0Y.add(new FilterCondition(Articles.getInstance()
											.getField(16 + opcion1Y)));
								} else {
									switch (opcion1Y - numeroPreciosVenta) {
										case 0:
											{
												criterios0Y.add(new FilterCondition(Articles.getInstance()
														.getField(26)));
												break;
											}
										case 1:
											{
												criterios0Y.add(new FilterCondition(Articles.getInstance()
														.getField(27)));
												break;
											}
										case 2:
											{
												criterios0Y.add(new FilterCondition(Articles.getInstance()
														.getField(28)));
												break;
											}
										case 3:
											{
												criterios0Y.add(new FilterCondition(Articles.getInstance()
														.getField(29)));
												break;
											}
										case 4:
											{
												criterios0Y.add(new FilterCondition(Articles.getInstance()
														.getField(86)));
												break;
											}
										default:
											break;
									}
								}
								if (opcion2Y != 2 && opcion2Y != 3 && opcion2Y != 7 && opcion2Y != 8) {
									if (opcion2Y == 4 || opcion2Y == 5) {
										criterios0Y.add(new FilterCondition(Articles.getInstance()
												.getField(36)));
									}
								} else if (opcion2Y != 2 && opcion2Y != 3) {
									if (opcion3Y < numeroPreciosVenta) {
										criterios0Y.add(new FilterCondition(FamilyTable.getInstance().getField(14 + opcion3Y),
												new FilterList((ListField) Articles.getInstance()
												.getField(15), true)));
									} else {
										criterios0Y.add(new FilterCondition(FamilyTable.getInstance().getField(14 + opcion1Y),
												new FilterList((ListField) Articles.getInstance()
												.getField(15), true)));
									}
								} else if (opcion3Y < numeroPreciosVenta) {
									criterios0Y.add(new FilterCondition(Articles.getInstance()
											.getField(21 + opcion3Y)));
								} else {
									criterios0Y.add(new FilterCondition(Articles.getInstance()
											.getField(21 + opcion1Y)));
								}
								Vector filas2 = DatabaseSession.getInstance()
										.select((Section) Articles.getInstance(),
										criterios0Y, filtroY);
								// Stops unless the dialog returns 0; the message shows how many
								// articles will change.
								if (Dialogs.confirmMessage(Messages.get("seModificaran1FichasDeseasContinuar",
										new String[]{String.valueOf(filas2.size())})) != 0) {
									return;
								}
								ProgressDialog pwnd = new ProgressDialog(Messages.get("cambiosDePrecios"),
										true, false);
								// Prices are computed and written on a new thread while the
								// progress dialog shows; refresh runs at the end on that same
								// thread.
								new Thread(() -> {
									pwnd.showDialog();
									Vector precios2 = new Vector<>();
									for (int k = 0; k < filas2.size(); k++) {
										precios2.add((DecimalValue) (Value) ((Vector) filas2.elementAt(k))
												.elementAt(1));
									}
									Vector preciosNuevos = new Vector<>();
									int digitos2;
									if (opcion3Y < numeroPreciosVenta) {
										digitos2 = (Integer) ValueCache.getByName("decimales_precios_ventas")
												.getValue();
									} else {
										digitos2 = (Integer) ValueCache.getByName("decimales_precios_compras")
												.getValue();
									}
									if (opcion2Y == 1) {
										for (int k = 0; k < precios2.size(); k++) {
											preciosNuevos.add(new DecimalValue(((DecimalValue) precios2.elementAt(k))
													.getLong().longValue() + cambioY.getLong().longValue(), digitos2));
										}
									} else {
										Vector sumas2 = new Vector<>();
										switch (opcion2Y) {
											case 0:
												for (int k = 0; k < precios2.size(); k++) {
													sumas2.add(iva1Y);
												}
												break;
											case 2:
											case 3:
											case 4:
											case 5:
											case 7:
											case 8:
												for (int k = 0; k < filas2.size(); k++) {
													sumas2.add((CurrencyValue) ((Vector) filas2.elementAt(k))
															.elementAt(2));
												}
												break;
											case 6:
												for (int k = 0; k < precios2.size(); k++) {
													sumas2.add(iva2Y);
												}
												break;
											default:
												break;
										}
										if (opcion2Y == 5) {
											for (int k = 0; k < precios2.size(); k++) {
												long precio = ((DecimalValue) precios2.elementAt(k))
														.getLong() * 10000L / (10000L
														+ ((CurrencyValue) sumas2.elementAt(k))
														.getLong());
												preciosNuevos.add(new DecimalValue(precio, digitos2));
											}
										} else if (opcion2Y != 3 && opcion2Y != 6 && opcion2Y != 8) {
											for (int k = 0; k < precios2.size(); k++) {
												long precio = ((DecimalValue) precios2.elementAt(k))
														.getLong()
														* ((CurrencyValue) sumas2.elementAt(k))
														.getLong() / 10000L
														+ ((DecimalValue) precios2.elementAt(k))
														.getLong();
												preciosNuevos.add(new DecimalValue(precio, digitos2));
											}
										} else {
											for (int k = 0; k < precios2.size(); k++) {
												long precio = ((DecimalValue) precios2.elementAt(k))
														.getLong() * 10000L / (10000L
														- ((CurrencyValue) sumas2.elementAt(k))
														.getLong());
												preciosNuevos.add(new DecimalValue(precio, digitos2));
											}
										}
									}
									long decimales2 = 1000000 / (int) Math.pow(10.0, digitos2);
									if (decimalY != null && decimalY.getLong() > decimales2) {
										decimales2 = decimalY.getLong();
									}
									for (int k = 0; k < preciosNuevos.size(); k++) {
										long redondeado = ((DecimalValue) preciosNuevos.elementAt(k)).getLong()
												+ decimales2 / 2L;
										long ajustado = redondeado - redondeado % decimales2;
										preciosNuevos.setElementAt(new DecimalValue(ajustado, digitos2),
												k);
									}
									pwnd.advance(filas2.size());
									Vector camposDestino = new Vector<>();
									// Destination field, mapped as in the preview: a sale price
									// field, or 26, 28 or 29 for offsets 0 to 2.
									if (opcion3Y < numeroPreciosVenta) {
										camposDestino.add(Articles.getInstance().getField(16 + opcion3Y));
									} else {
										switch (opcion3Y - numeroPreciosVenta) {
											case 0:
												{
													camposDestino.add(Articles.getInstance().getField(26));
													break;
												}
											case 1:
												{
													camposDestino.add(Articles.getInstance().getField(28));
													break;
												}
											case 2:
												{
													camposDestino.add(Articles.getInstance().getField(29));
													break;
												}
											default:
												break;
										}
									}
									// One update per article, with the destination field and its
									// new price; the id is element 0 of each selected row.
									for (int k = 0; k < filas2.size(); k++) {
										Vector nuevaFila = new Vector<>();
										nuevaFila.add((Value) preciosNuevos.elementAt(k));
										DatabaseSession.getInstance()
												.update(Articles.getInstance(),
												(LongValue) ((Vector) filas2.elementAt(k))
												.elementAt(0), camposDestino, nuevaFila);
										pwnd.reset();
									}
									pwnd.close();
									refresh();
								}).start();
								return;
							}
						});
						data.warehouseBreakdown.addButton(cambiar);
						break;
					}
					return;
				}
			case 6:
				{
					((BaseField) data.articlePriceField.getFields().firstElement()).getValue();
					// A quantity of 0 is replaced by 1000000 before it scales the variable lines
					// below.
					long cantidad = data.quantityFormat.getDecimalValue().getLong();
					if (cantidad == 0L) {
						cantidad = 1000000L;
					}
					FilterList compositionCriteria = new FilterList((ListField) Composition.getInstance()
							.getField(0), true);
					FilterList articleCriteria = new FilterList((ListField) Composition.getInstance()
							.getField(1), true);
					Vector criterios3 = new Vector<>();
					// Selects the composition lines whose article, reached through Composition
					// field 0, matches the article field.
					criterios3.add(new FilterNode(new FilterCondition(Articles.getInstance()
							.getCodeField(), compositionCriteria), ((BaseField) data.articlePriceField.getFields().firstElement()).getValue(), 5));
					Vector criterios4 = new Vector<>();
					// Columns: the component article's code, name, fields 68 and 12, the chosen
					// price at 4, then Composition fields 4 and 3 at 5 and 6.
					criterios4.add(new FilterCondition(Articles.getInstance().getCodeField(), articleCriteria));
					criterios4.add(new FilterCondition(Articles.getInstance().getNameField(), articleCriteria));
					criterios4.add(new FilterCondition(Articles.getInstance().getField(68), articleCriteria));
					criterios4.add(new FilterCondition(Articles.getInstance().getField(12), articleCriteria));
					int precioActivo = (Integer) ValueCache.getByName("numero_de_precios_de_venta").getValue();
					int priceIndex = data.priceSelector.getSelectedIndex();
					// Beyond the sale prices, offsets 0 to 3 map to fields 27, 28, 29 and 86;
					// other offsets add no price column.
					if (priceIndex < precioActivo) {
						criterios4.add(new FilterCondition(Articles.getInstance()
								.getField(16 + priceIndex), articleCriteria));
					} else {
						switch (priceIndex - precioActivo) {
							case 0:
								{
									criterios4.add(new FilterCondition(Articles.getInstance()
											.getField(27), articleCriteria));
									break;
								}
							case 1:
								{
									criterios4.add(new FilterCondition(Articles.getInstance()
											.getField(28), articleCriteria));
									break;
								}
							case 2:
								{
									criterios4.add(new FilterCondition(Articles.getInstance()
											.getField(29), articleCriteria));
									break;
								}
							case 3:
								{
									criterios4.add(new FilterCondition(Articles.getInstance()
											.getField(86), articleCriteria));
									break;
								}
							default:
								break;
						}
					}
					criterios4.add(new FilterCondition(Composition.getInstance().getField(4)));
					criterios4.add(new FilterCondition(Composition.getInstance().getField(3)));
					// Lines are sorted ascending by Composition field 6.
					Vector filas4 = DatabaseSession.getInstance()
							.selectSorted(Composition.getInstance(), criterios4, criterios3, 0, new FilterCondition(Composition.getInstance().getField(6)),
							SortOrder.ASCENDING);
					long valorLineas = 0L;
					for (Vector fila : (Vector<Vector>) filas4) {
						// Quantities proportional to the batch size are scaled
						if ((Boolean) ((Value) fila.elementAt(5)).getValue()) {
							fila.setElementAt(new DecimalValue(FixedPointMath.multiply((Long) ((Value) fila.elementAt(6))
									.getValue(), Long.valueOf(cantidad)), data.quantityFormat.getDecimalValue().getDecimals()), 6);
						}
						// The amount, price at 4 times quantity at 6, is appended at 7 with total
						// price decimals and summed into valorLineas.
						fila.add(FixedPointMath.toDecimal(FixedPointMath.multiply((Long) ((Value) fila.elementAt(4)).getValue(),
								(Long) ((Value) fila.elementAt(6)).getValue()).longValue(),
								((Integer) ValueCache.getByName("decimales_precios_totales").getValue())
								.intValue()));
						valorLineas += (Long) ((Value) fila.lastElement()).getValue();
					}
					// Eight cells to match the eight headers: blank, the total label with the line
					// count, five blanks and the sum of amounts under importe.
					Vector totals2 = new Vector<>();
					totals2.add(new TextValue(""));
					totals2.add(new TextValue(Messages.get("total")
							+ " (" + filas4.size() + ")"));
					totals2.add(new TextValue(""));
					totals2.add(new TextValue(""));
					totals2.add(new TextValue(""));
					totals2.add(new TextValue(""));
					totals2.add(new TextValue(""));
					totals2.add(FixedPointMath.toDecimal(valorLineas,
							((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue()));
					data.itemTable.setRows(filas4);
					data.itemTable.setTotals(totals2);
					break;
				}
			default:
				break;
		}
	}
	SortableTable table;

	/**
	 * Only readOnly false does anything: it builds a report header from the mode and filters and
	 * shows a one-page preview of the current table.
	 */
	@Override
	public void setReadOnly(boolean readOnly) {
		if (!readOnly) {
			try {
				String titulo = "";
				Vector sections = new Vector();
				// Each title in sections pairs with the list of label and value rows at the same
				// index in sectionRows.
				Vector<Vector<Vector<String>>> sectionRows = new Vector<Vector<Vector<String>>>();
				switch (mode) {
					case 0:
					case 1:
					case 2:
						//añadimos la fila de todos los articulos
						if (mode == 0)
							titulo = Messages.format("desglosePor1", new String[]{Messages.get("almacen")});
						else if (mode == 1)
							titulo = Messages.format("desglosePor1", new String[]{Messages.get("acabado")});
						else
							titulo = Messages.format("desglosePor1", new String[]{Messages.get("lote")});
						// Modes 0 to 2 put the report title first and add a filter section only
						// when an article filter is set.
						sections.add(data.reportTitle.getValue());
						sectionRows.add(new Vector<Vector<String>>());
						String artFrtalmacen = ((BaseField) data.articleFilter.getItems().firstElement()).getValue().asText().trim();
						if (!artFrtalmacen.isEmpty()) {
							sections.add(Messages.get("filtro"));
							sectionRows.add(new Vector<Vector<String>>());
							sectionRows.lastElement().add(new Vector<String>());
							sectionRows.lastElement().lastElement().add(Messages.get("articulo"));
							sectionRows.lastElement().lastElement().add(artFrtalmacen);
						}
						break;
					case 3:
						titulo = Messages.get("movimientosDeArticulo");

						// Mode 3 starts with the filter section, adds one label and value row per
						// non-empty filter, and ends with the report title section.
						sections.add(Messages.get("filtro"));
						sectionRows.add(new Vector<Vector<String>>());

						String btTot3 = ((BaseField) data.articleFilter.getItems().firstElement()).getValue().asText().trim();
						if (!btTot3.isEmpty()) {
							sectionRows.lastElement().add(new Vector<String>());
							sectionRows.lastElement().lastElement().add(Messages.get("articulo"));
							sectionRows.lastElement().lastElement().add(btTot3);
						}

						if (!((BaseTextField) data.dateRange.getItems().elementAt(0)).isEmpty()) {
							sectionRows.lastElement().add(new Vector<String>());
							sectionRows.lastElement().lastElement().add(((HelpLabel) data.dateRange.getLabels().elementAt(0)).getText());
							sectionRows.lastElement().lastElement().add(((BaseField) data.dateRange.getItems().elementAt(0)).getValue().asText());
						}

						if (!((BaseTextField) data.dateRange.getItems().elementAt(1)).isEmpty()) {
							sectionRows.lastElement().add(new Vector<String>());
							// the upper bound's label is built from the lower bound's label
							sectionRows.lastElement().lastElement().add(((HelpLabel) data.dateRange.getLabels().elementAt(0)).getText().replace(Messages.get("desde").toLowerCase(), "") + Messages.get("hasta").toLowerCase());
							sectionRows.lastElement().lastElement().add(((BaseField) data.dateRange.getItems().elementAt(1)).getValue().asText());
						}

						btTot3 = ((BaseField) data.warehouseFilter.getItems().firstElement()).getValue().asText().trim();
						if (!btTot3.isEmpty()) {
							sectionRows.lastElement().add(new Vector<String>());
							sectionRows.lastElement().lastElement().add(Messages.get("almacen"));
							sectionRows.lastElement().lastElement().add(btTot3);
						}

						btTot3 = ((BaseField) data.customerFilter.getItems().firstElement()).getValue().asText().trim();
						if (!btTot3.isEmpty()) {
							sectionRows.lastElement().add(new Vector<String>());
							sectionRows.lastElement().lastElement().add(Messages.get("cliente"));
							sectionRows.lastElement().lastElement().add(btTot3);
						}

						btTot3 = ((BaseField) data.supplierFilter.getItems().firstElement()).getValue().asText().trim();
						if (!btTot3.isEmpty()) {
							sectionRows.lastElement().add(new Vector<String>());
							sectionRows.lastElement().lastElement().add(Messages.get("proveedor"));
							sectionRows.lastElement().lastElement().add(btTot3);
						}

						sections.add(data.reportTitle.getValue());
						sectionRows.add(new Vector<Vector<String>>());
						break;
				}
				// Only one table source goes to buildLayout: resultsTable, the report's rows,
				// while no SortableTable is set in table; the other is null.
				if (table == null) {
					PrintLayout layout = ReportBuilder.buildLayout(sections, sectionRows, null, data.resultsTable, ReportBuilder.createPrintSettings(titulo, sections, sectionRows));
					if (layout != null) {
						ReportBuilder.showPreview(1, index -> layout);
					}
				} else {
					PrintLayout layout = ReportBuilder.buildLayout(sections, sectionRows, table, null, ReportBuilder.createPrintSettings(titulo, sections, sectionRows));
					if (layout != null) {
						ReportBuilder.showPreview(1, index -> layout);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empty: mode changes only through configureMode.
	 */
	@Override
	public void setMode(int mode) {
	}

	/**
	 * Shows a popup at offset 10, 10 of source with one entry per mode the role allows; the finish
	 * and lot breakdowns also need their features on. Each entry calls configureMode, which does
	 * not refresh.
	 */
	@Override
	public void setSource(ComponentPanel source) {
		PopupMenuPanel popupMenu = new PopupMenuPanel();
        if (RolePermissions.articleMovements) {
            popupMenu.addChild(new SmallActionMenuItem(null, Messages.get("movimientosDeArticulo"), event -> configureMode(3)));
        }

        if (RolePermissions.priceControl) {
            popupMenu.addChild(new SmallActionMenuItem(null, Messages.get("calculoDePrecios"), event -> configureMode(4)));
            popupMenu.addChild(new SmallActionMenuItem(null, Messages.get("cambiosDePrecios"), event -> configureMode(5)));
            popupMenu.addChild(new SmallActionMenuItem(null, Messages.get("costeDeComposiciones"), event -> configureMode(6)));
        }

        if (RolePermissions.articleBreakdown) {
            popupMenu.addChild(new SmallActionMenuItem(null, Messages.format("desglosePor1", new String[]{Messages.get("almacen")}), event -> configureMode(0)));
            if ((Long) ValueCache.getByName("uso_de_acabados").getValue() > 1L) {
                popupMenu.addChild(new SmallActionMenuItem(null, Messages.format("desglosePor1", new String[]{Messages.get("acabado")}), event -> configureMode(1)));
            }

            if ((Boolean) ValueCache.getByName("usar_lotes").getValue()) {
                popupMenu.addChild(new SmallActionMenuItem(null, Messages.format("desglosePor1", new String[]{Messages.get("lote")}), event -> configureMode(2)));
            }
        }

        popupMenu.showAt(source, 10, 10);
	}


  /**
   * Stores the mode, clears rows and totals, deactivates articleService's panel, clears the label
   * and resets the breakdown panel, then sets headers and which filter controls are active, and
   * ends with updateButtons. It does not refresh.
   */
  private void configureMode(int mode) {
    this.mode=mode;
    data.itemTable.setActive(true);
    data.itemTable.setRows(new Vector());
    data.itemTable.setTotalsData(null);
    articleService.getPanel().setActive(false);
    data.searchField.setText("");
    data.warehouseBreakdown.reset();

    switch (mode) {
      // summaries broken down by warehouse (0), finish (1) or lot (2)
      case 0:
      case 1:
      case 2: {
        Vector columnas = new Vector();
        columnas.add(Messages.get("codigo"));
        columnas.add(Messages.get("nombre"));
        // refresh sets its own headers in modes 1 and 2; mode 0 keeps the nine headers built here.
        if (mode!=0 && mode!=1) {
          columnas.add(Messages.get("articulo"));
          columnas.add(Messages.get("fechaDeCaducidad"));
        }
        columnas.add(Messages.get("entradas"));
        columnas.add(Messages.get("salidas"));
        columnas.add(Messages.get("ajuste"));
        columnas.add(Messages.get("existencias"));
        if (mode==0 || mode==1) {
          columnas.add(Messages.get("pendienteRecibir"));
          columnas.add(Messages.get("pendienteServir"));
          columnas.add(Messages.get("disponible"));
        }
        data.itemTable.setColumns(columnas,1);
        ((HelpLabel) data.unitCostField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.unitCostField.getPanels().firstElement()).setActive(false);
        ((HelpLabel) data.costPriceField.getLabels().firstElement()).setActive(mode!=0);
        ((ComponentPanel) data.costPriceField.getPanels().firstElement()).setActive(mode!=0);
        if (data.finishField!=null) {
          ((HelpLabel) data.finishField.getLabels().firstElement()).setActive(mode!=1);
          ((ComponentPanel) data.finishField.getPanels().firstElement()).setActive(mode!=1);
        }
        if (data.lotField!=null) {
          ((HelpLabel) data.lotField.getLabels().firstElement()).setActive(mode!=2);
          ((ComponentPanel) data.lotField.getPanels().firstElement()).setActive(mode!=2);
        }
        ((HelpLabel) data.discountField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.discountField.getPanels().firstElement()).setActive(false);
        ((HelpLabel) data.marginField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.marginField.getPanels().firstElement()).setActive(false);
        if (mode==0) data.warehouseBreakdown.title.setText(Messages.format("desglosePor1",new String[] {Messages.get("almacen")}));
        else if (mode==1) data.warehouseBreakdown.title.setText(Messages.format("desglosePor1",new String[] {Messages.get("acabado")}));
        else data.warehouseBreakdown.title.setText(Messages.format("desglosePor1",new String[] {Messages.get("lote")}));
        // Mode 0 leaves these controls as they were.
        if (mode>0) {
          data.grossLastPurchaseRadio.setActive(false);
          data.estimatedCostRadio.setActive(false);
          data.netLastPurchaseRadio.setActive(false);
          data.lastPurchaseRadio.setActive(false);
          data.priceSelector.setActive(false);
          data.quantityField.setActive(false);
          data.quantityFormat.getEditor().setActive(false);
          data.countsSeparator.setActive(false);
          data.warehousesSeparator.setActive(true);
          data.profitabilityCheck.setActive(false);
        }
        break;
      }
      // article movements
      case 3: {
        // Date range preset from the fecha_movimientos_articulos setting; other values clear both
        // dates.
        switch ((int) ((Long)ValueCache.getByName("fecha_movimientos_articulos").getValue()).longValue()) {
          case 2:
            // Previous month, from its first to its last day.
            CalendarDate date=(new CalendarDate(true)).addMonths(-1);
            ((BaseField) data.unitCostField.getFields().firstElement()).setValue2(date.startOfMonth());
            ((BaseField) data.unitCostField.getFields().lastElement()).setValue2(date.endOfMonth());
            break;
          // From the start of this year with no end date.
          case 3:
            ((BaseField) data.unitCostField.getFields().firstElement()).setValue2(new CalendarDate(true).startOfYear());
            ((BaseField) data.unitCostField.getFields().lastElement()).clear2();
            break;
          // From the start of this year to the end of the previous month.
          case 4:
            ((BaseField) data.unitCostField.getFields().firstElement()).setValue2(new CalendarDate(true).startOfYear());
            ((BaseField) data.unitCostField.getFields().lastElement()).setValue2(new CalendarDate(true).addMonths(-1).endOfMonth());
            break;
          // Previous week, from its first to its last day.
          case 5:
            date=(new CalendarDate(true)).addWeeks(-1);
            ((BaseField) data.unitCostField.getFields().firstElement()).setValue2(date.startOfWeek());
            ((BaseField) data.unitCostField.getFields().lastElement()).setValue2(date.endOfWeek());
            break;
          // From the configured report start date with no end date.
          case 6:
            ((BaseField) data.unitCostField.getFields().firstElement()).setValue2(ValueCache.getByName("fecha_incial_para_informes"));
            ((BaseField) data.unitCostField.getFields().lastElement()).clear2();
            break;
          default:
            ((BaseField) data.unitCostField.getFields().firstElement()).clear2();
            ((BaseField) data.unitCostField.getFields().lastElement()).clear2();
            break;
        }
        
        // position of the first quantity column, shifted by the optional columns
        int index=7;
        Vector columnas = new Vector();
        columnas.add("tipo");
        columnas.add("idDoc");
        columnas.add("idArt");

        columnas.add(Messages.get("fecha"));
        columnas.add(Messages.get("documento"));
        columnas.add(Messages.get("cliente")+" / "+Messages.get("proveedor"));
        columnas.add(Messages.get("almacen"));
        // Same finish and lot tests as refresh, so these headers line up with the rows it builds.
        boolean uso_acabados=((Long) ValueCache.getByName("uso_de_acabados").getValue()).longValue()>1;
        if (uso_acabados) {
          columnas.add(Messages.get("acabado"));
          index++;
        }
        if (((Boolean) ValueCache.getByName("usar_lotes").getValue()).booleanValue()) {
          columnas.add(Messages.get("lote"));
          index++;
        }
        columnas.add(Messages.get("entradas"));
        if (movementPrices) columnas.add(Messages.get("precio"));
        columnas.add(Messages.get("salidas"));
        if (movementPrices) columnas.add(Messages.get("precio"));
        columnas.add(Messages.get("existencias"));
        data.itemTable.setColumns(columnas,5);
        data.itemTable.hideColumn(0);
        data.itemTable.hideColumn(1);
        data.itemTable.hideColumn(2);
        // Entries and exits, plus their price columns when movement prices are on.
        data.itemTable.setNumericColumn(index);
        data.itemTable.setNumericColumn(index+1);
        if (movementPrices) {
          data.itemTable.setNumericColumn(index+2);
          data.itemTable.setNumericColumn(index+3);
        }
        ((HelpLabel) data.unitCostField.getLabels().firstElement()).setActive(true);
        ((ComponentPanel) data.unitCostField.getPanels().firstElement()).setActive(true);
        ((HelpLabel) data.costPriceField.getLabels().firstElement()).setActive(true);
        ((ComponentPanel) data.costPriceField.getPanels().firstElement()).setActive(true);
        if (data.finishField!=null) {
          ((HelpLabel) data.finishField.getLabels().firstElement()).setActive(true);
          ((ComponentPanel) data.finishField.getPanels().firstElement()).setActive(true);
        }
        if (data.lotField!=null) {
          ((HelpLabel) data.lotField.getLabels().firstElement()).setActive(true);
          ((ComponentPanel) data.lotField.getPanels().firstElement()).setActive(true);
        }
        ((HelpLabel) data.discountField.getLabels().firstElement()).setActive(true);
        ((ComponentPanel) data.discountField.getPanels().firstElement()).setActive(true);
        ((HelpLabel) data.marginField.getLabels().firstElement()).setActive(true);
        ((ComponentPanel) data.marginField.getPanels().firstElement()).setActive(true);
        data.grossLastPurchaseRadio.setActive(false);
        data.estimatedCostRadio.setActive(false);
        data.netLastPurchaseRadio.setActive(false);
        data.lastPurchaseRadio.setActive(false);
        data.priceSelector.setActive(false);
        data.quantityField.setActive(false);
        data.quantityFormat.getEditor().setActive(false);
        data.countsSeparator.setActive(true);
        data.warehousesSeparator.setActive(true);
        data.profitabilityCheck.setActive(true);
        data.warehouseBreakdown.title.setText(Messages.get("movimientosDeArticulo"));
        break;
      }
      // price calculation
      case 4: {
        Vector columnas = new Vector();
        columnas.add(Messages.get("precio"));
        columnas.add(Messages.get("precioActual"));
        columnas.add(Messages.get("margenActual"));
        columnas.add(Messages.get("margenCalculado"));
        columnas.add(Messages.get("precioPropuesto"));
        columnas.add(Messages.get("nuevoPrecio"));
        data.itemTable.setColumns(columnas,0);
        // Only column 5, the new price, is editable; its editor is built from article field 16.
        Vector anchuras=new Vector();
        anchuras.add(5);
        Vector components=new Vector();
        components.add(new DecimalEntryField(new FilterCondition(Articles.getInstance().getField(16))));
        data.itemTable.setEditableColumns(anchuras,components);

        ((HelpLabel) data.unitCostField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.unitCostField.getPanels().firstElement()).setActive(false);
        ((HelpLabel) data.costPriceField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.costPriceField.getPanels().firstElement()).setActive(false);
        if (data.finishField!=null) {
          ((HelpLabel) data.finishField.getLabels().firstElement()).setActive(false);
          ((ComponentPanel) data.finishField.getPanels().firstElement()).setActive(false);
        }
        if (data.lotField!=null) {
          ((HelpLabel) data.lotField.getLabels().firstElement()).setActive(false);
          ((ComponentPanel) data.lotField.getPanels().firstElement()).setActive(false);
        }
        ((HelpLabel) data.discountField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.discountField.getPanels().firstElement()).setActive(false);
        ((HelpLabel) data.marginField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.marginField.getPanels().firstElement()).setActive(false);
        data.grossLastPurchaseRadio.setActive(true);
        data.estimatedCostRadio.setActive(true);
        data.netLastPurchaseRadio.setActive(true);
        data.lastPurchaseRadio.setActive(true);
        data.priceSelector.setActive(false);
        data.quantityField.setActive(false);
        data.quantityFormat.getEditor().setActive(false);
        data.countsSeparator.setActive(false);
        data.warehousesSeparator.setActive(false);
        data.profitabilityCheck.setActive(false);
        data.warehouseBreakdown.title.setText(Messages.get("calculoDePrecios"));
        break;
      }
      // composition cost
      case 6: {
        Vector columnas = new Vector();
        columnas.add(Messages.get("codigo"));
        columnas.add(Messages.get("descripcion"));
        columnas.add(Messages.get("proveedorHabitual"));
        columnas.add(Messages.get("envase"));
        columnas.add(Messages.get("precio"));
        columnas.add(Messages.get("variable"));
        columnas.add(Messages.get("cantidad"));
        columnas.add(Messages.get("importe"));
        data.itemTable.setColumns(columnas,1);
        ((HelpLabel) data.unitCostField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.unitCostField.getPanels().firstElement()).setActive(false);
        ((HelpLabel) data.costPriceField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.costPriceField.getPanels().firstElement()).setActive(false);
        if (data.finishField!=null) {
          ((HelpLabel) data.finishField.getLabels().firstElement()).setActive(false);
          ((ComponentPanel) data.finishField.getPanels().firstElement()).setActive(false);
        }
        if (data.lotField!=null) {
          ((HelpLabel) data.lotField.getLabels().firstElement()).setActive(false);
          ((ComponentPanel) data.lotField.getPanels().firstElement()).setActive(false);
        }
        ((HelpLabel) data.discountField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.discountField.getPanels().firstElement()).setActive(false);
        ((HelpLabel) data.marginField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.marginField.getPanels().firstElement()).setActive(false);
        data.grossLastPurchaseRadio.setActive(false);
        data.estimatedCostRadio.setActive(false);
        data.netLastPurchaseRadio.setActive(false);
        data.lastPurchaseRadio.setActive(false);
        data.priceSelector.setActive(true);
        data.quantityField.setActive(true);
        data.quantityFormat.getEditor().setActive(true);
        data.countsSeparator.setActive(false);
        data.warehousesSeparator.setActive(false);
        data.profitabilityCheck.setActive(false);
        data.warehouseBreakdown.title.setText(Messages.get("costeDeComposiciones"));
        break;
      }
      // price changes
      case 5: {
        data.warehouseBreakdown.title.setText(Messages.get("cambiosDePrecios"));
        break;
      }
    }
    updateButtons();
  }
  /**
   * Set by setEnabled; while false, updateButtons deactivates the filter view, the cost detail
   * panel and the label.
   */
  boolean enabled=true;
  @Override
  public void setVisible(boolean activo) {
    this.activo=activo;
    updateButtons();
  }
  @Override
  public void setEnabled(boolean enabled) {
    this.enabled=enabled;
    updateButtons();
  }
  /**
   * Mode 5 activates the article filter and the origin, operation and destination panels; other
   * modes the cost detail panel and the label; the options panel only for modes 1, 2, 3, 4 and 6.
   */
  public void updateButtons() {
    criterios.getFilterView().setActive(mode==5 && enabled && !activo);
    data.originPanel.setActive(mode==5 && !activo);
    data.operationPanel.setActive(mode==5 && !activo);
    data.destinationPanel.setActive(mode==5 && !activo);
    data.costDetailPanel.setActive(mode!=5 && enabled && !activo);
    data.searchField.setActive(mode!=5 && enabled && !activo);
    data.optionsPanel.setActive((mode==1 || mode==2 || mode==3 || mode==4 || mode==6) && !activo);
  }
  @Override
  public WatermarkedPanel getPanel() {
    return data;
  }


  /**
   * Looks up the article's code by id, puts it into the article field and refreshes in the current
   * mode; an empty result makes firstElement throw NoSuchElementException.
   */
  public void selectArticle(LongValue id) {
    Vector filtro=new Vector();
    filtro.add(new FilterCondition(Articles.getInstance().getCodeField()));
    Vector resultado=DatabaseSession.getInstance().queryByAgent(Articles.getInstance(),filtro,id);
    ((BaseField) data.articlePriceField.getFields().firstElement()).setValue2((Value) resultado.firstElement());
    refresh();
  }

  /** The menus' name for selectArticle (MenuActions.showArticleControlSelecting). */
  public void filterByArticle(LongValue id) {
    selectArticle(id);
  }

  /**
   * The articles a price change starts from (MenuActions.showPriceChange): the filter nodes given
   * to load become the criteria that the price-change mode reads on refresh.
   */
  public final ArticleList articleList = new ArticleList();

  /** Loads filter nodes into the window's article criteria. */
  public class ArticleList {
    /** Shows the given filter nodes (an external list of article ids, for one) in the criteria. */
    public void load(Vector filters) {
      criterios.setFilters(filters);
    }
  }

  /**
   * Same as selectArticle for a lot: the lot's key field value goes into the lot field, then
   * refresh.
   */
  public void selectItem(LongValue id) {
    Vector filtro=new Vector();
    filtro.add(new FilterCondition(Lot.getInstance().getKeyField()));
    Vector resultado=DatabaseSession.getInstance().queryByAgent(Lot.getInstance(),filtro,id);
    ((BaseField) data.lotField.getFields().firstElement()).setValue2((Value) resultado.firstElement());
    refresh();
  }

  /**
   * Sets the article field to columnID and, by the mode argument, one more filter: 0 the text into
   * costPriceField, 1 the finish name found by text parsed as an id, 2 the text into the lot
   * field. In case 1 a non-numeric text makes Long.parseLong throw NumberFormatException before
   * refresh.
   */
  public void applyFilter(int mode,String columnID,String text) {
    ((BaseField) data.articlePriceField.getFields().firstElement()).setValue2(new TextValue(columnID));
    switch (mode) {
      case 0:
        ((BaseField) data.costPriceField.getFields().firstElement()).setValue2(new TextValue(text));
        break;
      case 1: {
        Vector filtro=new Vector();
        filtro.add(new FilterCondition(Acabados.find().getField(1)));
        Vector resultado=DatabaseSession.getInstance().queryByAgent(Acabados.find(),filtro,new LongValue(Long.parseLong(text)));
        ((BaseField) data.finishField.getFields().firstElement()).setValue2(new TextValue(((Value) resultado.firstElement()).asText()));
        break;
      }
      case 2:
        ((BaseField) data.lotField.getFields().firstElement()).setValue2(new TextValue(text));
        break;
    }
    refresh();
  }


  /**
   * The grid that holds the rows and totals of every mode except mode 5 in drag mode.
   */
  public DataTablePanel2 getTable() {
    return data.itemTable;
  }

}
