/*
 * Turns a stored formula into a tree of FilterNode objects. buildTokens, or buildFilter, which
 * only converts the user id first, queries the section that getModel(42) returns for the rows of
 * one formula. buildTokenTree then walks those rows level by level. It opens one group node per
 * level under a single root and parses each row's token, according to the kind of its field
 * column, into one or more nodes with an operator code. The two private helpers turn
 * DatePresetCodes keywords or literal text into dates for the date-like columns. Nothing is kept
 * between calls.
 */
package com.taltetec.G4100.compile;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.datetime.Value;

import java.util.Vector;

public class FormulaBuilder {

    /**
     * Item 0 of the filters section is matched against currentFormulaId, and items 1 to 3 are
     * passed as the comparisons. The query rows go straight to buildTokenTree, which reads index 0
     * as the field name, index 1 as the token and index 2 as the level.
     */
    public static Vector buildTokens(Section trApplications, LongValue currentFormulaId, NumericValue userId) {
        DatabaseSession c = trApplications.context;
        Section trFilters = c.sessionHelper.getModel(42);
        Vector<FilterCondition> comparisons = new Vector<FilterCondition>();
        comparisons.add(new FilterCondition(trFilters.getItem(1)));
        comparisons.add(new FilterCondition(trFilters.getItem(2)));
        comparisons.add(new FilterCondition(trFilters.getItem(3)));
        Vector<FilterNode> filters = new Vector<FilterNode>();
        FilterCondition fcParent = new FilterCondition(trFilters.getItem(0));
        filters.add(new FilterNode(fcParent, currentFormulaId));
        Vector<Vector> results = c.queryFromStart(trFilters, comparisons, filters);
        return buildTokenTree(trApplications, results, userId);
    }

    /**
     * The filter nodes of a stored formula for the given user (the agent whose value the
     * formula's user token stands for), as buildTokens; the name the document generator uses.
     */
    public static Vector buildFilter(Section trApplications, LongValue formulaId, LongValue userId) {
        // Only the type of the user id changes here; the formula id and section are passed through
        // unchanged.
        return buildTokens(trApplications, formulaId, new NumericValue(userId.getValue5()));
    }

