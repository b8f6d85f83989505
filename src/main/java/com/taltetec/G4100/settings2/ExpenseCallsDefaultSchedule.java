/*
 * Defines a list setting stored under gastos_llamadas_horario_defecto with a default of 0. It has
 * the same label and panel (238) as facturas_llamadas_horario_defecto and differs only in its key.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Gastos llamadas horario por defecto.
 */
public class ExpenseCallsDefaultSchedule extends AbstractListSetting {

    public ExpenseCallsDefaultSchedule(DatabaseSession session) {
        super(session, "gastos_llamadas_horario_defecto", Messages.format("1PorDefecto", Messages.get("horario")), new LongValue(0));
    }

    @Override
    public void apply() {
        this.panel = session.sessionHelper.byId(238); // Horario table.
    }

}
