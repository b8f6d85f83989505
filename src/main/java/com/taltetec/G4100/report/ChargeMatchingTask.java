/*
 * Pairs collections whose keys are in charges with sales invoices, and after the user confirms,
 * stores each pair as a trace row. run loads the collections and skips any whose index-2 amount
 * differs from its index-4 value. For each remaining collection it queries invoices with the same
 * series and within a date range, and keeps the one whose amount is closest to the collection's,
 * within maxDifference. The progress dialog is shown during the search and closed before the
 * confirmation message. It is reopened only for the inserts, after which completionListener is
 * called.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.app.text.Messages;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Tarea de búsqueda de concordancias en cobros
 */
class ChargeMatchingTask extends Thread {
    /** Diálogo de progreso */
    final ProgressDialog progress;
    /** Cobros */
    final Vector charges;
    /** Tolerancia en meses */
    final int tolerance;
    /** Diferencia máxima */
    final long maxDifference;
    /** Escuchador */
    final ActionListener completionListener;
    
    /**
     * Constructor
     * @param name nombre
     * @param progress diálogo de progreso
     * @param charges cobros
     * @param tolerance tolerancia en meses
     * @param maxDifference diferencia máxima
     * @param completionListener escuchador
     */
    ChargeMatchingTask(String name, ProgressDialog progress, Vector charges, int tolerance, 
                       long maxDifference, ActionListener completionListener) {
        super(name);
        this.progress = progress;
        this.charges = charges;
        // tolerance is applied in months to each collection date to get the second date bound, and
        // maxDifference is the largest accepted absolute gap between amounts, inclusive.
        this.tolerance = tolerance;
        this.maxDifference = maxDifference;
        this.completionListener = completionListener;
    }
    
