/*
 * Turns each row whose values at indexes 2 and 3 differ into one new collection record, plus one
 * trace row linking it to the row's index-0 value. The series comes from the cached default when
 * it is positive, and otherwise from the row. The two dates, two panel selections and text cell
 * are read from the form for each processed row. Rows with equal values are skipped but still
 * advance progress. At the end the dialog closes, a success message is shown and
 * completionListener, if present, is called.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.TranslatableTextField;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

/**
 * Tarea de procesamiento de cobros
 */
class ChargesBatchTask extends Thread {
    /** Filas */
    final Vector rows;
    /** Celda */
    final CampoFecha firstCell;
    /** Celda */
    final CampoFecha secondCell;
    /** Entrada de datos */
    final CodeSearchPanel firstInput;
    /** Entrada de datos */
    final CodeSearchPanel secondInput;
    /** Celda */
    final TranslatableTextField thirdCell;
    /** Diálogo de progreso */
    final ProgressDialog progress;
    /** Escuchador */
    final ActionListener completionListener;

    /**
     * Constructor
     * @param name nombre
     * @param rows filas
     * @param firstCell celda
     * @param secondCell celda
     * @param firstInput entrada de datos
     * @param secondInput entrada de datos
     * @param thirdCell celda
     * @param progress diálogo de progreso
     * @param completionListener escuchador
     */
    ChargesBatchTask(String name, Vector rows, CampoFecha firstCell, CampoFecha secondCell,
                     CodeSearchPanel firstInput, CodeSearchPanel secondInput,
                     TranslatableTextField thirdCell, ProgressDialog progress,
                     ActionListener completionListener) {
        super(name);
        this.rows = rows;
        this.firstCell = firstCell;
        this.secondCell = secondCell;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.thirdCell = thirdCell;
        this.progress = progress;
        this.completionListener = completionListener;
    }
    
    /** Ejecutar */
    @Override
    public void run() {
        // Matches the order of collectionValues: series, row index 4, two dates, the amount from
        // row index 3, two selections, then text.
        Vector collectionColumns = new Vector();
        collectionColumns.add(CollectionsList.getInstance().getField(0));
        collectionColumns.add(CollectionsList.getInstance().getField(1));
        collectionColumns.add(CollectionsList.getInstance().getField(2));
        collectionColumns.add(CollectionsList.getInstance().getField(4));
        collectionColumns.add(CollectionsList.getInstance().getField(6));
        collectionColumns.add(CollectionsList.getInstance().getField(7));
        collectionColumns.add(CollectionsList.getInstance().getField(19));
        collectionColumns.add(CollectionsList.getInstance().getField(10));
        Vector traceColumns = new Vector();
        traceColumns.add(SalesInvoiceCollectionTrace.getInstance().getField(0));
        traceColumns.add(SalesInvoiceCollectionTrace.getInstance().getField(1));
        traceColumns.add(SalesInvoiceCollectionTrace.getInstance().getField(2));
        
        // Row layout used below: 0 is the trace link, 1 the fallback series, 2 and 3 the compared
        // amounts, and 4 the value for collection field 1.
        Iterator rowsIterator = rows.iterator(); 
        while(rowsIterator.hasNext()) {
            Vector row = (Vector)rowsIterator.next();
            // Rows whose index-2 and index-3 values are equal create nothing; for example, 500 and
            // 500 are skipped, while 200 and 500 are processed.
            if (!((Value)row.elementAt(2)).equals(row
                    .elementAt(3))) {
                Vector collectionValues = new Vector();
                // A positive cached default series overrides the row's own series at index 1.
                if (((Long)ValueCache.getByName(
                        "serie_cobros_defecto").getValue()).longValue() > 0L)
                    collectionValues.add(
                            ValueCache.getByName("serie_cobros_defecto"));
                else
                    collectionValues.add((Value)row.elementAt(1));
                collectionValues.add((Value)row.elementAt(4));
                collectionValues.add(firstCell.getDate());
                collectionValues.add(secondCell.getDate());
                ((DecimalValue)row.elementAt(3))
                    .subtract((DecimalValue)row.elementAt(2));
                // The subtract call on the index-3 value, with index 2 as its argument, runs just
                // before this line. Whatever state that call leaves in the index-3 object is what
                // goes into the collection here and into the trace row below.
                collectionValues.add((Value)row.elementAt(3));
                collectionValues.add(firstInput.getSelection());
                collectionValues.add(secondInput.getSelection());
                collectionValues.add(thirdCell.getValue2());
                // The returned LongValue is the collection key stored in the trace row.
                LongValue collectionId = DatabaseSession.getInstance().insert(
                        CollectionsList.getInstance(), collectionColumns, collectionValues, true);
                // Trace values follow trace columns 0, 1 and 2: row index 0, the new collection
                // key, then row index 3.
                Vector traceValues = new Vector();
                traceValues.add((Value)row.elementAt(0));
                traceValues.add(collectionId);
                traceValues.add((Value)row.elementAt(3));
                DatabaseSession.getInstance().insert(
                        SalesInvoiceCollectionTrace.getInstance(), 
                        traceColumns, traceValues, false);
            }
            // Runs for skipped rows as well, so it is called rows.size() times.
            progress.reset();
        }

        progress.close();
        Dialogs.showInfo(Messages.get("completadoConExito")); //$NON-NLS-1$
        
        // completionListener may be null; when present, it receives a null event.
        if (completionListener != null)
            completionListener.actionPerformed(null);
    }
}
