/*
 * Builds a sixteen-column traceability table that links budget, order, delivery-note and invoice
 * records through three relation tables, starting from whichever of the four document kinds the
 * current mode selects. Four FilterPanel models, one per document table, share one OptionsPanel
 * with the result grid. updateTables keeps only the current mode's filter active, and only while
 * the view is enabled and not flagged as loading. The constructor or the popup from setSource
 * calls selectMode. refresh then reads the active model's filter, walks the relation tables
 * outward from the matching keys, loads four display columns per document and writes the joined
 * rows to the grid.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.DeliveryNoteInvoiceTrace;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDeliveryNoteTrace;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosPedidos;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.OptionsPanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Collection;
import java.util.Vector;

/**
 * Window whose mode field picks which document kind the trace starts from: 0 budgets, 1 orders, 2
 * delivery notes, 3 invoices. Every row the view produces keeps the groups in the fixed order
 * budget, order, delivery note, invoice, whatever the starting kind. Empty text values fill any
 * group that has no linked record, or that repeats a value already shown on a row above.
 */
public class TraceabilityView extends ActionWindow {

   /**
    * Index of the starting document kind. It chooses the active filter in updateTables, the branch
    * taken in refresh and the second argument passed to setColumns. Any value outside 0 to 3
    * leaves every filter inactive, and refresh then only sets the header.
    */
   int mode;

   /**
    * Each model wraps the standard instance of one document table. Its current filter supplies the
    * starting keys in refresh, but only the model matching mode is consulted, so a filter set on
    * any of the other three has no effect until the mode changes.
    */
   FilterPanel budgetModel = new FilterPanel(BudgetDocument.getStandardInstance());
   FilterPanel orderModel = new FilterPanel(OrderDocument.getStandardInstance());
   FilterPanel deliveryModel = new FilterPanel(AlbaranView.getAlbaran());
   FilterPanel invoiceModel = new FilterPanel(InvoiceListView.getInvoiceView());

   /**
    * Receives the header and rows built by refresh. It starts with an empty column vector and is
    * handed to tracker, which holds it.
    */
   DataTablePanel2 resultGrid;
   /**
    * Returned by getPanel. Besides holding the grid and the four models, it supplies
    * isNetoSelected, which switches both the amount header label and the amount field read for
    * every document, and header.title, which selectMode writes.
    */
   OptionsPanel tracker;

   /**
    * Both flags gate updateTables: a filter view is active only while enabled is true and loading
    * is false. With these initial values the current mode's filter starts out active.
    */
   boolean loading = false;
   boolean enabled = true;

