/*
 * Renders one delivery note as a DESADV message made of fixed-width text records, each ended by
 * CRLF. buildDespatchAdvice reads the note header with joined customer and company columns, the
 * note lines, the first linked order (its reference and billing party) and the first linked
 * invoice (its party), plus three EDI settings from ValueCache. It then appends records in a fixed
 * order: RECTL, SEH1C, SEH1D for MS, SU, BY, DP, MR and IV, then SEH1P, and one SEH1L per line.
 * buildPartyLine renders the shared SEH1D party record from a PersonaTable row, or nothing when
 * the party is absent. All output goes into one StringBuilder, so the record order is exactly the
 * call order.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.PersonSpecialPriceTable;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.a.traceability.PaymentAllocator;

import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Stateless holder: both methods are static and share no fields, so callers need no instance or
 * set-up.
 */
public class DespatchAdvice {

    // Builds a DESADV (Despatch Advice) document as fixed-width text records.
    public static String buildDespatchAdvice(LongValue agent) {
        // Delivery note header with customer and company data
        Vector fields = new Vector();
        // Header column positions matter because later code reads docData by index. 0 is the code
        // field, 1 the date, 2 the key field, 3 to 10 the joined customer columns, 11 to 17 the
        // joined company columns and 18 the customer key. Inserting or reordering a condition here
        // shifts every index below.
        fields.add(new FilterCondition(AlbaranView.getInstance().getCodeField()));
        fields.add(new FilterCondition(AlbaranView.getInstance().getField(1)));
        fields.add(new FilterCondition(AlbaranView.getInstance().getKeyField()));
        FilterList filterList = new FilterList();
        // The join through the note's field 3 is shared by every customer condition through this
        // one filterList object, including the key appended at position 18.
        filterList.addJoin((ListField) AlbaranView.getInstance().getField(3), true);
        fields.add(new FilterCondition(PersonaTable.getInstance().getField(48), filterList));
        fields.add(new FilterCondition(PersonaTable.getInstance().getField(0), filterList));
        fields.add(new FilterCondition(PersonaTable.getInstance().getField(13), filterList));
        fields.add(new FilterCondition(PersonaTable.getInstance().getField(3), filterList));
        fields.add(new FilterCondition(PersonaTable.getInstance().getField(4), filterList));
        fields.add(new FilterCondition(PersonaTable.getInstance().getField(5), filterList));
        fields.add(new FilterCondition(PersonaTable.getInstance().getField(8), filterList));
        fields.add(new FilterCondition(PersonaTable.getInstance().getField(7), filterList));
        FilterList companyList = new FilterList();
        // The company is reached in two hops: from the note's field 0 to Series, then from Series
        // field 0 to CompanyEntity.
        companyList.addJoin((ListField) AlbaranView.getInstance().getField(0), true);
        companyList.addJoin((ListField) Series.getInstance().getField(0), true);
        fields.add(new FilterCondition(CompanyEntity.getInstance().getField(0), companyList));
        fields.add(new FilterCondition(CompanyEntity.getInstance().getField(11), companyList));
        fields.add(new FilterCondition(CompanyEntity.getInstance().getField(1), companyList));
        fields.add(new FilterCondition(CompanyEntity.getInstance().getField(2), companyList));
        fields.add(new FilterCondition(CompanyEntity.getInstance().getField(3), companyList));
        fields.add(new FilterCondition(CompanyEntity.getInstance().getField(6), companyList));
        fields.add(new FilterCondition(CompanyEntity.getInstance().getField(5), companyList));
        // Appended last so the customer key lands at index 18, which each line's special-code
        // lookup filters on.
        fields.add(new FilterCondition(PersonaTable.getInstance().getKeyField(), filterList));
        // readRecord reads the single note whose key is agent, and every header value below is
        // taken from this vector.
        Vector docData = DatabaseSession.getInstance().readRecord(AlbaranView.getInstance(), fields, agent);
        // Lines
        Vector lineFields = new Vector();
        FilterList filterList2 = new FilterList();
        // Line rows get columns 0 to 2 from Articles, 3 from Lot, 4 the quantity, 5 field 11 and 6
        // the line's field 1. Field 1 is the same field the article join follows, and column 6
        // feeds both the special-code lookup and the order-line match.
        filterList2.addJoin((ListField) DeliveryNoteLines.getInstance().getField(1), true);
        lineFields.add(new FilterCondition(Articles.getInstance().getField(2), filterList2));
        lineFields.add(new FilterCondition(Articles.getInstance().getField(0), filterList2));
        lineFields.add(new FilterCondition(Articles.getInstance().getField(1), filterList2));
        FilterList filterList3 = new FilterList();
        filterList3.addJoin((ListField) DeliveryNoteLines.getInstance().getField(9), true);
        lineFields.add(new FilterCondition(Lot.getInstance().getField(0), filterList3));
        lineFields.add(new FilterCondition(DeliveryNoteLines.getInstance().getField(2)));
        lineFields.add(new FilterCondition(DeliveryNoteLines.getInstance().getField(11)));
        lineFields.add(new FilterCondition(DeliveryNoteLines.getInstance().getField(1)));
        Vector filtersList = new Vector();
        // Restricts the lines to those whose field 0 equals the note key passed in as agent.
        filtersList.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getField(0)), agent));
        // Sorted ascending by field 12, and that order fixes the SEH1L sequence numbers.
        Vector data = DatabaseSession.getInstance().query(DeliveryNoteLines.getInstance(), lineFields,
                filtersList, 0, new FilterCondition(DeliveryNoteLines.getInstance().getField(12)), SortOrder.ASCENDING, false);
        // Both patterns yield 12 characters. The generation stamp carries hours and minutes, while
        // note dates use the day pattern followed by "0000", which is midnight, so every date
        // field has the same width.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMddHHmm");
        java.text.SimpleDateFormat sdfDay = new java.text.SimpleDateFormat("yyyyMMdd");
        String emisor = ValueCache.getByName("edi_emisor").asText();
        String identificador = ValueCache.getByName("edi_identificador").asText();
        // The cached value is cast to LongValue and later used as a PersonaTable key for the MR
        // party.
        LongValue reparto = (LongValue) ValueCache.getByName("edi_persona_proveedor");
        String receptor = ((Value) docData.elementAt(3)).asText();
        String nombre_receptor = ((Value) docData.elementAt(4)).asText();
        String poblacion = ((Value) docData.elementAt(5)).asText();
        String provincia = ((Value) docData.elementAt(6)).asText();
        String pais = ((Value) docData.elementAt(7)).asText();
        String cp = ((Value) docData.elementAt(8)).asText();
        // Position 9 holds a reference, so its tag text is written rather than its key.
        String iso = ((ReferenceValue) docData.elementAt(9)).getTag().asText();
        String nif = ((Value) docData.elementAt(10)).asText();
        String numero = ((Value) docData.elementAt(0)).asText();
        String fecha = sdfDay.format(((CalendarDate) docData.elementAt(1)).getDate()) + "0000";
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(((CalendarDate) docData.elementAt(1)).getDate());
        // Calendar field 6 is DAY_OF_YEAR, so adding one moves to the next calendar day and rolls
        // over month and year ends. The result is the second date of the SEH1C record.
        gc.add(6, 1);
        String fecha_mas1 = sdfDay.format(gc.getTime()) + "0000";
        // Position 2 is the note's key field, which is written later as the first SEH1P value.
        String direccion_reparto = ((Value) docData.elementAt(2)).asText();
        String nombre_entrega = ((Value) docData.elementAt(11)).asText();
        String direccion_entrega = ((Value) docData.elementAt(12)).asText();
        String direccion2_entrega = ((Value) docData.elementAt(13)).asText();
        String poblacion_entrega = ((Value) docData.elementAt(14)).asText();
        String provincia_entrega = ((Value) docData.elementAt(15)).asText();
        String iso_entrega = ((ReferenceValue) docData.elementAt(16)).getTag().asText();
        String cp_entrega = ((Value) docData.elementAt(17)).asText();
        // album and persona_factura stay empty and null when no order matches. In that case the
        // SEH1C and SEH1L order references fall back to blanks and the BY record is omitted.
        String album = "";
        LongValue persona_factura = null;
        Vector albaranes = new Vector();
        albaranes.add(agent);
        // Only the first linked order is used, both for the header data and for matching lines.
        Vector matches = PaymentAllocator.findMatchesReverse(AlbaranView.getInstance(), albaranes, OrderDocument.getInstance());
        Vector order_lines = new Vector();
        if (matches.size() > 0) {
            Vector fields2 = new Vector();
            fields2.add(new FilterCondition(OrderDocument.getInstance().getField(9)));
            fields2.add(new FilterCondition(OrderDocument.getInstance().getField(3)));
            // Reads field 9 as the order reference and field 3 as the billing party reference.
            Vector orderData = DatabaseSession.getInstance().readRecord(OrderDocument.getInstance(),
                    fields2, (LongValue) matches.firstElement());
            if (orderData != null) {
                album = ((Value) orderData.firstElement()).asText();
                // getKey takes the referenced row's key, which buildPartyLine then uses to read
                // the BY party.
                persona_factura = ((ReferenceValue) orderData.elementAt(1)).getKey();
            }
            Vector fields3 = new Vector();
            fields3.add(new FilterCondition(PedidosLineasView.getInstance().getField(1)));
            Vector filterNodes = new Vector();
            // Filters on matches.elementAt(0) as a Value, which is the same first order read
            // above.
            filterNodes.add(new FilterNode(new FilterCondition(PedidosLineasView.getInstance().getField(0)), (Value) matches.elementAt(0)));
            Vector orders = DatabaseSession.getInstance().query(PedidosLineasView.getInstance(), fields3,
                    filterNodes, 0, new FilterCondition(PedidosLineasView.getInstance().getField(12)), SortOrder.ASCENDING, false);
            // Collects column 0 in field 12 order. A value's index in this list becomes the order
            // line reference written on each SEH1L record.
            for (Vector it : (Vector<Vector>) orders) {
                order_lines.add((LongValue) it.elementAt(0));
            }
        }
        LongValue persona_invoice = null;
        // findMatches goes forward from the note to invoices, while the order lookup uses
        // findMatchesReverse. Only the first invoice's field 3 party is kept, for the IV record.
        Vector match_invoices = PaymentAllocator.findMatches(AlbaranView.getInstance(), albaranes, InvoiceListView.getInstance());
        if (match_invoices.size() > 0) {
            Vector fields4 = new Vector();
            fields4.add(new FilterCondition(InvoiceListView.getInstance().getField(3)));
            Vector invoiceData = DatabaseSession.getInstance().readRecord(InvoiceListView.getInstance(),
                    fields4, (LongValue) match_invoices.firstElement());
            // A missing invoice row leaves persona_invoice null, so the IV record is omitted.
            if (invoiceData != null) {
                persona_invoice = ((ReferenceValue) invoiceData.elementAt(0)).getKey();
            }
        }
        StringBuilder b = new StringBuilder();
        // Interchange header: sender and receiver codes padded to 35, the identifier padded to 40,
        // then the current time rather than the note date.
        b.append("RECTL DESADV");
        b.append(TextUtils.padRight(emisor, ' ', 35));
        b.append(TextUtils.padRight(receptor, ' ', 35));
        b.append(TextUtils.padRight(identificador, ' ', 40));
        b.append(sdf.format(new java.util.Date()));
        b.append("\r\n");
        // Document header: the note number appears twice, each time padded to 17. The note date is
        // written in both of its places and the following day once. Blank slots are still padded
        // to their width so that the positions after them stay fixed.
        b.append("SEH1C 351   ");
        b.append(TextUtils.padRight(numero, ' ', 17));
        b.append(TextUtils.padRight("9", ' ', 6));
        b.append(fecha);
        b.append(fecha_mas1);
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 12));
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 12));
        b.append(TextUtils.padRight("", ' ', 6));
        // Order reference from the first linked order, left blank when there is none.
        b.append(TextUtils.padRight(album, ' ', 17));
        b.append(TextUtils.padRight("", ' ', 12));
        b.append(TextUtils.padRight(numero, ' ', 17));
        b.append(fecha);
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 17));
        b.append(TextUtils.padRight("", ' ', 12));
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 17));
        b.append(TextUtils.padRight("", ' ', 12));
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 70));
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 13));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 17));
        b.append(TextUtils.padRight("", ' ', 17));
        b.append(TextUtils.padRight("", ' ', 70));
        b.append("\r\n");
        // The MS and SU records differ only in their qualifier. Both use the sender code together
        // with header positions 11 to 17 taken from the company join.
        b.append("SEH1D MS ");
        b.append(TextUtils.padRight(emisor, ' ', 17));
        b.append(TextUtils.padRight("9", ' ', 3));
        b.append(TextUtils.padRight(nombre_entrega, ' ', 35));
        b.append(TextUtils.padRight(direccion_entrega, ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight(direccion2_entrega, ' ', 35));
        b.append(TextUtils.padRight(poblacion_entrega, ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight(provincia_entrega, ' ', 35));
        b.append(TextUtils.padRight(iso_entrega, ' ', 9));
        b.append(TextUtils.padRight(cp_entrega, ' ', 9));
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 17));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append("\r\n");
        b.append("SEH1D SU ");
        b.append(TextUtils.padRight(emisor, ' ', 17));
        b.append(TextUtils.padRight("9", ' ', 3));
        b.append(TextUtils.padRight(nombre_entrega, ' ', 35));
        b.append(TextUtils.padRight(direccion_entrega, ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight(direccion2_entrega, ' ', 35));
        b.append(TextUtils.padRight(poblacion_entrega, ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight(provincia_entrega, ' ', 35));
        b.append(TextUtils.padRight(iso_entrega, ' ', 9));
        b.append(TextUtils.padRight(cp_entrega, ' ', 9));
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 17));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append("\r\n");
        // BY, MR and IV come from buildPartyLine and disappear entirely when the party is null or
        // unreadable, so the number of records varies between notes.
        b.append(buildPartyLine(persona_factura, "BY"));
        // The DP record writes header positions 3 to 10 into the same slots that buildPartyLine
        // fills from the same eight PersonaTable fields, although the local variable names differ.
        b.append("SEH1D DP ");
        b.append(TextUtils.padRight(receptor, ' ', 17));
        b.append(TextUtils.padRight("9", ' ', 3));
        b.append(TextUtils.padRight(nombre_receptor, ' ', 35));
        b.append(TextUtils.padRight(poblacion, ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight(provincia, ' ', 35));
        b.append(TextUtils.padRight(pais, ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight(cp, ' ', 35));
        b.append(TextUtils.padRight(iso, ' ', 9));
        b.append(TextUtils.padRight(nif, ' ', 9));
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 17));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 3));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append("\r\n");
        b.append(buildPartyLine(reparto, "MR"));
        b.append(buildPartyLine(persona_invoice, "IV"));
        // Package record: the note key in the first 12 characters, a zero-filled count, ".000"
        // amounts left-padded with zeros, and blanks everywhere else.
        b.append("SEH1P ");
        b.append(TextUtils.padRight(direccion_reparto, ' ', 12));
        b.append(TextUtils.padRight("", ' ', 12));
        b.append(TextUtils.padLeft("", '0', 8));
        b.append(TextUtils.padRight("", ' ', 6));
        b.append(TextUtils.padRight("", ' ', 6));
        b.append(TextUtils.padRight("", ' ', 6));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 6));
        b.append(TextUtils.padLeft(".000", '0', 18));
        b.append(TextUtils.padLeft(".000", '0', 18));
        b.append(TextUtils.padRight("", ' ', 6));
        b.append(TextUtils.padRight("", ' ', 6));
        b.append(TextUtils.padLeft(".000", '0', 18));
        b.append(TextUtils.padLeft(".000", '0', 18));
        b.append(TextUtils.padRight("", ' ', 6));
        b.append(TextUtils.padRight("", ' ', 6));
        b.append(TextUtils.padLeft(".000", '0', 18));
        b.append(TextUtils.padLeft(".000", '0', 18));
        b.append(TextUtils.padRight("", ' ', 6));
        b.append(TextUtils.padRight("", ' ', 6));
        b.append(TextUtils.padLeft(".000", '0', 18));
        b.append(TextUtils.padLeft(".000", '0', 18));
        b.append(TextUtils.padRight("", ' ', 6));
        b.append(TextUtils.padRight("", ' ', 6));
        b.append(TextUtils.padLeft(".000", '0', 18));
        b.append(TextUtils.padLeft(".000", '0', 18));
        b.append(TextUtils.padRight("", ' ', 6));
        b.append(TextUtils.padRight("", ' ', 6));
        b.append(TextUtils.padLeft(".000", '0', 18));
        b.append(TextUtils.padLeft(".000", '0', 18));
        b.append(TextUtils.padRight("", ' ', 6));
        b.append(TextUtils.padRight("", ' ', 6));
        b.append(TextUtils.padLeft(".000", '0', 16));
        b.append(TextUtils.padRight("", ' ', 6));
        b.append(TextUtils.padRight("", ' ', 70));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append(TextUtils.padRight("", ' ', 35));
        b.append("\r\n");
        // Lines
        for (int i = 0; i < data.size(); i++) {
            // Each iteration issues one extra query for the special code, so a note with n lines
            // costs n additional queries.
            String reference = ((Value) ((Vector) data.elementAt(i)).elementAt(0)).asText();
            // A customer-specific code for the article replaces the reference when present
            Vector fieldsArticle = new Vector();
            fieldsArticle.add(new FilterCondition(PersonSpecialPriceTable.getInstance().getField(4)));
            Vector filtersArticles = new Vector();
            filtersArticles.add(new FilterNode(new FilterCondition(PersonSpecialPriceTable.getInstance().getField(1)),
                    (Value) ((Vector) data.elementAt(i)).elementAt(6)));
            // Matches the special-code row by the line's column 6 against field 1 and by the
            // customer key at header position 18 against field 0.
            filtersArticles.add(new FilterNode(new FilterCondition(PersonSpecialPriceTable.getInstance().getField(0)), (Value) docData.elementAt(18)));
            Vector codean = DatabaseSession.getInstance().query(PersonSpecialPriceTable.getInstance(),
                    fieldsArticle, filtersArticles, 1, null, null, false);
            // Only the first returned row is read. An empty special code keeps the article
            // reference.
            if (codean.size() > 0 && ((Value) ((Vector) codean.elementAt(0)).elementAt(0)).asText().length() > 0) {
                reference = ((Value) ((Vector) codean.elementAt(0)).elementAt(0)).asText();
            }
            String name = ((Value) ((Vector) data.elementAt(i)).elementAt(1)).asText();
            String ean = ((Value) ((Vector) data.elementAt(i)).elementAt(2)).asText();
            String lot = ((Value) ((Vector) data.elementAt(i)).elementAt(3)).asText();
            // Column 4 must hold a Long. fromMicros with 3 as its second argument produces the
            // dotted text that is then zero-filled on the left to 16 characters.
            String dcantidad = FixedPointMath.fromMicros(((Long) ((Value) ((Vector) data.elementAt(i)).elementAt(4)).getValue()).longValue(), 3).asText();
            String units = ((Value) ((Vector) data.elementAt(i)).elementAt(5)).asText();
            String lalbaran = "";
            // indexOf compares with equals, so the match depends on how the Value type defines
            // equality. Position 0 yields 1 and position 2 yields 2001, and the result fits the
            // six-digit field only up to position 999.
            int order_line = order_lines.indexOf(((Vector) data.elementAt(i)).elementAt(6));
            // Unmatched lines keep an empty string, which the zero padding below turns into all
            // zeros.
            if (order_line > -1) {
                lalbaran = String.valueOf(order_line * 1000 + 1);
            }
            b.append("SEH1L ");
            // Sequence numbers start at 1, so the first line gets 000001 and numbering follows the
            // field 12 sort.
            b.append(TextUtils.padLeft(String.valueOf(i + 1), '0', 6));
            b.append(TextUtils.padRight(reference, ' ', 15));
            b.append(TextUtils.padRight(name, ' ', 70));
            b.append(TextUtils.padRight("", ' ', 7));
            b.append(TextUtils.padRight(ean, ' ', 15));
            b.append(TextUtils.padRight("", ' ', 15));
            b.append(TextUtils.padRight("", ' ', 15));
            b.append(TextUtils.padRight("", ' ', 15));
            b.append(TextUtils.padRight(lot, ' ', 35));
            b.append(TextUtils.padRight("", ' ', 15));
            // The same quantity fills two separate fields of the record.
            b.append(TextUtils.padLeft(dcantidad, '0', 16));
            b.append(TextUtils.padRight("", ' ', 6));
            b.append(TextUtils.padLeft(dcantidad, '0', 16));
            b.append(TextUtils.padRight("", ' ', 12));
            // Both branches write 6 plus 17 characters so that the later columns keep their
            // offsets.
            if (album.length() > 0) {
                b.append(TextUtils.padRight("ON", ' ', 6));
                b.append(TextUtils.padRight(album, ' ', 17));
            } else {
                b.append(TextUtils.padRight("", ' ', 6));
                b.append(TextUtils.padRight("", ' ', 17));
            }
            b.append(TextUtils.padRight("", ' ', 12));
            b.append(TextUtils.padRight("", ' ', 6));
            b.append(TextUtils.padRight("", ' ', 17));
            b.append(TextUtils.padRight("", ' ', 12));
            b.append(TextUtils.padRight("", ' ', 6));
            b.append(TextUtils.padRight("", ' ', 17));
            b.append(TextUtils.padRight("", ' ', 12));
            b.append(TextUtils.padRight("", ' ', 16));
            b.append(TextUtils.padRight("", ' ', 15));
            b.append(TextUtils.padRight("", ' ', 16));
            b.append(TextUtils.padRight("", ' ', 3));
            b.append(TextUtils.padLeft(".000", '0', 16));
            b.append(TextUtils.padRight("", ' ', 6));
            // The EAN is written a second time here, after the units text.
            b.append(TextUtils.padRight(units, ' ', 35));
            b.append(TextUtils.padRight(ean, ' ', 35));
            b.append(TextUtils.padLeft(lalbaran, '0', 6));
            b.append(TextUtils.padLeft("", '0', 6));
            b.append(TextUtils.padLeft("", '0', 6));
            b.append(TextUtils.padLeft(".000", '0', 16));
            b.append(TextUtils.padRight("", ' ', 3));
            b.append("\r\n");
        }
        // Every record, including the last one, ends with CRLF.
        return b.toString();
    }

    // Función que crea un bloque para una persona en concreto.
    private static String buildPartyLine(LongValue persona, String tipo) {
        // Nothing is emitted for a null key or a missing row, rather than a blank record.
        if (persona != null) {
            Vector fieldsData = new Vector();
            // These are the same eight PersonaTable fields in the same order as header positions 3
            // to 10, so the DP record and this one fill the same slots.
            fieldsData.add(new FilterCondition(PersonaTable.getInstance().getField(48)));
            fieldsData.add(new FilterCondition(PersonaTable.getInstance().getField(0)));
            fieldsData.add(new FilterCondition(PersonaTable.getInstance().getField(13)));
            fieldsData.add(new FilterCondition(PersonaTable.getInstance().getField(3)));
            fieldsData.add(new FilterCondition(PersonaTable.getInstance().getField(4)));
            fieldsData.add(new FilterCondition(PersonaTable.getInstance().getField(5)));
            fieldsData.add(new FilterCondition(PersonaTable.getInstance().getField(8)));
            fieldsData.add(new FilterCondition(PersonaTable.getInstance().getField(7)));
            Vector objPersona = DatabaseSession.getInstance().readRecord(PersonaTable.getInstance(), fieldsData, persona);
            if (objPersona != null) {
                String codigo_edi = ((Value) objPersona.elementAt(0)).asText();
                String nombre = ((Value) objPersona.elementAt(1)).asText();
                String provincia = ((Value) objPersona.elementAt(2)).asText();
                String direccion = ((Value) objPersona.elementAt(3)).asText();
                String direccion2 = ((Value) objPersona.elementAt(4)).asText();
                String poblacion = ((Value) objPersona.elementAt(5)).asText();
                // Field 8 is a reference, so its tag text is written.
                String codigo_postal = ((ReferenceValue) objPersona.elementAt(6)).getTag().asText();
                String pais = ((Value) objPersona.elementAt(7)).asText();
                StringBuilder b = new StringBuilder();
                b.append("SEH1D ");
                // The qualifier is padded to 3 characters, for example "BY" becomes "BY ", so the
                // code starts at the same column as in the MS and SU records.
                b.append(TextUtils.padRight(tipo, ' ', 3));
                b.append(TextUtils.padRight(codigo_edi, ' ', 17));
                b.append(TextUtils.padRight("9", ' ', 3));
                b.append(TextUtils.padRight(nombre, ' ', 35));
                b.append(TextUtils.padRight(provincia, ' ', 35));
                b.append(TextUtils.padRight("", ' ', 35));
                b.append(TextUtils.padRight("", ' ', 35));
                b.append(TextUtils.padRight("", ' ', 35));
                b.append(TextUtils.padRight(direccion, ' ', 35));
                b.append(TextUtils.padRight(direccion2, ' ', 35));
                b.append(TextUtils.padRight("", ' ', 35));
                b.append(TextUtils.padRight("", ' ', 35));
                b.append(TextUtils.padRight(poblacion, ' ', 35));
                b.append(TextUtils.padRight(codigo_postal, ' ', 9));
                b.append(TextUtils.padRight(pais, ' ', 9));
                b.append(TextUtils.padRight("", ' ', 3));
                b.append(TextUtils.padRight("", ' ', 3));
                b.append(TextUtils.padRight("", ' ', 35));
                b.append(TextUtils.padRight("", ' ', 3));
                b.append(TextUtils.padRight("", ' ', 17));
                b.append(TextUtils.padRight("", ' ', 35));
                b.append(TextUtils.padRight("", ' ', 3));
                b.append(TextUtils.padRight("", ' ', 35));
                b.append("\r\n");
                return b.toString();
            }
        }
        return "";
    }
}
