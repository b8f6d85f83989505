/*
 * A print-layout field printed as a barcode. Its source, bounds, prefix, suffix and condition are
 * FilterConditions, while limit and mapping hold values. All of these, together with decimals and
 * font, take part in isDifferentFrom.
 */
package com.taltetec.G4100.element;

import java.awt.Color;
import java.awt.Font;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.filter.FilterCondition;

/**
 * Define un campo que se imprime como código de barras
 */
public class BarcodeElement extends Element2 {
    public Font font = new Font("arial", java.awt.Font.PLAIN, 12);
    public int decimals = 0;
    public FilterCondition source = null;
    public FilterCondition minValue = null;
    public FilterCondition maxValue = null;
    public FilterCondition prefix = null;
    public FilterCondition suffix = null;
    public FilterCondition condition = null;
    /**
     * Starts as a LongValue of 0 rather than null, so a new element always has a limit.
     */
    public LongValue limit = new LongValue(0);
    public NumericValue mapping = null;

    public BarcodeElement(final Snapshot value) {
        super(value);
        // Replaces Element2's fully transparent default, so a new barcode gets an opaque white
        // background.
        this.background = Color.WHITE;
    }

    @Override
    public boolean isDifferentFrom(final Element2 element) {
        // The superclass returns true when the classes differ, so the casts to BarcodeElement
        // below are only reached for two barcodes; the first differing field ends the check.
        if (super.isDifferentFrom(element)) return true;
        else if (PrintLayout.notEqual(source, ((BarcodeElement) element).source)) return true;
        else if (PrintLayout.notEqual(minValue, ((BarcodeElement) element).minValue)) return true;
        else if (PrintLayout.notEqual(maxValue, ((BarcodeElement) element).maxValue)) return true;
        else if (PrintLayout.notEqual(prefix, ((BarcodeElement) element).prefix)) return true;
        else if (PrintLayout.notEqual(suffix, ((BarcodeElement) element).suffix)) return true;
        else if (PrintLayout.notEqual(condition, ((BarcodeElement) element).condition)) return true;
        else if (PrintLayout.notEqual(limit, ((BarcodeElement) element).limit)) return true;
        else if (PrintLayout.notEqual(mapping, ((BarcodeElement) element).mapping)) return true;
        else if (decimals != ((BarcodeElement) element).decimals) return true;
        else if (!font.equals(((BarcodeElement) element).font)) return true;
        else return false;
    }
}
