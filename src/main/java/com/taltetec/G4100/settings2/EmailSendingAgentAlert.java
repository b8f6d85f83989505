/*
 * List setting named agente_avisos_envios_email with a LongValue default of 0. It is labelled with
 * the email-sending text, and its choices come from registry table 67.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class EmailSendingAgentAlert extends AbstractListSetting {
    public EmailSendingAgentAlert(DatabaseSession databaseSession) {
        super(databaseSession, "agente_avisos_envios_email", Messages.get("enviosDeEmail"),
                new LongValue(0L));
    }

    @Override
    public void apply() {
        panel = handle.registry.getTable(67);
    }
}
