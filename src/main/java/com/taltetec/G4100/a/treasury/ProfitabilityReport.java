/*
 * Builds a profitability report over the lines of one sales document category (0 budgets, 1
 * orders, 2 delivery notes, 3 invoices), set by selectCategory and held in the category field.
 * refresh queries the category's lines and applies the three document discounts. It picks a unit
 * cost source, optionally splits or merges rows, strips VAT from one side and computes margins.
 * Results go either to a grouped DataTablePanel2 (currentTable) or to the category's SortableTable
 * (currentList), exactly one of which is non-null after refresh. In the no-join option,
 * per-document margins collect in profitByProduct, which the save button hands to a
 * BulkActionThread. setReadOnly exports the shown data as HTML or a print layout.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.stock.valuation.StockValuation;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.PresupuestosLineasView;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.PriceSettingsPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Shares its state between refresh, selectCategory, setReadOnly and the save action: the five
 * filter panels, the five list views, the chosen category and whichever of
 * currentTable/currentList refresh last filled.
 */
public class ProfitabilityReport extends ActionWindow {
	FilterPanel articlesFilter=new FilterPanel(Articles.getInstance());
	FilterPanel budgetsFilter=new FilterPanel(BudgetDocument.getStandardInstance());
	FilterPanel ordersFilter=new FilterPanel(OrderDocument.getStandardInstance());
	FilterPanel deliveryNotesFilter=new FilterPanel(AlbaranView.getAlbaran());
	FilterPanel invoicesFilter=new FilterPanel(InvoiceListView.getInvoiceView());
	PriceSettingsPanel controls;
	/**
	 * currentList is set by refresh only in list mode and is null in table mode; setReadOnly and
	 * selectCategory test it for null before use.
	 */
	SortableTable articlesList, budgetsList, ordersList, deliveryNotesList, invoicesList, currentList=null;
	DataTablePanel2 currentTable=null;
	/**
	 * Maps a document key to a DecimalValue holding the sum of the margins of that document's
	 * rows. refresh resets it to null on every call and creates it only when the no-join option is
	 * selected, so code reading it must check that option first.
	 */
	HashMap profitByProduct=null;
	ImageButton saveButton;
	/**
	 * Index of the document category, 0 to 3, as set by selectCategory; refresh, setReadOnly and
	 * the save button all switch on it.
	 */
	int category;
	
	/**
	 * startingCategory picks the category shown first, and filterRows, when non-null, preset that
	 * category's filter before an immediate refresh. With a null filterRows, no data is loaded
	 * until refresh is called later.
	 */
	public ProfitabilityReport(int startingCategory, Vector filterRows){
		super(13);
		controls=new PriceSettingsPanel(this, articlesFilter, budgetsFilter, ordersFilter, deliveryNotesFilter, invoicesFilter);
		// The article list's row action opens the detail of the first key on the current page, not
		// of the clicked row; the other four lists have empty row actions.
		articlesList=new SortableTable(Articles.getInstance(), false,
				(recordTableModel,selectedRow)->{
					MenuActions.showEntityDetail(Articles.getInstance(),
							(LongValue)articlesList.getCurrentPageKeys().elementAt(0));
			}, false);
		LongValue queryKey=(LongValue)ValueCache.getByName("control_rentabilidad_vista_articulos");
		// A stored query key above zero means a saved view exists for this list and is loaded. For
		// articles this always expands the header panel; for the four document lists below, it
		// expands only when the list belongs to startingCategory.
		if(queryKey.getLongValue()>0) {articlesList.loadQuery(queryKey); controls.headerPanel.setExpanded(true);}
		budgetsList=new SortableTable(PresupuestosLineasView.getPresupuestosLineas(), false,
				(recordTableModel,selectedRow)->{}, false);
		queryKey=(LongValue)ValueCache.getByName("control_rentabilidad_vista_presupues");
		if(queryKey.getLongValue()>0) {budgetsList.loadQuery(queryKey); 
			if(startingCategory==0) controls.headerPanel.setExpanded(true);}
		ordersList=new SortableTable(PedidosLineasView.getPedidosLineas(), false,
				(recordTableModel,selectedRow)->{}, false);
		queryKey=(LongValue)ValueCache.getByName("control_rentabilidad_vista_pedido");
		if(queryKey.getLongValue()>0) {ordersList.loadQuery(queryKey); 
			if(startingCategory==1) controls.headerPanel.setExpanded(true);}
		deliveryNotesList=new SortableTable(DeliveryNoteLines.getInstance(), false,
				(recordTableModel,selectedRow)->{}, false);
		queryKey=(LongValue)ValueCache.getByName("control_rentabilidad_vista_albaran");
		if(queryKey.getLongValue()>0) {deliveryNotesList.loadQuery(queryKey); 
			if(startingCategory==2) controls.headerPanel.setExpanded(true);}
		invoicesList=new SortableTable(FacturasLineasView.getFacturasLineas(), false,
				(recordTableModel,selectedRow)->{}, false);
		queryKey=(LongValue)ValueCache.getByName("control_rentabilidad_vista_factura");
		if(queryKey.getLongValue()>0)  {invoicesList.loadQuery(queryKey);
			if(startingCategory==3) controls.headerPanel.setExpanded(true);}
		// Runs before the filter rows are applied, so the title, filter visibility and FIFO option
		// state already match startingCategory when refresh runs.
		selectCategory(startingCategory); //starting category
		// Only the filter of startingCategory receives the rows; a startingCategory outside 0 to 3
		// applies them nowhere but still refreshes.
		if (filterRows!=null) {
			switch (startingCategory) {
			case 0:
				budgetsFilter.applyFilterRows(filterRows);
				break;
			case 1:
				ordersFilter.applyFilterRows(filterRows);
				break;
			case 2:
				deliveryNotesFilter.applyFilterRows(filterRows);
				break;
			case 3:
				invoicesFilter.applyFilterRows(filterRows);
				break;
			}
			refresh();
		}
		bindF5();
	}
	
