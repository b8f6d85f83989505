/*
 * Builds the three documentation situations, borrador, revision and publica, each a Messages
 * label, under a title formatted from situacionesDe1 with the documentacion text.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class DocumentationSituations extends ListaTipo {
    private DocumentationSituations() {
        super("ti_situaciones_documentacion",
              Messages.format("situacionesDe1",
                              new String[] {Messages.get("documentacion")}));
        addItem(new TextValue(Messages.get("borrador")));
        addItem(new TextValue(Messages.get("revision")));
        addItem(new TextValue(Messages.get("publica")));
    }

    /**
     * Returns a fresh instance on every call.
     */
    public static DocumentationSituations create() {
        return new DocumentationSituations();
    }
}
