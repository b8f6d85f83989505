/*
 * Holds display settings: two colors, four int edges, text, and the timestamp and deadline longs,
 * with timestamp starting at 0.
 */
package com.taltetec.G4100.core.style;

import java.awt.Color;

public class Style {
    public Color foreground;
    public Color background;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public String text;
    public long timestamp = 0;
    public long deadline;
}
