/*
 * A computed value printed in a document, built from one or two source conditions. The type field
 * selects which computation is used, and Element2.getDisplayText maps that type to a caption.
 */
package com.taltetec.G4100.element;

import java.awt.Font;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;

/**
 * Define un valor calculado que se imprime en el documento
 */
public class ComputedElement extends Element2 {
    /**
     * The codes read by getDisplayText: 0 shows the source's label, 1 to 11 and 100 to 113 give
     * fixed captions, and any other code gets an empty caption.
     */
    public int type = 0;
    public FilterCondition source = null;
    public FilterCondition secondSource = null;
    /**
     * Has no initializer, so it starts at 0.
     */
    public int precision;
    public boolean bold = false;
    public boolean italic = false;
    public boolean underline = false;
    public boolean centered = false;
    public boolean wrapped = false;
    public boolean readOnly = false;
    public long version = 0;
    public boolean selected = false;
    public java.awt.Font font = new Font("arial", com.lowagie.text.Font.NORMAL, 12);
    public String pattern = null;
    /**
     * Starts as a LongValue of 0; isDifferentFrom matches it by number through LongValue.equals.
     */
    public LongValue value2 = new LongValue(0);

    public ComputedElement(Snapshot value) {
        super(value);
    }

    @Override
    public boolean isDifferentFrom(final Element2 element) {
        // A different class already returns true in the superclass, so the casts below only see
        // two ComputedElements; each field is compared in turn, and the first mismatch returns
        // true.
        if (super.isDifferentFrom(element)) return true;
        else if (type != ((ComputedElement) element).type) return true;
        else if (PrintLayout.notEqual(source, ((ComputedElement) element).source)) return true;
        else if (PrintLayout.notEqual(secondSource, ((ComputedElement) element).secondSource)) return true;
        else if (precision != ((ComputedElement) element).precision) return true;
        else if (bold != ((ComputedElement) element).bold) return true;
        else if (italic != ((ComputedElement) element).italic) return true;
        else if (centered != ((ComputedElement) element).centered) return true;
        else if (wrapped != ((ComputedElement) element).wrapped) return true;
        else if (readOnly != ((ComputedElement) element).readOnly) return true;
        else if (!font.equals(((ComputedElement) element).font)) return true;
        else if (version != ((ComputedElement) element).version) return true;
        else if (selected != ((ComputedElement) element).selected) return true;
        else if (underline != ((ComputedElement) element).underline) return true;
        else if (!value2.equals(((ComputedElement) element).value2)) return true;
        else return false;
    }
}
