/*
 * A fixed-text label in a print layout, with a font, an alignment, an optional source condition
 * and a map of attributes.
 */
package com.taltetec.G4100.element;

import java.awt.Font;
import java.util.HashMap;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

/**
 * Define una etiqueta que se imprime con un texto
 */
public class LabelElement extends Element2 {
    public String text;
    public HashMap attributes;
    public Font font = new Font("arial", com.lowagie.text.Font.NORMAL, 12);
    public FilterCondition source = null;
    public int alignment;

    public LabelElement(final Snapshot value) {
        super(value);
        // The default text is the localized label word in upper case between double dashes, so a
        // new label is never blank.
        text = "-- " + Messages.get("etiqueta").toUpperCase() + " --";
        attributes = new HashMap();
    }
    @Override
    public boolean isDifferentFrom(final Element2 element) {
        // text.equals needs a non-null text; two attribute maps match only when they hold equal
        // key and value pairs.
        if (super.isDifferentFrom(element)) return true;
        else if (!text.equals(((LabelElement)element).text)) return true;
        else if (alignment != ((LabelElement)element).alignment) return true;
        else if (!font.equals(((LabelElement)element).font)) return true;
        else if (PrintLayout.notEqual(source, ((LabelElement) element).source)) return true;
        else if (!attributes.equals(((LabelElement)element).attributes)) return true;
        else return false;
    }
}
