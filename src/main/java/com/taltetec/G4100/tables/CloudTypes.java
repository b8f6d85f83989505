/*
 * Holds one shared list of the two cloud kinds, created when the class loads and returned
 * unchanged by getInstance.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class CloudTypes extends ListaTipo {
    private static CloudTypes instance=new CloudTypes();
    private CloudTypes(){
        super("ti_tipos_de_nube",Messages.format("tiposDe1",new String[]{Messages.get("nube")}));
        // These labels are fixed strings rather than Messages keys, so they are never looked up.
        addItem(new TextValue("FTP"));
        addItem(new TextValue("S3"));
    }

    // Getter
    public static CloudTypes getInstance() {
        return instance;
    }
}
