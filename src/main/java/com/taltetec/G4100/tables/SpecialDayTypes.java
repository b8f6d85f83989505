/*
 * Lists eleven kinds of special day labelled through Messages, and makes a new list on each
 * getInstance call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class SpecialDayTypes extends ListaTipo {
    private SpecialDayTypes(){
        super("ti_tipos_dias_especiales",Messages.format("tiposDe1",new String[]{Messages.get("diasEspeciales")}));
        // The notes count the calls from zero, so the eleventh and last entry carries 10.
        addItem(new TextValue(Messages.get("festivo")));                                 // 0
        addItem(new TextValue(Messages.get("diaLibre")));                                // 1
        addItem(new TextValue(Messages.get("vacaciones")));                              // 2
        addItem(new TextValue(Messages.get("compensado")));                              // 3
        addItem(new TextValue(Messages.get("enfermedad")));                              // 4
        // Some labels join two looked-up texts with a literal space and parentheses; entries 7 and
        // 8, for example, both start with the asuntosPropios text and differ only in the
        // recuperable or noRecuperable suffix.
        addItem(new TextValue(Messages.get("faltaJustificada")+" ("+Messages.get("noRecuperable")+")"));     // 5
        addItem(new TextValue(Messages.get("faltaNoJustificada")));                      // 6
        addItem(new TextValue(Messages.get("asuntosPropios") + " ("+Messages.get("recuperable")+")"));       // 7
        addItem(new TextValue(Messages.get("asuntosPropios") + " ("+Messages.get("noRecuperable")+")" ));    // 8
        addItem(new TextValue(Messages.get("otros") + " ("+Messages.get("recuperable")+")"));                // 9
        addItem(new TextValue(Messages.get("otros") + " ("+Messages.get("noRecuperable")+")"));              // 10
    }

    public static SpecialDayTypes getInstance(){ return new SpecialDayTypes();}

}