   /**
    * source picks the starting mode, and list optionally carries key values of that document kind.
    * With a non-empty list, the matching model gets a single filter row restricting its key field
    * to those values and the grid is filled at once. Otherwise the grid stays empty until refresh
    * is called.
    */
   public TraceabilityView(int source, Vector list) {
      super(14);
      // The grid has to exist before the OptionsPanel is built, because the panel takes it as a
      // constructor argument.
      resultGrid = new DataTablePanel2(new Vector(), 0);
      // tracker has to be created before selectMode runs, because selectMode writes to
      // tracker.header.title.
      tracker = new OptionsPanel(this, resultGrid, budgetModel, orderModel, deliveryModel, invoiceModel);
      // Sets mode before the filter is applied, so the refresh call below runs the branch for the
      // same document kind whose model gets filtered.
      selectMode(source);
      // A null or empty list skips both the filter and refresh. A source outside 0 to 3 applies no
      // filter but still calls refresh, which then only sets the header.
      if (list != null && list.size() > 0) {
         switch (source) {
            case 0:
               // The filter node pairs a condition on the table's key field with the whole key
               // list. It is the only entry in the vector passed to applyFilterRows. The three
               // other cases build the same structure for their own table and model.
               Vector queryList = new Vector();
               queryList.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getKeyField()), list));
               budgetModel.applyFilterRows(queryList);
               break;
            case 1:
               // queryList is declared in case 0 and only reassigned here. Cases of a colon-style
               // switch share one block scope, so the name is visible but has to be initialised
               // again.
               queryList = new Vector();
               queryList.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getKeyField()), list));
               orderModel.applyFilterRows(queryList);
               break;
            case 2:
               queryList = new Vector();
               queryList.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getKeyField()), list));
               deliveryModel.applyFilterRows(queryList);
               break;
            case 3:
               queryList = new Vector();
               queryList.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()), list));
               invoiceModel.applyFilterRows(queryList);
               break;
         }
         // Runs only when keys were supplied, so the grid is filled from the filter just applied.
         refresh();
      }
      // Repeats the call made inside selectMode. With the initial flags, it again leaves only the
      // filter view for mode active.
      updateTables();
   }

   /**
    * Rebuilds header and rows from scratch on every call. Each mode issues eight database calls:
    * findKeys on the starting table, three relation queries and four detail queries. All joining
    * then happens in memory through nested linear scans of the returned vectors, so the work grows
    * with the product of key counts and relation rows.
    */
   @Override
   public void refresh() {

      // Four groups of four labels in the fixed order budget, order, delivery note, invoice. Every
      // row built below has to contain exactly sixteen values in that same order for the columns
      // to line up.
      Vector header = new Vector();
      header.add(Messages.get("presupuesto"));
      header.add(Messages.get("fecha"));
      header.add(Messages.get("cliente"));
      // The fourth label of each group follows isNetoSelected, matching the choice between field
      // 19 and field 21 in the detail queries. Both read the same flag, so label and amount stay
      // consistent.
      header.add(Messages.get(tracker.isNetoSelected() ? "neto" : "total"));
      header.add(Messages.get("pedido"));
      header.add(Messages.get("fecha"));
      header.add(Messages.get("cliente"));
      header.add(Messages.get(tracker.isNetoSelected() ? "neto" : "total"));
      header.add(Messages.get("albaran"));
      header.add(Messages.get("fecha"));
      header.add(Messages.get("cliente"));
      header.add(Messages.get(tracker.isNetoSelected() ? "neto" : "total"));
      header.add(Messages.get("factura"));
      header.add(Messages.get("fecha"));
      header.add(Messages.get("cliente"));
      header.add(Messages.get(tracker.isNetoSelected() ? "neto" : "total"));
      // The second argument is four times mode plus two, the third column of the starting
      // document's group. Mode 0 gives 2, mode 1 gives 6, mode 2 gives 10 and mode 3 gives 14,
      // each landing on a "cliente" label.
      resultGrid.setColumns(header, 4 * mode + 2);

      // Mode 0 starts from budgets and walks only forward: budget to order, order to delivery
      // note, delivery note to invoice.
      if (mode == 0) {

         // Obtiene los presupuestos
         Vector budgets = DatabaseSession.getInstance().findKeys(BudgetDocument.getStandardInstance(), budgetModel.getCurrentFilter());

         // Obtiene los códigos de pedido de la tabla de relación
         Vector select = new Vector();
         // The code treats column 0 of this relation table as the budget key and column 1 as the
         // order key. The filter below matches column 0 against the budget keys from findKeys.
         select.add(new FilterCondition(TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos().getField(0)));
         select.add(new FilterCondition(TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos().getField(1)));
         Vector filters = new Vector();
         // Filtering on the first selected condition ties the relation rows to the budgets that
         // the active filter matched.
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), budgets));
         // relations keeps every budget-order pair. The row-building loop reuses it, so these
         // pairs decide which orders appear under each budget.
         Vector relations = DatabaseSession.getInstance().query(TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos(), select, filters, 0, null, null, false);
         Vector orderCodes = new Vector();
         // Collects each order key once. Vector.contains compares with equals, so an order linked
         // to several budgets is queried only once. The cast expects column 1 to hold LongValue
         // instances.
         for (Vector relation : (Vector<Vector>)relations) if (!orderCodes.contains(relation.elementAt(1))) orderCodes.add((LongValue)relation.elementAt(1));

         // Comprueba los pedidos que tienen albaranes asociados
         select = new Vector();
         select.add(new FilterCondition(OrderDeliveryNoteTrace.getInstance().getField(0)));
         select.add(new FilterCondition(OrderDeliveryNoteTrace.getInstance().getField(1)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), orderCodes));
         // relation holds order to delivery-note pairs for the collected orders. Column 1 supplies
         // the delivery-note keys, and the vector is scanned again for each order in the row loop.
         Vector relation = DatabaseSession.getInstance().query(OrderDeliveryNoteTrace.getInstance(), select, filters, 0, null, null, false);
         Vector deliveryCodes = new Vector();
         for (Vector relationElement : (Vector<Vector>)relation) if (!deliveryCodes.contains(relationElement.elementAt(1))) deliveryCodes.add((LongValue)relationElement.elementAt(1));

         // Comprueba los albaranes que tienen factura asociada
         select = new Vector();
         select.add(new FilterCondition(DeliveryNoteInvoiceTrace.getInstance().getField(0)));
         select.add(new FilterCondition(DeliveryNoteInvoiceTrace.getInstance().getField(1)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), deliveryCodes));
         // invoiceRelations holds delivery-note to invoice pairs. deliveryCodes and invoiceCodes
         // become the key filters of the detail queries below.
         Vector invoiceRelations = DatabaseSession.getInstance().query(DeliveryNoteInvoiceTrace.getInstance(), select, filters, 0, null, null, false);
         Vector invoiceCodes = new Vector();
         for (Vector relationElement : (Vector<Vector>)invoiceRelations) if (!invoiceCodes.contains(relationElement.elementAt(1))) invoiceCodes.add((LongValue)relationElement.elementAt(1));

         // Obtiene los presupuestos con el código indicado
         select = new Vector();
         // Each detail query selects five columns in a fixed order: key, number field, field 1,
         // field 3 and the amount field. The row loops read them by position 0 to 4, so changing
         // this order would shift every value placed in the grid.
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getKeyField()));
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getNumberField()));
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getField(1)));
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getField(3)));
         // Reads field 19 when isNetoSelected is true and field 21 otherwise, the same switch the
         // header uses for its amount label.
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getField(tracker.isNetoSelected() ? 19 : 21)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), budgets));
         // The detail queries pass true as their last argument where the relation queries pass
         // false. Rows are later matched to keys by comparing position 0 with equals, so the order
         // of returned rows does not matter.
         Vector budgetList = DatabaseSession.getInstance().query(BudgetDocument.getStandardInstance(), select, filters, 0, null, null, true);

         // Obtiene los pedidos con el código indicado
         select = new Vector();
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getKeyField()));
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getNumberField()));
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getField(1)));
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getField(3)));
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getField(tracker.isNetoSelected() ? 19 : 21)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), orderCodes));
         // Orders are filtered by the codes reached through the relation table, so an order
         // appears here only if some selected budget links to it.
         Vector orderList = DatabaseSession.getInstance().query(OrderDocument.getStandardInstance(), select, filters, 0, null, null, true);

         // Obtiene los albaranes con el código indicado
         select = new Vector();
         select.add(new FilterCondition(AlbaranView.getAlbaran().getKeyField()));
         select.add(new FilterCondition(AlbaranView.getAlbaran().getNumberField()));
         select.add(new FilterCondition(AlbaranView.getAlbaran().getField(1)));
         select.add(new FilterCondition(AlbaranView.getAlbaran().getField(3)));
         select.add(new FilterCondition(AlbaranView.getAlbaran().getField(tracker.isNetoSelected() ? 19 : 21)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), deliveryCodes));
         // Delivery notes are restricted to keys reached through the selected budgets' orders.
         Vector deliveryList = DatabaseSession.getInstance().query(AlbaranView.getAlbaran(), select, filters, 0, null, null, true);

         // Obtiene las facturas con el código indicado
         select = new Vector();
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()));
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getNumberField()));
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(1)));
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(3)));
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(tracker.isNetoSelected() ? 19 : 21)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), invoiceCodes));
         // Invoices are restricted to keys reached through those delivery notes, three hops from
         // the starting budgets.
         Vector invoiceList = DatabaseSession.getInstance().query(InvoiceListView.getInvoiceView(), select, filters, 0, null, null, true);

         // Inicia la tabla resultatnte
         Vector list = new Vector();

         // Para cada presupuesto...
         for (LongValue budget : (Vector<LongValue>)budgets) {

            // Obtiene los datos del presupuesto
            Vector elementList = new Vector();
            // Linear search for this budget's detail row, stopping at the first match. If findKeys
            // returned a key that the detail query did not, the size check below skips that budget
            // entirely.
            for (Vector object : (Vector<Vector>)budgetList) {
               if (!budget.equals(object.firstElement())) continue;
               // The starting document's field 3 value is added as returned. The linked documents
               // below cast field 3 to ReferenceValue and add its display value, so for them that
               // column has to hold a ReferenceValue or the cast throws ClassCastException.
               elementList.add((Value)object.elementAt(1));
               elementList.add((Value)object.elementAt(2));
               elementList.add((Value)object.elementAt(3));
               elementList.add((Value)object.elementAt(4));
               break;
            }
            // Fewer than four values means no detail row matched this budget key.
            if (elementList.size() < 4) continue;

            // Para cada uno de los pedidos...
            boolean orderAdded = false;
            // Scans every budget-order pair and keeps those for this budget. Each accepted order
            // starts from a copy of elementList, so appending order values never alters the budget
            // prefix reused by the next order.
            for (Vector order : (Vector<Vector>)relations) {
               if (!budget.equals(order.elementAt(0))) continue;
               Vector elementList2 = new Vector(elementList);

               // Obtiene los datos del pedido
               for (Vector object : (Vector<Vector>)orderList) {
                  if (!order.elementAt(1).equals(object.firstElement())) continue;
                  elementList2.add((Value)object.elementAt(1));
                  elementList2.add((Value)object.elementAt(2));
                  // Linked documents show the display value of field 3 rather than the reference
                  // itself; this value sits under a "cliente" header.
                  elementList2.add(((ReferenceValue)object.elementAt(3)).getDisplayValue());
                  elementList2.add((Value)object.elementAt(4));
                  break;
               }
               // Fewer than eight values means the order key had no detail row. That order is
               // skipped and orderAdded keeps its previous value.
               if (elementList2.size() < 8) continue;
               orderAdded = true;

               // Para cada uno de los albaranes...
               boolean deliveryNoteAdded = false;
               // relation is scanned in full for every order, comparing the order key with column
               // 0 of each pair.
               for (Vector deliveryNote : (Vector<Vector>)relation) {
                  if (!order.elementAt(1).equals(deliveryNote.elementAt(0))) continue;
                  Vector elementList3 = new Vector(elementList2);

                  // Obtiene los datos del albarán
                  for (Vector object : (Vector<Vector>)deliveryList) {
                     if (!deliveryNote.elementAt(1).equals(object.firstElement())) continue;
                     elementList3.add((Value)object.elementAt(1));
                     elementList3.add((Value)object.elementAt(2));
                     elementList3.add(((ReferenceValue)object.elementAt(3)).getDisplayValue());
                     elementList3.add((Value)object.elementAt(4));
                     break;
                  }
                  // Twelve values are expected at this point: four each for the budget, order and
                  // delivery-note groups.
                  if (elementList3.size() < 12) continue;
                  deliveryNoteAdded = true;

                  // Para cada una de las facturas...
                  boolean invoiceAdded = false;
                  // Each invoice of this delivery note yields one complete sixteen-value row.
                  for (Vector invoice : (Vector<Vector>)invoiceRelations) {
                     if (!deliveryNote.elementAt(1).equals(invoice.elementAt(0))) continue;
                     Vector elementList4 = new Vector(elementList3);

                     // Obtiene los datos de la factura
                     for (Vector object : (Vector<Vector>)invoiceList) {
                        if (!invoice.elementAt(1).equals(object.firstElement())) continue;
                        elementList4.add((Value)object.elementAt(1));
                        elementList4.add((Value)object.elementAt(2));
                        elementList4.add(((ReferenceValue)object.elementAt(3)).getDisplayValue());
                        elementList4.add((Value)object.elementAt(4));
                        break;
                     }
                     if (elementList4.size() < 16) continue;
                     invoiceAdded = true;
                     // The finished row is stored before the prefix is blanked, so only the first
                     // invoice of a delivery note repeats the budget, order and delivery values.
                     list.add(elementList4);

                     // Añade datos vacíos para el resto de facturas
                     elementList3 = new Vector();
                     elementList3.add(new TextValue(""));
                     elementList3.add(new TextValue(""));
                     elementList3.add(new TextValue(""));
                     elementList3.add(new TextValue(""));
                     elementList3.add(new TextValue(""));
                     elementList3.add(new TextValue(""));
                     elementList3.add(new TextValue(""));
                     elementList3.add(new TextValue(""));
                     elementList3.add(new TextValue(""));
                     elementList3.add(new TextValue(""));
                     elementList3.add(new TextValue(""));
                     elementList3.add(new TextValue(""));
                  }
                  // A delivery note with no usable invoice still gets a row, padded with four
                  // blank invoice values. elementList3 still holds the twelve copied values here,
                  // because it is only replaced after a successful invoice.
                  if (!invoiceAdded) {
                     elementList3.add(new TextValue(""));
                     elementList3.add(new TextValue(""));
                     elementList3.add(new TextValue(""));
                     elementList3.add(new TextValue(""));
                     list.add(elementList3);
                  }

                  // Añade datos vacíos para el resto de albaranes
                  elementList2 = new Vector();
                  elementList2.add(new TextValue(""));
                  elementList2.add(new TextValue(""));
                  elementList2.add(new TextValue(""));
                  elementList2.add(new TextValue(""));
                  elementList2.add(new TextValue(""));
                  elementList2.add(new TextValue(""));
                  elementList2.add(new TextValue(""));
                  elementList2.add(new TextValue(""));
               }
               // An order with no usable delivery note becomes one row, padded with eight blanks
               // for the delivery and invoice groups.
               if (!deliveryNoteAdded) {
                  elementList2.add(new TextValue(""));
                  elementList2.add(new TextValue(""));
                  elementList2.add(new TextValue(""));
                  elementList2.add(new TextValue(""));
                  elementList2.add(new TextValue(""));
                  elementList2.add(new TextValue(""));
                  elementList2.add(new TextValue(""));
                  elementList2.add(new TextValue(""));
                  list.add(elementList2);
               }

               // Añade datos vacíos para el resto de pedidos
               elementList = new Vector();
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
            }
            // A budget with no usable order still appears, padded with twelve blanks. Example:
            // budget B with orders O1 and O2, where O1 has delivery note D1 with invoices I1 and
            // I2 and O2 has nothing linked, yields three rows. They are B,O1,D1,I1, then twelve
            // blanks and I2, then four blanks, O2 and eight blanks.
            if (!orderAdded) {
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               list.add(elementList);
            }
         }
         // The grid receives the list only once every starting budget has been processed.
         resultGrid.setRows(list);

      } else if (mode == 1) {

         // Obtiene los pedidos
         Vector orders = DatabaseSession.getInstance().findKeys(OrderDocument.getStandardInstance(), orderModel.getCurrentFilter());

         // Obtiene los códigos de presupuesto de la tabla de relación
         Vector select = new Vector();
         // Mode 1 starts from orders and walks both ways: back to budgets through the budget-order
         // table, forward to delivery notes and invoices.
         select.add(new FilterCondition(TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos().getField(0)));
         select.add(new FilterCondition(TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos().getField(1)));
         Vector filters = new Vector();
         // Uses the second condition because the order key sits in column 1 of this table.
         // Filtering on column 0 would compare order keys with budget keys.
         filters.add(new FilterNode(((FilterCondition)select.elementAt(1)), orders));
         Vector relations = DatabaseSession.getInstance().query(TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos(), select, filters, 0, null, null, false);
         Vector budgetCodes = new Vector();
         // Budget keys come from column 0 of the matching pairs, each kept once.
         for (Vector relation : (Vector<Vector>)relations) if (!budgetCodes.contains(relation.elementAt(0))) budgetCodes.add((LongValue)relation.elementAt(0));

         // Comprueba los pedidos que tienen albaranes asociados
         select = new Vector();
         select.add(new FilterCondition(OrderDeliveryNoteTrace.getInstance().getField(0)));
         select.add(new FilterCondition(OrderDeliveryNoteTrace.getInstance().getField(1)));
         filters = new Vector();
         // Filters on column 0, the order side of the order to delivery-note table, directly with
         // the starting order keys.
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), orders));
         Vector relation = DatabaseSession.getInstance().query(OrderDeliveryNoteTrace.getInstance(), select, filters, 0, null, null, false);
         Vector deliveryCodes = new Vector();
         for (Vector relationElement : (Vector<Vector>)relation) if (!deliveryCodes.contains(relationElement.elementAt(1))) deliveryCodes.add((LongValue)relationElement.elementAt(1));

         // Comprueba los albaranes que tienen factura asociada
         select = new Vector();
         select.add(new FilterCondition(DeliveryNoteInvoiceTrace.getInstance().getField(0)));
         select.add(new FilterCondition(DeliveryNoteInvoiceTrace.getInstance().getField(1)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), deliveryCodes));
         // Invoice pairs are reached from the delivery notes just collected, two hops from the
         // starting orders.
         Vector invoiceRelations = DatabaseSession.getInstance().query(DeliveryNoteInvoiceTrace.getInstance(), select, filters, 0, null, null, false);
         Vector invoiceCodes = new Vector();
         for (Vector relationElement : (Vector<Vector>)invoiceRelations) if (!invoiceCodes.contains(relationElement.elementAt(1))) invoiceCodes.add((LongValue)relationElement.elementAt(1));

         // Obtiene los presupuestos con el código indicado
         select = new Vector();
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getKeyField()));
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getNumberField()));
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getField(1)));
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getField(3)));
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getField(tracker.isNetoSelected() ? 19 : 21)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), budgetCodes));
         Vector budgetList = DatabaseSession.getInstance().query(BudgetDocument.getStandardInstance(), select, filters, 0, null, null, true);

         // Obtiene los pedidos con el código indicado
         select = new Vector();
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getKeyField()));
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getNumberField()));
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getField(1)));
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getField(3)));
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getField(tracker.isNetoSelected() ? 19 : 21)));
         filters = new Vector();
         // The order detail query uses the findKeys result directly, since orders are the starting
         // documents here.
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), orders));
         Vector orderList = DatabaseSession.getInstance().query(OrderDocument.getStandardInstance(), select, filters, 0, null, null, true);

         // Obtiene los albaranes con el código indicado
         select = new Vector();
         select.add(new FilterCondition(AlbaranView.getAlbaran().getKeyField()));
         select.add(new FilterCondition(AlbaranView.getAlbaran().getNumberField()));
         select.add(new FilterCondition(AlbaranView.getAlbaran().getField(1)));
         select.add(new FilterCondition(AlbaranView.getAlbaran().getField(3)));
         select.add(new FilterCondition(AlbaranView.getAlbaran().getField(tracker.isNetoSelected() ? 19 : 21)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), deliveryCodes));
         Vector deliveryList = DatabaseSession.getInstance().query(AlbaranView.getAlbaran(), select, filters, 0, null, null, true);

         // Obtiene las facturas con el código indicado
         select = new Vector();
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()));
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getNumberField()));
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(1)));
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(3)));
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(tracker.isNetoSelected() ? 19 : 21)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), invoiceCodes));
         Vector invoiceList = DatabaseSession.getInstance().query(InvoiceListView.getInvoiceView(), select, filters, 0, null, null, true);

         // Inicia la tabla resultatnte
         Vector list = new Vector();

         // Para cada uno de los pedidos...
         for (LongValue order : (Vector<LongValue>)orders) {

            // Obtiene los datos del pedido
            Vector elementList = new Vector();
            // Finds the order's own four values. An order key with no detail row is skipped by the
            // size check below.
            for (Vector object : (Vector<Vector>)orderList) {
               if (!order.equals(object.firstElement())) continue;
               elementList.add((Value)object.elementAt(1));
               elementList.add((Value)object.elementAt(2));
               elementList.add((Value)object.elementAt(3));
               elementList.add((Value)object.elementAt(4));
               break;
            }
            if (elementList.size() < 4) continue;
            // Becomes true as soon as a budget or a delivery note is collected for this order. It
            // stays false exactly when both lists below remain empty, which the final padding
            // relies on.
            boolean orderAdded = false;

            // Obtiene sus presupuestos
            Vector orderElementList = new Vector();
            // Gathers four-value budget groups for this order. They are not combined with delivery
            // data here; the cross loop pairs them later by position.
            for (Vector object : (Vector<Vector>)relations) {
               if (!order.equals(object.elementAt(1))) continue;

               // Obtiene los datos del presupuesto
               Vector orderElementList2 = new Vector();
               for (Vector object2 : (Vector<Vector>)budgetList) {
                  if (!object.elementAt(0).equals(object2.firstElement())) continue;
                  orderElementList2.add((Value)object2.elementAt(1));
                  orderElementList2.add((Value)object2.elementAt(2));
                  orderElementList2.add(((ReferenceValue)object2.elementAt(3)).getDisplayValue());
                  orderElementList2.add((Value)object2.elementAt(4));
                  break;
               }
               if (orderElementList2.size() < 4) continue;
               orderAdded = true;
               orderElementList.add(orderElementList2);
            }

            // Obtiene sus albaranes
            Vector deliveryElementList = new Vector();
            // Gathers eight-value entries, each a delivery-note group followed by an invoice
            // group.
            for (Vector object : (Vector<Vector>)relation) {
               if (!order.equals(object.elementAt(0))) continue;

               // Obtiene los datos del albarán
               Vector deliveryElementList2 = new Vector();
               for (Vector object2 : (Vector<Vector>)deliveryList) {
                  if (!object.elementAt(1).equals(object2.firstElement())) continue;
                  deliveryElementList2.add((Value)object2.elementAt(1));
                  deliveryElementList2.add((Value)object2.elementAt(2));
                  deliveryElementList2.add(((ReferenceValue)object2.elementAt(3)).getDisplayValue());
                  deliveryElementList2.add((Value)object2.elementAt(4));
                  break;
               }
               if (deliveryElementList2.size() < 4) continue;
               // A delivery note also counts as a related document for orderAdded.
               orderAdded = true;

               // Obtiene sus facturas
               boolean invoiceAdded = false;
               // Each invoice of the delivery note produces one entry. As in mode 0, the delivery
               // values appear only on the first, and later invoices get four blanks in the
               // delivery group.
               for (Vector object2 : (Vector<Vector>)invoiceRelations) {
                  if (!object.elementAt(1).equals(object2.elementAt(0))) continue;
                  Vector deliveryElementList3 = new Vector(deliveryElementList2);

                  // Obtiene datos de la factura
                  for (Vector object3 : (Vector<Vector>)invoiceList) {
                     if (!object2.elementAt(1).equals(object3.firstElement())) continue;
                     deliveryElementList3.add((Value)object3.elementAt(1));
                     deliveryElementList3.add((Value)object3.elementAt(2));
                     deliveryElementList3.add(((ReferenceValue)object3.elementAt(3)).getDisplayValue());
                     deliveryElementList3.add((Value)object3.elementAt(4));
                     break;
                  }
                  // Eight values are expected: the delivery group plus the invoice group.
                  if (deliveryElementList3.size() < 8) continue;
                  invoiceAdded = true;
                  deliveryElementList.add(deliveryElementList3);

                  // Añade datos vacíos para el resto de facturas
                  deliveryElementList2 = new Vector();
                  deliveryElementList2.add(new TextValue(""));
                  deliveryElementList2.add(new TextValue(""));
                  deliveryElementList2.add(new TextValue(""));
                  deliveryElementList2.add(new TextValue(""));
               }
               // A delivery note without a usable invoice contributes one entry with four blank
               // invoice values.
               if (!invoiceAdded) {
                  deliveryElementList2.add(new TextValue(""));
                  deliveryElementList2.add(new TextValue(""));
                  deliveryElementList2.add(new TextValue(""));
                  deliveryElementList2.add(new TextValue(""));
                  deliveryElementList.add(deliveryElementList2);
               }
            }

            // Cruza los datos obtenidos
            for (int count=0; count<deliveryElementList.size() || count<orderElementList.size(); count++) {
               list.add(new Vector());
               // When the budget list is shorter, four blanks fill the budget group.
               if (count < orderElementList.size()) ((Vector)list.lastElement()).addAll((Collection)orderElementList.elementAt(count));
               else {
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
               }
               ((Vector)list.lastElement()).addAll(elementList);
               // After the first row, elementList becomes four blanks, so the order's values
               // appear only once. Example: budgets B1 and B2 with delivery note D, whose invoices
               // are I1, I2 and I3, give B1,O,D,I1; then B2, blank, blank, I2; then blank, blank,
               // blank, I3.
               elementList = new Vector();
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               // Missing delivery entries become eight blanks, covering both the delivery and
               // invoice groups.
               if (count < deliveryElementList.size()) ((Vector)list.lastElement()).addAll((Collection)deliveryElementList.elementAt(count));
               else {
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
               }
            }

            // Añade el pedido sin documentos relacionados
            if (!orderAdded) {
               // Reached only when both lists are empty, so the cross loop never ran and
               // elementList still holds the order's values. Four blanks go in front and eight
               // after, keeping the order in the second group.
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               list.add(elementList);
            }
         }
         // Written once all starting orders are processed.
         resultGrid.setRows(list);

      } else if (mode == 2) {

         // Obtiene los albaranes
         Vector deliveryNotes = DatabaseSession.getInstance().findKeys(AlbaranView.getAlbaran(), deliveryModel.getCurrentFilter());

         // Obtiene los códigos de pedido de la tabla de relación
         Vector select = new Vector();
         // Mode 2 starts from delivery notes, walking back to orders and budgets and forward to
         // invoices. The order to delivery-note table is filtered on column 1, its delivery side,
         // and column 0 supplies the order keys.
         select.add(new FilterCondition(OrderDeliveryNoteTrace.getInstance().getField(0)));
         select.add(new FilterCondition(OrderDeliveryNoteTrace.getInstance().getField(1)));
         Vector filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.elementAt(1)), deliveryNotes));
         Vector relations = DatabaseSession.getInstance().query(OrderDeliveryNoteTrace.getInstance(), select, filters, 0, null, null, false);
         Vector orderCodes = new Vector();
         for (Vector relation : (Vector<Vector>)relations) if (!orderCodes.contains(relation.elementAt(0))) orderCodes.add((LongValue)relation.elementAt(0));

         // Obtiene los códigos de presupuesto de los pedidos
         select = new Vector();
         select.add(new FilterCondition(TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos().getField(0)));
         select.add(new FilterCondition(TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos().getField(1)));
         filters = new Vector();
         // Filters the budget-order table on its order column with the orders just collected, so
         // budgets are two hops from the starting delivery notes.
         filters.add(new FilterNode(((FilterCondition)select.elementAt(1)), orderCodes));
         Vector relation = DatabaseSession.getInstance().query(TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos(), select, filters, 0, null, null, false);
         Vector budgetCodes = new Vector();
         for (Vector relationElement : (Vector<Vector>)relation) if (!budgetCodes.contains(relationElement.elementAt(0))) budgetCodes.add((LongValue)relationElement.elementAt(0));

         // Comprueba los albaranes que tienen factura asociada
         select = new Vector();
         select.add(new FilterCondition(DeliveryNoteInvoiceTrace.getInstance().getField(0)));
         select.add(new FilterCondition(DeliveryNoteInvoiceTrace.getInstance().getField(1)));
         filters = new Vector();
         // Invoices are one hop away, so this filter uses the starting delivery-note keys
         // directly.
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), deliveryNotes));
         Vector invoiceRelations = DatabaseSession.getInstance().query(DeliveryNoteInvoiceTrace.getInstance(), select, filters, 0, null, null, false);
         Vector invoiceCodes = new Vector();
         for (Vector relationElement : (Vector<Vector>)invoiceRelations) if (!invoiceCodes.contains(relationElement.elementAt(1))) invoiceCodes.add((LongValue)relationElement.elementAt(1));

         // Obtiene los presupuestos con el código indicado
         select = new Vector();
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getKeyField()));
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getNumberField()));
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getField(1)));
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getField(3)));
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getField(tracker.isNetoSelected() ? 19 : 21)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), budgetCodes));
         Vector budgetList = DatabaseSession.getInstance().query(BudgetDocument.getStandardInstance(), select, filters, 0, null, null, true);

         // Obtiene los pedidos con el código indicado
         select = new Vector();
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getKeyField()));
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getNumberField()));
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getField(1)));
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getField(3)));
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getField(tracker.isNetoSelected() ? 19 : 21)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), orderCodes));
         Vector orderList = DatabaseSession.getInstance().query(OrderDocument.getStandardInstance(), select, filters, 0, null, null, true);

         // Obtiene los albaranes con el código indicado
         select = new Vector();
         select.add(new FilterCondition(AlbaranView.getAlbaran().getKeyField()));
         select.add(new FilterCondition(AlbaranView.getAlbaran().getNumberField()));
         select.add(new FilterCondition(AlbaranView.getAlbaran().getField(1)));
         select.add(new FilterCondition(AlbaranView.getAlbaran().getField(3)));
         select.add(new FilterCondition(AlbaranView.getAlbaran().getField(tracker.isNetoSelected() ? 19 : 21)));
         filters = new Vector();
         // The delivery-note detail query uses the starting keys, since delivery notes are the
         // source documents here.
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), deliveryNotes));
         Vector deliveryList = DatabaseSession.getInstance().query(AlbaranView.getAlbaran(), select, filters, 0, null, null, true);

         // Obtiene las facturas con el código indicado
         select = new Vector();
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()));
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getNumberField()));
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(1)));
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(3)));
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(tracker.isNetoSelected() ? 19 : 21)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), invoiceCodes));
         Vector invoiceList = DatabaseSession.getInstance().query(InvoiceListView.getInvoiceView(), select, filters, 0, null, null, true);

         // Inicia la tabla resultatnte
         Vector list = new Vector();

         // Para cada albarán...
         for (LongValue deliveryNote : (Vector<LongValue>)deliveryNotes) {

            // Obtiene los datos del albarán
            Vector elementList = new Vector();
            for (Vector object : (Vector<Vector>)deliveryList) {
               if (!deliveryNote.equals(object.firstElement())) continue;
               elementList.add((Value)object.elementAt(1));
               elementList.add((Value)object.elementAt(2));
               elementList.add((Value)object.elementAt(3));
               elementList.add((Value)object.elementAt(4));
               break;
            }
            if (elementList.size() < 4) continue;
            // Becomes true when any order or invoice is collected for this delivery note. As in
            // mode 1, it stays false only when both lists below remain empty.
            boolean deliveryNoteAdded = false;

            // Obtiene sus pedidos
            Vector orderElementList = new Vector();
            // Each entry built here holds eight values: a budget group followed by an order group.
            for (Vector object : (Vector<Vector>)relations) {
               if (!deliveryNote.equals(object.elementAt(1))) continue;

               // Obtiene los datos del pedido
               Vector orderElementList2 = new Vector();
               for (Vector object2 : (Vector<Vector>)orderList) {
                  if (!object.elementAt(0).equals(object2.firstElement())) continue;
                  orderElementList2.add((Value)object2.elementAt(1));
                  orderElementList2.add((Value)object2.elementAt(2));
                  orderElementList2.add(((ReferenceValue)object2.elementAt(3)).getDisplayValue());
                  orderElementList2.add((Value)object2.elementAt(4));
                  break;
               }
               if (orderElementList2.size() < 4) continue;
               deliveryNoteAdded = true;

               // Obtiene sus presupuestos
               boolean orderAdded = false;
               // Each budget of this order is placed before the order values in a fresh vector.
               // Afterwards orderElementList2 is blanked, so further budgets of the same order
               // show four blanks in the order group.
               for (Vector object2 : (Vector<Vector>)relation) {
                  if (!object.elementAt(0).equals(object2.elementAt(1))) continue;
                  Vector orderElementList3 = new Vector();

                  // Obtiene los datos del presupuesto
                  for (Vector object3 : (Vector<Vector>)budgetList) {
                     if (!object2.elementAt(0).equals(object3.firstElement())) continue;
                     orderElementList3.add((Value)object3.elementAt(1));
                     orderElementList3.add((Value)object3.elementAt(2));
                     orderElementList3.add(((ReferenceValue)object3.elementAt(3)).getDisplayValue());
                     orderElementList3.add((Value)object3.elementAt(4));
                     // Adding the order values after the budget values keeps the column order
                     // budget, then order.
                     orderElementList3.addAll(orderElementList2);
                     break;
                  }
                  // Eight values means both the budget and the order detail rows were found.
                  if (orderElementList3.size() < 8) continue;
                  orderAdded = true;
                  orderElementList.add(orderElementList3);

                  // Añade datos vacíos para el resto de presupuestos
                  orderElementList2 = new Vector();
                  orderElementList2.add(new TextValue(""));
                  orderElementList2.add(new TextValue(""));
                  orderElementList2.add(new TextValue(""));
                  orderElementList2.add(new TextValue(""));
               }
               // An order with no usable budget gets four blanks inserted at the front, so its
               // values stay in the second group.
               if (!orderAdded) {
                  orderElementList2.insertElementAt(new TextValue(""), 0);
                  orderElementList2.insertElementAt(new TextValue(""), 0);
                  orderElementList2.insertElementAt(new TextValue(""), 0);
                  orderElementList2.insertElementAt(new TextValue(""), 0);
                  orderElementList.add(orderElementList2);
               }
            }

            // Obtiene sus facturas
            Vector deliveryElementList = new Vector();
            // Collects four-value invoice groups for this delivery note. The cross loop pairs them
            // by position with the budget-order entries.
            for (Vector object : (Vector<Vector>)invoiceRelations) {
               if (!deliveryNote.equals(object.elementAt(0))) continue;

               // Obtiene datos de la factura
               Vector deliveryElementList2 = new Vector();
               for (Vector object2 : (Vector<Vector>)invoiceList) {
                  if (!object.elementAt(1).equals(object2.firstElement())) continue;
                  deliveryElementList2.add((Value)object2.elementAt(1));
                  deliveryElementList2.add((Value)object2.elementAt(2));
                  deliveryElementList2.add(((ReferenceValue)object2.elementAt(3)).getDisplayValue());
                  deliveryElementList2.add((Value)object2.elementAt(4));
                  break;
               }
               if (deliveryElementList2.size() < 4) continue;
               // An invoice also counts as a related document for deliveryNoteAdded.
               deliveryNoteAdded = true;
               deliveryElementList.add(deliveryElementList2);
            }

            // Cruza los datos obtenidos
            for (int count=0; count<deliveryElementList.size() || count<orderElementList.size(); count++) {
               list.add(new Vector());
               if (count < orderElementList.size()) ((Vector)list.lastElement()).addAll((Collection)orderElementList.elementAt(count));
               else {
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
               }
               ((Vector)list.lastElement()).addAll(elementList);
               // After its first use elementList becomes four blanks, so later rows leave the
               // delivery group empty.
               elementList = new Vector();
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               if (count < deliveryElementList.size()) ((Vector)list.lastElement()).addAll((Collection)deliveryElementList.elementAt(count));
               else {
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
                  ((Vector)list.lastElement()).add(new TextValue(""));
               }
            }

            // Añade el albarán sin documentos relacionados
            if (!deliveryNoteAdded) {
               // Only reached when neither orders nor invoices were found. Eight blanks in front
               // and four behind place the delivery values in the third group.
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               list.add(elementList);
            }
         }
         resultGrid.setRows(list);

      } else if (mode == 3) {

         // Obtiene las facturas
         Vector invoices = DatabaseSession.getInstance().findKeys(InvoiceListView.getInvoiceView(), invoiceModel.getCurrentFilter());

         // Obtiene los códigos de albarán de la tabla de relación
         Vector select = new Vector();
         // Mode 3 starts from invoices and walks only backward: invoice to delivery note, delivery
         // note to order, order to budget. Each step filters a relation table on its second column
         // and takes the next keys from its first.
         select.add(new FilterCondition(DeliveryNoteInvoiceTrace.getInstance().getField(0)));
         select.add(new FilterCondition(DeliveryNoteInvoiceTrace.getInstance().getField(1)));
         Vector filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.elementAt(1)), invoices));
         Vector relations = DatabaseSession.getInstance().query(DeliveryNoteInvoiceTrace.getInstance(), select, filters, 0, null, null, false);
         Vector deliveryCodes = new Vector();
         for (Vector relation : (Vector<Vector>)relations) if (!deliveryCodes.contains(relation.elementAt(0))) deliveryCodes.add((LongValue)relation.elementAt(0));

         // Obtiene los códigos de pedido de los albaranes
         select = new Vector();
         select.add(new FilterCondition(OrderDeliveryNoteTrace.getInstance().getField(0)));
         select.add(new FilterCondition(OrderDeliveryNoteTrace.getInstance().getField(1)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.elementAt(1)), deliveryCodes));
         Vector relation = DatabaseSession.getInstance().query(OrderDeliveryNoteTrace.getInstance(), select, filters, 0, null, null, false);
         Vector orderCodes = new Vector();
         for (Vector relationElement : (Vector<Vector>)relation) if (!orderCodes.contains(relationElement.elementAt(0))) orderCodes.add((LongValue)relationElement.elementAt(0));

         // Obtiene los códigos de presupuesto de los pedidos
         select = new Vector();
         select.add(new FilterCondition(TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos().getField(0)));
         select.add(new FilterCondition(TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos().getField(1)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.elementAt(1)), orderCodes));
         // budgetRelations is a third relation vector used by the innermost loop. In this mode
         // rows are built from the invoice outward by prepending groups, instead of by pairing
         // lists.
         Vector budgetRelations = DatabaseSession.getInstance().query(TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos(), select, filters, 0, null, null, false);
         Vector budgetCodes = new Vector();
         for (Vector relationElement : (Vector<Vector>)budgetRelations) if (!budgetCodes.contains(relationElement.elementAt(0))) budgetCodes.add((LongValue)relationElement.elementAt(0));

         // Obtiene los presupuestos con el código indicado
         select = new Vector();
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getKeyField()));
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getNumberField()));
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getField(1)));
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getField(3)));
         select.add(new FilterCondition(BudgetDocument.getStandardInstance().getField(tracker.isNetoSelected() ? 19 : 21)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), budgetCodes));
         Vector budgetList = DatabaseSession.getInstance().query(BudgetDocument.getStandardInstance(), select, filters, 0, null, null, true);

         // Obtiene los pedidos con el código indicado
         select = new Vector();
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getKeyField()));
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getNumberField()));
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getField(1)));
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getField(3)));
         select.add(new FilterCondition(OrderDocument.getStandardInstance().getField(tracker.isNetoSelected() ? 19 : 21)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), orderCodes));
         Vector orderList = DatabaseSession.getInstance().query(OrderDocument.getStandardInstance(), select, filters, 0, null, null, true);

         // Obtiene los albaranes con el código indicado
         select = new Vector();
         select.add(new FilterCondition(AlbaranView.getAlbaran().getKeyField()));
         select.add(new FilterCondition(AlbaranView.getAlbaran().getNumberField()));
         select.add(new FilterCondition(AlbaranView.getAlbaran().getField(1)));
         select.add(new FilterCondition(AlbaranView.getAlbaran().getField(3)));
         select.add(new FilterCondition(AlbaranView.getAlbaran().getField(tracker.isNetoSelected() ? 19 : 21)));
         filters = new Vector();
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), deliveryCodes));
         Vector deliveryList = DatabaseSession.getInstance().query(AlbaranView.getAlbaran(), select, filters, 0, null, null, true);

         // Obtiene las facturas con el código indicado
         select = new Vector();
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()));
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getNumberField()));
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(1)));
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(3)));
         select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(tracker.isNetoSelected() ? 19 : 21)));
         filters = new Vector();
         // The invoice detail query uses the starting keys directly.
         filters.add(new FilterNode(((FilterCondition)select.firstElement()), invoices));
         Vector invoiceList = DatabaseSession.getInstance().query(InvoiceListView.getInvoiceView(), select, filters, 0, null, null, true);

         // Inicia la tabla resultatnte
         Vector list = new Vector();

         // Para cada factura...
         for (LongValue invoice : (Vector<LongValue>)invoices) {

            // Obtiene los datos de la factura
            Vector elementList = new Vector();
            for (Vector object : (Vector<Vector>)invoiceList) {
               if (!invoice.equals(object.firstElement())) continue;
               elementList.add((Value)object.elementAt(1));
               elementList.add((Value)object.elementAt(2));
               elementList.add((Value)object.elementAt(3));
               elementList.add((Value)object.elementAt(4));
               break;
            }
            if (elementList.size() < 4) continue;
            // Records whether any delivery note was found for this invoice; if none was, the
            // invoice is padded and shown alone.
            boolean invoiceAdded = false;

            // Obtiene sus albaranes
            for (Vector object : (Vector<Vector>)relations) {
               if (!invoice.equals(object.elementAt(1))) continue;

               // Obtiene los datos del albarán
               Vector deliveryElementList = new Vector();
               for (Vector object2 : (Vector<Vector>)deliveryList) {
                  if (!object.elementAt(0).equals(object2.firstElement())) continue;
                  deliveryElementList.add((Value)object2.elementAt(1));
                  deliveryElementList.add((Value)object2.elementAt(2));
                  deliveryElementList.add(((ReferenceValue)object2.elementAt(3)).getDisplayValue());
                  deliveryElementList.add((Value)object2.elementAt(4));
                  // elementList holds the invoice values for the first delivery note and four
                  // blanks for later ones; it is replaced at the end of this loop.
                  deliveryElementList.addAll(elementList);
                  break;
               }
               // Eight values are expected: the delivery group plus the invoice group.
               if (deliveryElementList.size() < 8) continue;
               invoiceAdded = true;

               // Obtiene sus pedidos
               boolean orderAdded = false;
               // Each order of this delivery note is prepended the same way, giving twelve values.
               for (Vector object2 : (Vector<Vector>)relation) {
                  if (!object.elementAt(0).equals(object2.elementAt(1))) continue;
                  Vector orderElementList = new Vector();

                  // Obtiene los datos del pedido
                  for (Vector object3 : (Vector<Vector>)orderList) {
                     if (!object2.elementAt(0).equals(object3.firstElement())) continue;
                     orderElementList.add((Value)object3.elementAt(1));
                     orderElementList.add((Value)object3.elementAt(2));
                     orderElementList.add(((ReferenceValue)object3.elementAt(3)).getDisplayValue());
                     orderElementList.add((Value)object3.elementAt(4));
                     orderElementList.addAll(deliveryElementList);
                     break;
                  }
                  if (orderElementList.size() < 12) continue;
                  orderAdded = true;

                  // Obtiene los presupuestos del pedido
                  boolean budgetAdded = false;
                  // Each budget of the order is prepended last, producing a sixteen-value row that
                  // goes straight into list.
                  for (Vector object3 : (Vector<Vector>)budgetRelations) {
                     if (!object2.elementAt(0).equals(object3.elementAt(1))) continue;
                     Vector budgetElementList = new Vector();
                     for (Vector object4 : (Vector<Vector>)budgetList) {
                        if (!object3.elementAt(0).equals(object4.firstElement())) continue;
                        budgetElementList.add((Value)object4.elementAt(1));
                        budgetElementList.add((Value)object4.elementAt(2));
                        budgetElementList.add(((ReferenceValue)object4.elementAt(3)).getDisplayValue());
                        budgetElementList.add((Value)object4.elementAt(4));
                        budgetElementList.addAll(orderElementList);
                        break;
                     }
                     if (budgetElementList.size() < 16) continue;
                     budgetAdded = true;
                     list.add(budgetElementList);

                     // Añade datos para el resto de presupuestos
                     orderElementList = new Vector();
                     orderElementList.add(new TextValue(""));
                     orderElementList.add(new TextValue(""));
                     orderElementList.add(new TextValue(""));
                     orderElementList.add(new TextValue(""));
                     orderElementList.add(new TextValue(""));
                     orderElementList.add(new TextValue(""));
                     orderElementList.add(new TextValue(""));
                     orderElementList.add(new TextValue(""));
                     orderElementList.add(new TextValue(""));
                     orderElementList.add(new TextValue(""));
                     orderElementList.add(new TextValue(""));
                     orderElementList.add(new TextValue(""));
                  }
                  // An order with no usable budget gets four leading blanks, making sixteen
                  // values.
                  if (!budgetAdded) {
                     orderElementList.insertElementAt(new TextValue(""), 0);
                     orderElementList.insertElementAt(new TextValue(""), 0);
                     orderElementList.insertElementAt(new TextValue(""), 0);
                     orderElementList.insertElementAt(new TextValue(""), 0);
                     list.add(orderElementList);
                  }

                  // Añade datos vacios para el resto de pedidos
                  deliveryElementList = new Vector();
                  deliveryElementList.add(new TextValue(""));
                  deliveryElementList.add(new TextValue(""));
                  deliveryElementList.add(new TextValue(""));
                  deliveryElementList.add(new TextValue(""));
                  deliveryElementList.add(new TextValue(""));
                  deliveryElementList.add(new TextValue(""));
                  deliveryElementList.add(new TextValue(""));
                  deliveryElementList.add(new TextValue(""));
               }
               // A delivery note with no usable order gets eight leading blanks.
               if (!orderAdded) {
                  deliveryElementList.insertElementAt(new TextValue(""), 0);
                  deliveryElementList.insertElementAt(new TextValue(""), 0);
                  deliveryElementList.insertElementAt(new TextValue(""), 0);
                  deliveryElementList.insertElementAt(new TextValue(""), 0);
                  deliveryElementList.insertElementAt(new TextValue(""), 0);
                  deliveryElementList.insertElementAt(new TextValue(""), 0);
                  deliveryElementList.insertElementAt(new TextValue(""), 0);
                  deliveryElementList.insertElementAt(new TextValue(""), 0);
                  list.add(deliveryElementList);
               }

               // Añade datos vacios para el resto de albaranes
               elementList = new Vector();
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
               elementList.add(new TextValue(""));
            }
            if (!invoiceAdded) {
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               elementList.insertElementAt(new TextValue(""), 0);
               list.add(elementList);
            }

         }
         // Written once all starting invoices are processed.
         resultGrid.setRows(list);

      }

   }

   /**
    * Does nothing here; read-only state is not passed to the filters or the grid.
    */
   @Override
   public void setReadOnly(boolean readOnly) {}

   /**
    * Empty override that leaves the mode field untouched. The mode changes only through
    * selectMode, which the constructor and the popup menu call.
    */
   @Override
   public void setMode(int mode) {}

   /**
    * Shows a popup at offset 10,10 from the given component, with one entry per starting document
    * kind. Choosing an entry calls selectMode, which switches the active filter and the title but
    * does not call refresh, so the grid keeps its previous rows until refresh runs.
    */
   @Override
   public void setSource(ComponentPanel source) {

      // Crea un menú emergente
      PopupMenuPanel menu = new PopupMenuPanel();
      // Each label reuses the trazabilidad1 message with a plural document name as its argument,
      // the same text selectMode writes to the title.
      menu.addItem(new SmallActionMenuItem(null, Messages.get("trazabilidad1", new String[] {Messages.get("presupuestos")}), event -> selectMode(0)));
      menu.addItem(new SmallActionMenuItem(null, Messages.get("trazabilidad1", new String[] {Messages.get("pedidos")}), event -> selectMode(1)));
      menu.addItem(new SmallActionMenuItem(null, Messages.get("trazabilidad1", new String[] {Messages.get("albaranes")}), event -> selectMode(2)));
      menu.addItem(new SmallActionMenuItem(null, Messages.get("trazabilidad1", new String[] {Messages.get("facturas")}), event -> selectMode(3)));
      menu.showAt(source, 10, 10);
   };

   /**
    * mode is assigned before updateTables because that method reads it. A value outside 0 to 3
    * deactivates all four filters and leaves the title unchanged.
    */
   private void selectMode(int source) {
      mode = source;
      updateTables();
      switch (source) {
         case 0 -> tracker.header.title.setText(Messages.get("trazabilidad1", new String[] {Messages.get("presupuestos")}));
         case 1 -> tracker.header.title.setText(Messages.get("trazabilidad1", new String[] {Messages.get("pedidos")}));
         case 2 -> tracker.header.title.setText(Messages.get("trazabilidad1", new String[] {Messages.get("albaranes")}));
         case 3 -> tracker.header.title.setText(Messages.get("trazabilidad1", new String[] {Messages.get("facturas")}));
      }
   }

   /**
    * At most one filter view is active: the one whose index equals mode, and only while enabled is
    * true and loading is false. For example, mode 2 with enabled true and loading false activates
    * only the delivery-note filter.
    */
   private void updateTables() {
      budgetModel.getFilterView().setActive(mode == 0 && enabled && !loading);
      orderModel.getFilterView().setActive(mode == 1 && enabled && !loading);
      deliveryModel.getFilterView().setActive(mode == 2 && enabled && !loading);
      invoiceModel.getFilterView().setActive(mode == 3 && enabled && !loading);
   }

   /**
    * Stores the argument in loading, so setVisible(true) deactivates every filter view.
    * setVisible(false) reactivates the current mode's filter if the view is enabled. The
    * superclass method is not called here.
    */
   @Override
   public void setVisible(boolean source) {
      loading = source;
      updateTables();
   }

   /**
    * Disabling deactivates every filter view. Re-enabling restores only the current mode's filter,
    * and only while loading is false.
    */
   @Override
   public void setEnabled(boolean source) {
      enabled = source;
      updateTables();
   }

   /**
    * Returns the OptionsPanel holding the grid and the four filter models, not a separate
    * container.
    */
   @Override
   public WatermarkedPanel getPanel() {
      return tracker;
   }

}
