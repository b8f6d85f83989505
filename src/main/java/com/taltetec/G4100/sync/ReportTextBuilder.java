/*
 * Turns a set of invoice ids into a fixed-width text listing. One query fetches the invoice
 * headers sorted by id, and each header is checked for three required fields. Only if every header
 * passes does a second query fetch the invoice lines. The lines are sorted by invoice and then by
 * their second column, and a single cursor walks them alongside the headers, so each header record
 * is followed by its own detail records. Unit prices have up to five percentage discounts applied
 * in sequence before each line total is computed. A failed check shows one error dialog listing
 * every problem and yields null.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Builds a fixed-width text listing of the given invoices, each followed by its lines
 * with discounted prices and line totals.
 */
public class ReportTextBuilder {

    /**
     * Builds the report text for the given invoices.
     *
     * @param invoiceType ids of the invoices to list
     * @return the report text, or null if validation fails
     */
    public static String buildReportText(Vector invoiceType) {
        // Join paths for the series and company columns
        FilterList seFilter = new FilterList();
        // One-hop path from the invoice to its series. srFilter below adds a second hop from the
        // series, so the company column is reached through the invoice's series.
        seFilter.addCriterion((ListField) InvoiceListView.getInvoiceView().getField(0), true);

        FilterList srFilter = new FilterList();
        srFilter.addCriterion((ListField) InvoiceListView.getInvoiceView().getField(0), true);
        srFilter.addCriterion((ListField) Series.getInstance().getField(0), true);

        // Header query fields from the main invoice view
        Vector headerFields = new Vector();
        // The position of each column here is the index read from every header row below. Index 0
        // is the id that lines are matched on, 2 and 3 form the printed invoice number, 5 to 7 are
        // the three required fields, and 8 to 10 are the header discounts.
        headerFields.add(new FilterCondition(InvoiceListView.getInvoiceView().getIdField()));
        headerFields.add(new FilterCondition(CompanyEntity.getInstance().getField(10), srFilter));
        headerFields.add(new FilterCondition(Series.getInstance().getField(1), seFilter));
        headerFields.add(new FilterCondition(InvoiceListView.getInvoiceView().getNumberField()));
        headerFields.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(1)));
        headerFields.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(51)));
        headerFields.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(52)));
        headerFields.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(53)));
        headerFields.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(13)));
        headerFields.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(14)));
        headerFields.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(15)));

        Vector headerConditions = new Vector();
        headerConditions.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getIdField()), invoiceType));

        // Sorting ascending on the first field, the id, sets the order that the line merge further
        // down relies on.
        Vector headerRows = DatabaseSession.getInstance().querySorted(InvoiceListView.getInvoiceView(), headerFields, headerConditions, 0, (FilterCondition) headerFields.firstElement(), SortOrder.ASCENDING);

        // Validate: each invoice needs authorization, coverage, and date of operation
        StringBuilder errorMsg = new StringBuilder();
        Iterator headerIterator = headerRows.iterator();
        while (headerIterator.hasNext()) {
            Vector invoice = (Vector) headerIterator.next();
            // Each missing field adds its own line in the form series-number  -  message, so an
            // invoice missing all three fields produces three lines. Every invoice is checked
            // before stopping, so one dialog reports all the problems at once.
            if (((Value) invoice.elementAt(5)).isEmpty()) {
                errorMsg.append(((Value) invoice.elementAt(2)).getText()).append("-").append(((Value) invoice.elementAt(3)).getText())
                        .append("  -  ").append(Messages.format("elCampo1EsNecesario", new String[] { Messages.get("autorizacion") }))
                        .append("\n");
            }
            if (((Value) invoice.elementAt(6)).isEmpty()) {
                errorMsg.append(((Value) invoice.elementAt(2)).getText()).append("-").append(((Value) invoice.elementAt(3)).getText())
                        .append("  -  ").append(Messages.format("elCampo1EsNecesario", new String[] { Messages.get("cobertura") }))
                        .append("\n");
            }
            if (((Value) invoice.elementAt(7)).isEmpty()) {
                errorMsg.append(((Value) invoice.elementAt(2)).getText()).append("-").append(((Value) invoice.elementAt(3)).getText())
                        .append("  -  ").append(Messages.format("elCampo1EsNecesario", new String[] { Messages.get("fechaDeOperacion") }))
                        .append("\n");
            }
        }

        // Returning here means the line query below never runs while any invoice is incomplete.
        if (!errorMsg.toString().isEmpty()) {
            Dialogs.showError(errorMsg.toString());
            return null;
        }

        // Line item query fields from FacturasLineasView
        FilterList lineFilter = new FilterList();
        // Path from a line to its article, used by the two article columns at indexes 2 and 3.
        lineFilter.addCriterion((ListField) FacturasLineasView.getInstance().getField(1), true);

        FilterList lineArticlesFilter = lineFilter.copy();
        // The last line column goes one hop further, from the article to a person-table field, so
        // its path begins with the line-to-article hop.
        lineArticlesFilter.addCriterion((ListField) Articles.getInstance().getField(34), true);

        Vector lineFields = new Vector();
        // Index order: 0 is the invoice id, matched against header index 0, and 1 is the secondary
        // sort key. Then come 2 and 3 the article columns, 4 quantity, 5 unit price, 6 VAT rate, 7
        // and 8 the line discounts, and 9 the person-table column.
        lineFields.add(new FilterCondition(FacturasLineasView.getInstance().getField(0)));
        lineFields.add(new FilterCondition(FacturasLineasView.getInstance().getField(12)));
        lineFields.add(new FilterCondition(Articles.getInstance().getField(2), lineFilter));
        lineFields.add(new FilterCondition(Articles.getInstance().getField(0), lineFilter));
        lineFields.add(new FilterCondition(FacturasLineasView.getInstance().getField(2)));
        lineFields.add(new FilterCondition(FacturasLineasView.getInstance().getField(3)));
        lineFields.add(new FilterCondition(FacturasLineasView.getInstance().getField(6)));
        lineFields.add(new FilterCondition(FacturasLineasView.getInstance().getField(4)));
        lineFields.add(new FilterCondition(FacturasLineasView.getInstance().getField(5)));
        lineFields.add(new FilterCondition(PersonaTable.getPersonaTable().getField(12), lineArticlesFilter));

        Vector lineConditions = new Vector();
        lineConditions.add(new FilterNode(new FilterCondition(FacturasLineasView.getInstance().getField(0)), invoiceType));

        // Fetched without a sort order, hence the explicit sort that follows.
        Vector lineRows = DatabaseSession.getInstance().querySortedRows(FacturasLineasView.getInstance(), lineFields, lineConditions, 0, null, null, false);

        // Sort line items by invoice, then by the second column
        Collections.sort(lineRows, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                Vector rowA = (Vector) a;
                Vector rowB = (Vector) b;
                // Lines must end up grouped by invoice in the same order as headerRows. The merge
                // loop only moves forward, so a line sorted out of place would end its invoice's
                // group early and would not be printed.
                int result = ((Value) rowA.elementAt(0)).compareTo((Value) rowB.elementAt(0));
                if (result == 0) {
                    result = ((Value) rowA.elementAt(1)).compareTo((Value) rowB.elementAt(1));
                }
                return result;
            }
        });

        // Build the report text
        StringBuilder reportText = new StringBuilder();
        // Cursor into lineRows shared by all invoices. It only advances, so each line is printed
        // at most once.
        int currentLineIndex = 0;

        Iterator invoiceIterator = headerRows.iterator();
        while (invoiceIterator.hasNext()) {
            Vector invoice = (Vector) invoiceIterator.next();
            reportText.append(TextUtils.padRight(((Value) invoice.elementAt(1)).getText().replace("-", "").replace(".", ""), ' ', 15));
            String invoiceNumber = ((Value) invoice.elementAt(2)).getText();
            // Series and number are joined with '-' only when a series exists: series A with
            // number 17 gives A-17, while an empty series gives just 17. The same string is
            // repeated on every detail record of the invoice.
            if (invoiceNumber.length() > 0) {
                invoiceNumber = invoiceNumber + "-";
            }
            invoiceNumber = invoiceNumber + ((Value) invoice.elementAt(3)).getText();
            reportText.append(TextUtils.padRight(invoiceNumber, ' ', 15));
            // Columns 4 and 7 only have '-' removed and are not padded, so the position of
            // everything after them follows the length of their text.
            reportText.append(((Value) invoice.elementAt(4)).getText().replace("-", ""));
            reportText.append(TextUtils.padRight(((Value) invoice.elementAt(5)).getText(), ' ', 19));
            reportText.append(TextUtils.padRight(((Value) invoice.elementAt(6)).getText(), ' ', 24));
            reportText.append(((Value) invoice.elementAt(7)).getText().replace("-", ""));
            reportText.append("\r\n");

            // Output line items belonging to this invoice
            while (currentLineIndex < lineRows.size() && ((Value) ((Vector) lineRows.elementAt(currentLineIndex)).elementAt(0)).getValue().equals(((Value) invoice.elementAt(0)).getValue())) {
                // The inner loop consumes lines while their invoice id value equals this header's
                // id. The first mismatch hands control back to the outer loop for the next header.
                DecimalValue quantity = (DecimalValue) ((Vector) lineRows.elementAt(currentLineIndex)).elementAt(4);
                DecimalValue unitPrice = (DecimalValue) ((Vector) lineRows.elementAt(currentLineIndex)).elementAt(5);
                CurrencyValue vatRate = (CurrencyValue) ((Vector) lineRows.elementAt(currentLineIndex)).elementAt(6);
                CurrencyValue lineDiscount1 = (CurrencyValue) ((Vector) lineRows.elementAt(currentLineIndex)).elementAt(7);
                CurrencyValue lineDiscount2 = (CurrencyValue) ((Vector) lineRows.elementAt(currentLineIndex)).elementAt(8);
                CurrencyValue headerDiscount1 = (CurrencyValue) invoice.elementAt(8);
                CurrencyValue headerDiscount2 = (CurrencyValue) invoice.elementAt(9);
                CurrencyValue headerDiscount3 = (CurrencyValue) invoice.elementAt(10);

                // Apply line and header discounts
                long netUnitPrice = unitPrice.getLong();
                // Each non-zero discount multiplies the running price by (10000 - discount) * 100
                // and rounds. Each result feeds the next, so discounts compound rather than add.
                // Zero discounts are skipped and cost no rounding step. The two line discounts
                // come first, then the three header discounts.
                if (lineDiscount1.getLong().longValue() != 0) {
                    netUnitPrice = FixedPointMath.multiplyRoundMicros(Long.valueOf(netUnitPrice), Long.valueOf((10000L - lineDiscount1.getLong().longValue()) * 100L));
                }
                if (lineDiscount2.getLong().longValue() != 0) {
                    netUnitPrice = FixedPointMath.multiplyRoundMicros(Long.valueOf(netUnitPrice), Long.valueOf((10000L - lineDiscount2.getLong().longValue()) * 100L));
                }
                if (headerDiscount1.getLong().longValue() != 0) {
                    netUnitPrice = FixedPointMath.multiplyRoundMicros(Long.valueOf(netUnitPrice), Long.valueOf((10000L - headerDiscount1.getLong().longValue()) * 100L));
                }
                if (headerDiscount2.getLong().longValue() != 0) {
                    netUnitPrice = FixedPointMath.multiplyRoundMicros(Long.valueOf(netUnitPrice), Long.valueOf((10000L - headerDiscount2.getLong().longValue()) * 100L));
                }
                if (headerDiscount3.getLong().longValue() != 0) {
                    netUnitPrice = FixedPointMath.multiplyRoundMicros(Long.valueOf(netUnitPrice), Long.valueOf((10000L - headerDiscount3.getLong().longValue()) * 100L));
                }

                // The total uses the already discounted and rounded unit price, so it matches the
                // printed unit price times the quantity rather than a discount taken off the
                // undiscounted total.
                long lineTotal = FixedPointMath.multiplyRoundMicros(Long.valueOf(netUnitPrice), quantity.getLong());

                // Detail records leave the first 15 columns blank, repeat the invoice number, then
                // skip 124 columns before the article data.
                reportText.append(TextUtils.padRight("", ' ', 15));
                reportText.append(TextUtils.padRight(invoiceNumber, ' ', 15));
                reportText.append(TextUtils.padRight("", ' ', 124));
                reportText.append(TextUtils.padRight(((Value) ((Vector) lineRows.elementAt(currentLineIndex)).elementAt(2)).getText(), ' ', 15));
                reportText.append(TextUtils.padRight(((Value) ((Vector) lineRows.elementAt(currentLineIndex)).elementAt(3)).getText(), ' ', 50));
                // Quantity is shown with no decimals. Prices use two decimals with a comma as
                // separator, each right-aligned in 13 columns. The VAT rate is read with
                // fromCents, not fromMicros, and printed as a whole number.
                reportText.append(TextUtils.padLeft(FixedPointMath.fromMicros(quantity.getLong().longValue(), 0).getText(), ' ', 4));
                reportText.append(TextUtils.padLeft(FixedPointMath.fromMicros(netUnitPrice, 2).getText().replace(".", ","), ' ', 13));
                reportText.append(TextUtils.padLeft(FixedPointMath.fromMicros(lineTotal, 2).getText().replace(".", ","), ' ', 13));
                reportText.append(TextUtils.padLeft(FixedPointMath.fromCents(vatRate.getLong().longValue(), 0).getText(), ' ', 4));
                // Stripped of '-' and '.' the same way as the company column in the header record.
                reportText.append(TextUtils.padRight(((Value) ((Vector) lineRows.elementAt(currentLineIndex)).elementAt(9)).getText().replace("-", "").replace(".", ""), ' ', 15));
                reportText.append("\r\n");

                currentLineIndex++;
            }
        }

        // Every record, header or line, ends with CRLF. When no header rows come back the result
        // is an empty string, not null; null only signals failed validation.
        return reportText.toString();
    }
}
