/*
 * Keeps one shared list of company legal forms, built when the class loads from eleven Messages
 * lookups added in a fixed order, and returned by getInstance.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class CompanyTypes extends ListaTipo {
    /**
     * Made a single time at class load, so all callers of getInstance share this object.
     */
    private static CompanyTypes instance=new CompanyTypes();
    private CompanyTypes(){
        super("ti_tipos_sociedad",Messages.format("tiposDe1",new String[]{Messages.get("sociedad")}));
        // The numbered notes count the addItem calls from zero, so putting a new line anywhere but
        // after the last one changes the number beside each line below it; proyecto, for example,
        // would move from 10 to 11.
        addItem(new TextValue(Messages.get("sociedadLimitada")));                      // 0
        addItem(new TextValue(Messages.get("sociedadAnonima")));                       // 1
        addItem(new TextValue(Messages.get("cooperativa")));                           // 2
        addItem(new TextValue(Messages.get("autonomo")));                              // 3
        addItem(new TextValue(Messages.get("comunidadDeBienes")));                     // 4
        addItem(new TextValue(Messages.get("administracionPublica")));                 // 5
        addItem(new TextValue(Messages.get("asociaciones")));                          // 6
        addItem(new TextValue(Messages.get("sociedadColectiva")));                     // 7
        addItem(new TextValue(Messages.get("sociedadEnComandita")));                   // 8
        addItem(new TextValue(Messages.get("otros")));                                 // 9
        addItem(new TextValue(Messages.get("proyecto")));                              // 10
    }

    // Getter
    public static CompanyTypes getInstance() {
        return instance;
    }

}