    /** Buscar concordancias */
    @Override
    public void run() {
        progress.showDialog();
        Vector matches = new Vector();
        Vector collectionColumns = new Vector();
        // Row layout of each selected collection, by index: 0 key, 1 field 1, 2 field 6 (the
        // amount), 3 field 2 (read as a CalendarDate), 4 field 17, and 5 the series reached
        // through collection field 0; the matching loop depends on these positions.
        collectionColumns.add(new FilterCondition(CollectionsList.getInstance().getKeyField()));
        collectionColumns.add(new FilterCondition(CollectionsList.getInstance().getField(1)));
        collectionColumns.add(new FilterCondition(CollectionsList.getInstance().getField(6)));
        collectionColumns.add(new FilterCondition(CollectionsList.getInstance()
            .getField(2)));
        collectionColumns.add(new FilterCondition(CollectionsList.getInstance()
            .getField(17)));
        collectionColumns.add(new FilterCondition(Series.getInstance().getField(0), new FilterList(
            (ListField)CollectionsList.getInstance()
            .getField(0), true)));
        Vector collectionFilters = new Vector();
        // Limits the query to collections whose key is among the values held in charges.
        collectionFilters.add(new FilterNode(new FilterCondition(CollectionsList
            .getInstance().getKeyField()), charges));
        CollectionsList collectionsList = CollectionsList.getInstance();
        Vector collections = DatabaseSession.getInstance().select(collectionsList, collectionColumns, collectionFilters, 0, null, null, false);
        Iterator collectionsIterator = collections.iterator(); 
        while(collectionsIterator.hasNext()) {
            Vector collection = (Vector)collectionsIterator.next();
            // Only collections whose index-2 amount equals their index-4 value are matched; the
            // others produce no match and count as not assigned in the message below.
            if (!((Value)collection.elementAt(2)).equals(collection.elementAt(4)))
                continue;
            Vector invoiceColumns = new Vector();
            invoiceColumns.add(new FilterCondition(InvoiceListView.getInvoiceView()
                .getKeyField()));
            invoiceColumns.add(new FilterCondition(InvoiceListView.getInvoiceView()
                .getField(21)));
            Vector invoiceFilters = new Vector();
            // Candidate invoices must have field 3 equal to the collection's field 1 value.
            invoiceFilters.add(new FilterNode(new FilterCondition(
                InvoiceListView.getInvoiceView()
                .getField(3)), (Value)collection.elementAt(1)));
            // Together with the next filter, this bounds invoice field 1 by the collection's date
            // and by that date shifted by -tolerance months.
            invoiceFilters.add(new FilterNode(new FilterCondition(
                InvoiceListView.getInvoiceView()
                .getField(1)), (Value)collection.elementAt(3), 4));
            invoiceFilters.add(new FilterNode(new FilterCondition(
                InvoiceListView.getInvoiceView()
                .getField(1)), ((CalendarDate)collection.elementAt(3))
                .addMonths(-tolerance), 3));
            // Invoice field 66 is compared with a zero decimal of scale 0.
            invoiceFilters.add(new FilterNode(new FilterCondition(
                InvoiceListView.getInvoiceView()
                .getField(66)), new DecimalValue(0L, 0)));
            // Uses the same series lookup as collection column 5, so invoice and collection must
            // share a series.
            invoiceFilters.add(new FilterNode(new FilterCondition(Series.getInstance()
                .getField(0), new FilterList((ListField)
                InvoiceListView.getInvoiceView().getField(0), true)), 
                (Value)collection.elementAt(5)));
            InvoiceListView invoiceListView = InvoiceListView.getInvoiceView();
            // Invoice rows come back sorted ascending by field 1, with the key at index 0 and the
            // field 21 amount at index 1.
            Vector invoices = DatabaseSession.getInstance().select(invoiceListView, invoiceColumns, invoiceFilters, 0, new FilterCondition(InvoiceListView
                .getInvoiceView().getField(1)), SortOrder.ASCENDING, false);
            // Busca la factura con el importe más próximo dentro de la diferencia máxima
            long bestDifference = 0x7fffffffffffffffL;
            // Stays -1 when no invoice lies within maxDifference, which includes an empty result.
            int bestIndex = -1;
            for (int j = 0; j < invoices.size(); j++) {
                long difference = Math.abs(((Long)((Value)collection.elementAt(2)).getValue()).longValue() - 
                                   ((Long)((Value)((Vector)invoices.elementAt(j)).elementAt(1)).getValue()).longValue());
                // The strict less-than keeps the first of equally close invoices, which is the
                // earliest in field 1 order. Example: a collection of 1000, invoices of 900, 1050
                // and 1200, and a maxDifference of 100 give differences of 100, 50 and 200, so
                // index 1 wins.
                if (difference < bestDifference && difference <= maxDifference) {
                    bestDifference = difference;
                    bestIndex = j;
                }
            }
            
            if (bestIndex != -1) {
                // Each match holds the invoice key, the collection key and the smaller of the two
                // amounts, in the same order as the trace columns used for the inserts.
                matches.add(new Vector());
                ((Vector)matches.lastElement()).add((Value)((Vector)invoices.elementAt(bestIndex)).elementAt(0));
                ((Vector)matches.lastElement()).add((Value)collection.elementAt(0));
                // In the example, 1000 < 1050, so the collection's 1000 is stored; when the
                // amounts are equal the invoice amount is stored, which is the same number.
                if (((Long)((Value)collection.elementAt(2)).getValue()).longValue() < 
                        ((Long)((Value)((Vector)invoices.elementAt(bestIndex)).elementAt(1)).getValue()).longValue())
                    ((Vector)matches.lastElement()).add((Value)collection.elementAt(2));
                else
                    ((Vector)matches.lastElement()).add((Value)((Vector)invoices.elementAt(bestIndex)).elementAt(1));
            }
        }
        
        // The search dialog is closed before the confirmation question and reopened only when
        // there are matches to insert.
        progress.close();
        StringBuilder builder = new StringBuilder();
        builder.append(Messages.format("12SeranAsignados",
                 new String[] {String.valueOf(matches.size()), 
                               Messages.get("cobros")}));
        // The second line appears only when the counts differ; for example, 10 charges with 7
        // matches report 3 not assigned.
        if (charges.size() != matches.size())
            builder.append("\n").append(Messages.format("12NoSeranAsignados",
                           new String[] {String.valueOf(charges.size() -
                           matches.size()), Messages.get("cobros")}));
        builder.append("\n").append(Messages.get("deseasContinuar"));
        // Any answer other than 0 ends the task with nothing written and without calling
        // completionListener.
        if (Dialogs.confirmMessage(builder.toString()) != 0)
            return;
        // If the user confirms with no matches, nothing is inserted and completionListener is not
        // called.
        if (!matches.isEmpty()) {
            // The dialog is given the match count, and reset is called once for each inserted
            // trace row.
            progress.setProgress(matches.size());
            progress.showDialog();
            Vector traceColumns = new Vector();
            traceColumns.add(SalesInvoiceCollectionTrace.getInstance().getField(0));
            traceColumns.add(SalesInvoiceCollectionTrace.getInstance().getField(1));
            traceColumns.add(SalesInvoiceCollectionTrace.getInstance().getField(2));
            Iterator matchesIterator = matches.iterator(); 
            while(matchesIterator.hasNext()) {
                Vector match = (Vector)matchesIterator.next();
                // Each match vector lines up with trace fields 0, 1 and 2.
                DatabaseSession.getInstance().insert(SalesInvoiceCollectionTrace
                    .getInstance(), traceColumns, match, false);
                progress.reset();
            }

            progress.close();
            // Receives a null event, and is reached only after at least one insert; there is no
            // null check on the listener here.
            completionListener.actionPerformed(null);
        }
    }
}
