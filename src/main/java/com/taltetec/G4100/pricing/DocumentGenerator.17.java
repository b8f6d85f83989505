package com.taltetec.G4100.pricing;
import com.taltetec.G4100.app.allocation.PaymentAllocator;
import com.taltetec.G4100.app.database.DatabaseSession;
import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.app.roles.RolePermissions;
import com.taltetec.G4100.model.conditions.FilterCondition;
import com.taltetec.G4100.model.filters.FilterNode;
import com.taltetec.G4100.model.tables.DocumentoComercial;
import com.taltetec.G4100.model.tables.AlbaranView;
import com.taltetec.G4100.model.tables.InvoiceListView;
import com.taltetec.G4100.model.tables.OrderDocument;
import com.taltetec.G4100.model.tables.BudgetDocument;
import com.taltetec.G4100.model.tables.DocumentLines;
import com.taltetec.G4100.model.tables.DeliveryNoteLines;
import com.taltetec.G4100.model.tables.PedidosLineasView;
import com.taltetec.G4100.model.tables.PresupuestosLineasView;
import com.taltetec.G4100.model.values.BooleanValue;
import com.taltetec.G4100.model.values.DecimalValue;
import com.taltetec.G4100.model.values.LongValue;
import com.taltetec.G4100.model.values.Value;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.SortOrder;

/**
 * Generación de documentos comerciales.
 */
public class DocumentGenerator
{
    /*************************************************/
    /* Comprobación de que no está gestionada aún */
    /*************************************************/
    private static boolean checkNotManagedYet(DocumentoComercial sourceDocument, Vector sourceDocuments)
    {
        // Checks the next stage only: budgets against orders, orders against AlbaranView,
        // AlbaranView against invoices. Invoices are counted by b(68) being true. Returns false
        // when something is found and the user lacks the permission or declines the confirmation.
        // Any other document type returns true with no check.
        Vector matches;

        if (sourceDocument instanceof BudgetDocument)
        {
            matches = PaymentAllocator.findMatches(sourceDocument, sourceDocuments,
                                                   OrderDocument.getStandardInstance());
            // A match for even one of the documents is enough. permission59 only turns the error
            // into a confirmation.
            if (matches.size() > 0)                    /* Si está gestionado todo o parte */
                if (!RolePermissions.permission59)
                {
                    Dialogs.showError(Messages.get("algunoDeLosDocumentosYaHaSidoGestionado"));
                    return false;
                }
                else
                    if (Dialogs.confirmMessage(Messages.get("atencion") + ".\n" +
                                               Messages.get("algunoDeLosDocumentosYaHaSidoGestionado") + "\n" +
                                               Messages.get("deseasContinuar")) != JOptionPane.OK_OPTION)
                        return false;
        }
        else
            if (sourceDocument instanceof OrderDocument)
            {
                matches = PaymentAllocator.findMatches(sourceDocument, sourceDocuments, AlbaranView.getAlbaran());
                if (matches.size() > 0)                    /* Si está gestionado todo o parte */
                    if (!RolePermissions.permission59)
                    {
                        Dialogs.showError(Messages.get("algunoDeLosDocumentosYaHaSidoGestionado"));
                        return false;
                    }
                    else
                        if (Dialogs.confirmMessage(Messages.get("atencion") + ".\n" +
                                                   Messages.get("algunoDeLosDocumentosYaHaSidoGestionado") + "\n" +
                                                   Messages.get("deseasContinuar")) != JOptionPane.OK_OPTION)
                            return false;
            }
            else
                if (sourceDocument instanceof AlbaranView)
                {
                    matches = PaymentAllocator.findMatches(sourceDocument, sourceDocuments, InvoiceListView.getInvoiceView());
                    if (matches.size() > 0)                    /* Si está gestionado todo o parte */
                        if (!RolePermissions.permission59)
                        {
                            Dialogs.showError(Messages.get("algunoDeLosDocumentosYaHaSidoGestionado"));
                            return false;
                        }
                        else
                            if (Dialogs.confirmMessage(Messages.get("atencion") + ".\n" +
                                                       Messages.get("algunoDeLosDocumentosYaHaSidoGestionado") + "\n" +
                                                       Messages.get("deseasContinuar")) != JOptionPane.OK_OPTION)
                                return false;
                }
                else
                    if (sourceDocument instanceof InvoiceListView)
                    {
                        Vector conditions = new Vector();
                        // The o() filter takes the whole sourceDocuments vector, so one count
                        // covers every selected invoice.
                        conditions.add(new FilterNode(new FilterCondition(sourceDocument.o()), sourceDocuments));
                        conditions.add(new FilterNode(new FilterCondition(sourceDocument.b(68)), new
                                BooleanValue(true)));
                        if (DatabaseSession.getInstance().countFor(sourceDocument, conditions) > 0)
                            if (!RolePermissions.permission60)
                            {
                                Dialogs.showError(Messages.get("algunoDeLosDocumentosYaHaSidoGestionado"));
                                return false;
                            }
                            else
                                if (Dialogs.confirmMessage(Messages.get("atencion") + ".\n" +
                                                           Messages.get("algunoDeLosDocumentosYaHaSidoGestionado") + "\n" +
                                                           Messages.get("deseasContinuar")) != JOptionPane.OK_OPTION)
                                    return false;
                    }

        return true;
    }

