/*
 * Calendar-date setting, spelled fecha_incial_para_informes, with default CalendarDate(false) and
 * at most 10 characters.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.app.text.Messages;

public class ReportStartDate extends Setting {
    public ReportStartDate(DatabaseSession databaseSession) {
        super(9, "fecha_incial_para_informes", Messages.get("fechaInicialParaInformes"),
                new CalendarDate(false));
        maxLength = 10;
    }
}
