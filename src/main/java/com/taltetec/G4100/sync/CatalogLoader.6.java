package com.taltetec.G4100.sync;

import com.taltetec.G4100.core.FixedPointMath;
import com.taltetec.G4100.core.access.DatabaseSession;
import com.taltetec.G4100.core.access.MysqlDatabase;
import com.taltetec.G4100.core.text.Messages;
import com.taltetec.G4100.model.tables.BudgetDocument;
import com.taltetec.G4100.model.tables.CajaTable;
import com.taltetec.G4100.model.tables.OrderDocument;
import com.taltetec.G4100.model.tables.PedidosLineasView;
import com.taltetec.G4100.model.tables.PersonSpecialPriceTable;
import com.taltetec.G4100.model.tables.PresupuestosLineasView;
import com.taltetec.G4100.model.tables.TariffTable;
import com.taltetec.G4100.model.values.BooleanValue;
import com.taltetec.G4100.model.values.CalendarDate;
import com.taltetec.G4100.model.values.CurrencyValue;
import com.taltetec.G4100.model.values.LongValue;
import com.taltetec.G4100.model.values.NumericValue;
import com.taltetec.G4100.model.values.TextValue;
import com.taltetec.G4100.model.values.Value;
import com.taltetec.G4100.view.dialogs.ProgressDialog;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

// Loads catalog data such as counters, cash registers, special prices, budgets and orders
// page by page from the source database into the program's tables.
public class CatalogLoader {
    /**
     * These fields are used without null checks, so they must be set before any load method is
     * called.
     */
    static ProgressDialog progress;
    static MysqlDatabase database;
    static MysqlDatabase accountingDatabase;

    /**
     * Returns a map from series and denomination to counter id, filled while the counters are
     * loaded page by page.
     */
    static HashMap loadCounters() {
        HashMap counterMap = new HashMap();

	try {
	   progress.setMessage(Messages.get("series"));

	   Vector columns = new Vector();
	   columns.add(TariffTable.getInstance().getIdColumn());
           columns.add(TariffTable.getInstance().getColumn(0));
           columns.add(TariffTable.getInstance().getColumn(1));
           columns.add(TariffTable.getInstance().getColumn(4));
           columns.add(TariffTable.getInstance().getColumn(17));

	   ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_contadores");
	   if (result.next()) {
               int total_ = result.getInt(1);
	       result.close(); progress.advance(total_);
               // Every query in this class is followed by one release of lock2 after its result
               // set is closed. Keep that pairing when adding or moving a query.
               database.lock2.release();

               int cont_ = 0; long last_ = 0L;

	       // The loop runs ceil(total_ / 1000) times, whatever each page returns. For example,
	       // 2500 rows give pages at cont_ 0, 1000 and 2000. A count of 0 runs no page query.
	       while (cont_ < total_) {
                   Vector data = new Vector();

                   // Keyset paging: each page starts after the highest id of the previous page.
                   // The ORDER BY is needed for last_ to be that highest id.
                   ResultSet pagedSet = database.query("SELECT C.OID_CONTADOR, E.OID_EMPRESA, C.SERIE, E.DENOMINACION, C.DESCRIPCION, C.CONTABILIZABLE FROM tbfct_contadores AS C LEFT JOIN tbfct_ejercicios AS E ON C.OID_EJERCICIO = E.OID_EJERCICIO WHERE C.OID_CONTADOR > " + String.valueOf(last_) + " ORDER BY C.OID_CONTADOR ASC LIMIT 0, 1000");
                   while (pagedSet.next()) {
                       last_ = pagedSet.getLong(1);

                       Vector line = new Vector();
                       line.add(new LongValue(last_));
                       // The exercise comes from a LEFT JOIN. A counter without one reads company
                       // 0 from getLong, and the literal text "null" appears in both the text and
                       // the map key.
                       line.add(new LongValue(pagedSet.getLong(2)));
                       line.add(new TextValue(pagedSet.getString(3) + "/" + pagedSet.getString(4)));
                       line.add(new TextValue(pagedSet.getString(5)));
                       // Only the exact value "S" is true. Any other text, including lowercase
                       // "s", is false.
                       line.add(new BooleanValue(pagedSet.getString(6).equals("S")));

                       data.add(line);
                       // The map key uses "-" while the shown text uses "/". For series "A" and
                       // denomination "X", the text is "A/X" and the key is "A-X", which maps to
                       // the counter id.
                       counterMap.put(pagedSet.getString(3) + "-" + pagedSet.getString(4), new LongValue(last_));

                       progress.resetSubProgress();
                   } pagedSet.close(); database.lock2.release();

                   cont_ = cont_ + 1000;

                   DatabaseSession.getInstance().queryAll(TariffTable.getInstance(), columns, data, false);
               }
	    }
        } catch (Exception exc) {
           // Any exception ends the load here. Pages already passed to queryAll stay loaded, and
           // the counters read so far are still returned.
           exc.printStackTrace();
        } return counterMap;
    }

