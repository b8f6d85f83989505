/*
 * Defines a hidden list setting stored under empresa_activa_al_entrar, with a default of 1 and the
 * voice flag set; its choices come from session panel 86, which is looked up only when apply runs.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Active company on login.
 */
public class ActiveCompanyOnLogin extends AbstractListSetting {

    public ActiveCompanyOnLogin(DatabaseSession session) {

        super(session, "empresa_activa_al_entrar", Messages.get("empresaActivaAlEntrar"), new LongValue(1));

        // These flags are set after the super call, so they replace whatever values the base
        // constructor gave them.
        hidden = true;
        voice = true;

    }

    @Override
    public void apply() {
        this.panel = session.sessionHelper.byId(86);
    }

}
