/*
 * Field holding a DecimalValue plus a precision kept beside it, sized by the static defaultLength.
 * The four-argument constructor builds a zero DecimalValue at that precision. getHandler goes
 * through getDecimalHandler's cast, so a handler set later that is not a DecimalValue throws
 * ClassCastException when read.
 */
package com.taltetec.G4100.field;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.Section;

public class DecimalField extends Field // campo en punto flotante con decimales de precisión
{
    int precision; // precisión del decimal en decimales
    /**
     * Read once, in the constructor, so a change affects only fields built afterwards.
     */
    public static int defaultLength = 16;
    boolean grouped = false;

    public DecimalField(Section owner, String label, String name, int precision) {
        this(owner, label, name, precision, new DecimalValue(0L, precision));
    }

    public DecimalField(Section owner, String label, String name, int precision, DecimalValue target) {
        super(owner, label, name, defaultLength);
        this.precision = precision;
        // The precision argument and the target's own precision are not checked against each
        // other.
        setHandler(target);
    }

    public DecimalValue getDecimalHandler() {
        return (DecimalValue) super.getHandler();
    }

    public int getPrecision() {
        return precision;
    }

    /**
     * Changes only the stored number; the handler is not touched.
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    @Override
    public Value getHandler() {
        return getDecimalHandler();
    }

    /** getPrecision() under the name the database code reads it by. */
    public int decimals() {
        return getPrecision();
    }
}
