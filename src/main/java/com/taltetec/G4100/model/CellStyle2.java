/*
 * Behaviorless holder of public fields: an article Section, product id, variants Vector,
 * FilterPanel, hint, label, and fill and text colors.
 */
package com.taltetec.G4100.model;

import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.LongValue;

import java.awt.Color;
import java.util.Vector;

public class CellStyle2 {
    public Section article;
    public Vector variants;
    public LongValue productId;
    public FilterPanel format;
    public String hint;
    public Color fillColor;
    public Color textColor;
    public String label;
}
