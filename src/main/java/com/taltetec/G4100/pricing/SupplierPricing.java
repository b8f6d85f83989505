package com.taltetec.G4100.pricing;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.FinishedProductPriceTable;

import java.util.Vector;

/**
 * Purchase prices: what a supplier charges for an article, read when purchase lines are entered
 * and when purchase orders are prepared from customer orders.
 */
public final class SupplierPricing {

	private SupplierPricing() {
	}

	/**
	 * The supplier purchase orders prepared from customer orders go to ("proveedor_por_defecto"):
	 * 0 lets each line go to its article's own supplier.
	 */
	public static LongValue getDefaultSupplier() {
		return (LongValue) ValueCache.getByName("proveedor_por_defecto");
	}

	/**
	 * The header discount of a purchase document for a supplier under a rate: the supplier's own
	 * discount when it has one, else the rate's, as DocumentGenerator.findOperation reads them for
	 * customers.
	 */
	public static CurrencyValue getRateOption(DatabaseSession session, LongValue rate, LongValue supplier) {
		return DocumentGenerator.findOperation(session, rate, supplier);
	}

	/**
	 * Price, discount and supplier's article code for buying an article from a supplier, as
	 * [price, discount, code]. The supplier's row in the article's supplier list gives them; an
	 * article with no row for that supplier gives its gross purchase price and purchase discount,
	 * with a null code. The rate does not change the base price: it only picks the finish
	 * surcharges (getDiscount).
	 */
	public static Vector getPrice(DatabaseSession session, LongValue article, LongValue rate, LongValue supplier) {
		ArticleSupplierTable suppliers = ArticleSupplierTable.getInstance();
		Vector columns = new Vector();
		columns.add(new FilterCondition(suppliers.getItem(2)));
		columns.add(new FilterCondition(suppliers.getItem(3)));
		columns.add(new FilterCondition(suppliers.getItem(4)));
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(suppliers.getItem(0)), article));
		filters.add(new FilterNode(new FilterCondition(suppliers.getItem(1)), supplier));
		Vector rows = session.queryFromStart(suppliers, columns, filters);
		if (rows != null && !rows.isEmpty())
			return new Vector((Vector) rows.firstElement());
		Vector articleColumns = new Vector();
		articleColumns.add(new FilterCondition(Articles.getInstance().getItem(28)));
		articleColumns.add(new FilterCondition(Articles.getInstance().getItem(117)));
		Vector result = session.queryByAgent(Articles.getInstance(), articleColumns, article);
		if (result == null) {
			result = new Vector();
			result.add(new DecimalValue(0L, ((Integer) ValueCache.getByName("decimales_precios_compras").getValue()).intValue()));
			result.add(null);
		}
		result.add(null);
		return result;
	}

	/**
	 * Surcharge of a finish on the article's price under the rate: the amount the finished-product
	 * prices give for the finish's price complement, or null when the rate has none for it.
	 */
	public static DecimalValue getDiscount(DatabaseSession session, LongValue article, LongValue rate, IntValue complement) {
		FinishedProductPriceTable prices = FinishedProductPriceTable.getInstance();
		Vector columns = new Vector();
		columns.add(new FilterCondition(prices.getItem(3)));
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(prices.getItem(0)), article));
		filters.add(new FilterNode(new FilterCondition(prices.getItem(1)), complement));
		filters.add(new FilterNode(new FilterCondition(prices.getItem(2)), rate));
		Vector rows = session.queryFromStart(prices, columns, filters);
		if (rows == null || rows.isEmpty())
			return null;
		return (DecimalValue) ((Vector) rows.firstElement()).firstElement();
	}
}
