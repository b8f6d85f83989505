/*
 * Field holding a CurrencyValue with a decimal count that defaults to 2. Every constructor ends in
 * the five-argument one, which sizes the field by defaultSize and sets the handler. getHandler
 * goes through getNumberHandler's cast, so a non-CurrencyValue handler throws ClassCastException
 * when read.
 */
package com.taltetec.G4100.field;

import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.Section;

public class NumberField extends Field {
    /**
     * Read only in the constructor, so a change affects fields built afterwards.
     */
    public static int defaultSize = 9;
    int decimals = 2;

    public NumberField(Section owner, String label, String name) {
        this(owner, label, name, 2);
    }

    public NumberField(Section owner, String label, String name, int decimals) {
        this(owner, label, name, decimals, new CurrencyValue(0L, decimals));
    }

    public NumberField(Section owner, String label, String name, int decimals, CurrencyValue target) {
        super(owner, label, name, defaultSize);
        this.decimals = decimals;
        setHandler(target);
    }

    public CurrencyValue getNumberHandler() {
        return (CurrencyValue) super.getHandler();
    }

    public int getDecimals() {
        return decimals;
    }

    /**
     * Updates only the stored count, not the handler's.
     */
    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    @Override
    public Value getHandler() {
        return getNumberHandler();
    }

    /** getDecimals() under the name the database code reads it by. */
    public int decimals() {
        return getDecimals();
    }
}