    static void loadCashRegisters() {
	try {
	   progress.setMessage(Messages.get("cajas"));

	   Vector columns = new Vector();
	   columns.add(CajaTable.getInstance().getIdColumn());
           columns.add(CajaTable.getInstance().getColumn(0));

	   ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_cajas");
	   if (result.next()) {
               int total_ = result.getInt(1);
	       result.close(); progress.advance(total_);
               database.lock2.release();

               int cont_ = 0; long last_ = 0L;

	       while (cont_ < total_) {
                   Vector data = new Vector();

                   ResultSet pagedSet = database.query("SELECT OID_CAJA, DENOMINACION FROM tbfct_cajas WHERE OID_CAJA > " + String.valueOf(last_) + " ORDER BY OID_CAJA ASC LIMIT 0, 1000");
                   while (pagedSet.next()) {
                       last_ = pagedSet.getLong(1);

                       Vector line = new Vector();
                       line.add(new LongValue(last_));
                       line.add(new TextValue(pagedSet.getString(2)));

                       data.add(line);
                       progress.resetSubProgress();
                   } pagedSet.close(); database.lock2.release();

                   cont_ = cont_ + 1000;

                   DatabaseSession.getInstance().queryAll(CajaTable.getInstance(), columns, data, false);
               }
	    }
        } catch (Exception exc) {
           exc.printStackTrace();
        }
    }

    static void loadSpecialPrices() {
	try {
	   progress.setMessage(Messages.get("preciosEspeciales"));

	   Vector columns = new Vector();
           // The id column is not part of the insert. OID_CLIENTE_TARIFA is read only to advance
           // last_ for paging.
           columns.add(PersonSpecialPriceTable.getInstance().getColumn(0));
           columns.add(PersonSpecialPriceTable.getInstance().getColumn(1));
           columns.add(PersonSpecialPriceTable.getInstance().getColumn(2));
           columns.add(PersonSpecialPriceTable.getInstance().getColumn(3));

	   ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_clientes_tarifas");
	   if (result.next()) {
               int total_ = result.getInt(1);
	       result.close(); progress.advance(total_);
               database.lock2.release();

               int cont_ = 0; long last_ = 0L;

	       while (cont_ < total_) {
                   Vector data = new Vector();

                   ResultSet pagedSet = database.query("SELECT OID_CLIENTE_TARIFA, OID_CLIENTE, OID_ARTICULO, PRECIO_NETO, DTO FROM tbfct_clientes_tarifas WHERE OID_CLIENTE_TARIFA > " + String.valueOf(last_) + " ORDER BY OID_CLIENTE_TARIFA ASC LIMIT 0, 1000");
                   while (pagedSet.next()) {
                       last_ = pagedSet.getLong(1);

                       Vector line = new Vector();
                       line.add(new LongValue(pagedSet.getLong(2)));
                       line.add(new LongValue(pagedSet.getLong(3)));
                       // Quantities and prices go through parseMicros with 6, and discounts
                       // through parseCents with 2. The line loaders use the same pairs for the
                       // same source columns.
                       line.add(FixedPointMath.parseMicros(pagedSet.getString(4), 6));
                       line.add(FixedPointMath.parseCents(pagedSet.getString(5), 2));

                       data.add(line);
                       progress.resetSubProgress();
                   } pagedSet.close(); database.lock2.release();

                   cont_ = cont_ + 1000;

                   DatabaseSession.getInstance().queryAll(PersonSpecialPriceTable.getInstance(), columns, data, false);
               }
	    }
        } catch (Exception exc) {
           exc.printStackTrace();
        }
    }

