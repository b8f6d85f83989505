/*
 * Combines two kinds of hour rows stored per key data: rows tied to a weekday number and rows tied
 * to a calendar date. Where a date has its own rows, they take precedence over the weekday rows.
 * buildRows turns both into one display row per day over a span of dates, while isWithinRange
 * tests a single DateTime against them. isWithinRange keeps its query results in two static maps
 * that are filled together under one key, and it reuses them until clearCaches empties both.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.SpecialDayDef;
import com.taltetec.G4100.tables.WeeklySchedule;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.SortOrder;

public class ScheduleSupport {

    // One row per day: the date, the text of its hours and whether a special-day entry covers it.
    public static Vector<Vector<com.taltetec.G4100.datetime.Value>> buildRows(DatabaseSession db, LongValue data, CalendarDate inicio, int totAdd) {
        Section st1 = db.sessionHelper.getSection(240);
        Section st2 = db.sessionHelper.getSection(239);
        CalendarDate fin = inicio.addDays(totAdd - 1);
        Vector<Vector<com.taltetec.G4100.datetime.Value>> dato = new Vector<Vector<com.taltetec.G4100.datetime.Value>>();
        for (int i = 0; i < totAdd; i++) {
            dato.add(new Vector<com.taltetec.G4100.datetime.Value>());
            dato.lastElement().add(inicio.addDays(i));
            dato.lastElement().add(new com.taltetec.G4100.datetime.TextValue(""));
            dato.lastElement().add(new BooleanValue(false));
        }
        Vector<FilterCondition> columnas = new Vector<FilterCondition>();
        columnas.add(new FilterCondition(st1.getColumn(1)));
        columnas.add(new FilterCondition(st1.getColumn(2)));
        columnas.add(new FilterCondition(st1.getColumn(3)));
        Vector<FilterNode> filtro = new Vector<FilterNode>();
        filtro.add(new FilterNode(new FilterCondition(st1.getColumn(0)), data));
        // Column 1 is also compared with inicio and fin under modes 3 and 4. The rows come back
        // sorted ascending by column 2, so hours are appended in that order.
        filtro.add(new FilterNode(new FilterCondition(st1.getColumn(1)), inicio, 3));
        filtro.add(new FilterNode(new FilterCondition(st1.getColumn(1)), fin, 4));
        for (Vector<com.taltetec.G4100.datetime.Value> sc1 : (Vector<Vector<com.taltetec.G4100.datetime.Value>>) db.queryFirstSorted(st1, columnas, filtro, 0, new FilterCondition(st1.getColumn(2)), SortOrder.ASCENDING)) {
            // pos is the day offset from inicio and indexes dato directly, so every returned date
            // must lie between inicio and fin; a date outside that span would make dato.get throw.
            int pos = (int) (((CalendarDate) sc1.get(0)).getEpochDay() - inicio.getEpochDay());
            if (!sc1.get(1).isEmpty2()) {
                dato.get(pos).setElementAt(new com.taltetec.G4100.datetime.TextValue(dato.get(pos).get(1).asText() + " " + sc1.get(1).asText() + "-" + sc1.get(2).asText(), true), 1);
            }
            // The flag is set even when the start is empty, so a dated row without hours still
            // marks the day and blocks its weekday hours.
            dato.get(pos).setElementAt(new BooleanValue(true), 2);
        }
        columnas = new Vector<FilterCondition>();
        columnas.add(new FilterCondition(st2.getColumn(1)));
        columnas.add(new FilterCondition(st2.getColumn(2)));
        columnas.add(new FilterCondition(st2.getColumn(3)));
        filtro = new Vector<FilterNode>();
        filtro.add(new FilterNode(new FilterCondition(st2.getColumn(0)), data));
        for (Vector<com.taltetec.G4100.datetime.Value> sc2 : (Vector<Vector<com.taltetec.G4100.datetime.Value>>) db.queryFirstSorted(st2, columnas, filtro, 0, new FilterCondition(st2.getColumn(2)), SortOrder.ASCENDING)) {
            for (Vector<com.taltetec.G4100.datetime.Value> vec : dato) {
                // The stored weekday number is compared with getWeekday() + 1, so the table counts
                // weekdays one higher than CalendarDate does.
                if ((((CalendarDate) vec.get(0)).getWeekday() + 1) == (long) ((Long) sc2.get(0).getValue())) {
                    // Weekly hours only apply to days without a special-day entry.
                    if ((boolean) vec.get(2).getValue()) {
                        continue;
                    }
                    if (!sc2.get(1).isEmpty2()) {
                        vec.setElementAt(new com.taltetec.G4100.datetime.TextValue(vec.get(1).asText() + " " + sc2.get(1).asText() + "-" + sc2.get(2).asText(), true), 1);
                    }
                    continue;
                }
            }
        }
        return dato;
    }

    /**
     * Query results keyed by data.getValue5(): enCache holds the weekday rows and esCache the
     * dated rows. Both maps are static and shared by every caller, and an entry is reused until
     * clearCaches runs.
     */
    static HashMap enCache = new HashMap();
    static HashMap esCache = new HashMap();

    public static Boolean isWithinRange(LongValue data, DateTime dt) {
        Vector<Vector<com.taltetec.G4100.datetime.Value>> st1;
        Vector<Vector<com.taltetec.G4100.datetime.Value>> st2;
        // Checking only enCache is enough because the else branch fills both maps under the same
        // key.
        if (enCache.containsKey(data.getValue5())) {
            st1 = (Vector<Vector<com.taltetec.G4100.datetime.Value>>) enCache.get(data.getValue5());
            st2 = (Vector<Vector<com.taltetec.G4100.datetime.Value>>) esCache.get(data.getValue5());
        } else {
            Section st = WeeklySchedule.getInstance();
            Vector<FilterCondition> columnas = new Vector<FilterCondition>();
            columnas.add(new FilterCondition(st.getColumn(1)));
            columnas.add(new FilterCondition(st.getColumn(2)));
            columnas.add(new FilterCondition(st.getColumn(3)));
            Vector<FilterNode> filtro = new Vector<FilterNode>();
            filtro.add(new FilterNode(new FilterCondition(st.getColumn(0)), data));
            st1 = DatabaseSession.getInstance().queryFromStart(st, columnas, filtro);
            enCache.put(data.getValue5(), st1);
            st = SpecialDayDef.getInstance();
            columnas = new Vector<FilterCondition>();
            columnas.add(new FilterCondition(st.getColumn(1)));
            columnas.add(new FilterCondition(st.getColumn(2)));
            columnas.add(new FilterCondition(st.getColumn(3)));
            filtro = new Vector<FilterNode>();
            filtro.add(new FilterNode(new FilterCondition(st.getColumn(0)), data));
            st2 = DatabaseSession.getInstance().queryFromStart(st, columnas, filtro);
            esCache.put(data.getValue5(), st2);
        }
        // A weekday row counts only when both bounds are present, and both ends of the range are
        // inclusive.
        boolean boo = false;
        for (Vector<com.taltetec.G4100.datetime.Value> wrow : st1) {
            if ((dt.toDateOnly().getWeekday() + 1) != (long) ((Long) wrow.get(0).getValue())) {
                continue;
            }
            TimeOfDay horaReferencia = dt.toTimeOfDay();
            if (!wrow.get(1).isEmpty2() && !wrow.get(2).isEmpty2() && horaReferencia.compareWith(wrow.get(1)) >= 0 && horaReferencia.compareWith(wrow.get(2)) <= 0) {
                boo = true;
                break;
            }
        }
        // Entries for the exact date override the weekly result.
        for (Vector<com.taltetec.G4100.datetime.Value> srow : st2) {
            if (!dt.toDateOnly().equals(srow.get(0))) {
                continue;
            }
            TimeOfDay horaReferencia = dt.toTimeOfDay();
            // A row for this date whose range misses the time, or lacks a bound, sets false and
            // the loop goes on. The answer for such a date is therefore true only when one of its
            // rows contains the time. Example: weekday hours 09:00-17:00 and one dated row
            // 10:00-12:00 make 15:00 false.
            if (!srow.get(1).isEmpty2() && !srow.get(2).isEmpty2() && horaReferencia.compareWith(srow.get(1)) >= 0 && horaReferencia.compareWith(srow.get(2)) <= 0) {
                boo = true;
                break;
            } else {
                boo = false;
            }
        }
        return boo;
    }

    /**
     * Empties both maps together, which keeps the shared-key rule that isWithinRange relies on.
     */
    public static void clearCaches() {
        esCache.clear();
        enCache.clear();
    }
}
