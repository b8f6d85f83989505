/*
 * Lists the kinds of footer content, labelled through Messages. Each getInstance call builds a new
 * list, and getTypes forwards to getInstance.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class FooterTypes extends ListaTipo {
    private FooterTypes(){
        super("ti_tipos_pie",Messages.format("tiposDe1",new String[]{Messages.get("pie")}));
        addItem(new TextValue(Messages.get("titulo")));
        addItem(new TextValue(Messages.get("publicacion")));
        addItem(new TextValue(Messages.get("contacto")));
        addItem(new TextValue(Messages.get("datosEmpresa")));
        addItem(new TextValue(Messages.get("redesSociales")));
        addItem(new TextValue(Messages.get("incluirWeb")));
        addItem(new TextValue(Messages.get("saltarAWeb")));
        // The publicacion key is used twice: plainly as the second entry and here as the argument
        // of mostrar1, which yields a separate label for the last entry.
        addItem(new TextValue(Messages.format("mostrar1",new String[]{Messages.get("publicacion")})));

    }

    public static FooterTypes getInstance(){ return new FooterTypes();}
    /** Same as {@link #getInstance()}, under the name its callers use. */
    public static FooterTypes getTypes() {
        return getInstance();
    }
}
