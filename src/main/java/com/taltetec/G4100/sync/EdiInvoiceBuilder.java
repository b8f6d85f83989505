/*
 * Builds a fixed-width EDI invoice text for one invoice key, one CRLF-terminated record per line.
 * buildInvoice reads the invoice header with its company and persona columns. It follows the
 * invoice to its linked delivery notes and from those to sales orders, using only the first of
 * each. It then writes, in order, a header record, an invoice record, party records, one line
 * record per invoice line and one record per tax breakdown row. buildPartySegment looks up a
 * persona by key and passes its columns to buildPartyRecord, which lays out a party record whose
 * blank slots are padded so every field keeps its position.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.SalesInvoiceBreakdownDef;
import com.taltetec.G4100.a.traceability.PaymentAllocator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Holds no state: every method is static and each call builds its output from fresh queries.
 */
public class EdiInvoiceBuilder {

    /**
     * Returns the whole file as one string. Invoice and order dates use yyyyMMdd, while the header
     * stamp uses yyyyMMddHHmm taken from the current clock rather than from the invoice.
     */
    public static String buildInvoice(LongValue invoiceRef) {
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmm");
        // Both formatters are local to the call, so each invocation has its own instances.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

        // Find Invoice
        FilterList invoice = new FilterList();
        // Three join paths are set up here. invoice reaches persona columns through invoice field
        // 3. account reaches company columns through invoice field 0 and the series field. user
        // reaches the payment method column through invoice field 6. Each FilterCondition below
        // that carries one of them reads its column across that join.
        invoice.addCriterion((ListField) InvoiceListView.getInvoiceView().getField(3), true);

        FilterList account = new FilterList();
        account.addCriterion((ListField) InvoiceListView.getInvoiceView().getField(0), true);
        account.addCriterion((ListField) Series.getInstance().getField(0), true);

        FilterList user = new FilterList();
        user.addCriterion((ListField) InvoiceListView.getInvoiceView().getField(6), true);

        // The order of entries here fixes the element indexes read back below; adding or moving a
        // column shifts every later index.
        Vector<FilterCondition> select = new Vector<>();
        select.add(new FilterCondition(PersonaTable.getPersonaTable().getField(48), invoice));
        select.add(new FilterCondition(InvoiceListView.getInvoiceView().getDisplayField()));
        select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(1)));
        select.add(new FilterCondition(PaymentMethodTable.getInstance().getField(5), user));
        select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(30)));
        select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(19)));
        select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(20)));
        select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(21)));
        select.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(9)));
        select.add(new FilterCondition(CompanyEntity.getInstance().getField(0), account));
        select.add(new FilterCondition(CompanyEntity.getInstance().getField(11), account));
        select.add(new FilterCondition(CompanyEntity.getInstance().getField(1), account));
        select.add(new FilterCondition(CompanyEntity.getInstance().getField(2), account));
        select.add(new FilterCondition(CompanyEntity.getInstance().getField(3), account));
        select.add(new FilterCondition(CompanyEntity.getInstance().getField(6), account));
        select.add(new FilterCondition(CompanyEntity.getInstance().getField(5), account));
        select.add(new FilterCondition(CompanyEntity.getInstance().getField(10), account));
        select.add(new FilterCondition(CompanyEntity.getInstance().getField(7), account));
        select.add(new FilterCondition(CompanyEntity.getInstance().getField(8), account));
        select.add(new FilterCondition(PersonaTable.getPersonaTable().getKeyField(), invoice));
        // Fetches the single row keyed by invoiceRef, with its values in select order.
        Vector<Value> invoiceData = DatabaseSession.getInstance().queryByAgent(InvoiceListView.getInvoiceView(), select, invoiceRef);
        String invoiceNum = (invoiceData.elementAt(0)).asText();
        String accountCode = (invoiceData.elementAt(1)).asText();
        // The casts assume each column's value type; a value of another type throws
        // ClassCastException.
        String date = dateFormat.format(((CalendarDate) invoiceData.elementAt(2)).toDate());
        // Due date is the invoice date plus the day count in element 3. Calendar.add carries into
        // month and year, so adding 10 days to the 25th of a 31-day month lands on the 4th of the
        // next month.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(((CalendarDate) invoiceData.elementAt(2)).toDate().getTime());
        cal.add(Calendar.DAY_OF_YEAR, ((IntValue) invoiceData.elementAt(3)).getInteger());
        String vdate = dateFormat.format(new java.util.Date(cal.getTimeInMillis()));
        DecimalValue base = (DecimalValue) invoiceData.elementAt(4);
        DecimalValue vat = (DecimalValue) invoiceData.elementAt(5);
        DecimalValue vatAmount = (DecimalValue) invoiceData.elementAt(6);
        DecimalValue total = (DecimalValue) invoiceData.elementAt(7);
        String invoiceSeriesCode = (invoiceData.elementAt(8)).asText();
        String accountName = (invoiceData.elementAt(9)).asText();
        String accountAddress = (invoiceData.elementAt(10)).asText();
        String accountPostalCode = (invoiceData.elementAt(11)).asText();
        String accountCity = (invoiceData.elementAt(12)).asText();
        String accountProvinceCode = (invoiceData.elementAt(13)).asText();
        // Element 14 is a reference; what goes out is its tag's text, not its key.
        String accountProvinceName = ((ReferenceValue) invoiceData.elementAt(14)).getTag().asText();
        String accountPhone = (invoiceData.elementAt(15)).asText();
        String accountMobile = (invoiceData.elementAt(16)).asText();
        String accountEmail = (invoiceData.elementAt(17)).asText();
        String accountFax = (invoiceData.elementAt(18)).asText();
        // Persona key reached through the invoice join; it is later passed to buildPartySegment
        // for the IV party record.
        LongValue invoiceDocRef = (LongValue) invoiceData.elementAt(19);

        // Read EDI settings
        String userEdiSender = ValueCache.getByName("edi_emisor").asText();
        String userEdiId = ValueCache.getByName("edi_identificador").asText();
        LongValue userEdiProvider = (LongValue) ValueCache.getByName("edi_persona_proveedor");

        // Delivery notes of the invoice
        String albaranNum = "";
        LongValue deliveryPartyRef = null;
        Vector<LongValue> invoiceRefs = new Vector<LongValue>();
        invoiceRefs.add(invoiceRef);
        // Delivery notes linked to this invoice. Only the first is read, so when there are
        // several, the other notes' numbers are not written.
        Vector<LongValue> deliveryNotes = PaymentAllocator.findMatchesReverse(
                InvoiceListView.getInvoiceView(), invoiceRefs,
                AlbaranView.getAlbaran());
        if (deliveryNotes.size() > 0) {
            Vector<FilterCondition> deliveryNoteColumns = new Vector<>();
            deliveryNoteColumns.add(new FilterCondition(AlbaranView.getAlbaran().getField(9)));
            deliveryNoteColumns.add(new FilterCondition(AlbaranView.getAlbaran().getField(3)));
            // Reads the number (field 9) and the party reference (field 3) of the first note only.
            Vector<Value> ediDeliveryNote = DatabaseSession.getInstance().queryByAgent(AlbaranView.getAlbaran(), deliveryNoteColumns, deliveryNotes.firstElement());
            // On a null result albaranNum stays empty and deliveryPartyRef stays null, so no DP
            // record is written.
            if (ediDeliveryNote != null) {
                albaranNum = ediDeliveryNote.firstElement().asText();
                deliveryPartyRef = ((ReferenceValue) ediDeliveryNote.elementAt(1)).getKey();
            }
        }

        // Sales orders of the delivery notes
        String ediSalesOrderNum = "";
        String ediSalesOrderDate = "";
        LongValue buyerOrderRef = null;
        // Looks up orders linked to every delivery note found, yet only the first order is read.
        Vector<LongValue> salesOrders = PaymentAllocator.findMatchesReverse(
                AlbaranView.getAlbaran(), deliveryNotes, OrderDocument.getStandardInstance());
        if (salesOrders.size() > 0) {
            Vector<FilterCondition> salesOrderColumns = new Vector<>();
            salesOrderColumns.add(new FilterCondition(OrderDocument.getStandardInstance().getField(9)));
            salesOrderColumns.add(new FilterCondition(OrderDocument.getStandardInstance().getField(1)));
            salesOrderColumns.add(new FilterCondition(OrderDocument.getStandardInstance().getField(3)));
            // Reads the number, date and party reference of the first order; the reference key
            // becomes the BY party.
            Vector<Value> ediSalesOrder = DatabaseSession.getInstance().queryByAgent(OrderDocument.getStandardInstance(), salesOrderColumns, salesOrders.firstElement());
            if (ediSalesOrder != null) {
                ediSalesOrderNum = ediSalesOrder.elementAt(0).asText();
                // Order date as yyyyMMdd. Without an order it stays empty and is later written as
                // eight zeros.
                ediSalesOrderDate = dateFormat.format(((CalendarDate) ediSalesOrder.elementAt(1)).toDate());
                buyerOrderRef = ((ReferenceValue) ediSalesOrder.elementAt(2)).getKey();
            }
        }

        // Every record is fixed width. Text fields are right-padded with spaces, numbers are
        // left-padded with zeros, and each record ends with CRLF.
        StringBuilder ediFileOut = new StringBuilder();
        // Header record: a literal tag, then sender, invoice number and identifier padded to 35,
        // 35 and 40, then the current time. That makes 134 characters when every value fits.
        ediFileOut.append("RECTL INVOIC");
        ediFileOut.append(TextUtils.padRight(userEdiSender, ' ', 35));
        ediFileOut.append(TextUtils.padRight(invoiceNum, ' ', 35));
        ediFileOut.append(TextUtils.padRight(userEdiId, ' ', 40));
        ediFileOut.append(dateTimeFormat.format(new Date()));
        ediFileOut.append("\r\n");

        // Invoice record: account code, invoice date, order and delivery note numbers, currency,
        // due date, amounts and series code. Literal codes and blank fillers sit in their fixed
        // slots between them.
        ediFileOut.append("SINCC 380   ");
        ediFileOut.append(TextUtils.padRight(accountCode, ' ', 17));
        ediFileOut.append(TextUtils.padRight("9", ' ', 6));
        ediFileOut.append(TextUtils.padRight(date, '0', 8));
        ediFileOut.append(TextUtils.padRight("", ' ', 16));
        ediFileOut.append(TextUtils.padRight("42", ' ', 6));
        ediFileOut.append(TextUtils.padRight("", ' ', 3));
        ediFileOut.append(TextUtils.padRight("", ' ', 3));
        // With no order or delivery note found, each of these is an empty string written as 17
        // spaces.
        ediFileOut.append(TextUtils.padRight(ediSalesOrderNum, ' ', 17));
        ediFileOut.append(TextUtils.padRight(albaranNum, ' ', 17));
        ediFileOut.append(TextUtils.padRight("", ' ', 3));
        ediFileOut.append(TextUtils.padRight("", ' ', 17));
        ediFileOut.append(TextUtils.padRight("", ' ', 17));
        ediFileOut.append(TextUtils.padRight("", ' ', 17));
        ediFileOut.append(TextUtils.padRight("EUR", ' ', 6));
        ediFileOut.append(TextUtils.padRight(vdate, '0', 8)); // Payment due date
        // Amounts are formatted by fromMicros with scale 3 and left-padded with zeros to 18
        // characters; the literal zero slots use the same three-decimal form.
        ediFileOut.append(TextUtils.padLeft(FixedPointMath.fromMicros(base.getAmount().longValue(), 3).asText(), '0', 18));
        ediFileOut.append(TextUtils.padLeft(FixedPointMath.fromMicros(base.getAmount().longValue(), 3).asText(), '0', 18));
        ediFileOut.append(TextUtils.padLeft(FixedPointMath.fromMicros(vat.getAmount().longValue(), 3).asText(), '0', 18));
        ediFileOut.append(TextUtils.padLeft(FixedPointMath.fromMicros(vatAmount.getAmount().longValue(), 3).asText(), '0', 18));
        ediFileOut.append(TextUtils.padLeft(FixedPointMath.fromMicros(total.getAmount().longValue(), 3).asText(), '0', 18));
        ediFileOut.append(TextUtils.padLeft("0.000", '0', 18));
        ediFileOut.append(TextUtils.padLeft("0.000", '0', 18));
        ediFileOut.append(TextUtils.padLeft("0.000", '0', 18));
        ediFileOut.append(TextUtils.padRight("", ' ', 16));
        // With no sales order this is an empty string padded with '0', which gives 00000000.
        ediFileOut.append(TextUtils.padRight(ediSalesOrderDate, '0', 8));
        ediFileOut.append(TextUtils.padRight("", ' ', 12));
        ediFileOut.append(TextUtils.padRight(invoiceSeriesCode, ' ', 17));
        ediFileOut.append("\r\n");

        // The II and SU records both carry the invoice's company columns under the configured
        // sender code. buildPartyRecord places its arguments by position, so the argument order
        // decides which slot each value lands in.
        ediFileOut.append(buildPartyRecord("II", userEdiSender, accountName, accountAddress, accountPostalCode, accountCity,
                accountProvinceCode, accountProvinceName, accountPhone, accountMobile, accountEmail, accountFax));
        ediFileOut.append(buildPartyRecord("SU", userEdiSender, accountName, accountAddress, accountPostalCode, accountCity,
                accountProvinceCode, accountProvinceName, accountPhone, accountMobile, accountEmail, accountFax));
        // Each call returns an empty string when its key is null or the persona lookup yields
        // nothing, so that party record is left out of the file.
        ediFileOut.append(buildPartySegment(userEdiProvider, "MR"));
        ediFileOut.append(buildPartySegment(buyerOrderRef, "BY"));
        ediFileOut.append(buildPartySegment(deliveryPartyRef, "DP"));
        ediFileOut.append(buildPartySegment(invoiceDocRef, "IV"));

        // Find Invoice Lines
        FilterList filterInv = new FilterList();
        // filterInv joins article columns through invoice line field 1, and filterArticle joins
        // the lot column through line field 9.
        filterInv.addCriterion((ListField) FacturasLineasView.getFacturasLineas().getField(1), true);

        FilterList filterArticle = new FilterList();
        filterArticle.addCriterion((ListField) FacturasLineasView.getFacturasLineas().getField(9), true);

        // The column order fixes the row indexes read in the loop below.
        Vector<FilterCondition> columns = new Vector<>();
        columns.add(new FilterCondition(FacturasLineasView.getFacturasLineas().getField(14)));
        columns.add(new FilterCondition(Articles.getInstance().getField(2), filterInv));
        columns.add(new FilterCondition(Articles.getInstance().getField(0), filterInv));
        columns.add(new FilterCondition(Articles.getInstance().getField(1), filterInv));
        columns.add(new FilterCondition(Articles.getInstance().getDisplayField(), filterInv));
        columns.add(new FilterCondition(Lot.getInstance().getField(0), filterArticle));
        columns.add(new FilterCondition(FacturasLineasView.getFacturasLineas().getField(2)));
        columns.add(new FilterCondition(FacturasLineasView.getFacturasLineas().getField(7)));
        columns.add(new FilterCondition(FacturasLineasView.getFacturasLineas().getField(3)));
        columns.add(new FilterCondition(FacturasLineasView.getFacturasLineas().getField(6)));

        Vector<FilterNode> filterLines = new Vector<>();
        // Rows are limited to this invoice by field 0 and sorted ascending by field 12; that order
        // sets the line numbers.
        filterLines.add(new FilterNode(new FilterCondition(FacturasLineasView.getFacturasLineas().getField(0)), invoiceRef));
        Vector<Vector<Value>> lines = DatabaseSession.getInstance().queryRows(FacturasLineasView.getFacturasLineas(),
                columns, filterLines, 0, new FilterCondition(FacturasLineasView.getFacturasLineas().getField(12)), SortOrder.ASCENDING, false);

        // Writes one SINCL record per invoice line. An invoice with no lines writes none and goes
        // straight to the breakdown.
        for (int i = 0; i < lines.size(); i++) {
            String code = (lines.elementAt(i)).elementAt(0).asText();
            // A blank line code, whitespace included, falls back to the article column read at
            // index 1.
            if (code.trim().isEmpty()) {
                code = (lines.elementAt(i)).elementAt(1).asText();
            }
            String description = (lines.elementAt(i)).elementAt(2).asText();
            String colors = (lines.elementAt(i)).elementAt(3).asText();
            String sizes = (lines.elementAt(i)).elementAt(4).asText();

            String lotNo = (lines.elementAt(i)).elementAt(5).asText();
            DecimalValue qty = (DecimalValue) (lines.elementAt(i)).elementAt(6);
            DecimalValue quantityPrice = (DecimalValue) (lines.elementAt(i)).elementAt(7);
            DecimalValue vatPrice = (DecimalValue) (lines.elementAt(i)).elementAt(8);
            // Unit value is the line amount divided by the quantity, then formatted at scale 3. An
            // amount of 25 over a quantity of 2 gives 12.5.
            DecimalValue priceWithTaxes = FixedPointMath.fromMicros(FixedPointMath.divideToMicros(quantityPrice.getAmount(), qty.getAmount()).longValue(), 3);
            CurrencyValue vatPercent = (CurrencyValue) (lines.elementAt(i)).elementAt(9);

            ediFileOut.append("SINCL ");
            // Line number counts from 1 in query order and is zero-padded to six, so the first
            // line reads 000001.
            ediFileOut.append(TextUtils.padLeft(String.valueOf(i + 1), '0', 6));
            ediFileOut.append(TextUtils.padRight(code, ' ', 15));
            ediFileOut.append(TextUtils.padRight(description, ' ', 35));
            ediFileOut.append("M");
            ediFileOut.append(TextUtils.padRight(colors, ' ', 15));
            ediFileOut.append(TextUtils.padRight(sizes, ' ', 15));
            ediFileOut.append(TextUtils.padRight("", ' ', 15));
            ediFileOut.append(TextUtils.padRight("", ' ', 15));
            ediFileOut.append(TextUtils.padRight(lotNo, ' ', 15));
            ediFileOut.append(TextUtils.padLeft(FixedPointMath.fromMicros(qty.getAmount().longValue(), 3).asText(), '0', 16));
            ediFileOut.append(TextUtils.padLeft("0.000", '0', 16));
            ediFileOut.append(TextUtils.padRight("", ' ', 6));
            ediFileOut.append(TextUtils.padLeft("0.000", '0', 16));
            ediFileOut.append(TextUtils.padLeft(FixedPointMath.fromMicros(qty.getAmount().longValue(), 3).asText(), '0', 16));
            ediFileOut.append(TextUtils.padLeft(FixedPointMath.fromMicros(quantityPrice.getAmount().longValue(), 3).asText(), '0', 18));
            ediFileOut.append(TextUtils.padLeft(FixedPointMath.fromMicros(vatPrice.getAmount().longValue(), 3).asText(), '0', 16));
            ediFileOut.append(TextUtils.padLeft(FixedPointMath.fromMicros(priceWithTaxes.getAmount().longValue(), 3).asText(), '0', 16));
            ediFileOut.append(TextUtils.padRight("", ' ', 6));
            ediFileOut.append(TextUtils.padRight("VAT", ' ', 6));
            // The VAT percentage goes through fromCents with 2 decimals and is zero-padded to six
            // characters.
            ediFileOut.append(TextUtils.padLeft(FixedPointMath.fromCents(vatPercent.getCents().longValue(), 2).asText(), '0', 6));
            ediFileOut.append(TextUtils.padLeft("0.000", '0', 18));
            ediFileOut.append(TextUtils.padLeft("0.00", '0', 6));
            ediFileOut.append(TextUtils.padLeft("0.000", '0', 18));
            ediFileOut.append(TextUtils.padRight("", ' ', 6));
            ediFileOut.append(TextUtils.padLeft("0.00", '0', 6));
            ediFileOut.append(TextUtils.padLeft("0.000", '0', 18));

            // Each line repeats the same order and delivery note numbers that the invoice record
            // carries.
            ediFileOut.append(TextUtils.padRight(ediSalesOrderNum, ' ', 17));
            ediFileOut.append(TextUtils.padRight(albaranNum, ' ', 17));
            ediFileOut.append(TextUtils.padRight("", ' ', 8));
            ediFileOut.append(TextUtils.padRight("", ' ', 7));
            ediFileOut.append(TextUtils.padLeft("0.000", '0', 18));
            ediFileOut.append(TextUtils.padLeft("0", '0', 6));
            ediFileOut.append(TextUtils.padLeft("0", '0', 6));
            ediFileOut.append(TextUtils.padLeft("0.000", '0', 10));
            ediFileOut.append(TextUtils.padRight("", ' ', 15));
            ediFileOut.append(TextUtils.padRight("", ' ', 15));
            ediFileOut.append(TextUtils.padRight("", ' ', 35));
            ediFileOut.append(TextUtils.padRight("", ' ', 17));
            ediFileOut.append(TextUtils.padLeft("0", '0', 6));
            ediFileOut.append("\r\n");
        }

        // Find Invoice Breakdown
        columns.clear();
        columns.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(1)));
        columns.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(3)));
        columns.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(2)));

        filterLines = new Vector<>();
        filterLines.add(new FilterNode(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(0)), invoiceRef));
        // No sort column is given, so breakdown rows come in whatever order the session returns
        // them.
        lines = DatabaseSession.getInstance().queryRows(SalesInvoiceBreakdownDef.getInstance(), columns, filterLines, 0, null, null, false);

        // Writes one SINCI record per breakdown row, or none if the invoice has no breakdown rows.
        for (int i = 0; i < lines.size(); i++) {
            CurrencyValue vatPercent = (CurrencyValue) (lines.elementAt(i)).elementAt(0);
            DecimalValue taxBase = (DecimalValue) (lines.elementAt(i)).elementAt(1);
            DecimalValue vatPrice = (DecimalValue) (lines.elementAt(i)).elementAt(2);

            ediFileOut.append("SINCI ");
            // The counter is padded to two digits, so the first row reads 01.
            ediFileOut.append(TextUtils.padLeft(String.valueOf(i + 1), '0', 2));
            ediFileOut.append(TextUtils.padRight("VAT", ' ', 6));
            ediFileOut.append(TextUtils.padLeft(FixedPointMath.fromCents(vatPercent.getCents().longValue(), 2).asText(), '0', 6));
            ediFileOut.append(TextUtils.padLeft(FixedPointMath.fromMicros(taxBase.getAmount().longValue(), 3).asText(), '0', 18));
            ediFileOut.append(TextUtils.padLeft(FixedPointMath.fromMicros(vatPrice.getAmount().longValue(), 3).asText(), '0', 18));
            ediFileOut.append("\r\n");
        }

        // The caller receives the concatenated records; nothing here writes them anywhere.
        return ediFileOut.toString();
    }

    /**
     * Returns one party record for a persona key, or an empty string when the key is null or the
     * lookup returns null.
     */
    private static String buildPartySegment(LongValue refValue, String entityCode) {
        if (refValue != null) {
            Vector<FilterCondition> columns = new Vector<>();
            // Reads eleven columns back by index in this same order. Field 8, at index 6, is a
            // reference whose tag text is used.
            columns.add(new FilterCondition(PersonaTable.getPersonaTable().getField(48)));
            columns.add(new FilterCondition(PersonaTable.getPersonaTable().getField(0)));
            columns.add(new FilterCondition(PersonaTable.getPersonaTable().getField(13)));
            columns.add(new FilterCondition(PersonaTable.getPersonaTable().getField(3)));
            columns.add(new FilterCondition(PersonaTable.getPersonaTable().getField(4)));
            columns.add(new FilterCondition(PersonaTable.getPersonaTable().getField(5)));
            columns.add(new FilterCondition(PersonaTable.getPersonaTable().getField(8)));
            columns.add(new FilterCondition(PersonaTable.getPersonaTable().getField(7)));
            columns.add(new FilterCondition(PersonaTable.getPersonaTable().getField(12)));
            columns.add(new FilterCondition(PersonaTable.getPersonaTable().getField(9)));
            columns.add(new FilterCondition(PersonaTable.getPersonaTable().getField(10)));
            Vector<Value> accountInformation = DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), columns, refValue);
            if (accountInformation != null) {
                return buildPartyRecord(
                        entityCode, (accountInformation.elementAt(0)).asText(),
                        (accountInformation.elementAt(1)).asText(),
                        (accountInformation.elementAt(2)).asText(),
                        (accountInformation.elementAt(3)).asText(),
                        (accountInformation.elementAt(4)).asText(),
                        (accountInformation.elementAt(5)).asText(),
                        ((ReferenceValue) accountInformation.elementAt(6)).getTag().asText(),
                        (accountInformation.elementAt(7)).asText(),
                        (accountInformation.elementAt(8)).asText(),
                        (accountInformation.elementAt(9)).asText(),
                        (accountInformation.elementAt(10)).asText()
                );
            }
        }
        return "";
    }

    /**
     * Lays out one SINCP record: the tag, the entity code in 3 characters, the second argument in
     * 17, a literal 9 in 3, then the remaining ten strings in 35- and 9-character slots among
     * blank fillers. When every value fits, the record is 773 characters before CRLF.
     */
    private static String buildPartyRecord(
            String entityCode, String accountCode, String accountName, String accountAddress,
            String accountStreetNo, String accountStreetBlock, String accountStreetFloor,
            String accountPostalCode, String accountCityCode, String accountCity, String accountProvinceName, String accountPhone) {
        StringBuilder ediFileOut = new StringBuilder();
        ediFileOut.append("SINCP ");
        ediFileOut.append(TextUtils.padRight(entityCode, ' ', 3));
        ediFileOut.append(TextUtils.padRight(accountCode, ' ', 17));
        ediFileOut.append(TextUtils.padRight("9", ' ', 3));
        ediFileOut.append(TextUtils.padRight(accountName, ' ', 35));
        ediFileOut.append(TextUtils.padRight(accountAddress, ' ', 35));
        ediFileOut.append(TextUtils.padRight("", ' ', 35));
        ediFileOut.append(TextUtils.padRight("", ' ', 35));
        ediFileOut.append(TextUtils.padRight("", ' ', 35));
        ediFileOut.append(TextUtils.padRight(accountStreetNo, ' ', 35));
        ediFileOut.append(TextUtils.padRight(accountStreetBlock, ' ', 35));
        ediFileOut.append(TextUtils.padRight("", ' ', 35));
        ediFileOut.append(TextUtils.padRight("", ' ', 35));
        ediFileOut.append(TextUtils.padRight(accountStreetFloor, ' ', 35));
        ediFileOut.append(TextUtils.padRight(accountPostalCode, ' ', 9));
        ediFileOut.append(TextUtils.padRight(accountCityCode, ' ', 9));
        ediFileOut.append(TextUtils.padRight("", ' ', 3));
        ediFileOut.append(TextUtils.padRight(accountCity, ' ', 35));
        ediFileOut.append(TextUtils.padRight("", ' ', 35));
        ediFileOut.append(TextUtils.padRight("", ' ', 3));
        ediFileOut.append(TextUtils.padRight("", ' ', 17));
        ediFileOut.append(TextUtils.padRight("", ' ', 35));
        ediFileOut.append(TextUtils.padRight(accountProvinceName, ' ', 35));
        ediFileOut.append(TextUtils.padRight(accountPhone, ' ', 35));
        ediFileOut.append(TextUtils.padRight("", ' ', 35));
        ediFileOut.append(TextUtils.padRight("", ' ', 70));
        ediFileOut.append(TextUtils.padRight("", ' ', 35));
        ediFileOut.append(TextUtils.padRight("", ' ', 3));
        ediFileOut.append(TextUtils.padRight("", ' ', 35));
        ediFileOut.append("\r\n");
        return ediFileOut.toString();
    }
}
