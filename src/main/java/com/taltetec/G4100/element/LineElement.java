package com.taltetec.G4100.element;

/**
 * Define una línea que se imprime en el documento
 */
public class LineElement extends Element2 {
    public int thickness = 1;

    public LineElement(Snapshot value) {
        super(value);
    }

    @Override
    public boolean isDifferentFrom(Element2 element) {
        // Thickness is the only field compared beyond the base ones.
        if (super.isDifferentFrom(element)) return true;
        else if (thickness != ((LineElement)element).thickness) return true;
        else return false;
    }
}
