/*
 * Holds one source header: number, name, code, total, line entries and two dates.
 * SalesBuilder.createSale turns these fields into article attributes and reads each entry in lines
 * as an image address string.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.datetime.CalendarDate;

import java.util.Vector;

public class DocumentHeader {

    String number;
    String name;
    String code;
    long total;

    protected DocumentHeader() {
       number = null;
       total = 0;
       name = "";
       code = "";
       lines = new Vector();
       createdDate = new CalendarDate(false);
       modifiedDate = new CalendarDate(false);
    }

    Vector lines;    
    CalendarDate createdDate;
    CalendarDate modifiedDate; 
}
