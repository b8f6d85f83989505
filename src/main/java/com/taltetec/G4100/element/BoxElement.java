/*
 * A bordered box in a print layout, with a border thickness (default 1) and a dash style (default
 * 0) that isDifferentFrom compares after the common checks.
 */
package com.taltetec.G4100.element;

/**
 * Define una caja que tendrá bordes en la impresion
 */
public class BoxElement extends Element2 {
    public int thickness = 1;
    public int dashStyle = 0;

    public BoxElement(Snapshot value) {
        super(value);
    }

    @Override
    public boolean isDifferentFrom(Element2 element) {
        if (super.isDifferentFrom(element)) return true;
        else if (thickness != ((BoxElement)element).thickness) return true;
        else if (dashStyle != ((BoxElement)element).dashStyle) return true;
        else return false;
    }
}
