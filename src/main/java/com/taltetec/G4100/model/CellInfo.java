package com.taltetec.G4100.model;

/**
 * Information about each cell of the layout
 */
public class CellInfo {
    /**
     * All fields are public and unchecked. Width and height accept any int, including zero or
     * negatives.
     */
    public String key;
    public String text;
    public int width;
    public int height;
}
