/*
 * Defines a list setting stored under agente_avisos_envios_sms with a default of 0, labelled by
 * the enviosDeSMS message; apply fetches its choices from session panel 67 on each call.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Agent SMS notices - enviar SMS.
 */
public class AgentSmsNotices extends AbstractListSetting {

    public AgentSmsNotices(DatabaseSession session) {
        super(session, "agente_avisos_envios_sms", Messages.get("enviosDeSMS"), new LongValue(0));
    }

    @Override
    public void apply() {
        this.panel = session.sessionHelper.byId(67);
    }

}
