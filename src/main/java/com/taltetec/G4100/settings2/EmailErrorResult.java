/*
 * Defines a hidden list setting stored under envio_email_resultado_mal with a default of 0; apply
 * reads session panel 82, the same panel the envio_email_resultado_bien setting reads.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Email error result.
 */
public class EmailErrorResult extends AbstractListSetting {

    public EmailErrorResult(DatabaseSession session) {

        super(session, "envio_email_resultado_mal", Messages.get("resultadoConError"), new LongValue(0));

        hidden = true;

    }

    @Override
    public void apply() {
        this.panel = session.sessionHelper.byId(82);
    }

}
