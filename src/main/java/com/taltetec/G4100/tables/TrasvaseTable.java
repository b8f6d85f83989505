package com.taltetec.G4100.tables;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Iterator;
import java.util.Vector;

/**
 * Trasvase bean.
 */
public class TrasvaseTable extends AttachmentBaseTable {

  /**
   * Initializes the symbol for this table.
   * @param session	A reference to the database session where this table object will reside
   */
  public TrasvaseTable(DatabaseSession session) {
    // As in the other tables here, 263 is one more than the index 262 used by getInstance.
    super(session, "trasvases", Messages.get("trasvases"), true, 263L);
    popupListeners = true;
    // refreshWith only advances and checks the progress dialogs while currentTask is below this,
    // so only for task 0.
    refreshListeners = 1;
  }

  /**
   * @return The static instance of this class in the current database session
   */
  public static TrasvaseTable getInstance() {
    return (TrasvaseTable) DatabaseSession.getInstance().sessionHelper.getTable(262);
  }

  /**
   * Defines the fields in this table in set <code>BaseTable</code> instance variables.
   * @see #addItem
   * @see #selectedIndex
   */
  @Override
  public void defineFields() {
    addItem(new CheckField(this, "fecha", Messages.get("fecha"), new DateTime(true)));
    addItem(new CheckField(this, "fecha_recepcion", Messages.get("fechaDeRecepcion"), new DateTime(true)));
    addItem(new ListField(this, "agente", Messages.get("agente"), DefinitionRegistry.tables.getTable(67), Aplicacion.connectionState.getAgentKey()));
    // The number of decimals comes from the "decimales_precios_totales" setting, read once when
    // the fields are defined. The cast fails if that setting is not an IntValue.
    addItem(new DecimalField(this, "importe", Messages.get("importe"), ((IntValue) DefinitionRegistry.settings.mapByName("decimales_precios_totales")).getInteger().intValue()));
    addItem(new LookupField(this, "concepto", Messages.get("concepto"), 50));
    addItem(new ListField(this, "medio_pago", Messages.get("medioDePago"), DefinitionRegistry.tables.getTable(55)));
    addItem(new ListField(this, "prod_finan_origen", Messages.get("productoFinanciero") + '-' + Messages.get("origen"), DefinitionRegistry.tables.getTable(78)));
    addItem(new ListField(this, "prod_finan_destino", Messages.get("productoFinanciero") + '-' + Messages.get("destino"), DefinitionRegistry.tables.getTable(78)));
    addItem(new ListField(this, "situacion", Messages.get("situacion"), CollectionPaymentSituations.create(), new LongValue(1L)));
    addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
    addItem(new ReferenceField(this, "contabilizado", Messages.get("contabilizado"), new BooleanValue(false)));
    
    // Index 4 is "concepto". All indexes below follow the addItem order: 3 is "importe" and 10 is
    // "contabilizado".
    selectedIndex = 4;
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(3).setReadOnly(true);
    getItem(4).setReadOnly(true);
    getItem(5).setReadOnly(true);
    getItem(6).setReadOnly(true);
    getItem(7).setReadOnly(true);
    // "contabilizado" is written by processRow, so it is locked and excluded from sorting.
    getItem(10).setLocked(true);
    getItem(10).setSortable(false);
    getItem(3).setUnique(true);
  }

  /** Adds the relation columns to this bean's field */
  @Override
  public void addRelations() {
    // Item 20 of table 136 is the same field that processRow counts against to set
    // "contabilizado".
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(136),
        (ListField) DefinitionRegistry.tables.getTable(136).getItem(20), false));
    addRelation(new FilterColumn(DefinitionRegistry.tables.getTable(310),
        (ListField) DefinitionRegistry.tables.getTable(310).getItem(1), Messages.get("arqueosDeCaja")));
    super.addRelations();
  }

  /**
   * Recalculates the given rows, advancing the progress dialogs after each row while
   * <code>currentTask</code> is below <code>refreshListeners</code>
   * @param session	A reference to the database session to use to perform those actions
   * @param ids		A list of ID's to process
   * @param currentTask	The task to execute
   * @param numTasks	Passed on to {@link #processRow}
   * @param progressBar	The main progress dialog, or <code>null</code>
   * @param subProgressBar	The secondary progress dialog, or <code>null</code>
   */
  @Override
  public void refreshWith(DatabaseSession session, Vector ids, int currentTask, int numTasks, ProgressDialog progressBar, ProgressDialog subProgressBar) {
    // Every element of ids must be a LongValue, or the cast throws ClassCastException.
    for (Iterator i = ids.iterator(); i.hasNext(); ) {
      processRow(session, (LongValue) i.next(), currentTask, numTasks);
      // Cancellation is checked only after a row is processed, so the current row is always
      // finished and a break skips the remaining ids. For tasks at or above refreshListeners no dialog
      // is touched and the loop cannot be cancelled.
      if (currentTask < refreshListeners) {
        if (progressBar != null) {
          progressBar.reset();
          if (progressBar.isCancelled())
            break;
        }
        if (subProgressBar != null) {
          subProgressBar.resetSubProgress();
          if (subProgressBar.isCancelled())
            break;
        }
      }
    }
  }

  /**
   * Recalculates a row
   * @param session	A reference to the database session to use to perform those actions
   * @param idBroker	The ID of the row that will be updated
   * @param currentTask	The task to execute; task 0 refreshes the "contabilizado" field
   * @param listIdx	Not used here
   */
  public void processRow(DatabaseSession session, LongValue idBroker, int currentTask, int listIdx) {
    // Because exceptions are caught, verbose is always turned back on after the try block. It ends
    // up true whatever it was before the call.
    session.setVerbose(false);
    try {
      // Only task 0 does any work. Any other currentTask leaves the row unchanged.
      switch (currentTask) {
        case 0:
          // "contabilizado" is set when any row of table 136 refers to this row
          Vector filter = new Vector();
          filter.add(new FilterNode(new FilterCondition(session.sessionHelper.getTable(136).getItem(20)), idBroker));
          // For example, 0 matching rows stores false and 3 matching rows stores true.
          int numRegs = session.countFor(session.sessionHelper.getTable(136), filter);
          Vector objects = new Vector();
          // objects and values are parallel lists: the field at each position receives the value
          // at the same position.
          objects.add(getItem(10));
          Vector values = new Vector();
          values.add(new BooleanValue(numRegs > 0));
          session.updateLinks(this, idBroker, objects, values);
          break;
      }
    } catch (Exception e) {
      // A failing row is reported and skipped, so refreshWith goes on with the next id.
      e.printStackTrace();
    }
    session.setVerbose(true);
  }

}
