/*
 * Defines the table of labor expense rows: its columns with their edit rules, its links to related
 * tables, and the recalculation of derived columns. defineFields registers the columns in a fixed
 * order, and every later method addresses them by that position through getItem, so inserting or
 * reordering a field shifts all those indexes. addRelations pairs input columns with operation
 * codes, and refreshWith runs those codes over a list of ids in batches of 1000: it queries
 * current values, computes the derived ones and writes them back through updateAll. The columns
 * refreshWith writes (11, 13, 14, 15, 16, 17) are the ones defineFields locks and makes
 * unsortable.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import javax.swing.SortOrder;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;

public class LaborExpense
  extends BaseTable
{
  public LaborExpense(DatabaseSession databaseSession)
  {
    super(databaseSession, "gastos_laborales", Messages.get("gastosLaborales"), true, 296L);
    
    this.popupListeners = true;
    this.refreshListeners = 4;
    this.displayName = Messages.get("gastoLaboral");
  }
  
  public static LaborExpense getInstance()
  {
    // Looks the table up in the session's table registry by number and casts it, so the cast
    // throws ClassCastException if that entry is not a LaborExpense.
    return (LaborExpense)DatabaseSession.getInstance().tables.getTable(295);
  }
  
  @Override
  public void defineFields()
  {
    // The setting is unboxed from Integer, so it must hold an Integer; every decimal column below
    // uses this one precision.
    int decimalSize = (Integer)session.config.getSetting("decimales_precios_totales").getValue();
    
    // Registration order fixes each column's index: 0 id_serie, 4 sueldo_bruto, 11 gasto_total, 13
    // contabilizado, 14 id_situacion_pago, 15 importe_pagado, 16 seguimiento_pago, 17 sueldo_neto,
    // 20 bonificacion_ss, 21 embargos; the getItem calls throughout the class rely on these
    // numbers.
    addItem(new ListField(this, "id_serie", Messages.get("serie"), session.tables.getTable(88)));
    addItem(new ImageField(this, "fecha", Messages.get("fecha"), new CalendarDate(true)));
    addItem(new ListField(this, "id_trabajador", Messages.get("trabajador"), session.tables.getTable(67)));
    addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
    addItem(new DecimalField(this, "sueldo_bruto", Messages.get("sueldoBruto"), decimalSize));
    addItem(new DecimalField(this, "seg_social_empresa", Messages.get("segSocialEmpresa"), decimalSize));
    addItem(new DecimalField(this, "seg_social_trabajador", Messages.get("segSocialTrabajador"), decimalSize));
    addItem(new DecimalField(this, "base_ss", Messages.get("baseSS"), decimalSize));
    addItem(new DecimalField(this, "base_at", Messages.get("baseAT"), decimalSize));
    addItem(new DecimalField(this, "base_irpf", Messages.get("baseIRPF"), decimalSize));
    addItem(new DecimalField(this, "irpf", Messages.get("IRPF"), decimalSize));
    addItem(new DecimalField(this, "gasto_total", Messages.get("gastoTotal"), decimalSize));
    addItem(new TextField(this, "notas", Messages.get("notas")));
    addItem(new ReferenceField(this, "contabilizado", Messages.get("contabilizado"), new BooleanValue(false)));
    // Payment situation defaults to 3, the same code refreshWith assigns when the stored net
    // salary equals the paid amount.
    addItem(new ListField(this, "id_situacion_pago", Messages.format("situacionDe1", new String[] { Messages.get("pago") }), InvoicePaymentSituations.create(), new LongValue(3L)));
    addItem(new DecimalField(this, "importe_pagado", Messages.get("importePagado"), decimalSize));
    // Tracking defaults to 1, which is also the value refreshWith falls back to when no payment
    // row gives a code from 1 to 4.
    addItem(new ListField(this, "seguimiento_pago", Messages.format("seguimiento1", new String[] { Messages.get("pago") }), CollectionPaymentSituations.create(), new LongValue(1L)));
    addItem(new DecimalField(this, "sueldo_neto", Messages.get("sueldoNeto"), decimalSize));
    addItem(new ListField(this, "regimen_ss", Messages.get("regimenSS"), SocialSecurityRegimeTypes.getInstance(), new LongValue(1L)));
    addItem(new ListField(this, "centro_coste", Messages.get("centroDeCoste"), session.tables.getTable(164)));
    addItem(new DecimalField(this, "bonificacion_ss", Messages.get("bonificacionSS"), decimalSize));
    addItem(new DecimalField(this, "embargos", Messages.get("embargos"), decimalSize));
    
    // gasto_total is computed by refreshWith operation 0, so it is locked, unsortable and, a few
    // lines below, read-only.
    getItem(11).setLocked(true);
    getItem(11).setSortable(false);
    // sueldo_neto is written by operation 3.
    getItem(17).setLocked(true);
    getItem(17).setSortable(false);
    getItem(11).setReadOnly(true);
    this.selectedIndex = 3;
    
    // The first four columns are read-only, and of these date and worker are also required.
    getItem(0).setReadOnly(true);
    getItem(2).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(3).setReadOnly(true);
    getItem(1).setRequired(true);
    getItem(2).setRequired(true);
    getItem(4).setUnique(true);
    getItem(5).setUnique(true);
    getItem(6).setUnique(true);
    getItem(7).setUnique(true);
    getItem(8).setUnique(true);
    getItem(9).setUnique(true);
    getItem(10).setUnique(true);
    getItem(11).setUnique(true);
    getItem(17).setUnique(true);
    
    // contabilizado is filled by operation 1.
    getItem(13).setLocked(true);
    getItem(13).setSortable(false);
    
    getItem(1).setSortable(false);
    
    getItem(2).setVisible(true);
    // The three payment columns are filled together by operation 2.
    getItem(14).setLocked(true);
    getItem(15).setLocked(true);
    getItem(16).setLocked(true);
    getItem(14).setSortable(false);
    getItem(15).setSortable(false);
    getItem(16).setSortable(false);
    
    this.subtotals.add(session.config.getSettingValue("serie_de_cv_por_defecto"));
  }
  
  @Override
  public void addRelations()
  {
    // Each addSource call pairs a column list with an operation code that refreshWith switches on;
    // code 0 gets exactly the columns case 0 reads (4, 5 and 20).
    Vector totalColumns = new Vector();
    totalColumns.add(getItem(4));
    totalColumns.add(getItem(5));
    totalColumns.add(getItem(20));
    addSource(this, new FilterCondition(getIdColumn()), 0, totalColumns);
    
    // Codes 3 and 2 share the columns that case 3 subtracts with (4, 6, 10, 21); case 3 stores its
    // result in column 17, which case 2 compares with the paid amount, so both are registered on
    // the same inputs.
    Vector netColumns = new Vector();
    netColumns.add(getItem(4));
    netColumns.add(getItem(6));
    netColumns.add(getItem(10));
    netColumns.add(getItem(21));
    addSource(this, new FilterCondition(getIdColumn()), 3, netColumns);
    addSource(this, new FilterCondition(getIdColumn()), 2, netColumns);
    
    // Links to table 299 through its column 0 and to table 136 through its column 21, the same
    // foreign columns that operations 2 and 1 filter by.
    addAction(new FilterColumn(session.tables.getTable(299), (ListField)session.tables.getTable(299).getItem(0), Messages.get("pagos")));
    addAction(new FilterColumn(session.tables.getTable(136), (ListField)session.tables.getTable(136).getItem(21), false));
    
    // The base class's relations are added after this table's own.
    super.addRelations();
  }
  
  @Override
  public void refreshWith(DatabaseSession databaseSession, Vector ids, int operation, int flags, ProgressDialog progress, ProgressDialog subProgress)
  {
    // Verbose output is off for the whole run; because the catch below only prints the stack
    // trace, the line restoring it is reached even when a query or update throws, though the
    // remaining batches are then skipped.
    databaseSession.setVerbose(false);
    try
    {
      // Each case walks ids in slices of 1000, so each query's id filter holds at most 1000
      // values; an empty ids list runs no batch and writes nothing.
      switch (operation)
      {
      case 0: 
        // gasto total = sueldo bruto + seg. social empresa - bonificacion SS
        for (int start = 0; start < ids.size(); start += 1000)
        {
          Vector batch = new Vector();
          for (int k = start; (k < ids.size()) && (k < start + 1000); k++) {
            // Each element is cast to LongValue, so ids must hold only LongValue entries or a
            // ClassCastException ends the run.
            batch.add((LongValue)ids.get(k));
          }
          Vector columns = new Vector();
          columns.add(new FilterCondition(getIdColumn()));
          columns.add(new FilterCondition(getItem(4)));
          columns.add(new FilterCondition(getItem(5)));
          columns.add(new FilterCondition(getItem(20)));
          columns.add(new FilterCondition(getItem(11)));
          Vector filters = new Vector();
          filters.add(new FilterNode(new FilterCondition(getIdColumn()), batch));
          // Result rows follow the order of columns: id, sueldo bruto, seg. social empresa,
          // bonificacion, stored gasto total.
          Vector rows = databaseSession.queryFromStart((Section)this, columns, filters);
          Vector changedValues = new Vector();
          Vector changedIds = new Vector();
          for (LongValue id : (Vector<LongValue>)batch)
          {
            for (Vector row : (Vector<Vector>)rows)
            {
              if (((Value)row.get(0)).equals(id))
              {
                // Starts from zero at the precision of sueldo bruto; for example 1500.00 + 400.00
                // - 50.00 gives 1850.00, and only if that differs from the stored value, say
                // 1800.00, is the id queued.
                DecimalValue total = new DecimalValue(0L, ((DecimalValue)row.get(1)).getDecimals());
                total.add((DecimalValue)row.get(1));
                total.add((DecimalValue)row.get(2));
                total.subtract((DecimalValue)row.get(3));
                if (!total.equals(row.get(4)))
                {
                  Vector values = new Vector();
                  values.add(total);
                  changedIds.add(id);
                  changedValues.add(values);
                }
                // Stops at the first row with this id, so any later row with the same id is
                // ignored.
                break;
              }
            }
          }
          // Skips the update call when every stored total already matched.
          if (!changedIds.isEmpty())
          {
            Vector updateColumns = new Vector();
            updateColumns.add(getItem(11));
            databaseSession.updateAll(this, changedIds, updateColumns, changedValues);
          }
          if (progress != null)
          {
            // reset is called once per id in the batch; the cancel check then ends the outer loop,
            // leaving later batches unprocessed while earlier updates stay written.
            for (LongValue id : (Vector<LongValue>)batch) {
              progress.reset();
            }
            if (progress.isCancelled()) {
              break;
            }
          }
          if (subProgress != null)
          {
            // The secondary progress dialog gets the same per-id calls and cancel check.
            for (LongValue id : (Vector<LongValue>)batch) {
              subProgress.resetSubProgress();
            }
            if (subProgress.isCancelled()) {
              break;
            }
          }
        }
        break;
      case 1: 
        // contabilizado: set when rows of table 136 reference the expense
        for (int start = 0; start < ids.size(); start += 1000)
        {
          Vector batch = new Vector();
          for (int k = start; (k < ids.size()) && (k < start + 1000); k++) {
            batch.add((LongValue)ids.get(k));
          }
          Vector filters = new Vector();
          filters.add(new FilterNode(new FilterCondition(databaseSession.tables.getTable(136).getItem(21)), batch));
          Vector columns = new Vector();
          columns.add(new FilterCondition(databaseSession.tables.getTable(136).getItem(21)));
          // Queries table 136 for rows whose column 21 holds one of the batch ids; each result row
          // is then read as the id followed by an Integer in its second position.
          Vector rows = databaseSession.queryByOperationFlag(databaseSession.tables.getTable(136), null, columns, filters, false);
          Vector values = new Vector();
          for (LongValue id : (Vector<LongValue>)batch)
          {
            boolean posted = false;
            for (Vector row : (Vector<Vector>)rows)
            {
              if (((Value)row.get(0)).equals(id))
              {
                // A value above zero marks the expense as posted; an id with no result row stays
                // false.
                posted = ((Integer)((Value)row.get(1)).getValue()).intValue() > 0;
                break;
              }
            }
            values.add(new Vector());
            ((Vector)values.lastElement()).add(new BooleanValue(posted));
          }
          Vector updateColumns = new Vector();
          updateColumns.add(getItem(13));
          // Unlike operations 0 and 3, every id in the batch is written even when its flag is
          // unchanged, so values must stay in the same order as batch.
          databaseSession.updateAll(this, batch, updateColumns, values);
          if (progress != null)
          {
            for (LongValue id : (Vector<LongValue>)batch) {
              progress.reset();
            }
            if (progress.isCancelled()) {
              break;
            }
          }
          if (subProgress != null)
          {
            for (LongValue id : (Vector<LongValue>)batch) {
              subProgress.resetSubProgress();
            }
            if (subProgress.isCancelled()) {
              break;
            }
          }
        }
        break;
      case 2: 
        {
          // importe pagado, situacion and seguimiento of the payment from table 299
          int decimalSize = (Integer)databaseSession.config.getSetting("decimales_precios_totales").getValue();
          for (int start = 0; start < ids.size(); start += 1000)
          {
            Vector batch = new Vector();
            for (int k = start; (k < ids.size()) && (k < start + 1000); k++) {
              batch.add((LongValue)ids.get(k));
            }
            // This Cell2 with code 4 on column 2 of table 299 is passed as the aggregate of the
            // payment query; each result row is read as an expense id followed by a Long.
            Cell2 paidSum = new Cell2(4);
            paidSum.leftOutput = new FilterCondition(databaseSession.tables.getTable(299).getItem(2));
            Vector paymentFilters = new Vector();
            paymentFilters.add(new FilterNode(new FilterCondition(databaseSession.tables.getTable(299).getItem(0)), batch));
            Vector paymentColumns = new Vector();
            paymentColumns.add(new FilterCondition(databaseSession.tables.getTable(299).getItem(0)));
            Vector paidRows = databaseSession.queryByOperationFlag(databaseSession.tables.getTable(299), paidSum, paymentColumns, paymentFilters, false);
            
            Vector netColumns = new Vector();
            netColumns.add(new FilterCondition(getIdColumn()));
            netColumns.add(new FilterCondition(getItem(17)));
            Vector netFilters = new Vector();
            netFilters.add(new FilterNode(new FilterCondition(getIdColumn()), batch));
            // The situation is computed from whatever sueldo neto is stored, so it reflects
            // operation 3's result only after that operation has run.
            Vector netRows = databaseSession.queryFromStart((Section)this, netColumns, netFilters);
            
            Vector trackingColumns = new Vector();
            FilterList trackingCriteria = new FilterList();
            trackingCriteria.addCriterion((ListField)databaseSession.tables.getTable(299).getItem(1), true);
            trackingColumns.add(new FilterCondition(databaseSession.tables.getTable(299).getItem(0)));
            trackingColumns.add(new FilterCondition(databaseSession.tables.getTable(79).getItem(8), trackingCriteria));
            Vector trackingFilters = new Vector();
            trackingFilters.add(new FilterNode(new FilterCondition(databaseSession.tables.getTable(299).getItem(0)), batch));
            // Rows come back sorted ascending by the expense id column of table 299, with a second
            // column from column 8 of table 79 under a criterion on column 1 of table 299.
            Vector trackingRows = databaseSession.queryOrderedFull(databaseSession.tables.getTable(299), trackingColumns, trackingFilters, 0, (FilterCondition)trackingColumns.firstElement(), SortOrder.ASCENDING, false);
            
            Vector values = new Vector();
            for (LongValue id : (Vector<LongValue>)batch)
            {
              long paid = 0L;
              for (Vector row : (Vector<Vector>)paidRows)
              {
                if (((Value)row.get(0)).equals(id)) {
                  // There is no break here, so if several rows share the id the last one wins; an
                  // id with no payments keeps 0.
                  paid = (Long)((Value)row.get(1)).getValue();
                }
              }
              DecimalValue paidAmount = new DecimalValue(paid, decimalSize);
              Vector rowValues = new Vector();
              rowValues.add(paidAmount);
              long net = 0L;
              for (Vector row : (Vector<Vector>)netRows)
              {
                if (((Value)row.get(0)).equals(id)) {
                  net = (Long)((Value)row.get(1)).getValue();
                }
              }
              long paidRaw = paidAmount.getRaw();
              LongValue situation;
              // Worked cases with net 1000.00: nothing paid gives 1, 400.00 gives 2, 1000.00 gives
              // 3, 1200.00 gives 4; when net and paid are both zero the first test fails and the
              // equality test yields 3.
              if ((paidRaw == 0L) && (net != 0L)) {
                situation = new LongValue(1L);
              } else if (net > paidRaw) {
                situation = new LongValue(2L);
              } else if (net == paidRaw) {
                situation = new LongValue(3L);
              } else {
                situation = new LongValue(4L);
              }
              rowValues.add(situation);
              
              LongValue tracking = new LongValue(1L);
              for (Vector row : (Vector<Vector>)trackingRows)
              {
                if (!((Value)row.get(0)).equals(id)) {
                  continue;
                }
                // Only the first row for this id is examined, because the break follows either
                // way; its code is kept only if it lies from 1 to 4, otherwise tracking stays 1.
                if (((Long)((Value)row.get(1)).getValue() > 0L) && ((Long)((Value)row.get(1)).getValue() < 5L)) {
                  tracking = (LongValue)row.get(1);
                }
                break;
              }
              rowValues.add(tracking);
              values.add(rowValues);
            }
            // Column order 15, 14, 16 matches the order rowValues was filled: paid amount,
            // situation, tracking.
            Vector updateColumns = new Vector();
            updateColumns.add(getItem(15));
            updateColumns.add(getItem(14));
            updateColumns.add(getItem(16));
            databaseSession.updateAll(this, batch, updateColumns, values);
            if (progress != null)
            {
              for (LongValue id : (Vector<LongValue>)batch) {
                progress.reset();
              }
              if (progress.isCancelled()) {
                break;
              }
            }
            if (subProgress != null)
            {
              for (LongValue id : (Vector<LongValue>)batch) {
                subProgress.resetSubProgress();
              }
              if (subProgress.isCancelled()) {
                break;
              }
            }
          }
          break;
        }
      case 3: 
        // sueldo neto = sueldo bruto - seg. social trabajador - IRPF - embargos
        for (int start = 0; start < ids.size(); start += 1000)
        {
          Vector batch = new Vector();
          for (int k = start; (k < ids.size()) && (k < start + 1000); k++) {
            batch.add((LongValue)ids.get(k));
          }
          Vector columns = new Vector();
          columns.add(new FilterCondition(getIdColumn()));
          columns.add(new FilterCondition(getItem(4)));
          columns.add(new FilterCondition(getItem(6)));
          columns.add(new FilterCondition(getItem(10)));
          columns.add(new FilterCondition(getItem(21)));
          columns.add(new FilterCondition(getItem(17)));
          Vector filters = new Vector();
          filters.add(new FilterNode(new FilterCondition(getIdColumn()), batch));
          // Row positions are id, sueldo bruto, seg. social trabajador, IRPF, embargos, stored
          // sueldo neto.
          Vector rows = databaseSession.queryFromStart((Section)this, columns, filters);
          Vector changedValues = new Vector();
          Vector changedIds = new Vector();
          for (LongValue id : (Vector<LongValue>)batch)
          {
            for (Vector row : (Vector<Vector>)rows)
            {
              if (((Value)row.get(0)).equals(id))
              {
                // For example 2000.00 - 120.00 - 300.00 - 0.00 gives 1580.00, and the id is queued
                // only when that differs from position 5.
                DecimalValue net = new DecimalValue(0L, ((DecimalValue)row.get(1)).getDecimals());
                net.add((DecimalValue)row.get(1));
                net.subtract((DecimalValue)row.get(2));
                net.subtract((DecimalValue)row.get(3));
                net.subtract((DecimalValue)row.get(4));
                if (!net.equals(row.elementAt(5)))
                {
                  Vector values = new Vector();
                  values.add(net);
                  changedIds.add(id);
                  changedValues.add(values);
                }
              }
            }
          }
          if (!changedIds.isEmpty())
          {
            Vector updateColumns = new Vector();
            updateColumns.add(getItem(17));
            // Only the ids whose net changed are written, to column 17.
            databaseSession.updateAll(this, changedIds, updateColumns, changedValues);
          }
          if (progress != null)
          {
            for (LongValue id : (Vector<LongValue>)batch) {
              progress.reset();
            }
            if (progress.isCancelled()) {
              break;
            }
          }
          if (subProgress != null)
          {
            for (LongValue id : (Vector<LongValue>)batch) {
              subProgress.resetSubProgress();
            }
            if (subProgress.isCancelled()) {
              break;
            }
          }
        }
        break;
      // Any other operation code changes nothing apart from toggling verbose output.
      default: 
        break;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    databaseSession.setVerbose(true);
  }
}
