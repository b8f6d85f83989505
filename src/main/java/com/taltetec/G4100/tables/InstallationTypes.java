/*
 * Lists two database kinds, MySQL and MS Access, as fixed labels under a Messages-built title, and
 * makes a new list on each getInstance call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class InstallationTypes extends ListaTipo {
    private InstallationTypes(){
        super("ti_tipos_instalaciones_g4100",Messages.format("tiposDe1",new String[]{Messages.get("instalacionesIsbue")}));
        addItem(new TextValue("MySQL"));
        addItem(new TextValue("MS Access"));
    }

    public static InstallationTypes getInstance(){ return new InstallationTypes();}
}
