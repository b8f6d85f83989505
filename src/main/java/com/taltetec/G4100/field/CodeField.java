package com.taltetec.G4100.field;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.tables.Section;

import java.util.Vector;

public class CodeField extends Field {
    public boolean hasCodes = false;
    public Vector codes = null;
    /*
     * The same flag as hasCodes (the code is text split by the codes mask), under the names the
     * database, search and form code read it by; set with hasCodes in the constructor.
     */
    public boolean alphanumeric = false;
    public boolean textual = false;
    public boolean masked = false;
    /** hasCodes again, under the names the record filters and page-range editor read it by. */
    public boolean expandable = false;
    public boolean multiValued = false;
    /** The segment lengths of the codes mask (codes), under the names the accounting code reads them by. */
    public Vector segmentLengths = null;
    public Vector groupLengths = null;
    public Vector levels = null;
    /*
     * hasCodes once more, under the names the record window and the copy thread read it by: a
     * masked code is chosen by the user and kept when records are copied (included, autoNumber,
     * autoNumbered, autoNumbering) and has no numeric gaps to search (locked).
     */
    public boolean included = false, locked = false, autoNumber = false, autoNumbered = false, autoNumbering = false;

    /**
     * Null codes give type 9 and a handler of 0. Otherwise the type is 15 and the handler starts
     * as empty text.
     */
    public CodeField(Section owner, String codes) {
        super(owner, "cod", Messages.get("codigo"), codes != null ? 15 : 9);
        hasCodes = (codes != null);
        alphanumeric = hasCodes;
        textual = hasCodes;
        masked = hasCodes;
        expandable = hasCodes;
        multiValued = hasCodes;
        included = locked = autoNumber = autoNumbered = autoNumbering = hasCodes;
        if (hasCodes) {
            String vector[] = codes.split(",");
            this.codes = new Vector();
            for (String c : vector) {
                // Entries that fail to parse are skipped, so "1, x,3" gives [1, 3].
                try {
                    this.codes.add(Integer.parseInt(c.trim()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            setHandler(new NumericValue(""));
        } else {
            setHandler(new NumericValue(0L));
        }
        segmentLengths = groupLengths = levels = this.codes;
    }
}