    /**
     * Loads budget headers and collects into orderIds the budget ids whose client maps to 6 in
     * salesAgents.
     */
    private static void loadBudgets(HashMap salesAgents, HashSet orderIds) {
	try {
	   progress.setMessage(Messages.get("presupuestos"));

	   // The order of this list must match the order of the values added per row. Column 7 comes
	   // before 6 because OID_ALMACEN is read before OID_PAGO.
	   Vector columns = new Vector();
           columns.add(BudgetDocument.getStandardInstance().getIdColumn());
           columns.add(BudgetDocument.getStandardInstance().getNumberColumn());
           columns.add(BudgetDocument.getStandardInstance().getColumn(0));
           columns.add(BudgetDocument.getStandardInstance().getColumn(1));
           columns.add(BudgetDocument.getStandardInstance().getColumn(3));
           columns.add(BudgetDocument.getStandardInstance().getColumn(4));
           columns.add(BudgetDocument.getStandardInstance().getColumn(7));
           columns.add(BudgetDocument.getStandardInstance().getColumn(6));
           columns.add(BudgetDocument.getStandardInstance().getColumn(22));

	   ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_presup_clientes");
	   if (result.next()) {
               int total_ = result.getInt(1);
	       result.close(); progress.advance(total_);
               database.lock2.release();

               int cont_ = 0; long last_ = 0L;

	       while (cont_ < total_) {
                   Vector data = new Vector();

                   ResultSet pagedSet = database.query("SELECT OID_PRESUPUESTO, PRESUPUESTO, OID_SERIE, FECHA, OID_CLIENTE, OID_AGENTE, OID_ALMACEN, OID_PAGO, OID_AGENCIA FROM tbfct_presup_clientes WHERE OID_PRESUPUESTO > " + String.valueOf(last_) + " ORDER BY OID_PRESUPUESTO ASC LIMIT 0, 1000");
                   while (pagedSet.next()) {
                       last_ = pagedSet.getLong(1);

                       Vector line = new Vector();
                       line.add(new LongValue(last_));
                       line.add(new NumericValue(pagedSet.getLong(2)));
                       line.add(new LongValue(pagedSet.getLong(3)));
                       line.add(new CalendarDate(pagedSet.getString(4)));
                       line.add(new LongValue(pagedSet.getLong(5)));
                       line.add(new LongValue(pagedSet.getLong(6)));
                       line.add(new LongValue(pagedSet.getLong(7)));
                       line.add(new LongValue(pagedSet.getLong(8)));
                       line.add(new LongValue(pagedSet.getLong(9)));

                       // salesAgents is looked up by the client id (column 5), not by the agent
                       // column. Its keys must be Long to match the boxed getLong value. A client
                       // that is not in the map counts as 1, so only clients mapped to 6 add this
                       // budget to orderIds.
                       if (((LongValue) salesAgents.getOrDefault(pagedSet.getLong(5), new LongValue(1L))).getLongValue() == 6L)
                          orderIds.add(last_);

                       data.add(line);
                       progress.resetSubProgress();
                   } pagedSet.close(); database.lock2.release();

                   cont_ = cont_ + 1000;

                   DatabaseSession.getInstance().queryAll(BudgetDocument.getStandardInstance(), columns, data, false);
               }
	    }
        } catch (Exception exc) {
           exc.printStackTrace();
        }
    }

