package com.taltetec.G4100.pricing;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.logic.MenuActions;
import com.taltetec.G4100.logic.config.ValueCache;
import com.taltetec.G4100.logic.data.DatabaseSession;
import com.taltetec.G4100.logic.i18n.Messages;
import com.taltetec.G4100.logic.links.PaymentAllocator;
import com.taltetec.G4100.logic.search.AccountSearch;
import com.taltetec.G4100.model.columns.ReferenceColumn;
import com.taltetec.G4100.model.filters.FilterNode;
import com.taltetec.G4100.model.query.FilterCondition;
import com.taltetec.G4100.model.query.FilterList;
import com.taltetec.G4100.model.tables.Acabados;
import com.taltetec.G4100.model.tables.ArticleSupplierTable;
import com.taltetec.G4100.model.tables.Articles;
import com.taltetec.G4100.model.tables.BaseTable;
import com.taltetec.G4100.model.tables.CatalogBase;
import com.taltetec.G4100.model.tables.DocumentTable;
import com.taltetec.G4100.model.tables.ManufacturingLines;
import com.taltetec.G4100.model.tables.ManufacturingTable;
import com.taltetec.G4100.model.tables.OrderDocument;
import com.taltetec.G4100.model.tables.OrderLineView;
import com.taltetec.G4100.model.tables.PersonaTable;
import com.taltetec.G4100.model.tables.ProveedorTable;
import com.taltetec.G4100.model.tables.PurchaseOrderDocument;
import com.taltetec.G4100.model.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.model.tables.Rates;
import com.taltetec.G4100.model.tables.Series;
import com.taltetec.G4100.model.values.BooleanValue;
import com.taltetec.G4100.model.values.CurrencyValue;
import com.taltetec.G4100.model.values.DecimalValue;
import com.taltetec.G4100.model.values.IntValue;
import com.taltetec.G4100.model.values.LongValue;
import com.taltetec.G4100.model.values.ReferenceValue;
import com.taltetec.G4100.model.values.TextValue;
import com.taltetec.G4100.model.values.Value;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.panels.LineSelectionPanel;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.SortOrder;

/**
 * Generates documents from customer orders through static methods only. No state is kept between
 * calls.
 */
