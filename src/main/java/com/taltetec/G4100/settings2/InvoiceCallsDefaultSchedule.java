/*
 * Defines a list setting stored under facturas_llamadas_horario_defecto with a default of 0. Its
 * label (the horario message put into the 1PorDefecto template) and its panel 238 match
 * gastos_llamadas_horario_defecto; only the key differs.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Facturas llamadas horario por defecto.
 */
public class InvoiceCallsDefaultSchedule extends AbstractListSetting {

    public InvoiceCallsDefaultSchedule(DatabaseSession session) {
        super(session, "facturas_llamadas_horario_defecto", Messages.format("1PorDefecto", Messages.get("horario")), new LongValue(0));
    }

    @Override
    public void apply() {
        this.panel = session.sessionHelper.byId(238); // Horario table.
    }

}
