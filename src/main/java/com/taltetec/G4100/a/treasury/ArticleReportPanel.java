package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.app.MenuActions;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.filter.FilterPanel;
import com.taltetec.G4100.app.menu.SortableTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.criteria.FilterCondition;
import com.taltetec.G4100.core.filter.FilterNode;
import com.taltetec.G4100.core.tables.Articles;
import com.taltetec.G4100.core.tables.DeliveryNoteLines;
import com.taltetec.G4100.core.tables.InventoryCountLines;
import com.taltetec.G4100.core.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.NumericValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.ui.panels.ArticlePricePanel;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import java.util.Vector;

/**
 * Article movements report: entries, outputs, adjustments and stock per article.
 */
public class ArticleReportPanel extends ActionWindow {

	boolean activo=false;
	ArticlePricePanel data;
	public FilterPanel criterios;
	SortableTable articleService;
	int mode = 0;
	/**
	 * Field initializers run before the constructor body, so these settings are read once per
	 * panel. A null cached value throws NullPointerException on unboxing.
	 */
	boolean movementPrices = (Boolean) ValueCache.get("precios_movimientos_articulos").getValue();
	int salePriceCount = (Integer) ValueCache.get("numero_de_precios_de_venta").getValue();
	Vector filas;

	public ArticleReportPanel(int mode) {
		// A null article skips the initial refresh, so the mode is set before any rows are loaded.
		this(null);
		configureMode(mode);
	}

	public ArticleReportPanel(NumericValue article) {
		super(0);
		criterios = new FilterPanel(Articles.getInstance());
		articleService= new SortableTable(Articles.getInstance(), false, (row, column) -> {
		}, false);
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
			// This reads the mode field when the click happens, not when the panel was built, so a
			// later configureMode call changes the behaviour.
			switch (mode) {
			case 0:
			case 1:
			case 2:
				MenuActions.showArticleControlByCode(mode, (data.articlePriceField.getValue().firstElement()).getValue().getText(),
						data.itemTable.getRow(row).elementAt(0).getText());
				break;
			case 3:
				// In mode 3, each row holds the movement type in column 0 and the period bounds in
				// columns 1 and 2.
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
		data.itemTable.addCellEditListener((row, column) -> {
			Value value = data.itemTable.getRow(row).elementAt(column);
			((Vector) filas.elementAt(row)).setElementAt(value, ((Vector) filas.elementAt(row)).size() - 1);
			return true;
		});
		bindF5();
		if (article != null) {
			// The article must be placed in the field before refresh so that the first load is
			// filtered by it.
			data.articlePriceField.getValue().firstElement().setValue2(article);
            refresh();
		}

	}

}