    /**
     * Loads budget lines. It needs orderIds already filled by loadBudgets, and stockLots keyed by
     * article id, "-", then lot text.
     */
    private static void loadBudgetLines(HashMap stockLots, HashSet orderIds) {
	try {
	   progress.setMessage(Messages.format("lineasDe1", new String[]{Messages.get("presupuestos")}));

	   // The row values are added in this order: document, article, quantity, price, IVA, text,
	   // discount, discount 2, a flag that is always true, and the lot. The lot goes to column 9
	   // and must stay the last element.
	   Vector columns = new Vector();
           columns.add(PresupuestosLineasView.getInstance().getColumn(0));
           columns.add(PresupuestosLineasView.getInstance().getColumn(1));
           columns.add(PresupuestosLineasView.getInstance().getColumn(2));
           columns.add(PresupuestosLineasView.getInstance().getColumn(3));
           columns.add(PresupuestosLineasView.getInstance().getColumn(6));
           columns.add(PresupuestosLineasView.getInstance().getColumn(10));
           columns.add(PresupuestosLineasView.getInstance().getColumn(4));
           columns.add(PresupuestosLineasView.getInstance().getColumn(5));
           columns.add(PresupuestosLineasView.getInstance().getColumn(20));
           columns.add(PresupuestosLineasView.getInstance().getColumn(9));

	   ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_presupcli_lineas");
	   if (result.next()) {
               int total_ = result.getInt(1);
	       result.close(); progress.advance(total_);
               database.lock2.release();

               int cont_ = 0; long last_ = 0L;

	       while (cont_ < total_) {
                   Vector data = new Vector();

                   ResultSet pagedSet = database.query("SELECT P.OID_PRESUPLINEA, P.OID_PRESUPUESTO, P.OID_ARTICULO, P.CANTIDAD, P.PRECIO, P.IVA, P.DESCRIPCION, A.DESCRIPCION, P.DESCRIPCION_AMPLIADA, P.DESCRIPCION2, P.DTO, P.DTO2, P.LOTE FROM tbfct_presupcli_lineas AS P LEFT JOIN tbfct_articulos AS A ON P.OID_ARTICULO = A.OID_ARTICULO WHERE P.OID_PRESUPLINEA > " + String.valueOf(last_) + " ORDER BY P.OID_PRESUPLINEA ASC LIMIT 0, 1000");
                   while (pagedSet.next()) {
                       last_ = pagedSet.getLong(1);

                       Vector line = new Vector();
                       line.add(new LongValue(pagedSet.getLong(2)));
                       line.add(new LongValue(pagedSet.getLong(3)));
                       line.add(FixedPointMath.parseMicros(pagedSet.getString(4), 6));
                       line.add(FixedPointMath.parseMicros(pagedSet.getString(5), 6));

                       // Lines whose document id was put in orderIds while loading the headers get
                       // a zero IVA value. The headers must therefore be loaded before their
                       // lines.
                       if (orderIds.contains(pagedSet.getLong(2)))
                          line.add(new CurrencyValue(0L, 0));
                       else
                          line.add(FixedPointMath.parseCents(pagedSet.getString(6), 2));

                       String originalA_ = pagedSet.getString(7);
                       String originalB_ = pagedSet.getString(8);

                       String extraA_ = pagedSet.getString(9);
                       String extraB_ = pagedSet.getString(10);

                       if (originalA_ == null) originalA_ = "";
                       if (originalB_ == null) originalB_ = "";

                       // Removes every occurrence of the article description from the line
                       // description, then appends the extended description and the second
                       // description on their own lines. For example, "Screw M4 red" with article
                       // "Screw M4" and extended text "box 100" gives "red\nbox 100" after trim. A
                       // null article description becomes "", and replacing "" with "" leaves the
                       // text unchanged.
                       String mergedText_ = originalA_.replace(originalB_, "");
                       if (extraA_ != null) mergedText_ = mergedText_ + "\n" + extraA_;
                       if (extraB_ != null) mergedText_ = mergedText_ + "\n" + extraB_;

                       line.add(new TextValue(mergedText_.trim()));
                       line.add(FixedPointMath.parseCents(pagedSet.getString(11), 2));
                       line.add(FixedPointMath.parseCents(pagedSet.getString(12), 2));

                       line.add(new BooleanValue(true));

		       String lotText_ = pagedSet.getString(13);
		       if (lotText_ != null) {
        	          // A lot text with no match in stockLots, or a null lot, stores 0.
        	          Value matchedLot_ = (Value) stockLots.getOrDefault(pagedSet.getString(3) + "-" + lotText_, new LongValue(0L));
                          line.add(matchedLot_);
                       } else {
                          line.add(new LongValue(0L));
                       }

                       data.add(line);
                       progress.resetSubProgress();
                   } pagedSet.close(); database.lock2.release();

                   cont_ = cont_ + 1000;

                   DatabaseSession.getInstance().queryAll(PresupuestosLineasView.getInstance(), columns, data, false);
               }
	    }
        } catch (Exception exc) {
           exc.printStackTrace();
        }
    }

