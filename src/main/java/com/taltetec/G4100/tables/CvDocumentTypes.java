/*
 * Lists five kinds of document, labelled through Messages, and builds a new list on every
 * getInstance call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class CvDocumentTypes extends ListaTipo {
    private CvDocumentTypes(){
        super("ti_tipos_documentos_cv",Messages.format("tiposDe1",new String[]{Messages.get("documento")}));
        addItem(new TextValue(Messages.get("normal")));          // 0
        addItem(new TextValue(Messages.get("deposito")));        // 1
        addItem(new TextValue(Messages.get("novedad")));         // 2
        addItem(new TextValue(Messages.get("interno")));         // 3
        addItem(new TextValue(Messages.get("comision")));        // 4
    }

    /**
     * No object is kept between calls, so each caller gets its own list and the lookups run again
     * each time.
     */
    public static CvDocumentTypes getInstance(){ return new CvDocumentTypes();}

}
