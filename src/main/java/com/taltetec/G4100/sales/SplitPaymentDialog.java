/*
 * Lets the cashier move single units of a document's lines into a partial collection, then turns
 * the moved units into a new document. The lines are read from the database and split into rows of
 * at most one unit, held in the static pendingLines. They are shown beside paidLines in two
 * tables, where a row action moves the selected row across. On OK with at least one moved row,
 * each original line is reduced or handled as fully moved, its moved quantity is added to the new
 * document, and the new document's id is returned.
 */
package com.taltetec.G4100.sales;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Vector;

public class SplitPaymentDialog{
    /**
     * Both lists are static and are recreated at the start of every runPartialCollection call, so
     * they hold only the latest split. Each row is a Vector of id, article, quantity, price and
     * discount.
     */
    public static Vector pendingLines;
    public static Vector paidLines;
    public static LongValue runPartialCollection(PosScreen owner, DocumentoComercial document, LongValue articleValue){
        pendingLines = new Vector();
        paidLines = new Vector();
        LongValue result = null;
        // The selected columns fix the layout of each fetched line: 0 line id, 1 article
        // reference, 2 quantity, 3 price, 4 discount, 5 currency value, 6 text. The last two are
        // only read when lines are added to the new document.
        Vector node1 = new Vector();
        node1.add(new FilterCondition(document.lineas.idField()));
        node1.add(new FilterCondition(document.lineas.field(1)));
        node1.add(new FilterCondition(document.lineas.field(2)));
        node1.add(new FilterCondition(document.lineas.field(3)));
        node1.add(new FilterCondition(document.lineas.field(4)));
        node1.add(new FilterCondition(document.lineas.field(6)));
        node1.add(new FilterCondition(document.lineas.field(14)));
        Vector node2 = new Vector();
        // Only lines whose field 0 equals articleValue are read.
        node2.add(new FilterNode(new FilterCondition(document.lineas.field(0)), articleValue));
        Vector lines = DatabaseSession.getInstance().queryFromStart(document.lineas, node1, node2);
        int precision = ((Integer)ValueCache.getByName("decimales_cantidades_ventas").getValue()).intValue();
        boolean fractional = false;
        // Split every line into rows of at most one unit so units can be moved one by one
        for (Object object : lines) {
            Vector line = (Vector)object;
            long qty = ((Long)(((Value)line.elementAt(2)).getValue())).longValue();
            // Quantities use 1000000 per unit. Example: 2500000 (2.5 units) sets fractional and
            // yields rows of 1000000, 1000000 and 500000.
            if(qty % 1000000L > 0) fractional = true;
            while(qty > 0){
                // Each row copies the line id and article, then a chunk quantity, then price and
                // discount, matching the five columns declared below.
                pendingLines.add(new Vector());
                ((Vector)pendingLines.lastElement()).add((Value)line.elementAt(0));
                ((Vector)pendingLines.lastElement()).add((Value)line.elementAt(1));
                long chunk = java.lang.Math.min(qty, 1000000L);
                ((Vector)pendingLines.lastElement()).add(new DecimalValue(chunk, precision));
                ((Vector)pendingLines.lastElement()).add((Value)line.elementAt(3));
                ((Vector)pendingLines.lastElement()).add((Value)line.elementAt(4));
                qty -= chunk;
            }
        }
        Vector columns = new Vector();
        columns.add("id");
        columns.add(Messages.get("articulo"));
        columns.add(Messages.get("cantidad"));
        columns.add(Messages.get("precio"));
        columns.add(Messages.get("descuento"));
        DataTablePanel2 sourcePanel = new DataTablePanel2(columns, 0);
        DataTablePanel2 targetPanel = new DataTablePanel2(columns, 0);
        sourcePanel.setTitledBorder(new StyledTitledBorder(Messages.get("origen")));
        targetPanel.setTitledBorder(new StyledTitledBorder(Messages.get("cobroParcial")));
        // Column 0 holds the line id, which matches moved rows back to their original line but is
        // not shown.
        sourcePanel.hideColumn(0);
        targetPanel.hideColumn(0);
        // Quantities are all whole units, so the quantity column is not needed
        if(!fractional){
            sourcePanel.hideColumn(2);
            targetPanel.hideColumn(2);
        }
        // A source row action moves the selected row to the end of the paid list and reloads both
        // tables; the target handler below does the reverse. Row order can change, but each action
        // removes exactly one row from one list and adds it to the other.
        sourcePanel.setRowAction((ActionEvent event) -> {
            int selectedRow = sourcePanel.getSelectedRowIndex();
            if(selectedRow > -1){
                Vector line = (Vector)pendingLines.elementAt(selectedRow);
                pendingLines.removeElementAt(selectedRow);
                paidLines.add(line);
                sourcePanel.setRows(pendingLines);
                targetPanel.setRows(paidLines);
            }
        });
        targetPanel.setRowAction((ActionEvent event) -> {
            int selectedRow = targetPanel.getSelectedRowIndex();
            if(selectedRow > -1){
                Vector line = (Vector)paidLines.elementAt(selectedRow);
                paidLines.removeElementAt(selectedRow);
                pendingLines.add(line);
                sourcePanel.setRows(pendingLines);
                targetPanel.setRows(paidLines);
            }
        });
        sourcePanel.setRows(pendingLines);
        targetPanel.setRows(paidLines);
        WatermarkedPanel container = new WatermarkedPanel();
        container.setPanelSize(new Dimension(1000, 700));
        container.setPanelLayout(new GridLayout());
        container.add(sourcePanel);
        container.add(targetPanel);
        // A dialog result of 0 together with at least one moved row is required. Otherwise no
        // document is created, and null is returned.
        if(Dialogs.showOkCancel(container, Messages.get("cobroParcial")) == 0 && paidLines.size() > 0){
            result = owner.createDocument(document);
            // Moved rows are grouped by line id: counted skips ids already summed, and the inner
            // loop adds up the quantity of every later row with the same id.
            HashSet counted = new HashSet();
            for(int k = 0; k < paidLines.size(); k++){
                long articleKey = ((Long)((Value)((Vector)paidLines.elementAt(k)).elementAt(0)).getValue()).longValue();
                if(counted.contains(articleKey)) continue;
                counted.add(articleKey);
                long totalPrinted = ((Long)((Value)((Vector)paidLines.elementAt(k)).elementAt(2)).getValue()).longValue();
                for(int m = k + 1; m < paidLines.size(); m++){
                    if(((Long)((Value)((Vector)paidLines.elementAt(m)).elementAt(0)).getValue()).longValue() == articleKey) totalPrinted += ((Long)((Value)((Vector)paidLines.elementAt(m)).elementAt(2)).getValue()).longValue();
                }
                Vector match = null;
                for (Object object : lines) {
                    Vector line = (Vector)object;
                    if(((Long)((Value)line.elementAt(0)).getValue()).longValue() == articleKey){
                        match = line;
                        break;
                    }
                }
                // Example: a line of 3 units with 2 moved is updated to 1000000, and the new
                // document gets 2000000. Moving all 3 takes the other branch.
                if(match == null) continue;
                long purchased = ((Long)((Value)match.elementAt(2)).getValue()).longValue();
                // Reduce the original line by the moved quantity, or remove it when all of it was moved
                if(purchased > totalPrinted){
                    Vector fields = new Vector();
                    fields.add(document.lineas.field(2));
                    Vector values = new Vector();
                    values.add(new DecimalValue(purchased - totalPrinted, precision));
                    DatabaseSession.getInstance().updateLinks(document.lineas, (LongValue)match.elementAt(0), fields, values);
                }else{
                    DatabaseSession.getInstance().isLinked(document.lineas, (LongValue)match.elementAt(0));
                }
                // The new line copies price, discount, article key, currency value and text from
                // the original line, with the moved quantity summed above.
                owner.addLine(document, result, new DecimalValue(totalPrinted, precision), (Value)match.elementAt(3), (Value)match.elementAt(4), new LongValue(0), new LongValue(0), new TextValue(""), false, ((ReferenceValue)match.elementAt(1)).getKey(), true, null, (CurrencyValue)match.elementAt(5), (TextValue)match.elementAt(6), new LongValue(0));
            }
        }
        return result;
    }
}
