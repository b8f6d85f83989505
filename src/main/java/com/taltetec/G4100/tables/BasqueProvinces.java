/*
 * Builds a fixed three-entry list of Basque province names under the ti_haciendas_forales name;
 * the title comes from Messages, but the names are literal strings.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class BasqueProvinces extends ListaTipo {
    private BasqueProvinces() {
        super("ti_haciendas_forales", Messages.get("haciendasForales"));
        addItem(new TextValue("Álava"));
        addItem(new TextValue("Guipúzcoa"));
        addItem(new TextValue("Vizcaya"));
    }

    public static BasqueProvinces create() {
        return new BasqueProvinces();
    }
}
