/*
 * Lists four repetition modes labelled through Messages. getInstance builds a new list on each
 * call, and instance forwards to it.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class RepetitionTypes extends ListaTipo {
    private RepetitionTypes(){
        super("ti_tipos_repeticion",Messages.format("tiposDe1",new String[]{Messages.get("repeticion")}));
        addItem(new TextValue(Messages.get("noRepetir")));
        addItem(new TextValue(Messages.get("repetir")));
        addItem(new TextValue(Messages.get("repetirHorizontal")));
        addItem(new TextValue(Messages.get("repetirVertical")));
    }

    /**
     * Because nothing is cached, two calls return distinct objects even though their entries
     * match.
     */
    public static RepetitionTypes getInstance(){ return new RepetitionTypes();}
    /** Same as {@link #getInstance()}, under the name its callers use. */
    public static RepetitionTypes instance() {
        return getInstance();
    }
}