    // each result row holds the field, its token and the level the token belongs to
    static Vector buildTokenTree(Section trApplications, Vector<Vector> results, NumericValue userId) {
        String newValue = "";
        Vector qTree = new Vector();
        // Root node with code 6; each pass of the loop below adds one code 7 group under it, for
        // level 1, then level 2, and so on.
        qTree.add(new FilterNode(6));
        int currentLevel = 1;
        boolean quit;

        // Levels are scanned from 1 upward and the loop ends after the first level with no row.
        // With levels 1, 2 and 4, groups are built for 1 and 2 only, and rows at level 4 are never
        // read.
        do {
            ((FilterNode)qTree.lastElement()).children.add(new FilterNode(7));
            // qBranch is the node list of the group just opened; every node for the current level
            // is added to it, or to a code 15 node nested inside it.
            Vector qBranch = ((FilterNode)((FilterNode)qTree.lastElement()).children.lastElement()).children;
            quit = true;
            for(int i = 0; i < results.size(); i++) {
                // Every row is rescanned on each pass, so a row is handled only on the pass whose
                // level equals its third column.
                if (((Integer)((Value)results.get(i).get(2)).getValue()) == currentLevel) {
                    quit = false;

                    // A row whose field name is empty adds no node to the group.
                    if (((Value)results.elementAt(i).elementAt(0)).asText().isEmpty())
                        ((Value)results.elementAt(i).elementAt(1)).asText();
                    else {
                        // The field name is resolved against trApplications, and the class of the
                        // resulting column picks which branch below parses the token.
                        FilterCondition fcCondition = new FilterCondition(trApplications, (TextValue)results.elementAt(i).elementAt(0));
                        String token = ((Value)results.elementAt(i).elementAt(1)).asText();

                        // ranged tokens are written as "from@@to@@flag"
                        if ((fcCondition.column instanceof LookupField) || (fcCondition.column instanceof TextField)) {
                            // A quoted token such as "abc" in quotes becomes the text abc with
                            // code 0, and any other non-empty token is kept whole with code 2. A
                            // lone quote character has length 1, so it takes the second path.
                            if (token.startsWith("\"") && token.endsWith("\"") && token.length() > 1)
                                qBranch.add(new FilterNode(fcCondition, new TextValue(token.substring(1, token.length()-1)), 0));
                            else if (!token.isEmpty())
                                qBranch.add(new FilterNode(fcCondition, new TextValue(token), 2));
                        }
                        else if (fcCondition.column instanceof RelationField) {
                            // The first part becomes a code 3 node and the second a code 4 node.
                            // Parts are read with Integer.parseInt, so a non-numeric part throws
                            // NumberFormatException out of the whole build.
                            String[] lookup = token.split("@@");
                            if((lookup.length > 0) && (!lookup[0].trim().isEmpty()))
                                qBranch.add(new FilterNode(fcCondition, new IntValue(Integer.parseInt(lookup[0])), 3));
                            if((lookup.length > 1) && (!lookup[1].trim().isEmpty()))
                                qBranch.add(new FilterNode(fcCondition, new IntValue(Integer.parseInt(lookup[1])), 4));
                        }
                        else if (fcCondition.column instanceof DecimalField) {
                            // String.split drops trailing empty parts, so "5@@" has length 1 and
                            // yields only a lower bound, while "@@10" has an empty first part and
                            // yields only an upper bound. Lower bounds get code 3 and upper bounds
                            // code 4, here and in the branches below.
                            String[] interval = token.split("@@");
                            Vector qBranch2 = qBranch;
                            // When the third part is "no" and at least one bound is set, both
                            // bounds go into a new code 15 node instead of directly into the level
                            // group. Length above 2 guarantees that interval[1] exists.
                            if(interval.length > 2 && interval[2].equals("no")
                                    && ((!interval[0].trim().isEmpty()) || (!interval[1].trim().isEmpty()))) {
                                qBranch.add(new FilterNode(15));
                                qBranch2 = ((FilterNode) qBranch.lastElement()).children;
                            }
                            // Dots are removed and the digits are scaled by 10 to the power of 6
                            // minus the precision. For "1.25" with precision 2, that gives 125 ×
                            // 10^4 = 1,250,000, passed together with the precision 2.
                            if((interval.length > 0) && (!interval[0].trim().isEmpty()))
                                qBranch2.add(new FilterNode(fcCondition, new DecimalValue(Long.parseLong(interval[0].replace(".","")) *
                                                                                                (long) Math.pow(10, 6 -
                                                                                                        (((DecimalField) fcCondition.column).getPrecision()))
                                                                                        , ((DecimalField) fcCondition.column).getPrecision()), 3)) ;
                            if((interval.length > 1) && (!interval[1].trim().isEmpty()))
                                qBranch2.add(new FilterNode(fcCondition, new DecimalValue(Long.parseLong(interval[1].replace(".", "")) *
                                                                                                (long) Math.pow(10, 6 -
                                                                                                        (((DecimalField) fcCondition.column).getPrecision()))
                                                                                        , ((DecimalField) fcCondition.column).getPrecision()), 4));
                        }
                        else if (fcCondition.column instanceof NumberField) {
                            // Same layout as the decimal branch, but values become CurrencyValue
                            // objects scaled to two places.
                            String[] interval = token.split("@@");
                            Vector qBranch2 = qBranch;
                            if(interval.length > 2 && interval[2].equals("no")
                                    && ((!interval[0].trim().isEmpty()) || (!interval[1].trim().isEmpty()))) {
                                qBranch.add(new FilterNode(15));
                                qBranch2 = ((FilterNode) qBranch.lastElement()).children;
                            }
                            // The scale factor is 10 to the power of 2 minus the column's
                            // decimals. For "300" with 0 decimals that gives 300 × 100 = 30000,
                            // and with 2 decimals the factor is 1.
                            if((interval.length > 0) && (!interval[0].trim().isEmpty()))
                                qBranch2.add(new FilterNode(fcCondition, new CurrencyValue(Long.parseLong(interval[0].replace(".","")) *
                                                                                (long) Math.pow(10, 2 -
                                                                                        (((NumberField) fcCondition.column).getDecimals()))
                                                                        , ((NumberField) fcCondition.column).getDecimals()), 3)) ;
                            if((interval.length > 1) && (!interval[1].trim().isEmpty()))
                                qBranch2.add(new FilterNode(fcCondition, new CurrencyValue(Long.parseLong(interval[1].replace(".", "")) *
                                                                (long) Math.pow(10, 2 -
                                                                        (((NumberField) fcCondition.column).getDecimals()))
                                                        , ((NumberField) fcCondition.column).getDecimals()), 4));
                        }
                        else if (fcCondition.column instanceof DateField) {
                            // Both bounds are parsed directly as TimeOfDay from their text, with
                            // no keyword lookup.
                            String[] interval = token.split("@@");
                            if((interval.length > 0) && (!interval[0].trim().isEmpty()))
                                qBranch.add(new FilterNode(fcCondition, new TimeOfDay(interval[0]), 3));
                            if((interval.length > 1) && (!interval[1].trim().isEmpty()))
                                qBranch.add(new FilterNode(fcCondition, new TimeOfDay(interval[1]), 4));
                        }
                        else if (fcCondition.column instanceof ImageField) {
                            // Bounds may be DatePresetCodes keywords or literal dates, resolved by
                            // parseDateOffset.
                            String[] interval = token.split("@@");
                            if((interval.length > 0) && (!interval[0].trim().isEmpty()))
                                qBranch.add(new FilterNode(fcCondition, parseDateOffset(interval[0]), 3));
                            if((interval.length > 1) && (!interval[1].trim().isEmpty()))
                                qBranch.add(new FilterNode(fcCondition, parseDateOffset(interval[1]), 4));
                            // A third part of exactly "true" adds an extra code 12 node that
                            // carries no value.
                            if((interval.length > 2) && (interval[2].equals("true")))
                                qBranch.add(new FilterNode(fcCondition, null, 12));
                        }
                        else if (fcCondition.column instanceof CheckField) {
                            // The lower bound is widened to the start of its day and the upper
                            // bound to the end of its day, so a one-day range covers the whole
                            // day.
                            String[] interval = token.split("@@");
                            if((interval.length > 0) && (!interval[0].trim().isEmpty()))
                                qBranch.add(new FilterNode(fcCondition, parseDate(interval[0], false), 3));
                            if((interval.length > 1) && (!interval[1].trim().isEmpty()))
                                qBranch.add(new FilterNode(fcCondition, parseDate(interval[1], true), 4));
                            if((interval.length > 2) && (interval[2].equals("true")))
                                qBranch.add(new FilterNode(fcCondition, null, 12));
                        }

                        else if (fcCondition.column instanceof ListField) {
                            // For columns whose source is Images, the token is a whole keyword:
                            // "con" gives a code 8 node and "sin" a node made without a code. Any
                            // other token adds nothing.
                            if (((ListField)fcCondition.column).getSource() instanceof Images) {
                                if (token.equals("con"))
                                    qBranch.add(new FilterNode(fcCondition, new LongValue((long) 0), 8));
                                else if (token.equals("sin"))
                                    qBranch.add(new FilterNode(fcCondition, new LongValue((long) 0)));
                            } else {
                                String[] interval = null;
                                interval = token.split("@@");
                                if((interval.length > 0) && (!interval[0].trim().isEmpty())) {
                                    // A bare "!" gives a code 12 node when the condition's
                                    // criteria has values, and otherwise a node made without a
                                    // code. "!x" gives the text x with code 11, and
                                    // "agente_activo" is replaced by the user id's text with code
                                    // 5. Any other text is kept with code 5.
                                    if (interval[0].equals("!"))
                                        if (!fcCondition.criteria.getValues().isEmpty())
                                            qBranch.add(new FilterNode(fcCondition, new LongValue((long) 0), 12));
                                        else qBranch.add(new FilterNode(fcCondition, new LongValue((long) 0)));
                                    else if (interval[0].startsWith("!"))
                                        qBranch.add(new FilterNode(fcCondition, new TextValue(interval[0].substring(1)), 11));
                                    else if (interval[0].equals("agente_activo"))
                                        qBranch.add(new FilterNode(fcCondition, new TextValue(userId.asText()), 5));
                                    else qBranch.add(new FilterNode(fcCondition, new TextValue(interval[0]), 5));

                                }
                                // The optional second part is parsed as an integer and added with
                                // code 14, and a non-numeric part throws NumberFormatException.
                                if((interval.length > 1) && (!interval[1].trim().isEmpty()))
                                    qBranch.add(new FilterNode(fcCondition, new IntValue(Integer.parseInt(interval[1])), 14));
                            }
                        }
                        else if (fcCondition.column instanceof CodeField) {
                            // Parsed like a list field, except that there is no user keyword and a
                            // bare "!" uses a NumericValue zero.
                            String[] interval = token.split("@@");
                            if((interval.length > 0) && (!interval[0].trim().isEmpty())) {
                                if (interval[0].equals("!"))
                                    if (!fcCondition.criteria.getValues().isEmpty())
                                        qBranch.add(new FilterNode(fcCondition, new NumericValue((long) 0), 12));
                                    else qBranch.add(new FilterNode(fcCondition, new NumericValue((long) 0)));
                                else if (interval[0].startsWith("!"))
                                    qBranch.add(new FilterNode(fcCondition, new TextValue(interval[0].substring(1)), 11));
                                else qBranch.add(new FilterNode(fcCondition, new TextValue(interval[0]), 5));
                            }
                            if((interval.length > 1) && (!interval[1].trim().isEmpty()))
                                qBranch.add(new FilterNode(fcCondition, new IntValue(Integer.parseInt(interval[1])), 14));
                        }
                        else if (fcCondition.column instanceof ReferenceField) {
                                 // Only the exact token "true" yields true; any other token,
                                 // including "TRUE", yields false.
                                 qBranch.add(new FilterNode(fcCondition, new BooleanValue(token.equals("true"))));
                        }
                    }
                }
            }
            // The last pass always finds no row, so it leaves one empty group behind.
            currentLevel = currentLevel + 1;
        } while(! quit);
        ((FilterNode)qTree.lastElement()).children.removeElementAt(((FilterNode)qTree.lastElement()).children.size()-1); // drop the empty group opened on the last pass
        // When a single group remains, the caller gets that group's node list rather than the
        // root.
        if (((FilterNode)qTree.lastElement()).children.size() == 1) // only one group
            return ((FilterNode)((FilterNode)qTree.lastElement()).children.lastElement()).children;
        else if (((FilterNode)qTree.lastElement()).children.isEmpty())
            return new Vector();
        // With two or more groups, the whole tree, root included, is returned.
        return qTree;
    }

