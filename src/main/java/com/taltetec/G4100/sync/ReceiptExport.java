/*
 * Turns a list of delivery-note keys into one semicolon-separated text export, one block per note.
 * buildReceiptFile calls buildReceiptBlock for each key in order, concatenates the blocks and adds
 * a single "RT0001" header line only when at least one block has text. Each block first queries
 * the note's lines, joined to Articles and Lot, and stops with "" if there are none. Otherwise it
 * reads the note's header and person data and writes one "1;" record followed by one "2;" record
 * per line. Every line ends in CR LF.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.countries.CountryRegistry;
import com.taltetec.countries.PluginInfo;

import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Builds an export file combining several delivery notes.
 */
public class ReceiptExport {

    /** Build the export file for {@code respuesta} (one LongValue per delivery note). */
    public static String buildReceiptFile(Vector respuesta) {
        // Every element of respuesta must be a LongValue; the unchecked cast in the loop throws
        // ClassCastException otherwise. An empty vector, or keys whose blocks are all "", leave
        // the builder empty, and the method then returns null instead of a header with no records.
        StringBuilder SB = new StringBuilder();
        for (LongValue key : (Vector<LongValue>) respuesta) {
            SB.append(buildReceiptBlock(key));
        }
        if (!SB.toString().isEmpty()) {
            SB.insert(0, "RT0001\r\n");
        } else {
            SB = null;
        }
        return SB != null ? SB.toString() : null;
    }

