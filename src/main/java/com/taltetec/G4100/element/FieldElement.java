/*
 * A data field in a print layout. content is the condition whose label getDisplayText shows ("-"
 * when absent), and fallback is a second condition. It also keeps decimals, text style, font and
 * flags.
 */
package com.taltetec.G4100.element;

import java.awt.Font;

import com.taltetec.G4100.filter.FilterCondition;

/**
 * Define un campo que se imprime con datos
 */
public class FieldElement extends Element2 {
    public FilterCondition content = null;
    public FilterCondition fallback = null;
    /**
     * Has no initializer, so it starts at 0.
     */
    public int decimals;
    public boolean bold = false;
    public boolean italic = false;
    public boolean underline = false;
    public boolean centered = false;
    public boolean wrapped = false;
    public boolean readOnly = false;
    public boolean required = false;
    public boolean hidden = false;
    /**
     * version and selected are compared too, so two fields with the same layout but different
     * values here count as different.
     */
    public long version = 0;
    public boolean selected = false;
    public Font font = new Font("arial", com.lowagie.text.Font.NORMAL, 12);

    public FieldElement(Snapshot value) {
        super(value);
    }

    @Override
    public boolean isDifferentFrom(Element2 element) {
        // The superclass returns true for a different class, so the casts below only see
        // FieldElements; every field, including hidden and required, takes part, and the first
        // mismatch ends the check.
        if (super.isDifferentFrom(element)) return true;
        else if (PrintLayout.notEqual(content, ((FieldElement) element).content)) return true;
        else if (PrintLayout.notEqual(fallback, ((FieldElement) element).fallback)) return true;
        else if (decimals != ((FieldElement) element).decimals) return true;
        else if (bold != ((FieldElement) element).bold) return true;
        else if (italic != ((FieldElement) element).italic) return true;
        else if (centered != ((FieldElement) element).centered) return true;
        else if (wrapped != ((FieldElement) element).wrapped) return true;
        else if (readOnly != ((FieldElement) element).readOnly) return true;
        else if (required != ((FieldElement) element).required) return true;
        else if (!font.equals(((FieldElement) element).font)) return true;
        else if (version != ((FieldElement) element).version) return true;
        else if (selected != ((FieldElement) element).selected) return true;
        else if (underline != ((FieldElement) element).underline) return true;
        else if (hidden != ((FieldElement) element).hidden) return true;
        else return false;
    }
}