    static void loadOrders(HashMap salesAgents, HashSet orderIds) {
	try {
	   progress.setMessage(Messages.get("pedidos"));

	   // Same column layout as for budgets: column 7 before 6, so that the list matches the order
	   // of values added per row.
	   Vector columns = new Vector();
           columns.add(OrderDocument.getStandardInstance().getIdColumn());
           columns.add(OrderDocument.getStandardInstance().getNumberColumn());
           columns.add(OrderDocument.getStandardInstance().getColumn(0));
           columns.add(OrderDocument.getStandardInstance().getColumn(1));
           columns.add(OrderDocument.getStandardInstance().getColumn(3));
           columns.add(OrderDocument.getStandardInstance().getColumn(4));
           columns.add(OrderDocument.getStandardInstance().getColumn(7));
           columns.add(OrderDocument.getStandardInstance().getColumn(6));
           columns.add(OrderDocument.getStandardInstance().getColumn(22));

	   ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_pedidos_clientes");
	   if (result.next()) {
               int total_ = result.getInt(1);
	       result.close(); progress.advance(total_);
               database.lock2.release();

               int cont_ = 0; long last_ = 0L;

	       while (cont_ < total_) {
                   Vector data = new Vector();

                   ResultSet pagedSet = database.query("SELECT OID_PEDIDO, PEDIDO, OID_SERIE, FECHA, OID_CLIENTE, OID_AGENTE, OID_ALMACEN, OID_PAGO, OID_AGENCIA FROM tbfct_pedidos_clientes WHERE OID_PEDIDO > " + String.valueOf(last_) + " ORDER BY OID_PEDIDO ASC LIMIT 0, 1000");
                   while (pagedSet.next()) {
                       last_ = pagedSet.getLong(1);

                       Vector line = new Vector();
                       line.add(new LongValue(last_));
                       line.add(new NumericValue(pagedSet.getLong(2)));
                       line.add(new LongValue(pagedSet.getLong(3)));
                       line.add(new CalendarDate(pagedSet.getString(4)));
                       line.add(new LongValue(pagedSet.getLong(5)));
                       line.add(new LongValue(pagedSet.getLong(6)));
                       line.add(new LongValue(pagedSet.getLong(7)));
                       line.add(new LongValue(pagedSet.getLong(8)));
                       line.add(new LongValue(pagedSet.getLong(9)));

                       // Same rule as for budgets: the lookup uses the client id with Long keys, a
                       // missing client counts as 1, and only 6 adds the order id.
                       if (((LongValue) salesAgents.getOrDefault(pagedSet.getLong(5), new LongValue(1L))).getLongValue() == 6L)
                          orderIds.add(last_);

                       data.add(line);
                       progress.resetSubProgress();
                   } pagedSet.close(); database.lock2.release();

                   cont_ = cont_ + 1000;

                   DatabaseSession.getInstance().queryAll(OrderDocument.getStandardInstance(), columns, data, false);
               }
	    }
        } catch (Exception exc) {
           exc.printStackTrace();
        }
    }