    // resolves a date keyword, or parses the string as a date
    private static CalendarDate parseDateOffset(String dateStr) {
        // Any index outside 1 to 12 falls to the default branch and is parsed as a date. Year
        // offsets are written as 12 months.
        CalendarDate date;
        // The keyword's index in DatePresetCodes picks the offset from the current date.
        switch(DatePresetCodes.indexOf(dateStr)) {
            case 1: // today
                date = new CalendarDate(true);
                break;
            case 2: // one day ahead
                date = new CalendarDate(true).addDays(1);
                break;
            case 3: // one week ahead
                date = new CalendarDate(true).addDays(7);
                break;
            case 4: // one month ahead
                date = new CalendarDate(true).addMonths(1);
                break;
            case 5: // six months ahead
                date = new CalendarDate(true).addMonths(6);
                break;
            case 6: // one year ahead
                date = new CalendarDate(true).addMonths(12);
                break;
            case 7: // one day back
                date = new CalendarDate(true).addDays(-1);
                break;
            case 8: // one week back
                date = new CalendarDate(true).addDays(-7);
                break;
            case 9: // one month back
                date = new CalendarDate(true).addMonths(-1);
                break;
            case 10: // six months back
                date = new CalendarDate(true).addMonths(-6);
                break;
            case 11: // one year back
                date = new CalendarDate(true).addMonths(-12);
                break;
            case 12: // today
                date = new CalendarDate(true);
                break;
            default:
                date = new CalendarDate(dateStr);
        }
        return date;
    }

