/*
 * Turns a set of purchase order line ids into a fixed-width text with one record per line, framed
 * by "BEGIN" and "END". buildScaleExportFile queries the lines joined with their article and
 * document, ordered by document and then by line column 12, asks the user for a 6- or 9-character
 * number, and writes every record using that number and the row values. buildExportText only
 * forwards its argument to it.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.util.Vector;

import javax.swing.SortOrder;

/**
 * FileExporter - Exporta líneas a un texto de registros de ancho fijo,
 * uno por línea, entre "BEGIN" y "END".
 */
public class FileExporter {

    /**
     * Consulta las líneas indicadas, pide un número de 6 o 9 dígitos al usuario
     * y devuelve el texto generado.
     *
     * @param results ids de línea a exportar
     * @return texto completo, o null si no hay datos o se cancela el diálogo
     */
    public static String buildScaleExportFile(Vector results) {
        Vector filters = new Vector();

        FilterList validstates = new FilterList((ListField) PurchaseOrderLineTable.getInstance().getColumn(0), true);
        FilterList validnotes = new FilterList((ListField) PurchaseOrderLineTable.getInstance().getColumn(1), true);

        Vector visibleColumns=new Vector();
        visibleColumns.add(new FilterCondition(Articles.getInstance().getColumn(1), validnotes));
        visibleColumns.add(new FilterCondition(PurchaseOrderLineTable.getInstance().getColumn(2)));
        visibleColumns.add(new FilterCondition(PurchaseOrderLineTable.getInstance().getColumn(3)));
        visibleColumns.add(new FilterCondition(PurchaseOrderLineTable.getInstance().getColumn(4)));
        visibleColumns.add(new FilterCondition(Articles.getInstance().getKeyColumn(), validnotes));
        visibleColumns.add(new FilterCondition(PurchaseOrderDocument.getInstance().getColumn(1), validstates));

        // Only rows whose line column 0 is among the ids passed in are selected.
        filters.add(new FilterNode(new FilterCondition(PurchaseOrderLineTable.getInstance().getColumn(0)), results));

        Vector orderColumns = new Vector();
        // Sort by document key first, then by line column 12; orderSequence gives one ascending
        // direction for each of these two columns.
        orderColumns.add(new FilterCondition(PurchaseOrderDocument.getInstance().getKeyColumn(), validstates));
        orderColumns.add(new FilterCondition(PurchaseOrderLineTable.getInstance().getColumn(12)));
        Vector orderSequence = new Vector();
        orderSequence.add(SortOrder.ASCENDING);
        orderSequence.add(SortOrder.ASCENDING);

        // The parameter is replaced by the query rows. Each row is read by position 0 to 5, for
        // the six visible columns listed above.
        results = DatabaseSession.getInstance().queryWithLists(PurchaseOrderLineTable.getInstance(), visibleColumns, filters, 0, orderColumns, orderSequence, false, false);
        if (results.isEmpty())
            return null;

        TextFieldPanel panel = new TextFieldPanel(10);
        // The field is built with a document limited to 9, so the 9-character case is the longest
        // the loop can accept.
        panel.setDocument3(DocumentFactory.createLimitedDocument(9));
        // se repite hasta obtener un número de 6 o 9 caracteres; de 9 se quitan los 3 primeros
        String number;
        // A non-zero dialog result returns null with nothing built; any length other than 6 or 9
        // shows the dialog again.
        do {
            int modalResult = Dialogs.confirmMessageIn(panel, "LF");
            if (modalResult != 0)
                return null;
            number = panel.getText5();
            if (number.length() == 6 || number.length() == 9) {
                int length = ("" + number).length();
                if (length == 9)
                    number = number.substring(3);
                break;
            }
        }
        while (true);
        String cantidad, weight, qty, peso, reference; // para cada line

        StringBuilder file = new StringBuilder();
        file.append("BEGIN\r\n");

        for (int i = 0; i < results.size(); i++) {
            Vector row = (Vector) results.get(i);
            file.append("1");
            file.append(TextUtils.padRight(number, ' ', 6));
            // The sequence goes up by 5 for each row: the third row gives "15", which is padded to
            // "0000000015".
            file.append(TextUtils.padLeft("" + ((i + 1) * 5), '0', 10));
            file.append(TextUtils.padLeft(((Value) row.get(0)).asText(), ' ', 17));
            // Integer division drops any remainder: a stored 2500000 gives "2".
            cantidad = String.valueOf(((Long) ((Value) row.get(1)).getValue()).longValue() / 1000000L);
            file.append(TextUtils.padLeft(cantidad, '0', 6));
            // For example, 12345 / 1000 gives "12", which is padded to 14 characters.
            weight = String.valueOf(((Long) ((Value) row.get(2)).getValue()).longValue() / 1000L);
            file.append(TextUtils.padLeft(weight, '0', 14));
            // String.valueOf writes whatever object the value holds, so a null comes out as
            // "null".
            qty = String.valueOf(((Value) row.get(3)).getValue());
            file.append(TextUtils.padLeft(qty, '0', 5));
            // These fields carry empty values padded to a fixed width, so every record keeps the
            // same column positions.
            file.append(TextUtils.padLeft("" + "", '0', 5));
            file.append(TextUtils.padLeft("" + "", '0', 5));
            file.append(TextUtils.padLeft("" + "", '0', 5));
            file.append(TextUtils.padLeft("" + "", '0', 5));
            file.append(TextUtils.padRight("" + "", ' ', 30));
            reference = ((Value) row.get(4)).asText();
            file.append(TextUtils.padRight(reference, ' ', 17));
            file.append("F");
            file.append("OI");
            // Hyphens are removed before padding, and the same value fills both 8-character fields
            // with 7 blanks between them.
            peso = ((String) ((Value) row.get(5)).getValue()).replace("-", "");
            file.append(TextUtils.padLeft("" + peso, '0', 8));
            file.append(TextUtils.padRight("" + "", ' ', 7));
            file.append(TextUtils.padLeft("" + peso, '0', 8));
            file.append(TextUtils.padRight("" + "", ' ', 40));
            file.append(TextUtils.padRight("" + "", ' ', 40));
            file.append(TextUtils.padRight("" + "", ' ', 5));
            file.append(TextUtils.padRight("" + "", ' ', 30));
            file.append(TextUtils.padRight("" + "", ' ', 2));
            file.append(TextUtils.padRight("" + "", ' ', 3));
            file.append("W");
            file.append("\r\n");
        }
        // The last record keeps its CRLF, but "END" has no line break after it.
        file.append("END");
        return file.toString();
    }

    /** buildScaleExportFile under the name the purchase document panel exports its orders by. */
    public static String buildExportText(Vector documentKeys) {
        // The keys are passed on unchanged, so they are matched against line column 0.
        return buildScaleExportFile(documentKeys);
    }
}
