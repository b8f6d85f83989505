package com.taltetec.G4100.element;

import java.util.Vector;

import com.taltetec.G4100.datetime.CalendarDate;

/**
 * Definición de una tabla usada en las impresiones
 */
public class ReportLayout {
    /**
     * A plain data holder. rows and columns start empty, and the other fields keep their Java
     * defaults.
     */
    public int width;
    public int height;
    public int margin;
    public boolean landscape;
    public Vector rows = new Vector();
    public Vector columns = new Vector();
    public CalendarDate header;
    public String title;
}