    private static String buildReceiptBlock(LongValue key) {
        AlbaranView av = AlbaranView.getView();
        Articles a = Articles.getInstance();
        Lot l = Lot.getInstance();

        // Both joins start from the lines table: column 1 leads to Articles and column 9 leads to
        // Lot. The order of conditions2 fixes the position each value takes in a result row, and
        // the loop further down reads them by that position: 0 article col 103, 1 article col 0, 2
        // lot col 0, 3 article col 105, 4 article col 104, 5 line col 2, 6 article col 52.
        FilterList articleJoin = new FilterList((ListField) av.lineas.getColumn(1), true);
        FilterList zerrenda = new FilterList((ListField) av.lineas.getColumn(9), true);

        Vector<FilterCondition> conditions2 = new Vector<FilterCondition>();
        conditions2.add(new FilterCondition(a.getColumn(103), articleJoin));
        conditions2.add(new FilterCondition(a.getColumn(0), articleJoin));
        conditions2.add(new FilterCondition(l.getColumn(0), zerrenda));
        conditions2.add(new FilterCondition(a.getColumn(105), articleJoin));
        conditions2.add(new FilterCondition(a.getColumn(104), articleJoin));
        conditions2.add(new FilterCondition(av.lineas.getColumn(2)));
        conditions2.add(new FilterCondition(a.getColumn(52), articleJoin));

        // The first node keeps only lines whose column 0 equals the note key. The second applies a
        // condition on article column 103 with an empty text value and the extra argument 1.
        Vector<FilterNode> bilduak = new Vector<FilterNode>();
        bilduak.add(new FilterNode(new FilterCondition(av.lineas.getColumn(0)), key));
        bilduak.add(new FilterNode(new FilterCondition(a.getColumn(103), articleJoin), new TextValue(""), 1));

        // Rows come back sorted ascending by line column 12, and the "2;" records are written in
        // that order.
        Vector<Vector<Value>> q2 = DatabaseSession.getInstance().queryOrdered(
                av.lineas, conditions2, bilduak, 0,
                new FilterCondition(av.lineas.getColumn(12)),
                SortOrder.ASCENDING, false
        );

        // A note with no matching lines produces "" without running the header queries, so it adds
        // nothing to the file.
        if (q2.size() > 0) {
            CompanyEntity c = CompanyEntity.getInstance();
            PersonaTable p = PersonaTable.getInstance();
            FilterList companyJoin = new FilterList((ListField) av.getColumn(0), true);
            companyJoin.addCriterion((ListField) Series.getInstance().getColumn(0), true);

            FilterList customerJoin = new FilterList((ListField) av.getColumn(3), true);
            FilterList direntanBete = new FilterList((ListField) av.getColumn(46), true);

            // Use the alternative person link only when it yields a non-empty company field 40
            FilterList personJoin;
            {
                // Only company column 40 is requested through the alternative path, so element 0
                // is that value. Whitespace-only text counts as empty and falls back to the
                // customer link.
                Vector<FilterCondition> f = new Vector<FilterCondition>();
                f.add(new FilterCondition(c.getColumn(40), direntanBete));
                Vector<Value> oraingoa = DatabaseSession.getInstance().queryByAgent(av, f, key);
                if (oraingoa.get(0).asText().trim().isEmpty()) {
                    personJoin = customerJoin;
                } else {
                    personJoin = direntanBete;
                }
            }

            // Header row positions follow this order: 0 note col 1, 1 company col 10, 2 company
            // col 40, then person columns 12, 98, 0, 11, 9, 3, 4, 7, 6 and 101 at positions 3 to
            // 12.
            Vector<FilterCondition> conditions = new Vector<FilterCondition>();
            conditions.add(new FilterCondition(av.getColumn(1)));
            conditions.add(new FilterCondition(c.getColumn(10), companyJoin));
            conditions.add(new FilterCondition(c.getColumn(40), companyJoin));

            conditions.add(new FilterCondition(p.getColumn(12), personJoin));
            conditions.add(new FilterCondition(p.getColumn(98), personJoin));
            conditions.add(new FilterCondition(p.getColumn(0), personJoin));
            conditions.add(new FilterCondition(p.getColumn(11), personJoin));
            conditions.add(new FilterCondition(p.getColumn(9), personJoin));
            conditions.add(new FilterCondition(p.getColumn(3), personJoin));
            conditions.add(new FilterCondition(p.getColumn(4), personJoin));
            conditions.add(new FilterCondition(p.getColumn(7), personJoin));
            conditions.add(new FilterCondition(p.getColumn(6), personJoin));
            conditions.add(new FilterCondition(p.getColumn(101), personJoin));
            Vector<Value> q = DatabaseSession.getInstance().queryByAgent(av, conditions, key);

            if (q.isEmpty()) {
                return "";
            } else {

                String PAI_COD;
                // Element 11 must hold a Long. A code that CountryRegistry does not know leaves
                // the country field empty rather than failing.
                PluginInfo pai = CountryRegistry.findByNumericCode(((Long) q.elementAt(11).getValue()).longValue());
                if (pai == null) PAI_COD = "";
                else PAI_COD = pai.title;

                // Element 12 is a ReferenceValue, and its tag text is the postal code. Only a
                // 5-character code is split. For example, "20018" gives PRO_COD "20" and zipCode2
                // "018". Any other length is written whole, with an empty PRO_COD.
                String zipCode2 = ((ReferenceValue) q.elementAt(12)).getTag().asText();
                String PRO_COD = "";
                if (zipCode2.length() == 5) {
                    PRO_COD = zipCode2.substring(0, 2);
                    zipCode2 = zipCode2.substring(2);
                }

                StringBuilder datuak = new StringBuilder();
                datuak.append("1;");
                // Every '-' in element 0 becomes '/'.
                datuak.append(q.elementAt(0).asText().replace("-", "/")).append(";");
                // Semicolons are stripped from database text because ';' separates the fields. A
                // stray one would shift every later column.
                datuak.append(q.elementAt(1).asText().replace(";", "").trim()).append(";");
                datuak.append(q.elementAt(2).asText().replace(";", "").trim()).append(";");

                // The code field depends on element 4 (person column 11): text ending in "ss", in
                // any case, gives 11 and anything else gives 2. The same element is also written
                // in full two fields later.
                if (q.elementAt(4).asText().toLowerCase().endsWith("ss")) {
                    datuak.append("11;");
                } else {
                    datuak.append("2;");
                }

                datuak.append(q.elementAt(3).asText().replace(";", "").trim()).append(";");
                datuak.append(q.elementAt(4).asText().replace(";", "").trim()).append(";");
                datuak.append(q.elementAt(5).asText().replace(";", "").trim()).append(";");
                datuak.append(q.elementAt(6).asText().replace(";", "").trim()).append(";");
                datuak.append(q.elementAt(7).asText().replace(";", "").trim()).append(";");
                datuak.append(";");
                // Elements 8 and 9 are joined with a space before trimming, so when only one is
                // present no leading or trailing space remains.
                datuak.append((q.elementAt(8).asText() + " " + q.elementAt(9).asText()).replace(";", "").trim()).append(";");
                datuak.append(q.elementAt(10).asText().replace(";", "").trim()).append(";");
                datuak.append(PAI_COD).append(";");
                datuak.append(PRO_COD).append(";");
                datuak.append(zipCode2).append(";");
                datuak.append(";");
                datuak.append(";");
                datuak.append(";");
                datuak.append(";");
                datuak.append("\r\n");

                for (Vector<Value> q2i : q2) {
                    datuak.append("2;");
                    datuak.append(q2i.elementAt(0).asText().replace(";", "").trim()).append(";");
                    // Article column 52 (element 6) is used when it is not empty; otherwise
                    // article column 0 (element 1) fills the same field.
                    if (!q2i.get(6).isEmpty()) {
                        datuak.append(q2i.elementAt(6).asText().replace(";", "").trim()).append(";");
                    } else {
                        datuak.append(q2i.elementAt(1).asText().replace(";", "").trim()).append(";");
                    }
                    datuak.append(q2i.elementAt(2).asText().replace(";", "").trim()).append(";");
                    long a4 = (Long) q2i.elementAt(3).getValue();
                    // Both numeric fields must hold Long values. The decimal point becomes a
                    // comma, and a ",00" ending is dropped: text "12.00" is written as "12", while
                    // "12.50" becomes "12,50".
                    String formatted = FixedPointMath.fromMicros(a4, 2).asText().replace(".", ",").replace(",00", "");
                    datuak.append(formatted).append(";");

                    // Article column 104 is mapped to an output code: 3 gives 2, 5 gives 5, 6
                    // gives 3, and every other value, including 1, gives 1.
                    switch ((int) ((Long) q2i.elementAt(4).getValue()).longValue()) {
                        case 3: {
                            datuak.append("2;");
                        }
                        break;
                        case 5: {
                            datuak.append("5;");
                        }
                        break;
                        case 6: {
                            datuak.append("3;");
                        }
                        break;
                        default: {
                            datuak.append("1;");
                        }
                        break;
                    }

                    a4 = (Long) q2i.elementAt(5).getValue();
                    formatted = FixedPointMath.fromMicros(a4, 2).asText().replace(".", ",").replace(",00", "");
                    datuak.append(formatted).append(";");

                    datuak.append(";");
                    datuak.append(";");
                    datuak.append(";");
                    datuak.append("\r\n");
                }

                return datuak.toString();
            }
        } else {
            return "";
        }
    }
}
