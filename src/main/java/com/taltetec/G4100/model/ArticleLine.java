/*
 * Mutable record with public fields for an article's Section, ids, code, name, a Vector of lines,
 * flags and a ThemeColors image; no methods.
 */
package com.taltetec.G4100.model;

import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.theme.ThemeColors;

import java.util.Vector;

public class ArticleLine {
    public Section article;
    public LongValue articleId;
    public String code;
    public String name;
    public Vector lines;
    public LongValue familyId;
    public boolean active;
    public ThemeColors image;
    public boolean visible;
}