    /**
     * Loads order lines, then patches each page's lots from the separate lots table before the
     * page is handed to queryAll.
     */
    static void loadOrderLines(HashMap stockLots, HashSet orderIds) {
	try {
	   progress.setMessage(Messages.format("lineasDe1", new String[]{Messages.get("pedidos")}));

	   // Same layout as for budget lines. The lots pass below replaces the last element, so the
	   // lot must stay last.
	   Vector columns = new Vector();
           columns.add(PedidosLineasView.getInstance().getColumn(0));
           columns.add(PedidosLineasView.getInstance().getColumn(1));
           columns.add(PedidosLineasView.getInstance().getColumn(2));
           columns.add(PedidosLineasView.getInstance().getColumn(3));
           columns.add(PedidosLineasView.getInstance().getColumn(6));
           columns.add(PedidosLineasView.getInstance().getColumn(10));
           columns.add(PedidosLineasView.getInstance().getColumn(4));
           columns.add(PedidosLineasView.getInstance().getColumn(5));
           columns.add(PedidosLineasView.getInstance().getColumn(20));
           columns.add(PedidosLineasView.getInstance().getColumn(9));

	   ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_pedcli_lineas");
	   if (result.next()) {
               int total_ = result.getInt(1);
	       result.close(); progress.advance(total_);
               database.lock2.release();

               int cont_ = 0; long last_ = 0L;

	       while (cont_ < total_) {
                   Vector data = new Vector();
                   // Holds only this page's lines by line id, so the lots pass below can patch the
                   // rows in place before the page is handed to queryAll.
                   HashMap mappedLines = new HashMap();

                   ResultSet pagedSet = database.query("SELECT P.OID_PEDLINEA, P.OID_PEDIDO, P.OID_ARTICULO, P.CANTIDAD, P.PRECIO, P.IVA, P.DESCRIPCION, A.DESCRIPCION, P.DESCRIPCION_AMPLIADA, P.DESCRIPCION2, P.DTO, P.DTO2, P.LOTE FROM tbfct_pedcli_lineas AS P LEFT JOIN tbfct_articulos AS A ON P.OID_ARTICULO = A.OID_ARTICULO WHERE P.OID_PEDLINEA > " + String.valueOf(last_) + " ORDER BY P.OID_PEDLINEA ASC LIMIT 0, 1000");

		   // first_ keeps the highest id of the previous page, so the range (first_, last_] covers
		   // exactly the lines read in this page. On an empty page both are equal and the lots
		   // query matches nothing.
		   long first_ = last_;
                   while (pagedSet.next()) {
                       last_ = pagedSet.getLong(1);

                       Vector line = new Vector();
                       line.add(new LongValue(pagedSet.getLong(2)));
                       line.add(new LongValue(pagedSet.getLong(3)));
                       line.add(FixedPointMath.parseMicros(pagedSet.getString(4), 6));
                       line.add(FixedPointMath.parseMicros(pagedSet.getString(5), 6));

                       // Same rule as for budget lines: documents collected in orderIds get a zero
                       // IVA value, so loadOrders must run before this method.
                       if (orderIds.contains(pagedSet.getLong(2)))
                          line.add(new CurrencyValue(0L, 0));
                       else
                          line.add(FixedPointMath.parseCents(pagedSet.getString(6), 2));

                       String originalA_ = pagedSet.getString(7);
                       String originalB_ = pagedSet.getString(8);

                       String extraA_ = pagedSet.getString(9);
                       String extraB_ = pagedSet.getString(10);

                       if (originalA_ == null) originalA_ = "";
                       if (originalB_ == null) originalB_ = "";

                       String mergedText_ = originalA_.replace(originalB_, "");
                       if (extraA_ != null) mergedText_ = mergedText_ + "\n" + extraA_;
                       if (extraB_ != null) mergedText_ = mergedText_ + "\n" + extraB_;

                       line.add(new TextValue(mergedText_.trim()));
                       line.add(FixedPointMath.parseCents(pagedSet.getString(11), 2));
                       line.add(FixedPointMath.parseCents(pagedSet.getString(12), 2));

                       line.add(new BooleanValue(true));

		       String lotText_ = pagedSet.getString(13);
		       if (lotText_ != null) {
        	          Value matchedLot_ = (Value) stockLots.getOrDefault(pagedSet.getString(3) + "-" + lotText_, new LongValue(0L));
                          line.add(matchedLot_);
                       } else {
                          line.add(new LongValue(0L));
                       }

                       data.add(line);
                       mappedLines.put(last_, line);
                       progress.resetSubProgress();
                   } pagedSet.close(); database.lock2.release();

                   // Lots kept in the separate lots table replace the lot of the lines of this page
                   pagedSet = database.query("SELECT OID_PEDLINEA, LOTE FROM tbfct_pedcli_lineas_lotes WHERE OID_PEDLINEA > " + String.valueOf(first_) + " AND OID_PEDLINEA <= " + String.valueOf(last_));
                   while (pagedSet.next()) {
                       // The keys of mappedLines are boxed Long from getLong, so this lookup also
                       // needs a Long; an Integer key would never match.
                       Vector orderLine_ = (Vector) mappedLines.get(pagedSet.getLong(1));

                       if (orderLine_ != null) {
			  String rawLot_ = pagedSet.getString(2);

			  if (rawLot_ != null) {
                             // The key must be built the same way as the lot key in the first
                             // pass: the article id, "-", then the lot text. Element 1 of the line
                             // is the article id, so its getValue() must render the same text as
                             // the P.OID_ARTICULO column, or no lot ever matches here.
                             LongValue matchedLot_ = (LongValue) stockLots.get(((Value) orderLine_.get(1)).getValue() + "-" + rawLot_);

			     // The lot read in the first pass stays unless a lot is found here and is not
			     // empty. If a line has several rows in the lots table, the last one returned
			     // wins, since each overwrites the last element of the line.
			     if (matchedLot_ != null)
        		        if (!matchedLot_.isEmpty()) orderLine_.setElementAt(matchedLot_, orderLine_.size() - 1);
                          }
		       }
		   } pagedSet.close(); database.lock2.release();

                   cont_ = cont_ + 1000;

                   DatabaseSession.getInstance().queryAll(PedidosLineasView.getInstance(), columns, data, false);
               }
	    }
        } catch (Exception exc) {
           exc.printStackTrace();
        }
    }
}