	@Override
	public void refresh() {
		this.profitByProduct = null;
		Field joinIndex;
		// Falls back to the article auxiliary field when no article field carries the label
		// configured in ValueCache.
		joinIndex=Articles.getInstance().getAuxiliaryField();
		// Table mode is used when the header panel is collapsed or either
		// join-by-article-and-price or FIFO-separate is chosen; every other case shows the
		// category's list (or the article list for join-by-article).
		if(!controls.headerPanel.isExpanded() || controls.joinByArticleAndPrice.isSelected() || controls.fifoSeparate.isSelected()) {
			Vector headerRow;
			headerRow=new Vector();
			for(Field value : Articles.getInstance().getItems())
				if (value.getLabel().equals(ValueCache.getValueOf(ValueCache.getOptionsFor(Articles.getInstance())).asText())) {
					joinIndex=value;
					break;
				}
			headerRow.add(joinIndex.getDisplayName());
			headerRow.add(Messages.get("descripcion"));
			// Header columns are added in the same conditional order in which the table rows get
			// their cells later, so adding a column here needs a matching insertion in the
			// row-building loop.
			if(!controls.noJoin.isSelected()) headerRow.add(Messages.get("ultimaVenta"));
			headerRow.add(Messages.format("precioDeVenta1", new String[] {""}));
			if(controls.lastEntryPrice.isSelected()) headerRow.add(Messages.get("ultimaEntrada"));
			headerRow.add(Messages.get("precioDeCoste"));
			headerRow.add(Messages.get("diferencia"));
			headerRow.add(Messages.get("cantidad"));
			headerRow.add(Messages.get("venta"));
			headerRow.add(Messages.get("coste"));
			headerRow.add(Messages.get("margen"));
			headerRow.add("%");
			// The new table replaces the panel's content before any data exists; setRows,
			// setGroups and setTotals fill it at the end of this method.
			DataTablePanel2 table=new DataTablePanel2(headerRow, 1);
			controls.setCurrentContent(table);
			currentTable=table;
			currentTable.initialize();
			currentList=null;
		}
		else {
			currentTable=null;
			if(controls.joinByArticle.isSelected()) currentList=articlesList;
			else
				switch (category) {
				case 0:
					currentList=budgetsList;
					break;
				case 1:
					currentList=ordersList;
					break;
				case 2:
					currentList=deliveryNotesList;
					break;
				case 3:
					currentList=invoicesList;
					break;
				}
			// currentList is null here if category is outside 0 to 3 and join-by-article is not
			// selected.
			controls.setCurrentContent(currentList.getPanel());
		}
		// This local shadows the category field, which is why the switch below reads
		// this.category; after it, category names the document definition, not the index.
		DocumentoComercial category=null;
		FilterPanel filter=null;
		switch (this.category) {
		case 0:
			category=BudgetDocument.getStandardInstance();
			filter=budgetsFilter;
			break;
		case 1:
			category=OrderDocument.getStandardInstance();
			filter=ordersFilter;
			break;
		case 2:
			category=AlbaranView.getAlbaran();
			filter=deliveryNotesFilter;
			break;
		case 3:
			category=InvoiceListView.getInvoiceView();
			filter=invoicesFilter;
			break;
		}
		// All seven report options are read from ValueCache on each refresh, so a settings change
		// takes effect on the next refresh without rebuilding the window.
		boolean byReturnSale=
				(Boolean)ValueCache.getByName("margen_rentabilidad_ventas").getValue();
		boolean grossSalePrices=
				(Boolean)ValueCache.getByName("iva_incluido_en_ventas").getValue();
		boolean grossPurchasePrices=
				(Boolean)ValueCache.getByName("iva_incluido_en_compras").getValue();
		int priceDecimals=
				(Integer)ValueCache.getByName("decimales_precios_totales").getValue();
		int countDecimals=
				(Integer)ValueCache.getByName("decimales_cantidades_ventas").getValue();
		int decimals=
				(Integer)ValueCache.getByName("decimales_precios_ventas").getValue();
		int costDecimals=
				(Integer)ValueCache.getByName("decimales_precios_compras").getValue();
		// articleConditions links line column 1 to the article table, and articleFilter extends
		// that link through article column 15, which the ordering uses to reach FamilyTable.
		FilterList articleConditions=new FilterList();
		articleConditions.addCriterion((ListField)category.lineas.getColumn(1), true);
		FilterList articleFilter=articleConditions.copy();
		articleFilter.addCriterion((ListField)Articles.getInstance().getColumn(15), true);
		Vector queryFields=new Vector();
		queryFields.add(new FilterCondition(joinIndex, articleConditions));
		queryFields.add(new FilterCondition(category.lineas.getColumn(1)));
		queryFields.add(new FilterCondition(category.lineas.getColumn(2)));
		queryFields.add(new FilterCondition(category.lineas.getColumn(7)));
		// Column of the article table used as unit cost: 27 by default, or 28, 29 or 86 for the
		// three other price choices. The last-entry and FIFO options overwrite column 4 later
		// anyway.
		int[] fields=new int[1]; fields[0]=27;
		if(controls.grossPriceLastPurchase.isSelected()) fields[0]=28;
		else if(controls.estimatedCostPrice.isSelected()) fields[0]=29;
		else if(controls.lastPurchasePrice.isSelected()) fields[0]=86;
		queryFields.add(new FilterCondition(Articles.getInstance().getColumn(fields[0]), articleConditions));
		// whereFilter joins from line column 0 to the document header, so columns 13–15, the date
		// and the document key are read from the line's own document.
		FilterList whereFilter=new FilterList((ListField)category.lineas.getColumn(0), true);
		queryFields.add(new FilterCondition(category.getColumn(13), whereFilter));
		queryFields.add(new FilterCondition(category.getColumn(14), whereFilter));
		queryFields.add(new FilterCondition(category.getColumn(15), whereFilter));
		queryFields.add(new FilterCondition(category.lineas.getColumn(6)));
		// The line key is queried only in list mode with no join; it becomes the key of the values
		// map handed to the list.
		if(currentList!=null && controls.noJoin.isSelected()) //not joining, add the line key
			queryFields.add(new FilterCondition(category.lineas.getKeyField()));	
		// The document key is queried whenever no join is chosen; margins are later summed per
		// document key into profitByProduct.
		if(controls.noJoin.isSelected()) { //not joining, add the document key
			queryFields.add(new FilterCondition(category.getKeyField(), whereFilter));
			this.profitByProduct=new HashMap();
		}
		// i records where the FIFO line key will sit, and dateField records where the sale date
		// will sit, both before the three discount columns are removed.
		int i = queryFields.size();
		if (controls.fifoPrice.isSelected() || controls.fifoSeparate.isSelected())
			queryFields.add(new FilterCondition(category.lineas.getKeyField()));
		int dateField = queryFields.size();
		queryFields.add(new FilterCondition(category.getColumn(1), whereFilter));
		Vector orderFields=new Vector();
		Vector orderDirections=new Vector();
		orderFields.add(new FilterCondition(FamilyTable.getInstance().getAuxiliaryField(), articleFilter));
		orderDirections.add(SortOrder.ASCENDING);
		orderFields.add(new FilterCondition(joinIndex, articleConditions));
		orderDirections.add(SortOrder.ASCENDING);
		// Added last so that, once the earlier extra columns have been removed, it is the column
		// the table mode uses as group key.
		if(currentTable != null)
			queryFields.add(new FilterCondition(Articles.getInstance().getColumn(15), articleConditions));		
		Vector fieldFilter=new Vector();
		Vector documentKeyLookup = new Vector();
		// The document filter rows and the article filter rows are concatenated into one condition
		// list for the query; the no-join list mode reuses the same list for loadData.
		documentKeyLookup.addAll(filter.getFilteredRows(whereFilter));
		fieldFilter.addAll(documentKeyLookup);
		documentKeyLookup = new Vector();		
		documentKeyLookup.addAll(articlesFilter.getFilteredRows(articleConditions));
		fieldFilter.addAll(documentKeyLookup);
		Vector grossValues=DatabaseSession.getInstance().queryWithLists(category.lineas, queryFields, fieldFilter,0, orderFields, orderDirections, true, false);
		for(int i1=0; i1<grossValues.size(); i1++) { //apply the three document discounts to the total
			long value=((Long)((Value)((Vector)grossValues.elementAt(i1)).elementAt(3)).getValue());
			// Each discount becomes a factor on the 1000000 = 1 scale: with a discount read as
			// 1000 hundredths (10.00), 1000*100 = 100000 and the factor is 900000, so a total of
			// 50 becomes 45 after this discount.
			long discount1=1000000L-
					((CurrencyValue)((Vector)grossValues.elementAt(i1)).elementAt(5)).getCents()*100L;
			long discount2=1000000L-
					((CurrencyValue)((Vector)grossValues.elementAt(i1)).elementAt(6)).getCents()*100L;
			long discount3=1000000L-
					((CurrencyValue)((Vector)grossValues.elementAt(i1)).elementAt(7)).getCents()*100L;
			value=FixedPointMath.multiply(value, discount1);
			value=FixedPointMath.multiply(value, discount2);
			value=FixedPointMath.multiply(value, discount3);
			((Vector)grossValues.elementAt(i1)).setElementAt(
					FixedPointMath.extract(value, priceDecimals), 3);
			((Vector)grossValues.elementAt(i1)).removeElementAt(7);
			((Vector)grossValues.elementAt(i1)).removeElementAt(6);
			((Vector)grossValues.elementAt(i1)).removeElementAt(5);
		}
		i=i-3; //ajusta el decremento en los 3 campos del descuento
		dateField=dateField-3;
		Vector purchasePrices=new Vector();
		// For each sale row, looks up the purchase delivery note line of the same article, limited
		// by a condition on the sale date and ordered by delivery note date descending, taking one
		// row. Its discounted price divided by its quantity replaces the unit cost in column 4.
		if(controls.lastEntryPrice.isSelected()) { //recover last purchase price
			FilterList dateFilter=new FilterList((ListField)PurchaseDeliveryNoteLineTable.getInstance().getColumn(0), true);
			Vector searchCriteria=new Vector();
			searchCriteria.add(new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getColumn(7)));
			searchCriteria.add(new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getColumn(2)));
			searchCriteria.add(new FilterCondition(DeliveryNotes.getInstance().getColumn(13), dateFilter));
			searchCriteria.add(new FilterCondition(DeliveryNotes.getInstance().getColumn(14), dateFilter));
			searchCriteria.add(new FilterCondition(DeliveryNotes.getInstance().getColumn(15), dateFilter));
			searchCriteria.add(new FilterCondition(DeliveryNotes.getInstance().getColumn(1), dateFilter));
			// purchasePrices gets one entry per sale row, in row order: the purchase note date, or
			// an empty CalendarDate when no purchase matched. Later steps index it in parallel
			// with grossValues.
			for(Vector salesRow: ((Vector<Vector>)grossValues)) {
				LongValue code=((ReferenceValue)salesRow.elementAt(1)).getKey();
				CalendarDate date=(CalendarDate)salesRow.elementAt(dateField);
				Vector keys=new Vector();
				keys.add(new FilterNode(new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getColumn(1)), code));
				keys.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getColumn(1), dateFilter), date, 4));
				Vector lastPurchase=DatabaseSession.getInstance().queryFirstSorted(
						PurchaseDeliveryNoteLineTable.getInstance(), 
						searchCriteria,
						keys,
						1, 
						new FilterCondition(DeliveryNotes.getInstance().getColumn(1), dateFilter),
						SortOrder.DESCENDING);
				if(lastPurchase.size()>0) {
					long priceValue=((Long)((Value)((Vector)lastPurchase.firstElement()).elementAt(0)).getValue());
					long qty=((Long)((Value)((Vector)lastPurchase.firstElement()).elementAt(1)).getValue());
					long discount1=1000000L-
							((CurrencyValue)((Vector)lastPurchase.firstElement()).elementAt(2)).getCents()*100L;
					long discount2=1000000L-
							((CurrencyValue)((Vector)lastPurchase.firstElement()).elementAt(3)).getCents()*100L;
					long discount3=1000000L-
							((CurrencyValue)((Vector)lastPurchase.firstElement()).elementAt(4)).getCents()*100L;
					priceValue=FixedPointMath.multiply(priceValue, discount1);
					priceValue=FixedPointMath.multiply(priceValue, discount2);
					priceValue=FixedPointMath.multiply(priceValue, discount3);
					// The discounts are applied to the purchase line's value before dividing by
					// its quantity; for example, a value of 100 with a 10 percent discount over 4
					// units gives a cost of 22.5 per unit.
					priceValue=FixedPointMath.divide(priceValue, qty);
					salesRow.setElementAt(FixedPointMath.extract(priceValue, costDecimals), 4);
					purchasePrices.add((Value)((Vector)lastPurchase.firstElement()).elementAt(5));
				}
				else purchasePrices.add(new CalendarDate(false));
			}
		}
		else if (controls.fifoPrice.isSelected()) {
			// The FIFO cost for the whole line quantity is divided by that quantity to give a unit
			// cost, then the line key at column i is dropped so all rows have the same width
			// again.
			for (Vector salesRow : ((Vector<Vector>) grossValues)) {
				LongValue value = (LongValue) salesRow.get(i);
				LongValue article = ((ReferenceValue) salesRow.get(1)).getKey();
				DecimalValue qty = (DecimalValue) salesRow.get(2);
				salesRow.setElementAt(FixedPointMath.extract(
						FixedPointMath.divide(StockValuation.computeUnitCost(value, article, qty).getAmount(),
								qty.getAmount()), costDecimals), 4);
				salesRow.removeElementAt(i);
			}
		}
		else if (controls.fifoSeparate.isSelected()) { //split each row by its cost layers
			Vector costLayers;
			// Splits each line into one row per cost layer returned by listCostLayers. index
			// advances by the layer count, skipping the rows just inserted. Copies are inserted
			// before the original, which keeps moving one place down until the last layer rewrites
			// it in place. Example: 10 units for 100 with layers 6 at 4 and 4 at 5 give rows (6,
			// total 60, cost 4) and (4, total 40, cost 5).
			for(int index = 0; index<grossValues.size(); index += costLayers.size()) {
				LongValue value=(LongValue)((Vector)(grossValues.get(index))).get(i);
				LongValue article=((ReferenceValue)((Vector)(grossValues.get(index))).get(1)).getKey();
				DecimalValue qty=(DecimalValue)((Vector)(grossValues.get(index))).get(2);
				// Despite its name, totalValue is the unit sale price (line total divided by
				// quantity); each layer row's total is this price times the layer quantity.
				long totalValue = FixedPointMath.divide(((DecimalValue)((Vector)(grossValues.get(index))).get(3)).getAmount(),
								qty.getAmount());
				costLayers = StockValuation.listCostLayers(value, article, qty);
				for(int row = 0; row<costLayers.size(); row++) {
					if(row+1<costLayers.size()) {
						Vector addrow=new Vector((Collection) grossValues.get(index+row));
						addrow.setElementAt(new DecimalValue((Long)((CalculationResult)costLayers.get(row)).getQuantity(), countDecimals), 2);
						addrow.setElementAt(new DecimalValue((Long)((CalculationResult)costLayers.get(row)).getUnitCost(), costDecimals), 4);
						addrow.setElementAt(new DecimalValue(FixedPointMath.multiply(
								totalValue, (Long)((CalculationResult) costLayers.get(row)).getQuantity()), priceDecimals), 3);
						addrow.removeElementAt(i);
						grossValues.insertElementAt(addrow, index+row);
					}
					else {
						(((Vector)(grossValues.get(index+row)))).setElementAt(new DecimalValue((Long)((CalculationResult)costLayers.get(row)).getQuantity(), countDecimals), 2);
						(((Vector)(grossValues.get(index+row)))).setElementAt(new DecimalValue((Long)((CalculationResult)costLayers.get(row)).getUnitCost(), costDecimals), 4);
						(((Vector)(grossValues.get(index+row)))).setElementAt(new DecimalValue(FixedPointMath.multiply(
								totalValue, (Long)((CalculationResult) costLayers.get(row)).getQuantity()), priceDecimals), 3);
						(((Vector)(grossValues.get(index+row)))).removeElementAt(i);
					}
				}
			}	
		}
		// Folds every later row of the same article into the first one, summing quantity and sale
		// total. Cost is kept as a quantity-weighted sum and divided back into a unit cost, and
		// the latest sale date is kept. Rows are scanned backwards so removeElementAt(j) does not
		// shift rows still to be checked.
		if(controls.joinByArticle.isSelected()) { //keep one row for item
			for(int i1=0; i1<grossValues.size(); i1++) {
				long key=(Long)((Value)((Vector)grossValues.elementAt(i1)).elementAt(1)).getValue();
				long qty=(Long)((Value)((Vector)grossValues.elementAt(i1)).elementAt(2)).getValue();
				long total=(Long)((Value)((Vector)grossValues.elementAt(i1)).elementAt(3)).getValue();
				long costTotal=FixedPointMath.multiply(
						(Long)((Value)((Vector)grossValues.elementAt(i1)).elementAt(4)).getValue(), 
						(Long)((Value)((Vector)grossValues.elementAt(i1)).elementAt(2)).getValue());
				CalendarDate lastEntry=(CalendarDate)((Vector)grossValues.elementAt(i1)).elementAt(6);
				for(int j=grossValues.size()-1; j>i1; j--) {
					if((Long)((Value)((Vector)grossValues.elementAt(j)).elementAt(1)).getValue()==key) {
						qty=qty+(Long)((Value)((Vector)grossValues.elementAt(j)).elementAt(2)).getValue();
						total=total+(Long)((Value)((Vector)grossValues.elementAt(j)).elementAt(3)).getValue();
						costTotal=costTotal
								+ FixedPointMath.multiply(((Long)((Value)((Vector)grossValues.elementAt(j))
										.elementAt(4)).getValue()), 
										((Long)((Value)((Vector)grossValues.elementAt(j)).elementAt(2)).getValue()));
						CalendarDate d=(CalendarDate)((Vector)grossValues.elementAt(j)).elementAt(6);
						if(d.compareWith(lastEntry)>0) lastEntry=d;
						grossValues.removeElementAt(j);
					}
				}
				// Weighted average cost: 2 units at 10 and 3 units at 20 give 20 + 60 = 80,
				// divided by 5 gives 16.
				costTotal=FixedPointMath.divide(costTotal, qty);
				((Vector)grossValues.elementAt(i1)).setElementAt(//unit cost
						FixedPointMath.extract(costTotal, ((DecimalValue)((Vector)grossValues.elementAt(i1)).elementAt(4)).getDecimals()), 4); 
				((Vector)grossValues.elementAt(i1)).setElementAt(lastEntry, 6); //date
				((Vector)grossValues.elementAt(i1)).setElementAt( //quantity
						FixedPointMath.extract(qty, ((DecimalValue)((Vector)grossValues.elementAt(i1)).elementAt(2)).getDecimals()), 2);
				((Vector)grossValues.elementAt(i1)).setElementAt(
						FixedPointMath.extract(total, ((DecimalValue)((Vector)grossValues.elementAt(i1)).elementAt(3)).getDecimals()), 3);
			}
		}
		// VAT is removed only when sale and purchase prices differ in including it, and only from
		// the side that includes it. A rate of 21.00 gives a divisor of 1210000, so a gross 121.00
		// becomes 100.00. When both sides match, both are compared as they stand.
		if(grossSalePrices!=grossPurchasePrices) { //remove VAT from the side that includes it
			int totalField= grossSalePrices ? 3 : 4;
			for(Vector salesRow: ((Vector<Vector>)grossValues)) {
				DecimalValue amount=(DecimalValue)salesRow.get(totalField);
				CurrencyValue costRate=(CurrencyValue)salesRow.get(5);
				salesRow.setElementAt(FixedPointMath.extract(
						FixedPointMath.divide(
						amount.getAmount(), 
						1000000L+costRate.getCents()*100L), amount.getDecimals()), 
						totalField);
				salesRow.removeElementAt(5);
			}
		}
		else //remove the VAT rate field
			for(Vector salesRow: ((Vector<Vector>)grossValues))
				salesRow.removeElementAt(5);
		// Merges rows of the same article whose unit sale price, rounded to the price step, and
		// whose unit cost are equal, summing quantity and total and keeping the latest date. The
		// date sits at column 5 here because the VAT column has already been removed.
		if(controls.joinByArticleAndPrice.isSelected()) { //keep one row for item and price
			for(int i1=0; i1<grossValues.size(); i1++) {
				long key=(Long)((Value)((Vector)grossValues.elementAt(i1)).elementAt(1)).getValue();
				long qty= (Long)((Value) ((Vector) grossValues.elementAt(i1)).elementAt(2)).getValue();
				long total=(Long)((Value)((Vector)grossValues.elementAt(i1)).elementAt(3)).getValue();
				long cost= (Long)((Value) ((Vector) grossValues.elementAt(i1)).elementAt(4)).getValue();
				long actualPrice = FixedPointMath.divide(total, qty);
				// The step is one unit of the last price decimal: with 2 decimals it is
				// 1000000/100 = 10000, that is 0.01. A larger value from the rounding selector
				// replaces it.
				long priceStep=1000000/(int)Math.pow(10, decimals);
				if(controls.roundingSelector.getDecimalValue()!=null && 
						controls.roundingSelector.getDecimalValue().getAmount()>priceStep)
					priceStep=controls.roundingSelector.getDecimalValue().getAmount();
				// Adds half a step and cuts off the remainder to round to the nearest step: 12.345
				// with step 0.01 becomes 12350000 and stays 12.35.
				actualPrice=actualPrice+priceStep/2;
				actualPrice=actualPrice-actualPrice%priceStep; //round according to price decimals
				CalendarDate lastEntry=(CalendarDate)((Vector)grossValues.elementAt(i1)).elementAt(5);
				for(int j=grossValues.size()-1; j>i1; j--) {
					if((Long)((Value)((Vector)grossValues.elementAt(j)).elementAt(1)).getValue()==key) {
						long qty2=(Long)((Value)((Vector)grossValues.elementAt(j)).elementAt(2)).getValue();
						long total2=(Long)((Value)((Vector)grossValues.elementAt(j)).elementAt(3)).getValue();
						long price2=FixedPointMath.divide(total2, qty2);
						long cost2= (Long)((Value) ((Vector) grossValues.elementAt(j)).elementAt(4)).getValue();
						price2=price2+priceStep/2;
						price2=price2-price2%priceStep; //round according to price decimals
						if(actualPrice==price2 && cost == cost2) { //compare rounded
							qty=qty+(Long)((Value)((Vector)grossValues.elementAt(j)).elementAt(2)).getValue();
							total=total+(Long)((Value)((Vector)grossValues.elementAt(j)).elementAt(3)).getValue();
							CalendarDate d=(CalendarDate)((Vector)grossValues.elementAt(j)).elementAt(5);
							if(d.compareWith(lastEntry)>0) lastEntry=d;
							grossValues.removeElementAt(j);
							// Removing the same index keeps purchasePrices aligned with
							// grossValues after a merge.
							if(!purchasePrices.isEmpty()) purchasePrices.removeElementAt(j);
						}
					}
				}
				((Vector) grossValues.elementAt(i1)).setElementAt(lastEntry, 5); //date
				((Vector) grossValues.elementAt(i1)).setElementAt( //quantity
						FixedPointMath.extract(qty,
								((DecimalValue) ((Vector) grossValues.elementAt(i1)).elementAt(2)).getDecimals()),
						2);
				((Vector) grossValues.elementAt(i1)).setElementAt(FixedPointMath.extract(total,
						((DecimalValue) ((Vector) grossValues.elementAt(i1)).elementAt(3)).getDecimals()), 3);
			}
			if(currentTable != null) {
				// The purchase dates are appended to the rows so the sort moves them with their
				// rows; afterwards they are taken back in the new order, keeping purchasePrices
				// parallel.
				if(!purchasePrices.isEmpty())
					for(int i1=0; i1<grossValues.size(); i1++) { //add the last entry date
						((Vector) grossValues.elementAt(i1)).add(((Value) purchasePrices.elementAt(i1)));
					}
				// Sorts by the code of the column-15 reference (the group key), then by the join
				// field, then by sale date, then by purchase date when one was collected.
				grossValues.sort((Comparator<Vector>) (r1, r2)->{
					int c=((ReferenceValue)r1.elementAt(6)).getCode().compareValues(((ReferenceValue)r2.elementAt(6)).getCode());
					if(c!=0) return c;
					c=((Value)r1.elementAt(0)).compareTo((Value)r2.elementAt(0));
					if(c!=0) return c;
					c=((Value)r1.elementAt(5)).compareTo((Value)r2.elementAt(5));
					if(c!=0) return c;
					if(!purchasePrices.isEmpty())
						c=((Value)r1.lastElement()).compareTo((Value)r2.lastElement());
					return c;
				});
				if(!purchasePrices.isEmpty()) { //remove the last entry date, the list is sorted
					purchasePrices.clear();
					for(int i1=0; i1<grossValues.size(); i1++) {
						purchasePrices.add((Value)((Vector) grossValues.elementAt(i1)).lastElement());
						((Vector) grossValues.elementAt(i1)).removeElementAt(((Vector) grossValues.elementAt(i1)).size()-1);
					}
				}
			}
		}
		// Table mode: each row gets its margin and percentage and is placed into a group keyed by
		// its column-15 reference. Group sums and a grand total row are built alongside.
		if(currentTable != null) { //add and format values for tables, margin, margin percentage...
			long grandTotalSale=0;
			long grandTotalMarginSales=0;
			long grandTotalQty=0;
			Vector headerValues=new Vector();
			Vector quantities=new Vector();
			Vector costs=new Vector();
			Vector totals=new Vector();
			Vector groups=new Vector();
			for(int i1=0; i1<grossValues.size(); i1++) {  //compute margin and margin percentage
				long grossSale=(Long)((Value)((Vector) grossValues.elementAt(i1)).elementAt(3)).getValue();
				grandTotalSale+=grossSale;
				long unitCost=(Long)((Value)((Vector) grossValues.elementAt(i1)).elementAt(4)).getValue();
				long qty= (Long)((Value) ((Vector) grossValues.elementAt(i1)).elementAt(2)).getValue();
				grandTotalQty=grandTotalQty+qty;
				long grossCost= FixedPointMath.multiply(unitCost, qty);
				grandTotalMarginSales+=grossCost;
				long margin = grossSale-grossCost;
				long marginPercent;
				// The percentage base is the sale when the margin-on-sales setting is on,
				// otherwise the cost: sale 100 and cost 80 give 20 percent on sales or 25 percent
				// on cost. A zero base yields 0 instead of dividing.
				if(byReturnSale) {
					if (grossSale==0)
						marginPercent= 0L;
					else
						marginPercent= FixedPointMath.toCents(margin*100, grossSale);
				}
				else {
					if (grossCost==0)
						marginPercent= 0L;
					else
						marginPercent= FixedPointMath.toCents(margin*100, grossCost);					
				}
				Vector replaceRow=null;
				// The key taken here is the document key added for the no-join option; the margin
				// of every row of the same document is summed into one DecimalValue.
				if(controls.noJoin.isSelected()) {
					Long lineKey= (Long)((Value)((Vector) grossValues.elementAt(i1)).elementAt(5)).getValue();
					((Vector) grossValues.elementAt(i1)).removeElementAt(5);
					if(profitByProduct.containsKey(lineKey)) ((DecimalValue)profitByProduct.get(lineKey)).add(FixedPointMath.extract(margin, priceDecimals));
					else profitByProduct.put(lineKey, FixedPointMath.extract(margin, priceDecimals));
				}
				CalendarDate date=(CalendarDate)((Vector) grossValues.elementAt(i1)).elementAt(5);
				((Vector) grossValues.elementAt(i1)).removeElementAt(5);
				ReferenceValue key=(ReferenceValue)((Vector) grossValues.elementAt(i1)).elementAt(5);
				((Vector) grossValues.elementAt(i1)).removeElementAt(5);
				// Groups are found by linear search over the reference values seen so far, so a
				// group's position follows the first row met for it in the sorted list.
				int row=headerValues.indexOf(key);
				if(row==-1) { //initiate group
					row=headerValues.size();
					headerValues.add(key);
					groups.add(new Vector());
					quantities.add(new DecimalValue(0L, priceDecimals));
					costs.add(new DecimalValue(0L, priceDecimals));
					totals.add(new DecimalValue(0L, priceDecimals));
				}
				((Vector) grossValues.elementAt(i1)).setElementAt( //cost total
						FixedPointMath.extract(grossCost, priceDecimals), 4);
				((Vector) grossValues.elementAt(i1)).add( //total	minus cost
						FixedPointMath.extract(margin, priceDecimals));
				((Vector) grossValues.elementAt(i1)).add( //margin percentage
						FixedPointMath.extractPercent(marginPercent, 2));
				((Vector) grossValues.elementAt(i1)).insertElementAt( //price
						FixedPointMath.extract(FixedPointMath.divide(grossSale, qty), decimals), 2);
				((Vector) grossValues.elementAt(i1)).insertElementAt(
						FixedPointMath.extract(unitCost, costDecimals), 3);
				((Vector) grossValues.elementAt(i1)).insertElementAt( //price minus cost
						FixedPointMath.extract(FixedPointMath.divide(grossSale, qty)-unitCost, costDecimals), 4);
				((Vector) grossValues.elementAt(i1)).setElementAt( //article instead of reference
						((ReferenceValue)((Vector) grossValues.elementAt(i1)).elementAt(1)).getTag(), 1);
				if(!controls.noJoin.isSelected()) ((Vector) grossValues.elementAt(i1)).insertElementAt(date, 2);
				if(controls.lastEntryPrice.isSelected())
					((Vector) grossValues.elementAt(i1)).insertElementAt(
							(Value)purchasePrices.elementAt(i1), controls.noJoin.isSelected() ? 3 : 4);
				((Vector) groups.elementAt(row)).add(((Vector) grossValues.elementAt(i1)));
				((DecimalValue)quantities.elementAt(row)).add(new DecimalValue(qty, 6));
				((DecimalValue)costs.elementAt(row)).add(new DecimalValue(grossCost, 6));
				((DecimalValue)totals.elementAt(row)).add(new DecimalValue(grossSale, 6));
			}
			Vector grandTotal = new Vector();
			grandTotal.add(new TextValue(""));
			// The label carries the number of rows left after any merging or splitting.
			grandTotal.add(new TextValue(Messages.get("total")+" ("+grossValues.size()+")"));
			if(!controls.noJoin.isSelected()) grandTotal.add(new TextValue("")); //date
			grandTotal.add(new TextValue("")); //price
			if(controls.lastEntryPrice.isSelected()) grandTotal.add(new TextValue("")); //last purchase
			grandTotal.add(new TextValue("")); //cost
			grandTotal.add(new TextValue("")); //margin
			grandTotal.add(FixedPointMath.extract(grandTotalQty,
					countDecimals)); //quantity
			grandTotal.add(FixedPointMath.extract(grandTotalSale, priceDecimals)); //total
			grandTotal.add(FixedPointMath.extract(grandTotalMarginSales,
					priceDecimals)); //costs
			long grossMargin = grandTotalSale-grandTotalMarginSales;
			grandTotal.add(FixedPointMath.extract(grossMargin, priceDecimals)); //margin
			long grossMarginPercent;
			if(byReturnSale) {
				if (grandTotalSale==0)
					grossMarginPercent= 0L;
				else
					grossMarginPercent= FixedPointMath.toCents(grossMargin*100, grandTotalSale);
			}
			else {
				if (grandTotalMarginSales==0)
					grossMarginPercent= 0L;
				else
					grossMarginPercent= FixedPointMath.toCents(grossMargin*100, grandTotalMarginSales);					
			}
			grandTotal.add(FixedPointMath.extractPercent(grossMarginPercent, 2)); //margin percentage
			Vector formattedValues=new Vector();
			// Builds one summary line per group with its code, tag, blank cells for the per-row
			// columns and the summed quantity, total, cost, margin and percentage. The percentage
			// uses the same base choice as the rows. The loop reuses i, which is no longer needed
			// as a column index.
			for(i=0; i<headerValues.size(); i++) { //compute margin and margin percentage
				formattedValues.add(new Vector());
				((Vector) formattedValues.lastElement()).add(((ReferenceValue)headerValues.elementAt(i)).getCode());
				((Vector) formattedValues.lastElement()).add(((ReferenceValue)headerValues.elementAt(i)).getTag());
				if(!controls.noJoin.isSelected()) ((Vector) formattedValues.lastElement()).add(new TextValue("")); //date
				((Vector) formattedValues.lastElement()).add(new TextValue("")); //price
				if(controls.lastEntryPrice.isSelected()) ((Vector) formattedValues.lastElement()).add(new TextValue("")); //last purchase
				((Vector) formattedValues.lastElement()).add(new TextValue("")); //cost
				((Vector) formattedValues.lastElement()).add(new TextValue("")); //margin
				((Vector) formattedValues.lastElement()).add((Value)quantities.elementAt(i)); //quantity
				((Vector) formattedValues.lastElement()).add((Value)totals.elementAt(i)); //total
				((Vector) formattedValues.lastElement()).add((Value)costs.elementAt(i)); //cost
				((Vector) formattedValues.lastElement()).add(FixedPointMath.extract(
						((DecimalValue)totals.elementAt(i)).getAmount()-
						((DecimalValue)costs.elementAt(i)).getAmount(), priceDecimals));//margin
				long groupMargin = ((DecimalValue)totals.elementAt(i)).getAmount()-((DecimalValue)costs.elementAt(i)).getAmount();
				long groupMarginPercentage;
				if(byReturnSale) {
					if (((DecimalValue)totals.elementAt(i)).getAmount()==0)
						groupMarginPercentage= 0L;
					else
						groupMarginPercentage= FixedPointMath.toCents(groupMargin*100, ((DecimalValue)totals.elementAt(i)).getAmount());
				}
				else { 
					if (((DecimalValue)costs.elementAt(i)).getAmount()==0)
						groupMarginPercentage= 0L;
					else 
						groupMarginPercentage= FixedPointMath.toCents(groupMargin*100, ((DecimalValue)costs.elementAt(i)).getAmount());
				}
				((Vector) formattedValues.lastElement()).add(FixedPointMath.extractPercent(groupMarginPercentage, 2)); //margin percentage
			}
			// Rows, groups and totals are set together; each group summary line at position n
			// matches groups element n.
			currentTable.setRows(formattedValues);
			currentTable.setGroups(groups);
			currentTable.setTotals(grandTotal);
		}		
		else { //add and format values for tables, margin, margin percentage...
			// List mode applies the same margin and column changes as table mode, without grouping
			// or a total row. It then builds a map from key to display cells for currentList.
			for(int i1=0; i1<grossValues.size(); i1++) {  //compute margin and margin percentage
				long grossSale=(Long)((Value)((Vector) grossValues.elementAt(i1)).elementAt(3)).getValue();
				long unitCost=(Long)((Value)((Vector) grossValues.elementAt(i1)).elementAt(4)).getValue();
				long qty= (Long)((Value) ((Vector) grossValues.elementAt(i1)).elementAt(2)).getValue();
				long grossCost= FixedPointMath.multiply(unitCost, qty);
				long margin = grossSale-grossCost;
				long marginPercent;
				if(byReturnSale) {
					if (grossSale==0)
						marginPercent= 0L;
					else
						marginPercent= FixedPointMath.toCents(margin*100, grossSale);
				}
				else {
					if (grossCost==0)
						marginPercent= 0L;
					else
						marginPercent= FixedPointMath.toCents(margin*100, grossCost);					
				}
				CalendarDate date;
				if(controls.noJoin.isSelected()) {
					// With no join, column 6 is the document key and column 5 the line key; taking
					// the document key first leaves the date at 6 and the line key at 5.
					Long lineKey= (Long)((Value)((Vector) grossValues.elementAt(i1)).elementAt(6)).getValue();
					((Vector) grossValues.elementAt(i1)).removeElementAt(6);
					date=(CalendarDate)((Vector) grossValues.elementAt(i1)).elementAt(6);
					((Vector) grossValues.elementAt(i1)).removeElementAt(6);
					if(profitByProduct.containsKey(lineKey)) ((DecimalValue)profitByProduct.get(lineKey)).add(FixedPointMath.extract(margin, priceDecimals));
					else profitByProduct.put(lineKey, FixedPointMath.extract(margin, priceDecimals));
				}
				else {
					date=(CalendarDate)((Vector) grossValues.elementAt(i1)).elementAt(5);
					((Vector) grossValues.elementAt(i1)).removeElementAt(5);
				}
				((Vector) grossValues.elementAt(i1)).setElementAt( //cost total
						FixedPointMath.extract(grossCost, priceDecimals), 4);
				((Vector) grossValues.elementAt(i1)).add( //total minus cost
						FixedPointMath.extract(margin, priceDecimals));
				((Vector) grossValues.elementAt(i1)).add( //margin percentage
						FixedPointMath.extractPercent(marginPercent, 2));
				((Vector) grossValues.elementAt(i1)).insertElementAt( //price
						FixedPointMath.extract(FixedPointMath.divide(grossSale, qty), decimals), 2);
				((Vector) grossValues.elementAt(i1)).insertElementAt(
						FixedPointMath.extract(unitCost, costDecimals), 3);
				((Vector) grossValues.elementAt(i1)).insertElementAt( //price minus cost
						FixedPointMath.extract(FixedPointMath.divide(grossSale, qty)-unitCost, costDecimals), 4);
				// Without the no-join option, rows keep the sale date at column 2 and the line key
				// is absent, so the map below is keyed by article.
				if(!controls.noJoin.isSelected()) ((Vector) grossValues.elementAt(i1)).insertElementAt(date, 2);
			}
			Vector headers=new Vector();
			if(!controls.noJoin.isSelected()) headers.add(Messages.get("ultimaVenta"));
			headers.add(Messages.format("precioDeVenta1", new String[] {""}));
			if(controls.lastEntryPrice.isSelected()) headers.add(Messages.get("ultimaEntrada"));
			headers.add(Messages.get("precioDeCoste"));
			headers.add(Messages.get("diferencia"));
			headers.add(Messages.get("cantidad"));
			headers.add(Messages.get("venta"));
			headers.add(Messages.get("coste"));
			headers.add(Messages.get("margen"));
			headers.add("%");
			HashMap values=new HashMap();
			Vector articles=new Vector();
			// Each map entry holds only the computed cells, in the order of headers. With no join,
			// the line key at column 8 keys the entry; otherwise the article key at column 1 keys
			// it, and a later line with the same article would overwrite an earlier one.
			for(int i1=0; i1<grossValues.size(); i1++) {
				Vector row=new Vector();
				row.add((Value)((Vector) grossValues.elementAt(i1)).elementAt(2));
				if(controls.lastEntryPrice.isSelected() && controls.noJoin.isSelected()) row.add((Value)purchasePrices.elementAt(i1));
				row.add((Value)((Vector) grossValues.elementAt(i1)).elementAt(3));
				if(controls.lastEntryPrice.isSelected() && !controls.noJoin.isSelected()) row.add((Value)purchasePrices.elementAt(i1));
				row.add((Value)((Vector) grossValues.elementAt(i1)).elementAt(4));
				row.add((Value)((Vector) grossValues.elementAt(i1)).elementAt(5));
				row.add((Value)((Vector) grossValues.elementAt(i1)).elementAt(6));
				row.add((Value)((Vector) grossValues.elementAt(i1)).elementAt(7));
				if(controls.noJoin.isSelected()) {
					row.add((Value)((Vector) grossValues.elementAt(i1)).elementAt(9));
					row.add((Value)((Vector) grossValues.elementAt(i1)).elementAt(10));
					values.put((Long)((Value)((Vector) grossValues.elementAt(i1)).elementAt(8)).getValue(), row);
				}
				else {
					row.add((Value)((Vector) grossValues.elementAt(i1)).elementAt(8));
					row.add((Value)((Vector) grossValues.elementAt(i1)).elementAt(9));
					row.add((Value)((Vector) grossValues.elementAt(i1)).elementAt(10));
					values.put((Long)((Value)((Vector) grossValues.elementAt(i1)).elementAt(1)).getValue(), row);
					articles.add(((ReferenceValue)((Vector) grossValues.elementAt(i1)).elementAt(1)).getKey());
				}
			}
			if(controls.noJoin.isSelected()) {
				currentList.loadData(fieldFilter, values, headers);
			}
			else {
				// This local list of conditions shadows the articlesFilter field; it limits the
				// article list to the articles found in the query.
				Vector articlesFilter=new Vector();
				articlesFilter.add(new FilterNode(new FilterCondition(Articles.getInstance().getKeyField()), articles));
				currentList.loadData(articlesFilter, values, headers);
			}
		}
		controls.headerPanel.refreshLayout();
		// The save button appears only when no join is chosen, at least one margin was collected
		// and FIFO-separate is off.
		if(controls.noJoin.isSelected() && !profitByProduct.isEmpty() && !controls.fifoSeparate.isSelected()) {
			saveButton=new ImageButton("guardar.png", ThemeManager.largeSpacing);
			saveButton.setTooltip(Messages.get("guardar"));
			// The document definition is copied into a local so the listener captures the category
			// current at this refresh.
			DocumentoComercial tmp=category;
			saveButton.addActionListener((e3)->{
				ProgressDialog progress=
						new ProgressDialog(Messages.get("rentabilidad"), false, false);
				// The progress dialog is shown only for more than one document; its maximum is the
				// number of collected documents.
				if(profitByProduct.entrySet().size()>1) {
					progress.setProgress(profitByProduct.entrySet().size());
					progress.showDialog();
				}
				new BulkActionThread(this, "Rentabilidad", tmp, progress, e3).start();
			});
			controls.headerPanel.addButton(saveButton);
		}	
	}
	
	/**
	 * Opens the report, refreshes it and fires the save button's first listener with an event
	 * whose source is a. It relies on refresh having created saveButton, which needs the no-join
	 * option and at least one collected margin.
	 */
	public static void show(int category, Vector filterRows, ActionListener a) {
		ProfitabilityReport report=new ProfitabilityReport(category, filterRows);
		report.refresh();
		ActionEvent e=new ActionEvent(a, 0, "");
		report.saveButton.getButton().getActionListeners()[0].actionPerformed(e);
	}
	
	@Override
	public void setReadOnly(boolean ro) {
		if(ro) {
			String tableHtml="";
			if(currentTable!=null) tableHtml=currentTable.toHtml();
			else if(currentList!=null)	tableHtml=currentList.getSummaryHtml();
			String report2="<html><head><title>"+controls.headerPanel.titleField.getText()+"</title>";
			report2+=ThemeManager.htmlStyle;
			report2+="</head><body><h1>"+controls.headerPanel.titleField.getText()+"</h1>";
			report2+=tableHtml;
			report2+="</body></html>";
			File reportTable=FileDialogs.createTempExportable("tabla", ".html", new TextValue(report2));
			DeviceUtils.openFile(reportTable);
			// The file is only marked for deletion at JVM exit, so the opened viewer can still
			// read it.
			reportTable.deleteOnExit();
		}
		else {
			String title=controls.headerPanel.titleField.getText();
			Vector headers=new Vector();
			Vector selectionParameters=new Vector();
			// The cases have no break, so starting at the current category the filter of that
			// category and of every later one is listed when non-empty; category 0 can therefore
			// list all four.
			switch (category) {
			case 0:
				Vector selectionRow=budgetsFilter.getFilterItems();
				if(selectionRow.size()>0) {
					headers.add(Messages.format("filtroDe1", new String[]{Messages.get("presupuestos")}));
					selectionParameters.add(selectionRow);
				}
			case 1:
				selectionRow=ordersFilter.getFilterItems();
				if(selectionRow.size()>0) {
					headers.add(Messages.format("filtroDe1", new String[]{Messages.get("pedidos")}));
					selectionParameters.add(selectionRow);
				}
			case 2:
				selectionRow=deliveryNotesFilter.getFilterItems();
				if(selectionRow.size()>0) {
					headers.add(Messages.format("filtroDe1", new String[]{Messages.get("albaranes")}));
					selectionParameters.add(selectionRow);
				}
			case 3:
				selectionRow=invoicesFilter.getFilterItems();
				if(selectionRow.size()>0) {
					headers.add(Messages.format("filtroDe1", new String[]{Messages.get("facturas")}));
					selectionParameters.add(selectionRow);
				} 
			}
			Vector selectionRow = articlesFilter.getFilterItems();
			if(selectionRow.size()>0) {
				headers.add(Messages.format("filtroDe1", new String[]{Messages.get("articulos")}));
				selectionParameters.add(selectionRow);
			}
			// The options section holds two lists: the text of the first selected cost option,
			// then the text of the selected join option.
			headers.add(Messages.get("opciones"));
			selectionParameters.add(new Vector());
			((Vector)selectionParameters.lastElement()).add(new Vector());
			if(controls.netPriceLastPurchase.isSelected())
				((Vector)((Vector)selectionParameters.lastElement()).lastElement()).
				add(controls.netPriceLastPurchase.getInput().getText());
			else
				if(controls.grossPriceLastPurchase.isSelected()) 
					((Vector)((Vector)selectionParameters.lastElement()).lastElement()).
					add(controls.grossPriceLastPurchase.getInput().getText());
				else
					if(controls.estimatedCostPrice.isSelected())
						((Vector)((Vector)selectionParameters.lastElement()).lastElement()).
						add(controls.estimatedCostPrice.getInput().getText());
					else
						if(controls.lastPurchasePrice.isSelected()) 
							((Vector)((Vector)selectionParameters.lastElement()).lastElement()).
							add(controls.lastPurchasePrice.getInput().getText());
						else
							if(controls.lastEntryPrice.isSelected())
								((Vector)((Vector)selectionParameters.lastElement()).lastElement()).
								add(controls.lastEntryPrice.getInput().getText());
							else
								if(controls.fifoPrice.isSelected())
									((Vector)((Vector)selectionParameters.lastElement()).lastElement()).
									add(controls.fifoPrice.getInput().getText());
								else
									if(controls.fifoSeparate.isSelected())
										((Vector)((Vector)selectionParameters.lastElement()).lastElement()).
										add(controls.fifoSeparate.getInput().getText());
			((Vector)selectionParameters.lastElement()).add(new Vector());
			if(controls.noJoin.isSelected())
				((Vector)((Vector)selectionParameters.lastElement()).lastElement()).
				add(controls.noJoin.getInput().getText());
			else
				if(controls.joinByArticle.isSelected()) 
					((Vector)((Vector)selectionParameters.lastElement()).lastElement()).
					add(controls.joinByArticle.getInput().getText());
				else 
					((Vector)((Vector)selectionParameters.lastElement()).lastElement()).
					add(controls.joinByArticleAndPrice.getInput().getText()); 
			PrintLayout layout=
					ReportBuilder.buildLayout(headers, selectionParameters, currentList, currentTable,
							ReportBuilder.createPrintSettings(title, headers, selectionParameters));
			// buildLayout may return null, in which case no preview is shown.
			if (layout!=null)
				ReportBuilder.showPreview(1, vars->{return layout;});
		}
	}
	@Override
	public void setMode(int m) {}
	@Override
	public void setSource(ComponentPanel c) {
		PopupMenuPanel panel=new PopupMenuPanel();
		panel.addChild(new SmallActionMenuItem(null, Messages.format("rentabilidadDe1", new String[]{Messages.get("presupuestos")}),
				(e)->{selectCategory(0);}));
		panel.addChild(new SmallActionMenuItem(null, Messages.format("rentabilidadDe1", new String[]{Messages.get("pedidos")}),
				(e)->{selectCategory(1);}));
		panel.addChild(new SmallActionMenuItem(null, Messages.format("rentabilidadDe1", new String[]{Messages.get("albaranes")}),
				(e)->{selectCategory(2);}));
		panel.addChild(new SmallActionMenuItem(null, Messages.format("rentabilidadDe1", new String[]{Messages.get("facturas")}),
				(e)->{selectCategory(3);}));
		panel.showAt(c, 10, 10);
	}
	/**
	 * Switching category retitles the panel, shows only that category's document filter, clears
	 * any shown data and allows the FIFO options only for category 2. If a FIFO option was
	 * selected for another category, net purchase price is selected instead, since refresh reads
	 * FIFO line keys only in this category.
	 */
	private void selectCategory(int category) {
		this.category=category;
		switch (category) {
		case 0:
			this.controls.headerPanel.titleField.setText(Messages.format("rentabilidadDe1", new String[]{Messages.get("presupuestos")}));
			break;
		case 1:
			this.controls.headerPanel.titleField.setText(Messages.format("rentabilidadDe1", new String[]{Messages.get("pedidos")}));
			break;
		case 2:
			this.controls.headerPanel.titleField.setText(Messages.format("rentabilidadDe1", new String[]{Messages.get("albaranes")}));
			break;
		case 3:
			this.controls.headerPanel.titleField.setText(Messages.format("rentabilidadDe1", new String[]{Messages.get("facturas")}));
			break;
		}
		budgetsFilter.getFilterView().setVisible(category==0);
		this.ordersFilter.getFilterView().setVisible(category==1);
		this.deliveryNotesFilter.getFilterView().setVisible(category==2);
		this.invoicesFilter.getFilterView().setVisible(category==3);
		if(category!=2 && (controls.fifoPrice.isSelected() || controls.fifoSeparate.isSelected()))
			controls.netPriceLastPurchase.setSelected(true);
		controls.fifoPrice.setEnabled(category==2);
		controls.fifoSeparate.setEnabled(category==2);
		if(currentTable!=null) currentTable.setRows(new Vector());
		if(currentList!=null) currentList.reset();
	}
	@Override
	public void setVisible(boolean b) {
		// Visibility is mapped to the panel's lock state, not to showing or hiding the window.
		controls.setLocked(b);
	}
	@Override
	public void setEnabled(boolean b) {
		controls.setEditable(b);
	}
	@Override
	public WatermarkedPanel getPanel() {
		return controls;
	}	
}
