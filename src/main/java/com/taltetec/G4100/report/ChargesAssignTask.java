/*
 * Creates one collection record for each entry in rows, then links each new collection to its
 * groups through trace rows. rows, defaultSeries, lists, groups and sources are parallel vectors
 * read with the same index, so each needs at least rows.size() entries. For every i,
 * sources.elementAt(i) must be at least as long as groups.elementAt(i). The date cells, search
 * panels and text cell are read again for each row. After the loop, the progress dialog closes, a
 * success message is shown and completionListener is notified if one was given.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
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
import java.util.Vector;

/**
 * Tarea de asignación de cobros
 */
class ChargesAssignTask extends Thread {
    /** Filas */
    final Vector rows;
    /** Series */
    final Vector defaultSeries;
    /** Celda */
    final CampoFecha firstCell;
    /** Celda */
    final CampoFecha secondCell;
    /** Listas */
    final Vector lists;
    /** Entrada de datos */
    final CodeSearchPanel firstInput;
    /** Entrada de datos */
    final CodeSearchPanel secondInput;
    /** Celda */
    final TranslatableTextField thirdCell;
    /** Movimientos */
    final Vector groups;
    /** Asientos */
    final Vector sources;
    /** Diálogo de progreso */
    final ProgressDialog progress;
    /** Escuchador */
    final ActionListener completionListener;

    /**
     * Constructor
     * @param name nombre
     * @param rows filas
     * @param defaultSeries series
     * @param firstCell celda
     * @param secondCell celda
     * @param lists listas
     * @param firstInput entrada de datos
     * @param secondInput entrada de datos
     * @param thirdCell celda
     * @param groups movimientos
     * @param sources asientos
     * @param progress diálogo de progreso
     * @param completionListener escuchador
     */
    ChargesAssignTask(String name, Vector rows, Vector defaultSeries, 
            CampoFecha firstCell, CampoFecha secondCell, Vector lists, CodeSearchPanel firstInput, 
            CodeSearchPanel secondInput, TranslatableTextField thirdCell, Vector groups,
            Vector sources, ProgressDialog progress, ActionListener completionListener) {
        super(name);
        this.rows = rows;
        this.defaultSeries = defaultSeries;
        this.firstCell = firstCell;
        this.secondCell = secondCell;
        this.lists = lists;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.thirdCell = thirdCell;
        this.groups = groups;
        this.sources = sources;
        this.progress = progress;
        this.completionListener = completionListener;
    }

    /** Ejecutar */
    @Override
    public void run() {
        // The column order fixes the order of collectionValues below: series, id, two dates, list
        // value, two selections, then text.
        Vector collectionColumns = new Vector();
        collectionColumns.add(CollectionsList.getInstance().getField(0));
        collectionColumns.add(CollectionsList.getInstance().getField(1));
        collectionColumns.add(CollectionsList.getInstance().getField(2));
        collectionColumns.add(CollectionsList.getInstance().getField(4));
        collectionColumns.add(CollectionsList.getInstance().getField(6));
        collectionColumns.add(CollectionsList.getInstance().getField(7));
        collectionColumns.add(CollectionsList.getInstance().getField(19));
        collectionColumns.add(CollectionsList.getInstance().getField(10));
        // Trace rows hold a group value, the new collection key and the matching source value, in
        // that order.
        Vector traceColumns = new Vector();
        traceColumns.add(SalesInvoiceCollectionTrace.getInstance().getField(0));
        traceColumns.add(SalesInvoiceCollectionTrace.getInstance().getField(1));
        traceColumns.add(SalesInvoiceCollectionTrace.getInstance().getField(2));
        
        for(int i = 0; i < rows.size(); i++) {
            Vector collectionValues = new Vector();
            // A positive cached default series overrides the per-row series; a value of 0 or less
            // falls back to defaultSeries.elementAt(i). The cache is read again on every row.
            if (((Long)ValueCache.getByName(
                    "serie_cobros_defecto").getValue()).longValue() > 0L)
                collectionValues.add(ValueCache.getByName("serie_cobros_defecto"));
            else
                collectionValues.add((Value)defaultSeries.elementAt(i));
            // rows holds Long objects, which are wrapped here; an entry that is not a Long fails
            // the cast.
            collectionValues.add(new LongValue(((Long)rows.elementAt(i)).longValue()));
            collectionValues.add(firstCell.getDate());
            collectionValues.add(secondCell.getDate());
            collectionValues.add((Value)lists.elementAt(i));
            collectionValues.add(firstInput.getSelection());
            collectionValues.add(secondInput.getSelection());
            collectionValues.add(thirdCell.getValue2());
            // The LongValue returned here becomes the collection key in every trace row for index
            // i.
            LongValue collectionId = DatabaseSession.getInstance().insert(
                CollectionsList.getInstance(), collectionColumns, collectionValues, true);
            // An empty group vector creates the collection with no trace rows.
            for (int j = 0; j < ((Vector)groups
                    .elementAt(i)).size(); j++) {
                Vector traceValues = new Vector();
                traceValues.add((Value)((Vector)groups
                    .elementAt(i)).elementAt(j));
                traceValues.add(collectionId);
                traceValues.add((Value)((Vector)sources
                    .elementAt(i)).elementAt(j));
                DatabaseSession.getInstance().insert(
                    SalesInvoiceCollectionTrace.getInstance(), 
                    traceColumns, traceValues, false);
            }

            // Called once per collection, after all of its trace rows.
            progress.reset();
        }

        progress.close();
        Dialogs.showInfo(Messages.get("completadoConExito")); //$NON-NLS-1$
        // completionListener may be null; when present, it receives a null event.
        if (completionListener != null)
            completionListener.actionPerformed(null);
    }
}
