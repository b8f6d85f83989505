/*
 * Lists the two presence-record kinds, presencial and teletrabajo, looked up through Messages,
 * with a fresh list made on each getInstance call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class PresenceRegisterTypes extends ListaTipo {
    private PresenceRegisterTypes(){
        super("ti_tipos_registro_presencia",Messages.format("tiposDe1",new String[]{Messages.get("registroDePresencia")}));
        addItem(new TextValue(Messages.get("presencial")));
        addItem(new TextValue(Messages.get("teletrabajo")));
    }

    public static PresenceRegisterTypes getInstance(){ return new PresenceRegisterTypes();}

}
