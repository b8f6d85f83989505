/*
 * Builds a list named ti_pragmatica whose entries are plain numbers written as text.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class PragmaticTypes extends ListaTipo {
        
    private PragmaticTypes() {
        super("ti_pragmatica", Messages.get("pragmaticas")); //$NON-NLS-1$ //$NON-NLS-2$
        // The upper bound is exclusive, so i runs from 1 to 9 and adds nine entries, "1" through
        // "9".
        for (int i = 1; i < 10; i++) {
            addItem(new TextValue(String.valueOf(i)));
        }
    }

    public static PragmaticTypes create() {
        return new PragmaticTypes();
    }

}
