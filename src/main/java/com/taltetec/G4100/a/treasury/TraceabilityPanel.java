/*
 * Builds a traceability grid that links budget, order, entry and invoice documents, starting from
 * whichever of the four is selected. Four filter panels, one per document table, feed refresh().
 * It reads the selected panel's current filter and follows the three link tables outward from that
 * document to collect related keys. It then fetches a number, two further columns and an amount
 * for each document kind and joins them in memory into 16-cell rows, four cells per stage. The
 * OptionsPanel controller holds the grid, the filter panels and the neto/total switch. selectTab,
 * setVisible and setEnabled share the selected, suspended and active fields, which decide which
 * filter view, if any, is active.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosCPedidosC;
import com.taltetec.G4100.tables.DeliveryNoteInvoiceTraceability;
import com.taltetec.G4100.tables.PurchaseOrderEntryTrace;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.OptionsPanel;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.ReferenceValue;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A window whose visible panel is the controller; every row refresh builds has 16 cells, four per
 * stage, in the fixed order budget, order, entry, invoice, whichever document the search starts
 * from.
 */
public class TraceabilityPanel extends ActionWindow {
  /**
   * One filter panel per document table, each bound to that table's singleton; refresh reads only
   * the panel matching selected through getCurrentFilter, and updateTabs activates at most that
   * panel's filter view.
   */
  FilterPanel budgets = new FilterPanel(PurchaseBudgetDocument.getInstance());
  FilterPanel orders = new FilterPanel(PurchaseOrderDocument.getInstance());
  FilterPanel entries = new FilterPanel(DeliveryNotes.getInstance());
  FilterPanel invoices = new FilterPanel(PurchaseInvoice.getInstance());

  /**
   * Grid that refresh fills: it starts with an empty column list, and each refresh passes it a new
   * set of header labels and a newly built list of rows.
   */
  DataTablePanel2 rows = new DataTablePanel2(new Vector<>(), 0);
  /**
   * Assigned in the constructor rather than inline because it takes this window, the grid and the
   * four filter panels; selectTab writes its header title and refresh reads its neto switch, so
   * neither may run before it is set.
   */
  OptionsPanel controller;
  /**
   * Together with selected, these flags decide in updateTabs whether the chosen filter view is
   * active: it is active only while active is true and suspended is false, which the starting
   * values allow.
   */
  boolean suspended = false;
  boolean active = true;