    /**
     * Used for check-field bounds: preset dates are padded to a full timestamp, and literal text
     * is parsed as a DateTime.
     */
    private static DateTime parseDate (String timeStr, boolean end) { // if end is true, end of day is specified, otherwise start of day
        Value time;
        switch(DatePresetCodes.indexOf(timeStr)) {
            // Index 1 builds a DateTime directly, so it is returned unpadded, unlike index 12,
            // which goes through the padding below.
            case 1:
                time = new DateTime(true);
                break;
            case 2:
                time = new CalendarDate(true).addDays(1);
                break;
            case 3:
                time = new CalendarDate(true).addDays(7);
                break;
            case 4:
                time = new CalendarDate(true).addMonths(1);
                break;
            case 5:
                time = new CalendarDate(true).addMonths(6);
                break;
            case 6:
                time = new CalendarDate(true).addMonths(12);
                break;
            case 7:
                time = new CalendarDate(true).addDays(-1);
                break;
            case 8:
                time = new CalendarDate(true).addDays(-7);
                break;
            case 9:
                time = new CalendarDate(true).addMonths(-1);
                break;
            case 10:
                time = new CalendarDate(true).addMonths(-6);
                break;
            case 11:
                time = new CalendarDate(true).addMonths(-12);
                break;
            case 12: // today, padded below to its start or end
                time = new CalendarDate(true);
                break;
            default:
                time = new DateTime(timeStr);
        }

        // Only index 1 and the default branch produce a DateTime; every other preset is a
        // CalendarDate and is padded below.
        if (time instanceof DateTime)
            return (DateTime) time;
        else {
            // For index 7 with end set to true, yesterday's SQL date gets " 23:59:59" appended;
            // with end false it gets " 00:00:00".
            String sqlDate = ((CalendarDate) time).toSqlString();
            if (end)
                return new DateTime(sqlDate + " 23:59:59");
            else
                return new DateTime(sqlDate + " 00:00:00");
        }
    }
}