    /****************/
    /* Mezclar líneas */
    /****************/
    public static void mergeLines(DocumentLines lines, LongValue documentId)
    {
        // The column order here fixes the row layout read below. Indices 0 to 7 are the eight
        // grouping columns, then b(20) when present, then b(2), b(13), and the row id last. A row
        // has 11 values without b(20) and 12 with it, and the merge tells the two layouts apart
        // only by that size.
        Vector sortFilters = new Vector();
        sortFilters.add(new FilterCondition(lines.b(1)));
        sortFilters.add(new FilterCondition(lines.b(9)));
        sortFilters.add(new FilterCondition(lines.b(8)));
        sortFilters.add(new FilterCondition(lines.b(11)));
        sortFilters.add(new FilterCondition(lines.b(4)));
        sortFilters.add(new FilterCondition(lines.b(5)));
        sortFilters.add(new FilterCondition(lines.b(3)));
        sortFilters.add(new FilterCondition(lines.b(6)));
        if (lines instanceof PresupuestosLineasView || lines instanceof PedidosLineasView
                || lines instanceof DeliveryNoteLines)
            sortFilters.add(new FilterCondition(lines.b(20)));
        sortFilters.add(new FilterCondition(lines.b(2)));
        sortFilters.add(new FilterCondition(lines.b(13)));
        sortFilters.add(new FilterCondition(lines.o()));
        Vector recordFilters = new Vector();
        recordFilters.add(new FilterNode(new FilterCondition(lines.b(0)), documentId));
        // Limited to one document and sorted ascending by b(12), so the row kept for each group is
        // the one with the lowest b(12). Later rows are folded into it.
        Vector records = DatabaseSession.getInstance().queryOrderedFull(lines, sortFilters, recordFilters, 0,
                new FilterCondition(lines.b(12)), SortOrder.ASCENDING, false);
        Vector fusedLines = new Vector();
        Vector recordsDeleted = new Vector();
        Vector next;
        boolean first;

        // Each pass consumes the first row plus its matches, so the loop ends. An empty result
        // leaves both lists empty and nothing is written. Work grows with the square of the line
        // count.
        while (!records.isEmpty())
        {
            first = false;                                                             /* Buscar coincidencias */
            // Scans from the end down to index 1, so removing a match does not shift rows still to
            // be checked. Index 0 is the row that every match is folded into.
            for (int x = records.size() - 1; x > 0; x--)
            {
                if (((Value)((Vector)records.firstElement()).elementAt(0)).equals(
                            ((Vector)records.elementAt(x)).elementAt(0)) &&
                        ((Value)((Vector)records.firstElement()).elementAt(1)).equals(
                            ((Vector)records.elementAt(x)).elementAt(1)) &&
                        ((Value)((Vector)records.firstElement()).elementAt(2)).equals(
                            ((Vector)records.elementAt(x)).elementAt(2)) &&
                        ((Value)((Vector)records.firstElement()).elementAt(3)).equals(
                            ((Vector)records.elementAt(x)).elementAt(3)) &&
                        ((Value)((Vector)records.firstElement()).elementAt(4)).equals(
                            ((Vector)records.elementAt(x)).elementAt(4)) &&
                        ((Value)((Vector)records.firstElement()).elementAt(5)).equals(
                            ((Vector)records.elementAt(x)).elementAt(5)) &&
                        ((Value)((Vector)records.firstElement()).elementAt(6)).equals(
                            ((Vector)records.elementAt(x)).elementAt(6)) &&
                        ((Value)((Vector)records.firstElement()).elementAt(7)).equals(
                            ((Vector)records.elementAt(x)).elementAt(7)))
                {
                    // An 11-value row has no b(20), so equal grouping columns are enough. A
                    // 12-value row must also match on b(20) at index 8 before its quantities are
                    // added.
                    if (((Vector)records.firstElement()).size() == 11)
                    {
                        ((DecimalValue)((Vector)records.firstElement()).elementAt(8)).add((DecimalValue)((Vector)
                                records.elementAt(x)).elementAt(8));
                        ((DecimalValue)((Vector)records.firstElement()).elementAt(9)).add((DecimalValue)((Vector)
                                records.elementAt(x)).elementAt(9));
                        recordsDeleted.add((LongValue)((Vector)records.elementAt(x)).elementAt(10));
                        records.removeElementAt(x);
                        first = true;
                    }
                    else
                        if (((Value)((Vector)records.firstElement()).elementAt(8)).equals(((Vector)
                                records.elementAt(x)).elementAt(8)))
                        {
                            ((DecimalValue)((Vector)records.firstElement()).elementAt(9)).add((DecimalValue)((Vector)
                                    records.elementAt(x)).elementAt(9));
                            ((DecimalValue)((Vector)records.firstElement()).elementAt(10)).add((DecimalValue)((Vector)
                                    records.elementAt(x)).elementAt(10));
                            recordsDeleted.add((LongValue)((Vector)records.elementAt(x)).elementAt(11));
                            records.removeElementAt(x);
                            first = true;
                        }
                }
            }
            if (first)
            {
                // Keeps the surviving row id, then its summed b(2) and b(13). With 11 values these
                // sit at indices 10, 8 and 9; with 12 values at 11, 9 and 10. That is why size-1,
                // size-3 and size-2 fit both layouts.
                fusedLines.add(new Vector());                                          /* Nuevo fundido */
                ((Vector)fusedLines.lastElement()).add((Value)((Vector)records.firstElement()).elementAt(
                        ((Vector)records.firstElement()).size() - 1));                 /* Guardar línea resultante */
                ((Vector)fusedLines.lastElement()).add((Value)((Vector)records.firstElement()).elementAt(
                        ((Vector)records.firstElement()).size() - 3));                 /* Guardar primer valor a
                                                                                       * asignar */
                ((Vector)fusedLines.lastElement()).add((Value)((Vector)records.firstElement()).elementAt(
                        ((Vector)records.firstElement()).size() - 2));                 /* Guardar segundo valor a
                                                                                       * asignar */
            }
            // The first row is dropped whether or not it absorbed others. A line with no matches
            // is never written back.
            records.removeElementAt(0);                                                /* Quitar primer registro */
        }
        // Runs only after the scan, and only ids of rows folded into another reach this list,
        // never the survivors.
        for (Iterator checkNlin = recordsDeleted.iterator(); checkNlin.hasNext(); )
            DatabaseSession.getInstance().hasRecord(lines, (LongValue)checkNlin.next(), true);
        // The field order must match the value order built below: next[1] goes to b(2), next[2] to
        // b(13).
        Vector fields = new Vector();
        fields.add(lines.b(2));
        fields.add(lines.b(13));
        for (Iterator fusedroll = fusedLines.iterator(); fusedroll.hasNext(); )
        {
            next = (Vector)fusedroll.next();
            Vector values = new Vector();
            values.add((Value)next.elementAt(1));
            values.add((Value)next.elementAt(2));
            DatabaseSession.getInstance().updateLinks(lines, (LongValue)next.elementAt(0), fields, values);
        }
    }

}