  /**
   * viewMode picks the starting document (0 budgets, 1 orders, 2 entries, 3 invoices); original,
   * when non-empty, holds keys of that document and becomes the initial filter of its panel, after
   * which the grid is filled once.
   */
  public TraceabilityPanel(int viewMode, Vector original) {
    super(18);
    controller = new OptionsPanel(this, rows, budgets, orders, entries, invoices);
    // Must follow the controller assignment, since selectTab sets the controller's header title;
    // it also stores viewMode in selected, which refresh branches on.
    selectTab(viewMode);
    // With a null or empty original no filter is applied and refresh is not called here, so the
    // grid keeps its empty initial state.
    if ( original != null && original.size()>0 ) {
      switch ( viewMode ) {
        case 0:
          Vector t = new Vector();
          // A single filter node on the budget key column with original as its value list
          // restricts the budget panel to those keys; cases 1 to 3 repeat this on the key column
          // of their own table and panel.
          t.add(new FilterNode(new FilterCondition(PurchaseBudgetDocument.getInstance().getKeyColumn()), original));
          budgets.applyFilterRows(t);
          break;
        case 1:
          t = new Vector();
          t.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getKeyColumn()), original));
          orders.applyFilterRows(t);
          break;
        case 2:
          t = new Vector();
          t.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getKeyColumn()), original));
          entries.applyFilterRows(t);
          break;
        case 3:
          t = new Vector();
          t.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getKeyColumn()), original));
          invoices.applyFilterRows(t);
          break;
      }
      // Runs whenever original is non-empty; with a mode outside 0 to 3 no panel was filtered, and
      // refresh only sets the header labels because no branch matches.
      refresh();
    }
    bindF5();
  }

  /**
   * Rebuilds the header and every row from the filter of the selected document. Each branch works
   * in three steps: query the selected document's keys, follow the link tables to collect keys of
   * related documents, then fetch display columns for all four kinds and join them with nested
   * linear scans. A starting document whose own display line is not found produces no row, and a
   * link whose target line is missing is skipped rather than shown blank.
   */
  @Override
  public void refresh() {
    // Sixteen header labels in four groups of four, one group per stage; the group order does not
    // depend on selected, so each branch below must emit cells in budget, order, entry, invoice
    // order.
    Vector t = new Vector();
    t.add(Messages.get("presupuesto"));
    t.add(Messages.get("fecha"));
    t.add(Messages.get("proveedor"));
    // The amount label follows controller.isNetoSelected(), the same switch that makes each line
    // query below read column 19 or 21; changing one without the other would make labels and
    // values disagree.
    t.add(Messages.get(controller.isNetoSelected() ? "neto" : "total"));
    t.add(Messages.get("pedido"));
    t.add(Messages.get("fecha"));
    t.add(Messages.get("proveedor"));
    t.add(Messages.get(controller.isNetoSelected() ? "neto" : "total"));
    t.add(Messages.get("entrada"));
    t.add(Messages.get("fecha"));
    t.add(Messages.get("proveedor"));
    t.add(Messages.get(controller.isNetoSelected() ? "neto" : "total"));
    t.add(Messages.get("factura"));
    t.add(Messages.get("fecha"));
    t.add(Messages.get("proveedor"));
    t.add(Messages.get(controller.isNetoSelected() ? "neto" : "total"));
    // The second argument is 2 plus four times selected: 2, 6, 10 or 14 for selected 0 to 3, the
    // index of the third column in the selected document's group of four.
    rows.setColumns(t, 2+selected*4);
    // Budgets as the start: keys flow forwards from budgets through orders and entries to
    // invoices, and each output row grows left to right from a copy of its parent's cells.
    if ( selected==0 ) {
      // consultar presupuestos
      Vector budgetRows = DatabaseSession.getInstance().queryUnsorted(PurchaseBudgetDocument.getInstance(), budgets.getCurrentFilter());
      // consultar trazas con los presupuestos para seleccionar pedidos
      Vector keys = new Vector();
      // Link rows come back as two cells, column 0 then column 1; here column 0 holds the budget
      // key matched against budgetRows and column 1 the order key collected below.
      keys.add(new FilterCondition(TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC().getColumn(0)));
      keys.add(new FilterCondition(TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC().getColumn(1)));
      Vector filter = new Vector();
      // The filter sits on the first link column, so only links whose budget key is among the
      // selected budgets are returned.
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), budgetRows));
      Vector budgetOrderTraceRows = DatabaseSession.getInstance().queryOrderedFull(TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC(), keys, filter, 0, null, null, false);
      // consultar pedidos seleccionados para seleccionar entradas
      Vector orderRows = new Vector();
      // Collects the distinct order keys reached from the budgets; contains is checked before add,
      // so an order linked to several budgets appears once, at a cost that grows with the square
      // of the link count.
      for ( Enumeration e=budgetOrderTraceRows.elements(); e.hasMoreElements(); ) {
        Vector temp = (Vector) e.nextElement();
        if ( orderRows.contains(temp.elementAt(1)) ) continue;
        orderRows.add((LongValue)temp.elementAt(1));
      }
      // Same pattern one stage further: order-to-entry links filtered on their order column, then
      // distinct entry keys taken from column 1.
      keys = new Vector();
      keys.add(new FilterCondition(PurchaseOrderEntryTrace.getInstance().getColumn(0)));
      keys.add(new FilterCondition(PurchaseOrderEntryTrace.getInstance().getColumn(1)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), orderRows));
      Vector orderEntryTraceRows = DatabaseSession.getInstance().queryOrderedFull(PurchaseOrderEntryTrace.getInstance(), keys, filter, 0, null, null, false);
      // consultar entradas seleccionadas para seleccionar facturas
      Vector entryRows = new Vector();
      for ( Enumeration e=orderEntryTraceRows.elements(); e.hasMoreElements(); ) {
        Vector temp = (Vector) e.nextElement();
        if ( entryRows.contains(temp.elementAt(1)) ) continue;
        entryRows.add((LongValue)temp.elementAt(1));
      }
      // And once more for entry-to-invoice links, filtered on the entry column, giving the
      // distinct invoice keys in column 1.
      keys = new Vector();
      keys.add(new FilterCondition(DeliveryNoteInvoiceTraceability.getInstance().getColumn(0)));
      keys.add(new FilterCondition(DeliveryNoteInvoiceTraceability.getInstance().getColumn(1)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), entryRows));
      Vector entryInvoiceTraceRows = DatabaseSession.getInstance().queryOrderedFull(DeliveryNoteInvoiceTraceability.getInstance(), keys, filter, 0, null, null, false);
      // consultar facturas seleccionadas
      Vector invoiceRows = new Vector();
      for ( Enumeration e=entryInvoiceTraceRows.elements(); e.hasMoreElements(); ) {
        Vector temp = (Vector) e.nextElement();
        if ( invoiceRows.contains(temp.elementAt(1)) ) continue;
        invoiceRows.add((LongValue)temp.elementAt(1));
      }
      // consultar líneas de todos
      keys = new Vector();
      // Each line query reads five columns in a fixed order: key, number, columns 1 and 3, then
      // column 19 or 21 for the amount; the join code depends on this order, matching keys on cell
      // 0 and showing cells 1 to 4.
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getKeyColumn()));
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getNumberColumn()));
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getColumn(1)));
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getColumn(3)));
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getColumn(controller.isNetoSelected() ? 19 : 21)));
      filter = new Vector();
      // Only lines whose key is among the selected budgets are fetched; the three queries below do
      // the same with the order, entry and invoice keys collected above.
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), budgetRows));
      Vector budgetLines = DatabaseSession.getInstance().queryOrderedFull(PurchaseBudgetDocument.getInstance(), keys, filter, 0, null, null, true);
      keys = new Vector();
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getKeyColumn()));
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getNumberColumn()));
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getColumn(1)));
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getColumn(3)));
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getColumn(controller.isNetoSelected() ? 19 : 21)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), orderRows));
      Vector orderLines = DatabaseSession.getInstance().queryOrderedFull(PurchaseOrderDocument.getInstance(), keys, filter, 0, null, null, true);
      keys = new Vector();
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getKeyColumn()));
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getNumberColumn()));
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getColumn(1)));
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getColumn(3)));
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getColumn(controller.isNetoSelected() ? 19 : 21)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), entryRows));
      Vector entryLines = DatabaseSession.getInstance().queryOrderedFull(DeliveryNotes.getInstance(), keys, filter, 0, null, null, true);
      keys = new Vector();
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getKeyColumn()));
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getNumberColumn()));
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getColumn(1)));
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getColumn(3)));
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getColumn(controller.isNetoSelected() ? 19 : 21)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), invoiceRows));
      Vector invoiceLines = DatabaseSession.getInstance().queryOrderedFull(PurchaseInvoice.getInstance(), keys, filter, 0, null, null, true);
      // construir relaciones
      Vector result = new Vector();
      // por cada presupuesto
      for ( Enumeration e=budgetRows.elements(); e.hasMoreElements(); ) {
        // t starts empty for each budget, holds that budget's four cells once its line is found,
        // and becomes four blanks after its first order is emitted, so the budget is shown only on
        // its first row.
        t = new Vector();
        // The first query's result is used as a plain list of keys: each element is cast to
        // LongValue and compared with cell 0 of the fetched lines.
        LongValue l = (LongValue) e.nextElement();
        // obtener datos del presupuesto
        for ( Enumeration e2=budgetLines.elements(); e2.hasMoreElements(); ) {
          Vector v = (Vector) e2.nextElement();
          // Linear scan for the budget's own line; the first match is used and any later line with
          // the same key is ignored.
          if ( !l.equals(v.firstElement()) ) continue;
          t.add((Value)v.elementAt(1));
          t.add((Value)v.elementAt(2));
          // The starting document's cell 3 is kept as a raw Value, while each linked document
          // below converts its cell 3 with ReferenceValue.getText(), so the same column reaches
          // the grid in two different forms.
          t.add((Value)v.elementAt(3));
          t.add((Value)v.elementAt(4));
          break;
        }
        // Fewer than four cells means no line came back for this key, so this budget produces no
        // row at all.
        if ( t.size()<4 ) continue;
        // obtener pedidos de este presupuesto
        boolean success = false;
        // success records whether at least one linked order was found with a display line; it
        // decides below whether the budget is listed on its own.
        for ( Enumeration e2=budgetOrderTraceRows.elements(); e2.hasMoreElements(); ) {
          Vector v2 = (Vector) e2.nextElement();
          if ( !l.equals(v2.elementAt(0)) ) continue;
          // presupuesto : obtener datos de este pedido
          Vector v3 = new Vector(t);
          for ( Enumeration e3=orderLines.elements(); e3.hasMoreElements(); ) {
            Vector v4 = (Vector) e3.nextElement();
            if ( !((Value)v2.elementAt(1)).equals(v4.firstElement()) ) continue;
            v3.add((Value)v4.elementAt(1));
            v3.add((Value)v4.elementAt(2));
            v3.add(((ReferenceValue)v4.elementAt(3)).getText());
            v3.add((Value)v4.elementAt(4));
            break;
          }
          // An order link whose order line is missing is skipped without a row, and success keeps
          // its value.
          if ( v3.size()<8 ) continue;
          success = true;
          // presupuesto pedido : obtener entradas para este pedido
          boolean success2 = false;
          // The entry and invoice loops repeat the same pattern one stage deeper: copy the
          // parent's cells, append four of their own and emit a row only at the deepest stage
          // reached.
          for ( Enumeration e3=orderEntryTraceRows.elements(); e3.hasMoreElements(); ) {
            Vector v4 = (Vector) e3.nextElement();
            if ( !((Value)v2.elementAt(1)).equals(v4.elementAt(0)) ) continue;
            // presupuesto pedido : obtener datos de esta entrada
            Vector v5 = new Vector(v3);
            for ( Enumeration e4=entryLines.elements(); e4.hasMoreElements(); ) {
              Vector v6 = (Vector) e4.nextElement();
              if ( !((Value)v4.elementAt(1)).equals(v6.firstElement()) ) continue;
              v5.add((Value)v6.elementAt(1));
              v5.add((Value)v6.elementAt(2));
              v5.add(((ReferenceValue)v6.elementAt(3)).getText());
              v5.add((Value)v6.elementAt(4));
              break;
            }
            if ( v5.size()<12 ) continue;
            success2 = true;
            // presupuesto pedido entrada : obtener facturas para esta entrada
            boolean success3 = false;
            for ( Enumeration e4=entryInvoiceTraceRows.elements(); e4.hasMoreElements(); ) {
              Vector v6 = (Vector) e4.nextElement();
              if ( !((Value)v4.elementAt(1)).equals(v6.elementAt(0)) ) continue;
              // presupuesto pedido entrada : obtener datos de esta factura
              Vector v7 = new Vector(v5);
              for ( Enumeration e5=invoiceLines.elements(); e5.hasMoreElements(); ) {
                Vector v8 = (Vector) e5.nextElement();
                if ( !((Value)v6.elementAt(1)).equals(v8.firstElement()) ) continue;
                v7.add((Value)v8.elementAt(1));
                v7.add((Value)v8.elementAt(2));
                v7.add(((ReferenceValue)v8.elementAt(3)).getText());
                v7.add((Value)v8.elementAt(4));
                break;
              }
              // A row is complete only at 16 cells, one group per header group; an invoice link
              // whose invoice line is missing stops at 12 and is skipped.
              if ( v7.size()<16 ) continue;
              success3 = true;
              // Emits a full row; later invoices of the same entry start from twelve blanks, so
              // budget, order and entry appear only on the entry's first row.
              result.add(v7);
              v5 = new Vector();
              v5.add(new TextValue(""));
              v5.add(new TextValue(""));
              v5.add(new TextValue(""));
              v5.add(new TextValue(""));
              v5.add(new TextValue(""));
              v5.add(new TextValue(""));
              v5.add(new TextValue(""));
              v5.add(new TextValue(""));
              v5.add(new TextValue(""));
              v5.add(new TextValue(""));
              v5.add(new TextValue(""));
              v5.add(new TextValue(""));
            } // loop factura
            // With no invoice found, v5 still holds the twelve data cells and is padded with four
            // blank invoice cells; when invoices were found, v5 holds blanks and this step is
            // skipped.
            if ( !success3 ) {
              v5.add(new TextValue(""));
              v5.add(new TextValue(""));
              v5.add(new TextValue(""));
              v5.add(new TextValue(""));
              result.add(v5);
            }
            // Later entries of the same order start from eight blanks, hiding the budget and order
            // already shown.
            v3 = new Vector();
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
          } // loop entrada
          // An order with no usable entry is still listed, padded to 16 with eight blank entry and
          // invoice cells.
          if ( !success2 ) {
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            result.add(v3);
          }
          // Later orders of this budget start from four blanks instead of the budget cells.
          t = new Vector();
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
        } // loop pedido
        // A budget with no linked order found is listed with twelve blank cells. Example: budget B
        // with order O1, whose entry E1 is billed by I1 and I2, and order O2 without entries
        // yields [B,O1,E1,I1], [blank,blank,blank,I2] and [blank,O2,blank,blank], each blank
        // standing for four cells.
        if ( !success ) {
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          result.add(t);
        }
      } // loop presupuesto
      // Rows are handed to the grid only after the whole list has been built.
      rows.setRows(result);
    }
    else
    if ( selected==1 ) {
      // consultar pedidos
      Vector orderRows = DatabaseSession.getInstance().queryUnsorted(PurchaseOrderDocument.getInstance(), orders.getCurrentFilter());
      // consultar trazas con los pedidos para seleccionar presupuestos
      Vector keys = new Vector();
      // Orders as the start: budgets are reached backwards through the budget-order links, entries
      // and invoices forwards, and the two sides are built separately, then zipped by position.
      keys.add(new FilterCondition(TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC().getColumn(0)));
      keys.add(new FilterCondition(TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC().getColumn(1)));
      Vector filter = new Vector();
      // The filter sits on the second link column, the order key, so the budgets are read from
      // column 0 of the matching links.
      filter.add(new FilterNode((FilterCondition) keys.elementAt(1), orderRows));
      Vector budgetOrderTraceRows = DatabaseSession.getInstance().queryOrderedFull(TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC(), keys, filter, 0, null, null, false);
      // consultar presupuestos seleccionados
      Vector budgetRows = new Vector();
      // Distinct budget keys; a budget linked to several of the selected orders is kept once.
      for ( Enumeration e=budgetOrderTraceRows.elements(); e.hasMoreElements(); ) {
        Vector temp = (Vector) e.nextElement();
        if ( budgetRows.contains(temp.elementAt(0)) ) continue;
        budgetRows.add((LongValue)temp.elementAt(0));
      }
      keys = new Vector();
      keys.add(new FilterCondition(PurchaseOrderEntryTrace.getInstance().getColumn(0)));
      keys.add(new FilterCondition(PurchaseOrderEntryTrace.getInstance().getColumn(1)));
      filter = new Vector();
      // Entries are found forwards from the orders, filtering the order-entry links on their order
      // column as the budget branch does.
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), orderRows));
      Vector orderEntryTraceRows = DatabaseSession.getInstance().queryOrderedFull(PurchaseOrderEntryTrace.getInstance(), keys, filter, 0, null, null, false);
      // consultar entradas seleccionadas para seleccionar facturas
      Vector entryRows = new Vector();
      for ( Enumeration e=orderEntryTraceRows.elements(); e.hasMoreElements(); ) {
        Vector temp = (Vector) e.nextElement();
        if ( entryRows.contains(temp.elementAt(1)) ) continue;
        entryRows.add((LongValue)temp.elementAt(1));
      }
      keys = new Vector();
      keys.add(new FilterCondition(DeliveryNoteInvoiceTraceability.getInstance().getColumn(0)));
      keys.add(new FilterCondition(DeliveryNoteInvoiceTraceability.getInstance().getColumn(1)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), entryRows));
      Vector entryInvoiceTraceRows = DatabaseSession.getInstance().queryOrderedFull(DeliveryNoteInvoiceTraceability.getInstance(), keys, filter, 0, null, null, false);
      // consultar facturas seleccionadas
      Vector invoiceRows = new Vector();
      for ( Enumeration e=entryInvoiceTraceRows.elements(); e.hasMoreElements(); ) {
        Vector temp = (Vector) e.nextElement();
        if ( invoiceRows.contains(temp.elementAt(1)) ) continue;
        invoiceRows.add((LongValue)temp.elementAt(1));
      }
      // consultar líneas de todos
      keys = new Vector();
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getKeyColumn()));
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getNumberColumn()));
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getColumn(1)));
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getColumn(3)));
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getColumn(controller.isNetoSelected() ? 19 : 21)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), budgetRows));
      Vector budgetLines = DatabaseSession.getInstance().queryOrderedFull(PurchaseBudgetDocument.getInstance(), keys, filter, 0, null, null, true);
      keys = new Vector();
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getKeyColumn()));
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getNumberColumn()));
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getColumn(1)));
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getColumn(3)));
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getColumn(controller.isNetoSelected() ? 19 : 21)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), orderRows));
      Vector orderLines = DatabaseSession.getInstance().queryOrderedFull(PurchaseOrderDocument.getInstance(), keys, filter, 0, null, null, true);
      keys = new Vector();
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getKeyColumn()));
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getNumberColumn()));
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getColumn(1)));
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getColumn(3)));
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getColumn(controller.isNetoSelected() ? 19 : 21)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), entryRows));
      Vector entryLines = DatabaseSession.getInstance().queryOrderedFull(DeliveryNotes.getInstance(), keys, filter, 0, null, null, true);
      keys = new Vector();
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getKeyColumn()));
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getNumberColumn()));
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getColumn(1)));
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getColumn(3)));
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getColumn(controller.isNetoSelected() ? 19 : 21)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), invoiceRows));
      Vector invoiceLines = DatabaseSession.getInstance().queryOrderedFull(PurchaseInvoice.getInstance(), keys, filter, 0, null, null, true);

      // construir relaciones

      Vector result = new Vector();
      // por cada pedido
      for ( Enumeration e=orderRows.elements(); e.hasMoreElements(); ) {
        // t holds this order's four cells until the zip loop below has used them once; afterwards
        // it holds four blanks.
        t = new Vector();
        LongValue l = (LongValue) e.nextElement();
        // obtener datos del pedido
        for ( Enumeration e2=orderLines.elements(); e2.hasMoreElements(); ) {
          Vector v = (Vector) e2.nextElement();
          if ( !l.equals(v.firstElement()) ) continue;
          t.add((Value)v.elementAt(1));
          t.add((Value)v.elementAt(2));
          t.add((Value)v.elementAt(3));
          t.add((Value)v.elementAt(4));
          break;
        }
        if ( t.size()<4 ) continue;
        // obtener datos de cada presupuesto
        boolean success = false;
        // budgetResult gathers four-cell budget groups for this order; success becomes true once a
        // budget or an entry is found, and the zip loop can only emit rows then.
        Vector budgetResult = new Vector();
        for ( Enumeration e2=budgetOrderTraceRows.elements(); e2.hasMoreElements(); ) {
          Vector v2 = (Vector) e2.nextElement();
          if ( !l.equals(v2.elementAt(1)) ) continue;
          // presupuesto pedido : obtener datos de este presupuesto
          Vector v3 = new Vector();
          for ( Enumeration e3=budgetLines.elements(); e3.hasMoreElements(); ) {
            Vector v4 = (Vector) e3.nextElement();
            if ( !((Value)v2.elementAt(0)).equals(v4.firstElement()) ) continue;
            v3.add((Value)v4.elementAt(1));
            v3.add((Value)v4.elementAt(2));
            // Budget cell 3 is shown through ReferenceValue.getText(), unlike the order's own cell
            // 3 copied above.
            v3.add(((ReferenceValue)v4.elementAt(3)).getText());
            v3.add((Value)v4.elementAt(4));
            break;
          }
          if ( v3.size()<4 ) continue;
          success = true;
          budgetResult.add(v3);
        }
        // obtener entradas para este pedido
        Vector entryResult = new Vector();
        // entryResult gathers eight-cell groups, entry then invoice; an entry with several
        // invoices gives one group per invoice, with its own cells blanked after the first.
        for ( Enumeration e2=orderEntryTraceRows.elements(); e2.hasMoreElements(); ) {
          Vector v2 = (Vector) e2.nextElement();
          if ( !l.equals(v2.elementAt(0)) ) continue;
          // presupuesto pedido : obtener datos de esta entrada
          Vector v3 = new Vector();
          for ( Enumeration e3=entryLines.elements(); e3.hasMoreElements(); ) {
            Vector v4 = (Vector) e3.nextElement();
            if ( !((Value)v2.elementAt(1)).equals(v4.firstElement()) ) continue;
            v3.add((Value)v4.elementAt(1));
            v3.add((Value)v4.elementAt(2));
            v3.add(((ReferenceValue)v4.elementAt(3)).getText());
            v3.add((Value)v4.elementAt(4));
            break;
          }
          // An entry link without a matching entry line is dropped; success is set only after this
          // check.
          if ( v3.size()<4 ) continue;
          success = true;
          // presupuesto pedido : obtener facturas para esta entrada
          boolean success3 = false;
          for ( Enumeration e4=entryInvoiceTraceRows.elements(); e4.hasMoreElements(); ) {
            Vector v5 = (Vector) e4.nextElement();
            if ( !((Value)v2.elementAt(1)).equals(v5.elementAt(0)) ) continue;
            // presupuesto pedido : obtener datos de esta factura
            Vector v6 = new Vector(v3);
            for ( Enumeration e5=invoiceLines.elements(); e5.hasMoreElements(); ) {
              Vector v7 = (Vector) e5.nextElement();
              if ( !((Value)v5.elementAt(1)).equals(v7.firstElement()) ) continue;
              v6.add((Value)v7.elementAt(1));
              v6.add((Value)v7.elementAt(2));
              v6.add(((ReferenceValue)v7.elementAt(3)).getText());
              v6.add((Value)v7.elementAt(4));
              break;
            }
            if ( v6.size()<8 ) continue;
            success3 = true;
            entryResult.add(v6);
            v3 = new Vector();
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
          } // loop entrada-factura
          // An entry without a found invoice still gives one group, padded with four blank invoice
          // cells.
          if ( !success3 ) {
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            entryResult.add(v3);
          }
        } // loop pedido-entrada
        // construir relaciones presupuesto-pedido-entrada
        for ( int i=0; i<entryResult.size() || i<budgetResult.size(); i++ ) {
          result.add(new Vector());
          // A shorter side is padded with blanks, four cells for the budget side and eight for
          // entry plus invoice, keeping each row at 16.
          if ( i<budgetResult.size() )
            ((Vector)result.lastElement()).addAll((Collection)budgetResult.elementAt(i));
          else {
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
          }
          ((Vector)result.lastElement()).addAll(t);
          // The order's cells go only into the first row; every later row of this order gets four
          // blanks.
          t = new Vector();
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          if ( i<entryResult.size() )
            ((Vector)result.lastElement()).addAll((Collection)entryResult.elementAt(i));
          else {
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
          }
        }
        // caso de pedido sin presupuesto ni entrada
        if ( !success ) {
          // Reached only when both lists are empty, so the zip loop never ran and t still holds
          // the order's cells; four blanks go in front for the budget group and eight after for
          // entry and invoice.
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          result.add(t);
        }
      } // loop pedido
      rows.setRows(result);
    }
    else
    if ( selected==2 ) {
      // consultar entradas
      Vector entryRows = DatabaseSession.getInstance().queryUnsorted(DeliveryNotes.getInstance(), entries.getCurrentFilter());
      // consultar trazas con las entradas para seleccionar pedidos
      Vector keys = new Vector();
      // Entries as the start: orders are reached backwards from the entry column of the
      // order-entry links, budgets backwards again from those orders, and invoices forwards;
      // order-side groups and invoices are then zipped by position.
      keys.add(new FilterCondition(PurchaseOrderEntryTrace.getInstance().getColumn(0)));
      keys.add(new FilterCondition(PurchaseOrderEntryTrace.getInstance().getColumn(1)));
      Vector filter = new Vector();
      // Filtering on column 1, the entry key, returns the links of the selected entries; their
      // column 0 supplies the order keys.
      filter.add(new FilterNode((FilterCondition) keys.elementAt(1), entryRows));
      Vector entryOrderTraceRows = DatabaseSession.getInstance().queryOrderedFull(PurchaseOrderEntryTrace.getInstance(), keys, filter, 0, null, null, false);
      // consultar pedidos seleccionados para seleccionar presupuestos
      Vector orderRows = new Vector();
      for ( Enumeration e=entryOrderTraceRows.elements(); e.hasMoreElements(); ) {
        Vector temp = (Vector) e.nextElement();
        if ( orderRows.contains(temp.elementAt(0)) ) continue;
        orderRows.add((LongValue)temp.elementAt(0));
      }
      keys = new Vector();
      keys.add(new FilterCondition(TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC().getColumn(0)));
      keys.add(new FilterCondition(TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC().getColumn(1)));
      filter = new Vector();
      // Budgets are reached from the orders found above, so a budget appears only through an order
      // linked to one of the selected entries.
      filter.add(new FilterNode((FilterCondition) keys.elementAt(1), orderRows));
      Vector budgetOrderTraceRows = DatabaseSession.getInstance().queryOrderedFull(TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC(), keys, filter, 0, null, null, false);
      // consultar presupuestos seleccionados
      Vector budgetRows = new Vector();
      for ( Enumeration e=budgetOrderTraceRows.elements(); e.hasMoreElements(); ) {
        Vector temp = (Vector) e.nextElement();
        if ( budgetRows.contains(temp.elementAt(0)) ) continue;
        budgetRows.add((LongValue)temp.elementAt(0));
      }
      // consultar trazas con las entradas para seleccionar facturas
      keys = new Vector();
      keys.add(new FilterCondition(DeliveryNoteInvoiceTraceability.getInstance().getColumn(0)));
      keys.add(new FilterCondition(DeliveryNoteInvoiceTraceability.getInstance().getColumn(1)));
      filter = new Vector();
      // Invoices are found forwards from the entries, using the entry column of the entry-invoice
      // links.
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), entryRows));
      Vector entryInvoiceTraceRows = DatabaseSession.getInstance().queryOrderedFull(DeliveryNoteInvoiceTraceability.getInstance(), keys, filter, 0, null, null, false);
      // consultar facturas seleccionadas
      Vector invoiceRows = new Vector();
      for ( Enumeration e=entryInvoiceTraceRows.elements(); e.hasMoreElements(); ) {
        Vector temp = (Vector) e.nextElement();
        if ( invoiceRows.contains(temp.elementAt(1)) ) continue;
        invoiceRows.add((LongValue)temp.elementAt(1));
      }
      // consultar líneas de todos
      keys = new Vector();
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getKeyColumn()));
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getNumberColumn()));
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getColumn(1)));
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getColumn(3)));
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getColumn(controller.isNetoSelected() ? 19 : 21)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), budgetRows));
      Vector budgetLines = DatabaseSession.getInstance().queryOrderedFull(PurchaseBudgetDocument.getInstance(), keys, filter, 0, null, null, true);
      keys = new Vector();
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getKeyColumn()));
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getNumberColumn()));
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getColumn(1)));
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getColumn(3)));
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getColumn(controller.isNetoSelected() ? 19 : 21)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), orderRows));
      Vector orderLines = DatabaseSession.getInstance().queryOrderedFull(PurchaseOrderDocument.getInstance(), keys, filter, 0, null, null, true);
      keys = new Vector();
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getKeyColumn()));
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getNumberColumn()));
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getColumn(1)));
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getColumn(3)));
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getColumn(controller.isNetoSelected() ? 19 : 21)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), entryRows));
      Vector entryLines = DatabaseSession.getInstance().queryOrderedFull(DeliveryNotes.getInstance(), keys, filter, 0, null, null, true);
      keys = new Vector();
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getKeyColumn()));
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getNumberColumn()));
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getColumn(1)));
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getColumn(3)));
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getColumn(controller.isNetoSelected() ? 19 : 21)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), invoiceRows));
      Vector invoiceLines = DatabaseSession.getInstance().queryOrderedFull(PurchaseInvoice.getInstance(), keys, filter, 0, null, null, true);

      // construir relaciones

      Vector result = new Vector();
      // por cada entrada
      for ( Enumeration e=entryRows.elements(); e.hasMoreElements(); ) {
        // t holds this entry's four cells until the first zipped row is written, then four blanks.
        t = new Vector();
        LongValue l = (LongValue) e.nextElement();
        // obtener datos de la entrada
        for ( Enumeration e2=entryLines.elements(); e2.hasMoreElements(); ) {
          Vector v = (Vector) e2.nextElement();
          if ( !l.equals(v.firstElement()) ) continue;
          t.add((Value)v.elementAt(1));
          t.add((Value)v.elementAt(2));
          t.add((Value)v.elementAt(3));
          t.add((Value)v.elementAt(4));
          break;
        }
        if ( t.size()<4 ) continue;
        // obtener pedidos para esta entrada
        boolean success = false;
        // orderResult gathers eight-cell groups, budget then order; an order with several budgets
        // gives one group per budget, with the order cells blanked after the first.
        Vector orderResult = new Vector();
        for ( Enumeration e2=entryOrderTraceRows.elements(); e2.hasMoreElements(); ) {
          Vector v2 = (Vector) e2.nextElement();
          if ( !l.equals(v2.elementAt(1)) ) continue;
          // entrada pedido : obtener datos de este pedido
          Vector v3 = new Vector();
          for ( Enumeration e3=orderLines.elements(); e3.hasMoreElements(); ) {
            Vector v4 = (Vector) e3.nextElement();
            if ( !((Value)v2.elementAt(0)).equals(v4.firstElement()) ) continue;
            v3.add((Value)v4.elementAt(1));
            v3.add((Value)v4.elementAt(2));
            v3.add(((ReferenceValue)v4.elementAt(3)).getText());
            v3.add((Value)v4.elementAt(4));
            break;
          }
          // An order link whose order line is missing is dropped before success is set.
          if ( v3.size()<4 ) continue;
          success = true;
          // entrada pedido : obtener presupuestos para este pedido
          boolean success3 = false;
          for ( Enumeration e4=budgetOrderTraceRows.elements(); e4.hasMoreElements(); ) {
            Vector v5 = (Vector) e4.nextElement();
            if ( !((Value)v2.elementAt(0)).equals(v5.elementAt(1)) ) continue;
            // entrada pedido : obtener datos de estos presupuestos
            Vector v6 = new Vector();
            for ( Enumeration e5=budgetLines.elements(); e5.hasMoreElements(); ) {
              Vector v7 = (Vector) e5.nextElement();
              if ( !((Value)v5.elementAt(0)).equals(v7.firstElement()) ) continue;
              v6.add((Value)v7.elementAt(1));
              v6.add((Value)v7.elementAt(2));
              v6.add(((ReferenceValue)v7.elementAt(3)).getText());
              v6.add((Value)v7.elementAt(4));
              // The order cells are appended after the budget cells, so each group reads budget
              // then order, matching the header.
              v6.addAll(v3);
              break;
            }
            // Eight cells means the budget line was found; if it was missing, v6 stays empty and
            // that link is skipped.
            if ( v6.size()<8 ) continue;
            success3 = true;
            orderResult.add(v6);
            // Later budgets of the same order get four blank order cells.
            v3 = new Vector();
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
          } // loop entrada-pedido
          // An order without a found budget gets four blank budget cells inserted in front, not
          // appended, so the order cells stay in the second half of the group.
          if ( !success3 ) {
            v3.insertElementAt(new TextValue(""), 0);
            v3.insertElementAt(new TextValue(""), 0);
            v3.insertElementAt(new TextValue(""), 0);
            v3.insertElementAt(new TextValue(""), 0);
            orderResult.add(v3);
          }
        } // loop entrada
        // obtener facturas para esta entrada
        Vector invoiceResult = new Vector();
        // invoiceResult gathers one four-cell group per found invoice of this entry; a found
        // invoice also sets success, so an entry with invoices but no orders is still zipped
        // rather than listed alone.
        for ( Enumeration e2=entryInvoiceTraceRows.elements(); e2.hasMoreElements(); ) {
          Vector v2 = (Vector) e2.nextElement();
          if ( !l.equals(v2.elementAt(0)) ) continue;
          // entrada : obtener datos de esta factura
          Vector v3 = new Vector();
          for ( Enumeration e3=invoiceLines.elements(); e3.hasMoreElements(); ) {
            Vector v4 = (Vector) e3.nextElement();
            if ( !((Value)v2.elementAt(1)).equals(v4.firstElement()) ) continue;
            v3.add((Value)v4.elementAt(1));
            v3.add((Value)v4.elementAt(2));
            v3.add(((ReferenceValue)v4.elementAt(3)).getText());
            v3.add((Value)v4.elementAt(4));
            break;
          }
          if ( v3.size()<4 ) continue;
          success = true;
          invoiceResult.add(v3);
        }
        // construir relaciones presupuesto pedido entrada factura
        for ( int i=0; i<invoiceResult.size() || i<orderResult.size(); i++ ) {
          result.add(new Vector());
          // A shorter order side is padded with eight blanks and a shorter invoice side with four,
          // keeping rows at 16 cells.
          if ( i<orderResult.size() )
            ((Vector)result.lastElement()).addAll((Collection)orderResult.elementAt(i));
          else {
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
          }
          ((Vector)result.lastElement()).addAll(t);
          t = new Vector();
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          if ( i<invoiceResult.size() )
            ((Vector)result.lastElement()).addAll((Collection)invoiceResult.elementAt(i));
          else {
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
            ((Vector)result.lastElement()).add(new TextValue(""));
          }
        }
        // caso de entrada sin pedido ni factura
        if ( !success ) {
          // Reached only when no order and no invoice was found, so t still holds the entry cells;
          // eight blanks in front and four after place them in the entry group.
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          result.add(t);
        }
      } // loop entrada
      rows.setRows(result);
    }
    else
    if ( selected==3 ) {
      // consultar facturas
      Vector invoiceRows = DatabaseSession.getInstance().queryUnsorted(PurchaseInvoice.getInstance(), invoices.getCurrentFilter());
      // consultar trazas con las facturas para encontrar entradas
      Vector keys = new Vector();
      // Invoices as the start: every other stage is reached backwards, from invoices to entries to
      // orders to budgets, and each row grows right to left by appending the child's cells after
      // the parent's.
      keys.add(new FilterCondition(DeliveryNoteInvoiceTraceability.getInstance().getColumn(0)));
      keys.add(new FilterCondition(DeliveryNoteInvoiceTraceability.getInstance().getColumn(1)));
      Vector filter = new Vector();
      // Filtering on column 1, the invoice key, finds the links of the selected invoices; column 0
      // gives the entry keys.
      filter.add(new FilterNode((FilterCondition) keys.elementAt(1), invoiceRows));
      Vector entryInvoiceTraceRows = DatabaseSession.getInstance().queryOrderedFull(DeliveryNoteInvoiceTraceability.getInstance(), keys, filter, 0, null, null, false);
      // consultar entradas seleccionadas
      Vector entryRows = new Vector();
      for ( Enumeration e=entryInvoiceTraceRows.elements(); e.hasMoreElements(); ) {
        Vector temp = (Vector) e.nextElement();
        if ( entryRows.contains(temp.elementAt(0)) ) continue;
        entryRows.add((LongValue)temp.elementAt(0));
      }
      keys = new Vector();
      keys.add(new FilterCondition(PurchaseOrderEntryTrace.getInstance().getColumn(0)));
      keys.add(new FilterCondition(PurchaseOrderEntryTrace.getInstance().getColumn(1)));
      filter = new Vector();
      // Orders are reached from those entries by filtering the order-entry links on their entry
      // column.
      filter.add(new FilterNode((FilterCondition) keys.elementAt(1), entryRows));
      Vector orderEntryTraceRows = DatabaseSession.getInstance().queryOrderedFull(PurchaseOrderEntryTrace.getInstance(), keys, filter, 0, null, null, false);
      // consultar pedidos seleccionados
      Vector orderRows = new Vector();
      for ( Enumeration e=orderEntryTraceRows.elements(); e.hasMoreElements(); ) {
        Vector temp = (Vector) e.nextElement();
        if ( orderRows.contains(temp.elementAt(0)) ) continue;
        orderRows.add((LongValue)temp.elementAt(0));
      }
      keys = new Vector();
      keys.add(new FilterCondition(TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC().getColumn(0)));
      keys.add(new FilterCondition(TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC().getColumn(1)));
      filter = new Vector();
      // Budgets are reached from those orders by filtering the budget-order links on their order
      // column.
      filter.add(new FilterNode((FilterCondition) keys.elementAt(1), orderRows));
      Vector budgetOrderTraceRows = DatabaseSession.getInstance().queryOrderedFull(TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC(), keys, filter, 0, null, null, false);
      // consultar presupuestos seleccionados
      Vector budgetRows = new Vector();
      for ( Enumeration e=budgetOrderTraceRows.elements(); e.hasMoreElements(); ) {
        Vector temp = (Vector) e.nextElement();
        if ( budgetRows.contains(temp.elementAt(0)) ) continue;
        budgetRows.add((LongValue)temp.elementAt(0));
      }
      // consultar líneas de todos
      keys = new Vector();
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getKeyColumn()));
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getNumberColumn()));
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getColumn(1)));
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getColumn(3)));
      keys.add(new FilterCondition(PurchaseBudgetDocument.getInstance().getColumn(controller.isNetoSelected() ? 19 : 21)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), budgetRows));
      Vector budgetLines = DatabaseSession.getInstance().queryOrderedFull(PurchaseBudgetDocument.getInstance(), keys, filter, 0, null, null, true);
      keys = new Vector();
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getKeyColumn()));
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getNumberColumn()));
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getColumn(1)));
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getColumn(3)));
      keys.add(new FilterCondition(PurchaseOrderDocument.getInstance().getColumn(controller.isNetoSelected() ? 19 : 21)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), orderRows));
      Vector orderLines = DatabaseSession.getInstance().queryOrderedFull(PurchaseOrderDocument.getInstance(), keys, filter, 0, null, null, true);
      keys = new Vector();
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getKeyColumn()));
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getNumberColumn()));
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getColumn(1)));
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getColumn(3)));
      keys.add(new FilterCondition(DeliveryNotes.getInstance().getColumn(controller.isNetoSelected() ? 19 : 21)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), entryRows));
      Vector entryLines = DatabaseSession.getInstance().queryOrderedFull(DeliveryNotes.getInstance(), keys, filter, 0, null, null, true);
      keys = new Vector();
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getKeyColumn()));
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getNumberColumn()));
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getColumn(1)));
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getColumn(3)));
      keys.add(new FilterCondition(PurchaseInvoice.getInstance().getColumn(controller.isNetoSelected() ? 19 : 21)));
      filter = new Vector();
      filter.add(new FilterNode((FilterCondition) keys.firstElement(), invoiceRows));
      Vector invoiceLines = DatabaseSession.getInstance().queryOrderedFull(PurchaseInvoice.getInstance(), keys, filter, 0, null, null, true);

      // construir relaciones

      Vector result = new Vector();
      // por cada factura
      for ( Enumeration e=invoiceRows.elements(); e.hasMoreElements(); ) {
        // t holds the invoice's four cells; once its first linked entry has been processed it
        // becomes four blanks, so the invoice shows only on its first row.
        t = new Vector();
        LongValue l = (LongValue) e.nextElement();
        // obtener datos de la factura
        for ( Enumeration e2=invoiceLines.elements(); e2.hasMoreElements(); ) {
          Vector v = (Vector) e2.nextElement();
          if ( !l.equals(v.firstElement()) ) continue;
          t.add((Value)v.elementAt(1));
          t.add((Value)v.elementAt(2));
          t.add((Value)v.elementAt(3));
          t.add((Value)v.elementAt(4));
          break;
        }
        if ( t.size()<4 ) continue;
        // obtener entradas para esta factura
        boolean success = false;
        for ( Enumeration e2=entryInvoiceTraceRows.elements(); e2.hasMoreElements(); ) {
          Vector v2 = (Vector) e2.nextElement();
          if ( !l.equals(v2.elementAt(1)) ) continue;
          // factura : obtener datos de esta entrada
          Vector v3 = new Vector();
          for ( Enumeration e3=entryLines.elements(); e3.hasMoreElements(); ) {
            Vector v4 = (Vector) e3.nextElement();
            if ( !((Value)v2.elementAt(0)).equals(v4.firstElement()) ) continue;
            v3.add((Value)v4.elementAt(1));
            v3.add((Value)v4.elementAt(2));
            v3.add(((ReferenceValue)v4.elementAt(3)).getText());
            v3.add((Value)v4.elementAt(4));
            // The invoice cells are appended after the entry cells, giving eight cells in
            // entry-then-invoice order.
            v3.addAll(t);
            break;
          }
          // Fewer than eight means the entry line is missing and nothing was appended, so the link
          // is skipped.
          if ( v3.size()<8 ) continue;
          success = true;
          // factura entrada : obtener pedidos para esta entrada
          boolean success3 = false;
          for ( Enumeration e4=orderEntryTraceRows.elements(); e4.hasMoreElements(); ) {
            Vector v5 = (Vector) e4.nextElement();
            if ( !((Value)v2.elementAt(0)).equals(v5.elementAt(1)) ) continue;
            // factura entrada : obtener datos de este pedido
            Vector v6 = new Vector();
            for ( Enumeration e5=orderLines.elements(); e5.hasMoreElements(); ) {
              Vector v7 = (Vector) e5.nextElement();
              if ( !((Value)v5.elementAt(0)).equals(v7.firstElement()) ) continue;
              v6.add((Value)v7.elementAt(1));
              v6.add((Value)v7.elementAt(2));
              v6.add(((ReferenceValue)v7.elementAt(3)).getText());
              v6.add((Value)v7.elementAt(4));
              // Prepends the order the same way, reaching twelve cells: order, entry, invoice.
              v6.addAll(v3);
              break;
            }
            if ( v6.size()<12 ) continue;
            success3 = true;
            // factura entrada pedido : obtener presupuestos para este pedido
            boolean success4 = false;
            for ( Enumeration e5=budgetOrderTraceRows.elements(); e5.hasMoreElements(); ) {
              Vector v7 = (Vector) e5.nextElement();
              if ( !((Value)v5.elementAt(0)).equals(v7.elementAt(1)) ) continue;
              // factura entrada pedido : obtener datos de este presupuesto
              Vector v8 = new Vector();
              for ( Enumeration e6=budgetLines.elements(); e6.hasMoreElements(); ) {
                Vector v9 = (Vector) e6.nextElement();
                if ( !((Value)v7.elementAt(0)).equals(v9.firstElement()) ) continue;
                v8.add((Value)v9.elementAt(1));
                v8.add((Value)v9.elementAt(2));
                v8.add(((ReferenceValue)v9.elementAt(3)).getText());
                v8.add((Value)v9.elementAt(4));
                // Prepending the budget completes the 16 cells in header order.
                v8.addAll(v6);
                break;
              }
              if ( v8.size()<16 ) continue;
              success4 = true;
              result.add(v8);
              // Later budgets of this order start from twelve blanks, so order, entry and invoice
              // appear only once.
              v6 = new Vector();
              v6.add(new TextValue(""));
              v6.add(new TextValue(""));
              v6.add(new TextValue(""));
              v6.add(new TextValue(""));
              v6.add(new TextValue(""));
              v6.add(new TextValue(""));
              v6.add(new TextValue(""));
              v6.add(new TextValue(""));
              v6.add(new TextValue(""));
              v6.add(new TextValue(""));
              v6.add(new TextValue(""));
              v6.add(new TextValue(""));
            } // loop factura-entrada-pedido-presupuesto
            // An order without a found budget gets four blank budget cells inserted at the front
            // and is emitted.
            if ( !success4 ) {
              v6.insertElementAt(new TextValue(""), 0);
              v6.insertElementAt(new TextValue(""), 0);
              v6.insertElementAt(new TextValue(""), 0);
              v6.insertElementAt(new TextValue(""), 0);
              result.add(v6);
            }
            // Later orders of this entry start from eight blanks, hiding the entry and invoice
            // already shown.
            v3 = new Vector();
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
            v3.add(new TextValue(""));
          } // loop factura-entrada-pedido
          // An entry without a found order gets eight blank cells in front for the budget and
          // order groups.
          if ( !success3 ) {
            v3.insertElementAt(new TextValue(""), 0);
            v3.insertElementAt(new TextValue(""), 0);
            v3.insertElementAt(new TextValue(""), 0);
            v3.insertElementAt(new TextValue(""), 0);
            v3.insertElementAt(new TextValue(""), 0);
            v3.insertElementAt(new TextValue(""), 0);
            v3.insertElementAt(new TextValue(""), 0);
            v3.insertElementAt(new TextValue(""), 0);
            result.add(v3);
          }
          // Later entries of this invoice start with four blank invoice cells.
          t = new Vector();
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
          t.add(new TextValue(""));
        } // loop factura-entrada
        if ( !success ) {
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          t.insertElementAt(new TextValue(""), 0);
          result.add(t);
        }
      } // loop factura
      rows.setRows(result);
    }
  }

  @Override
  public void setReadOnly(boolean b) {
  }

  @Override
  public void setMode(int mode) {
  }

  /**
   * Offers the four starting documents in a popup shown at offset 10, 10 within c; a choice only
   * updates selected, the title and the active filter view, and does not call refresh, so the grid
   * keeps its rows until refresh runs.
   */
  @Override
  public void setSource(ComponentPanel c) {
    PopupMenuPanel p = new PopupMenuPanel();
    p.addChild(new SmallActionMenuItem(null, Messages.format("trazabilidad1", new String[] {Messages.get("presupuestos")}), e1 -> {
      selectTab(0);
    }));
    p.addChild(new SmallActionMenuItem(null, Messages.format("trazabilidad1", new String[] {Messages.get("pedidos")}), e1 -> {
      selectTab(1);
    }));
    p.addChild(new SmallActionMenuItem(null, Messages.format("trazabilidad1", new String[] {Messages.get("entradas")}), e1 -> {
      selectTab(2);
    }));
    p.addChild(new SmallActionMenuItem(null, Messages.format("trazabilidad1", new String[] {Messages.get("facturas")}), e1 -> {
      selectTab(3);
    }));
    p.showAt(c, 10, 10);
  }

  /**
   * Index of the starting document, 0 budgets, 1 orders, 2 entries, 3 invoices; refresh branches
   * on it and updateTabs activates only the matching filter view, while any other value matches
   * neither.
   */
  int selected;

  /**
   * Stores the index, recomputes filter activity and sets the header title from the same message
   * used for that document's popup item; an index outside 0 to 3 leaves the title unchanged.
   */
  private void selectTab(int i) {
    selected = i;
    updateTabs();
    switch ( i ) {
      case 0: controller.header.title.setText(Messages.format("trazabilidad1", new String[] {Messages.get("presupuestos")})); break;
      case 1: controller.header.title.setText(Messages.format("trazabilidad1", new String[] {Messages.get("pedidos")})); break;
      case 2: controller.header.title.setText(Messages.format("trazabilidad1", new String[] {Messages.get("entradas")})); break;
      case 3: controller.header.title.setText(Messages.format("trazabilidad1", new String[] {Messages.get("facturas")})); break;
    }
  }

  /**
   * At most one filter view is active: the one matching selected, and only while active is true
   * and suspended is false.
   */
  private void updateTabs() {
    budgets.getFilterView().setActive(selected==0&&active&&!suspended);
    orders.getFilterView().setActive(selected==1&&active&&!suspended);
    entries.getFilterView().setActive(selected==2&&active&&!suspended);
    invoices.getFilterView().setActive(selected==3&&active&&!suspended);
  }

  /**
   * Stores b in suspended; while it is true, updateTabs leaves every filter view inactive.
   */
  @Override
  public void setVisible(boolean b) {
    suspended = b;
    updateTabs();
  }

  /**
   * Disabling turns every filter view off; enabling restores only the selected one, and only if
   * suspended is false.
   */
  @Override
  public void setEnabled(boolean b) {
    active = b;
    updateTabs();
  }

  /**
   * The controller, not this window, is the panel returned for display; it holds the grid and the
   * four filter panels.
   */
  @Override
  public WatermarkedPanel getPanel() {
    return controller;
  }
}