public class DocumentGenerator
{
	/**
	 * Prepara las lineas del pedido cliente pendientes de preparar que se
	 * seleccionen. Con las lineas marcadas para fabricacion se genera una
	 * unica orden de fabricacion y con el resto se generan pedidos a
	 * proveedor. Despues las lineas se marcan como preparadas.
	 */
	public static void prepareOrderLines(final LongValue order_key)
	{
		// obtenemos las lineas del pedido cliente pendientes de preparar
		Vector filters = new Vector();
		// Only lines of this order whose field 21 is still false are listed.
		filters.add(new FilterNode(
			new FilterCondition(OrderLineView.getInstance().getField(0)), order_key));
		filters.add(new FilterNode(
			new FilterCondition(OrderLineView.getInstance().getField(1)),
			new LongValue(0L), 8));
		filters.add(new FilterNode(
			new FilterCondition(OrderLineView.getInstance().getField(21)),
			new BooleanValue(false)));
		Vector orderLines_keys = DatabaseSession.getInstance().findKeys(
			OrderLineView.getInstance(), filters);
		// comprobamos las lineas con un dialogo de seleccion de lineas
		final Vector selected_orderLines_keys;
		LineSelectionPanel pnl = new LineSelectionPanel(OrderLineView
			.getInstance(), orderLines_keys, false, false, null);
		// Cancelling the selection dialog leaves everything untouched.
		if (Dialogs.showPanel(pnl, Messages.get("preparar")) == JOptionPane.OK_OPTION)
		{
			// obtenemos las keys de las lineas seleccionadas
			selected_orderLines_keys = pnl.getSelectedKeys();
			// obtenemos los datos de las lineas seleccionadas y averiguamos
			// cuales hay que preparar para fabricacion
			Vector selected_columns = new Vector();
			selected_columns.add(new FilterCondition(OrderLineView
				.getInstance().getField(1)));
			selected_columns.add(new FilterCondition(OrderLineView
				.getInstance().getField(2)));
			selected_columns.add(new FilterCondition(OrderLineView
				.getInstance().getField(8)));
			selected_columns.add(new FilterCondition(OrderLineView
				.getInstance().getField(9)));
			selected_columns.add(new FilterCondition(OrderLineView
				.getInstance().getField(11)));
			FilterList article_filter_11 = new FilterList();
			article_filter_11.add((ReferenceColumn) OrderLineView.getInstance().getField(1),
				Boolean.valueOf(true));
			selected_columns
				.add(new FilterCondition(
					Articles.getInstance().getField(65),
					article_filter_11));
			selected_columns.add(new FilterCondition(OrderLineView
				.getInstance().getField(3)));
			selected_columns.add(new FilterCondition(OrderLineView
				.getInstance().getField(4)));
			selected_columns.add(new FilterCondition(OrderLineView
				.getInstance().getField(10)));
			selected_columns.add(new FilterCondition(
				Articles.getInstance().getField(36), article_filter_11));
			selected_columns.add(new FilterCondition(OrderLineView
				.getInstance().getField(13)));
			selected_columns.add(new FilterCondition(
				Articles.getInstance().getField(68), article_filter_11));
			selected_columns
				.add(new FilterCondition(Articles.getInstance().getField(34),
					article_filter_11));
			Vector filters_F = new Vector();
			filters_F.add(new FilterNode(new FilterCondition(OrderLineView
				.getInstance().getKeyField()), selected_orderLines_keys));
			// Rows come back ordered by field 12 ascending, and the generated lines are inserted
			// in that order.
			Vector _v = DatabaseSession.getInstance().query(
				OrderLineView.getInstance(), selected_columns, filters_F,
				0, new FilterCondition(OrderLineView
					.getInstance().getField(12)), SortOrder.ASCENDING, false);
			Vector manufacturingOrdeLines_values = new Vector();
			Vector salesOrderLines_values = new Vector();
			for (Iterator it = _v.iterator(); it.hasNext();)
			{
				Vector fields_v = (Vector) it.next();
				// Element 5 is the flag from field 65 of Articles, reached through the line's
				// column 1. True sends the line to the single manufacturing order; false sends it
				// to purchasing.
				if ((Boolean) ((Value) fields_v.elementAt(5)).getValue())
				{
					// Manufacturing lines keep only the first five queried columns. With the
					// manufacturing key prepended they fill the six line columns.
					manufacturingOrdeLines_values.add(new Vector());
					((Vector) manufacturingOrdeLines_values.lastElement())
						.add((Value) fields_v.elementAt(0));
					((Vector) manufacturingOrdeLines_values.lastElement())
						.add((Value) fields_v.elementAt(1));
					((Vector) manufacturingOrdeLines_values.lastElement())
						.add((Value) fields_v.elementAt(2));
					((Vector) manufacturingOrdeLines_values.lastElement())
						.add((Value) fields_v.elementAt(3));
					((Vector) manufacturingOrdeLines_values.lastElement())
						.add((Value) fields_v.elementAt(4));
				}
				else
				{
					// Purchase lines keep every queried column except the flag at 5. From here on,
					// element 10 is field 68 of Articles (the line's supplier) and element 11 is
					// field 34 of Articles.
					salesOrderLines_values.add(new Vector());
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(0));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(1));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(2));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(3));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(4));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(6));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(7));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(8));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(9));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(10));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(11));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(12));
				}
			}
			LongValue Manufacturings_key;
			if (manufacturingOrdeLines_values.size() > 0)
			{
				// generamos la orden de fabricacion
				LongValue Series_key = (LongValue) ValueCache.getByName(
					"serie_fabriacion_por_defecto");
				// Without a configured default, the manufacturing order takes the series of the
				// customer order (its field 0).
				if (Series_key == null || Series_key.isEmpty())
				{// no tenemos serie por defecto
					Vector search_serie_columns = new Vector();
					search_serie_columns.add(new FilterCondition(OrderDocument
						.getStandardInstance().getField(0)));
					Series_key = ((ReferenceValue) (DatabaseSession
						.getInstance().readRow(OrderDocument.getStandardInstance(),
							search_serie_columns, order_key)).elementAt(0))
						.getKey();
				}
				Vector pedidosClientes_fields_v = new Vector();
				pedidosClientes_fields_v.add(new FilterCondition(OrderDocument
					.getStandardInstance().getField(0)));
				pedidosClientes_fields_v.add(new FilterCondition(OrderDocument
					.getStandardInstance().getNumberField()));
				Vector pedidoColientes_data_v = DatabaseSession
					.getInstance().readRow(OrderDocument.getStandardInstance(),
						pedidosClientes_fields_v, order_key);
				Vector fields_v = new Vector();
				fields_v.add(ManufacturingTable.getInstance().getField(0));
				fields_v.add(ManufacturingTable.getInstance().getField(1));
				fields_v.add(ManufacturingTable.getInstance().getField(7));
				Vector v = new Vector();
				v.add(Series_key);
				// Description example: for an order whose field 0 reads "A" and whose number reads
				// "125", the text is the "pedido" message followed by " A : 125".
				v.add(new TextValue(Messages
					.get("pedido")
					+ " "
					+ ((Value) pedidoColientes_data_v.elementAt(0)).getText()
					+ " : " + ((Value) pedidoColientes_data_v.elementAt(1)).getText()));
				v.add(Aplicacion.connectionState);
				Manufacturings_key = DatabaseSession.getInstance()
					.insert(ManufacturingTable.getInstance(), fields_v,
					v, true);
				// generamos las lineas de fabricacion
				fields_v = new Vector();
				fields_v.add(ManufacturingLines.getManufacturingLines()
					.getField(0));
				fields_v.add(ManufacturingLines.getManufacturingLines()
					.getField(1));
				fields_v.add(ManufacturingLines.getManufacturingLines()
					.getField(2));
				fields_v.add(ManufacturingLines.getManufacturingLines()
					.getField(4));
				fields_v.add(ManufacturingLines.getManufacturingLines()
					.getField(5));
				fields_v.add(ManufacturingLines.getManufacturingLines()
					.getField(6));
				// The key is prepended to each line's values so they match fields_v, which starts
				// with field 0.
				for (Iterator it = manufacturingOrdeLines_values.iterator(); it
					.hasNext();)
				{
					Vector lineValues = (Vector) it.next();
					// le anadimos el Manufacturings_key
					lineValues.insertElementAt(Manufacturings_key, 0);
				}
				DatabaseSession.getInstance().insertAll(
					ManufacturingLines.getManufacturingLines(),
					fields_v, manufacturingOrdeLines_values, false);
				// Links the customer order to the manufacturing order just generated.
				PaymentAllocator.applyUpdate(
					OrderDocument.getStandardInstance(), order_key,
					ManufacturingTable.getInstance(),
					Manufacturings_key);
				Dialogs.showMessage(Messages.format(
					"seHanGenerado12", new String[]
					{
						"1", Messages.get("fabricacion") }));
			}
			if (salesOrderLines_values.size() > 0)
			{
				// generamos el pedido a proveedor
				LongValue PurchaseOrderSeries_key = (LongValue) ValueCache
					.getByName("serie_de_c_por_defecto");
				if (PurchaseOrderSeries_key == null
					|| PurchaseOrderSeries_key.isEmpty())
				{
					Vector series_fields_v = new Vector();
					series_fields_v.add(new FilterCondition(OrderDocument
						.getStandardInstance().getField(0)));
					PurchaseOrderSeries_key = ((ReferenceValue) (DatabaseSession
						.getInstance().readRow(OrderDocument.getStandardInstance(),
							series_fields_v, order_key)).elementAt(0))
						.getKey();
				}
				// The purchase series is the one referenced by field 3 of the chosen series row.
				// When that row is missing, the 0 key built here stays.
				LongValue purchasesSeries_key = new LongValue(0L);
				Vector search_series_columns = new Vector();
				search_series_columns.add(new FilterCondition(Series
					.getInstance().getField(3)));
				Vector serieV = DatabaseSession.getInstance().readRow(
					Series.getInstance(), search_series_columns,
					PurchaseOrderSeries_key);
				if (serieV != null)
					purchasesSeries_key = ((ReferenceValue) serieV
						.firstElement()).getKey();
				// Last fallback: field 7 of the customer order.
				if (purchasesSeries_key.isEmpty())
				{
					Vector pedidosClientes_fields_v = new Vector();
					pedidosClientes_fields_v.add(new FilterCondition(OrderDocument
						.getStandardInstance().getField(7)));
					purchasesSeries_key = ((ReferenceValue) (DatabaseSession
						.getInstance().readRow(OrderDocument.getStandardInstance(),
							pedidosClientes_fields_v, order_key)).elementAt(0))
						.getKey();
				}
				LongValue Suppliers_key = SupplierPricing.getDefaultSupplier();
				// When the default supplier is null, no purchase order is made at all, yet the
				// selected lines are still marked as prepared below.
				if (Suppliers_key != null)
				{
					// A default supplier of 0 means each line brings its own. Any other value puts
					// every non-manufactured line into one purchase order for that supplier.
					if (Suppliers_key.getLong().longValue() == 0)
					{
						// sirve para no tener que buscar un proveedor cada vez
						// que se encuentran lineas con el campo proveedor vacio
						ReferenceValue tempSupplierReference = null;
						// si no hay proveedor debemos buscarlo en cada linea
						for (int pos = 0; pos < salesOrderLines_values
							.size(); pos++)
						{// establecemos el proveedor en cada linea
							// Element 10 equal to 0 means the line has no supplier. If element 11
							// is above 0, it is matched against field 1 of ProveedorTable to find
							// one.
							if (((LongValue) ((Vector) salesOrderLines_values
								.elementAt(pos)).elementAt(10))
								.getLong().longValue() == 0)
							{// si no hay proveedor por defecto y no hay
								// proveedor en la linea
								LongValue Providers_key = (LongValue) ((Vector) salesOrderLines_values
									.elementAt(pos)).elementAt(11);
								if (Providers_key.getLong() > 0)
								{
									Vector pedclient_compra_fields_v = new Vector();
									pedclient_compra_fields_v
										.add(new FilterCondition(
											ProveedorTable
												.getInstance().getKeyField()));
									Vector filtersNodes = new Vector();
									filtersNodes
										.add(new FilterNode(
											new FilterCondition(
												ProveedorTable
													.getInstance()
													.getField(1)),
											Providers_key));
									Vector proveedorPedidosCompra_values_v = DatabaseSession
										.getInstance()
										.query(
											ProveedorTable
												.getInstance(),
											pedclient_compra_fields_v,
											filtersNodes, 1,
											null, null, false);
									if (proveedorPedidosCompra_values_v
										.size() > 0)
									{// hay un proveedor asociado: lo usamos
										// en la linea
										((Vector) salesOrderLines_values
											.elementAt(pos))
											.setElementAt(
												(Value) ((Vector) proveedorPedidosCompra_values_v
													.firstElement())
													.firstElement(),
												10);
										// A supplier was found through element 11, so this line
										// needs neither a search nor an article-supplier row.
										continue;
									}
								}
								// The supplier is asked for only once, and every later line with
								// no supplier of its own gets the same choice.
								if (tempSupplierReference == null)
								{
									tempSupplierReference = AccountSearch.select((CatalogBase) ProveedorTable
										.getInstance());
									// Cancelling the supplier search leaves the whole method. No
									// purchase order is made and no line is marked as prepared. A
									// manufacturing order generated above, with its lines, stays
									// in the database, as do any article-supplier rows inserted
									// for earlier lines.
									if (tempSupplierReference == null)
										return;
								}
								// Records the chosen supplier for the line's article (element 0)
								// with the value 1 in field 5. Its key then goes into element 10
								// so the grouping below sees it.
								Vector ArticleProviders_columns = new Vector();
								ArticleProviders_columns
									.add(ArticleSupplierTable
										.getInstance().getField(0));
								ArticleProviders_columns
									.add(ArticleSupplierTable
										.getInstance().getField(1));
								ArticleProviders_columns
									.add(ArticleSupplierTable
										.getInstance().getField(5));
								Vector v = new Vector();
								v.add((Value) ((Vector) salesOrderLines_values
									.elementAt(pos)).elementAt(0));
								v.add(tempSupplierReference);
								v.add(new IntValue(1));
								DatabaseSession.getInstance().insert(
									ArticleSupplierTable.getInstance(),
									ArticleProviders_columns, v, false);
								((Vector) salesOrderLines_values.elementAt(pos))
									.setElementAt(tempSupplierReference
										.getKey(), 10);
							}
						}
						// Positions of the lines not yet assigned to a purchase order.
						Vector PedidosCompra_keys = new Vector();
						// insertamos las posiciones de los vectores de lineas
						// que hemos de procesar
						for (int pos = 0; pos < salesOrderLines_values.size(); pos++)
							PedidosCompra_keys.add(Integer.valueOf(pos));
						// Keys of the purchase orders created, used for the final message and for
						// opening them.
						Vector pedidosCompra_keys = new Vector();
						while (PedidosCompra_keys.size() > 0)
						{
							Vector fields_v = new Vector();
							LongValue Suppliers_key2 = (LongValue) ((Vector) salesOrderLines_values
								.elementAt(((Integer) PedidosCompra_keys
									.firstElement()).intValue()))
								.elementAt(10);
							LongValue impuestos_key = null;
							Vector PedidosCompra_fields_v = new Vector();
							PedidosCompra_fields_v
								.add(new FilterCondition(
									ProveedorTable.getInstance().getField(4)));
							PedidosCompra_fields_v
								.add(new FilterCondition(
									ProveedorTable.getInstance().getField(5)));
							PedidosCompra_fields_v
								.add(new FilterCondition(
									ProveedorTable.getInstance().getField(3)));
							FilterList article_filter_13 = new FilterList();
							article_filter_13.add((ReferenceColumn) ProveedorTable.getInstance()
								.getField(1), Boolean.valueOf(true));
							PedidosCompra_fields_v
								.add(new FilterCondition(PersonaTable
									.getInstance().getField(53), article_filter_13));
							Vector PedidosCompra_values_v = DatabaseSession
								.getInstance().readRow(ProveedorTable.getInstance(),
									PedidosCompra_fields_v, Suppliers_key2);
							// A supplier whose rate (element 1) is 0 takes the purchase rate
							// stored under "tarifa_por_omision_en_compras". Everything below that
							// reads the rate, including the header and the prices, uses this
							// replaced value.
							if (((Long) ((Value) PedidosCompra_values_v
								.elementAt(1)).getValue()).longValue() == 0)
							{
								PedidosCompra_values_v.setElementAt(
									DatabaseSession
										.getInstance()
										.getReference(Rates.find(),
											(LongValue) ValueCache
												.getByName("tarifa_por_omision_en_compras")),
									1);
							}
							LongValue Rates_key = ((ReferenceValue) PedidosCompra_values_v
								.elementAt(1)).getKey();
							if (PedidosCompra_values_v.elementAt(3) != null)
								impuestos_key = ((ReferenceValue) PedidosCompra_values_v
									.elementAt(3)).getKey();
							// The last element (PersonaTable field 53) was only needed for the tax
							// key. Dropping it leaves three supplier values for header columns 6,
							// 8 and 22. The header then has nine values for nine columns: series,
							// supplier, connection state, the three supplier values, the two rate
							// options and the series again.
							PedidosCompra_values_v
								.removeElementAt(PedidosCompra_values_v.size() - 1);
							fields_v.clear();
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(0));
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(3));
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(4));
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(6));
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(8));
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(22));
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(13));
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(15));
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(7));
							Vector v = new Vector();
							v.add(purchasesSeries_key);
							v.add(Suppliers_key2);
							v.add(Aplicacion.connectionState);
							v.addAll(PedidosCompra_values_v);
							v
								.add(SupplierPricing
									.getRateOption(
										DatabaseSession
											.getInstance(),
										Rates_key,
										Suppliers_key2));
							v
								.add(ArticlesEditor
									.getArticleRateOption(
										DatabaseSession
											.getInstance(),
										Rates_key,
										((ReferenceValue) PedidosCompra_values_v
											.firstElement())
											.getKey()));
							v.add(purchasesSeries_key);
							LongValue PedidosCompra_key = DatabaseSession
								.getInstance().insert(
									PurchaseOrderDocument.getInstance(), fields_v,
									v, true);
							pedidosCompra_keys.add(PedidosCompra_key);
							// insertamos las lineas
							fields_v = new Vector();
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(0));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(1));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(2));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(8));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(9));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(11));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(3));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(4));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(10));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(6));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(13));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(14));
							Vector PedidosCompra_values = new Vector();
							for (int pos = 0; pos < PedidosCompra_keys
								.size(); pos++)
							{
								// Grouping pass: the supplier of the first pending line defines
								// this purchase order, and every pending line with an equal
								// supplier joins it. The first line always matches itself, so each
								// pass removes at least one position and the while loop ends. With
								// suppliers 7, 9, 7 at positions 0, 1, 2, the first order takes
								// positions 0 and 2 and the second takes position 1.
								if (((Value) ((Vector) salesOrderLines_values
									.elementAt(((Integer) PedidosCompra_keys
										.elementAt(pos)).intValue()))
									.elementAt(10)).equals(Suppliers_key2))
								{// debemos procesar esta linea
									// The line is copied into a new vector before the supplier is
									// removed and the key is prepended. The vector in
									// salesOrderLines_values therefore keeps its supplier at
									// element 10 for the comparisons that follow.
									PedidosCompra_values
										.add(new Vector());
									((Vector) PedidosCompra_values
										.lastElement()).addAll(
											(Collection) salesOrderLines_values
												.elementAt(((Integer) PedidosCompra_keys
													.elementAt(pos)).intValue()));
									Vector values = (Vector) PedidosCompra_values.lastElement();
									// Layout after the shift: the supplier at 10 is dropped and
									// the purchase order key is prepended, so each kept value
									// moves one place right. Element 1 is the first queried column
									// and element 3 the third, which is read as an Acabados key.
									// Elements 6 and 7 receive the first two price values.
									values.removeElementAt(10);
									values.insertElementAt(PedidosCompra_key,
									0);
									// A line whose element 1 is 0 gets no price lookup; only an
									// empty text is appended at the end.
									if (((Long) ((Value) values
										.elementAt(1)).getValue())
										.longValue() == 0)
										values.add(new TextValue(""));
									else
									{ // buscamos el precio del articulo
										// calculandolo segun la tarifa del
										// proveedor
										Vector se_price = SupplierPricing
											.getPrice(
												DatabaseSession
													.getInstance(),
												(LongValue) values
													.elementAt(1),
												((ReferenceValue) PedidosCompra_values_v
													.elementAt(1))
													.getKey(),
												Suppliers_key2);
										
										// si hay acabado obtenemos el precio
										// con descuento
										if (!((Value) values.get(3)).isEmpty())
										{
											Vector se_color_fields = new Vector();
											se_color_fields.add(new FilterCondition(Acabados.find().getField(3)));
											Vector se_color_data = DatabaseSession
												.getInstance().readRow(Acabados.find(),
													se_color_fields,
													(LongValue) values.get(3));
											if (se_color_data != null)
											{
												DecimalValue descuento_por = SupplierPricing.getDiscount(
													DatabaseSession.getInstance(),
													(LongValue) values.get(1),
													((ReferenceValue) v.get(4)).getKey(),
													(IntValue) se_color_data.get(0));
												if (descuento_por!=null)
													((DecimalValue)se_price.get(0)).add(descuento_por);
											}
										}
										
										values
											.setElementAt(
												(Value) se_price
													.elementAt(0),
												6);
										values
											.setElementAt(
												(Value) se_price
													.elementAt(1),
												7);
										if (se_price.elementAt(2) != null)
											values.add((Value) se_price.elementAt(2));
										else
											values.add(new TextValue(""));
										if (impuestos_key != null)//si hay impuestos
										{
											// For these four tax keys, element 9 (the value read
											// from field 36 of Articles) is replaced by a zero
											// currency value with 2 decimals.
											if (impuestos_key
												.getLong()
												.longValue() == 3
												|| impuestos_key
													.getLong()
													.longValue() == 6
												|| impuestos_key
													.getLong()
													.longValue() == 10
												|| impuestos_key
													.getLong()
													.longValue() == 15)
												values
													.setElementAt(
														new CurrencyValue(
															0L,
															2),
														9);
										}
									}
									// A position is removed while the loop moves forward, so the
									// decrement keeps the next position from being skipped.
									PedidosCompra_keys.removeElementAt(pos);
									pos--;
								}
							}
							DatabaseSession.getInstance().insertAll(
								PurchaseOrderLineTable.getInstance(),
								fields_v, PedidosCompra_values, false);
							// establecemos el id del pedido a cliente
							PaymentAllocator.applyUpdate(
								OrderDocument.getStandardInstance(),
								order_key, PurchaseOrderDocument
									.getInstance(), PedidosCompra_key);
						}
						// The message reports how many purchase orders were generated in total.
						if (0 == Dialogs.confirm(Messages.format(
								"seHanGenerado12", new String[]
								{
									pedidosCompra_keys.size() + "",
									Messages.get("pedidoAProveedor") })
									+ "\n"
									+ Messages.get("deseasAbrirLosDocumentosGenerados")))
						{
							// A single order opens directly; several open together, filtered by
							// their keys.
							if (pedidosCompra_keys.size() == 1)
								MenuActions.openDocument((DocumentTable) PurchaseOrderDocument
									.getInstance(),
									(LongValue) pedidosCompra_keys.firstElement());
							else
							{
								Vector filters2 = new Vector();
								filters2.add(new FilterNode(new FilterCondition(PurchaseOrderDocument
									.getInstance().getKeyField()), pedidosCompra_keys));
								MenuActions.openDocuments((BaseTable) PurchaseOrderDocument
									.getInstance(), filters2);
							}
						}
					}
					else
					{
						// hay proveedor por defecto
						// buscamos los impuestos
						LongValue impuestos_key = null;
						Vector PedidosCompra_fields_v = new Vector();
						PedidosCompra_fields_v
							.add(new FilterCondition(
								ProveedorTable.getInstance().getField(4)));
						PedidosCompra_fields_v
							.add(new FilterCondition(
								ProveedorTable.getInstance().getField(5)));
						PedidosCompra_fields_v
							.add(new FilterCondition(
								ProveedorTable.getInstance().getField(3)));
						PedidosCompra_fields_v
							.add(new FilterCondition(
								ProveedorTable.getInstance().getField(13)));
						FilterList article_filter_15 = new FilterList();
						article_filter_15.add((ReferenceColumn) ProveedorTable.getInstance()
							.getField(1), Boolean.valueOf(true));
						PedidosCompra_fields_v
							.add(new FilterCondition(PersonaTable
								.getInstance().getField(53), article_filter_15));
						Vector PedidosCompra_values_v = DatabaseSession
							.getInstance().readRow(ProveedorTable.getInstance(),
								PedidosCompra_fields_v, Suppliers_key);
						// averiguamos la tarifa
						if (((Long) ((Value) PedidosCompra_values_v
							.elementAt(1)).getValue()).longValue() == 0)
						{
							PedidosCompra_values_v.setElementAt(
								DatabaseSession.getInstance()
									.getReference(Rates.find(),
										(LongValue) ValueCache
											.getByName("tarifa_por_omision_en_compras")),
								1);
						}
						LongValue Rates_key = ((ReferenceValue) PedidosCompra_values_v
							.elementAt(1)).getKey();
						if (PedidosCompra_values_v.elementAt(4) != null)
						{
							impuestos_key = ((ReferenceValue) PedidosCompra_values_v
								.elementAt(4)).getKey();
							// The tax reference is taken out of the supplier row so the remaining
							// four values line up with header columns 6, 8, 22 and 27.
							PedidosCompra_values_v.removeElementAt(4);
						}
						//generamos el pedido a proveedor
						Vector PedidosCompra_columns = new Vector();
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(0));
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(3));
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(4));
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(6));
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(8));
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(22));
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(27));
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(13));
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(15));
						Vector v = new Vector();
						v.add(purchasesSeries_key);
						v.add(Suppliers_key);
						v.add(Aplicacion.connectionState);
						v.addAll(PedidosCompra_values_v);
						v
							.add(SupplierPricing
								.getRateOption(
									DatabaseSession
										.getInstance(),
									Rates_key,
									Suppliers_key));
						v
							.add(ArticlesEditor
								.getArticleRateOption(
									DatabaseSession
										.getInstance(),
									Rates_key,
									((ReferenceValue) PedidosCompra_values_v
										.firstElement())
										.getKey()));
						
						LongValue PedidosCompra_key = DatabaseSession
							.getInstance().insert(
								PurchaseOrderDocument.getInstance(), PedidosCompra_columns,
								v, true);
						Vector fields_v = new Vector();
						fields_v.clear();
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(0));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(1));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(2));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(8));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(9));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(11));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(3));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(4));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(10));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(6));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(13));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(14));
						// Here the line vectors are changed in place, since no later comparison
						// needs their supplier.
						for (Iterator it = salesOrderLines_values.iterator(); it
							.hasNext();)
						{
							Vector values = (Vector) it.next();
							values.removeElementAt(10);
							// le anadimos el key del pedido a proveedor
							values.insertElementAt(PedidosCompra_key, 0);
							if (((Long) ((Value) values.elementAt(1)).getValue())
								.longValue() == 0)
								values.add(new TextValue(""));
							else
							{
								//buscamos el precio del articulo calculandolo
								// segun la tarifa del proveedor
								Vector se_price = SupplierPricing.getPrice(
									DatabaseSession.getInstance(),
									(LongValue) values.elementAt(1),
									((ReferenceValue) PedidosCompra_values_v
										.elementAt(1)).getKey(), Suppliers_key);
								
								// si hay acabado obtenemos el precio con
								// descuento
								if (!((Value) values.get(3)).isEmpty())
								{
									Vector se_color_fields = new Vector();
									se_color_fields.add(new FilterCondition(Acabados.find().getField(3)));
									Vector se_color_data = DatabaseSession
										.getInstance().readRow(Acabados.find(),
											se_color_fields,
											(LongValue) values.get(3));
									if (se_color_data != null)
									{
										DecimalValue descuento_por = SupplierPricing.getDiscount(
											DatabaseSession.getInstance(),
											(LongValue) values.get(1),
											((ReferenceValue) v.get(4)).getKey(),
											(IntValue) se_color_data.get(0));
										if (descuento_por!=null)
											((DecimalValue)se_price.get(0)).add(descuento_por);
									}
								}
								
								values
									.setElementAt(
										(Value) se_price.elementAt(0), 6);
								values
									.setElementAt(
										(Value) se_price.elementAt(1), 7);
								if (se_price.elementAt(2) != null)
									values.add((Value) se_price.elementAt(2));
								else
									values.add(new TextValue(""));
								if (impuestos_key != null) //si hay impuestos
								{
									if (impuestos_key.getLong().longValue() == 3
										|| impuestos_key.getLong().longValue() == 6
										|| impuestos_key.getLong().longValue() == 10
										|| impuestos_key.getLong().longValue() == 15)
									{
										values
											.setElementAt(new CurrencyValue(
												0L, 2),
												9);
									}
								}
							}
						}
						DatabaseSession.getInstance().insertAll(
							PurchaseOrderLineTable.getInstance(), fields_v,
							salesOrderLines_values, false);
						// establecemos el id del pedido a cliente
						PaymentAllocator.applyUpdate(
							OrderDocument.getStandardInstance(),
							order_key, PurchaseOrderDocument
								.getInstance(), PedidosCompra_key);
						if (0 == Dialogs.confirm(Messages.format(
								"seHanGenerado12", new String[]
								{ "1", Messages.get("pedidoAProveedor") })
								+ "\n"
								+ Messages.get("deseasAbrirLosDocumentosGenerados")))
							MenuActions.openDocument((DocumentTable) PurchaseOrderDocument
								.getInstance(), PedidosCompra_key);
					}
				}
			}
			// marcamos como preparadas las lineas seleccionadas o, si se
			// confirma, todas las lineas obtenidas
			Vector orderLines_keysV;
			// The choice is only offered when some listed lines were left unselected. Accepting it
			// marks every pending line of the order as prepared, including lines that got no
			// document.
			if (selected_orderLines_keys
				.size() < orderLines_keys.size()
				&& Dialogs.confirm(Messages
					.get("marcarTodasLasLineasComoPreparadas")) == 0)
			{
				orderLines_keysV = orderLines_keys;
			}
			else
				orderLines_keysV = selected_orderLines_keys;
			Vector ordrLineIds = new Vector();
			ordrLineIds.add(OrderLineView.getInstance().getField(
				21));
			Vector ordrLineIdVal = new Vector();
			ordrLineIdVal.add(new BooleanValue(true));
			// Each line is updated on its own. Setting field 21 to true keeps the line out of
			// later listings by this method.
			for (Iterator it = orderLines_keysV.iterator(); it.hasNext();)
			{
				LongValue key = (LongValue) it.next();
				DatabaseSession.getInstance().update(
					OrderLineView.getInstance(), key, ordrLineIds, ordrLineIdVal);
			}
		}
	}
}
