package com.taltetec.G4100.field;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.Section;

/**
 * The handler is always a TextValue. getHandler casts to it, so setting any other Value makes
 * getHandler throw ClassCastException.
 */
public class LookupField extends Field {
    public CatalogBase filter = null;//un filtro opcional para el lookup
    public boolean multiple = false;
    /** multiple (the text is kept per language) under the name the report builder reads it by; set with it. */
    public boolean translated = false;
    /**
     * Zero unless a width constructor supplies it.
     */
    int width = 0;

    /**
     * The String argument becomes the handler's initial text. The filter field stays null here.
     */
    public LookupField(Section owner, String label, String name, int type, String filter)
    {
        super(owner, label, name, type);
        setHandler(new TextValue(filter));
    }

    public LookupField(Section owner, String label, String name, int type)
    {
        super(owner, label, name, type);
        setHandler(new TextValue(""));
    }


    public LookupField(Section owner, String label, String name, int type, boolean multiple)
    {
        super(owner, label, name, type);
        setHandler(new TextValue(""));
        this.multiple = multiple;
        this.translated = multiple;
    }

    public LookupField(Section owner, String label, String name, int type, int width)
    {
        super(owner, label, name, type);
        setHandler(new TextValue(""));
        this.width = width;
    }

    public LookupField(Section owner, String label, String name, int type, int width, CatalogBase filter) {
        super(owner, label, name, type);
        setHandler(new TextValue(""));
        this.width = width;
        this.filter = filter;
    }

    public TextValue getTextHandler() {
        return (TextValue) super.getHandler();
    }

    public int getWidth() {
        return width;
    }

    @Override
    public Value getHandler() {
        return getTextHandler();
    }

    /** The input format (4 for encrypted text), as getWidth. */
    public int format() {
        return getWidth();
    }

    /** The input format (4 for encrypted text), as getWidth. */
    public int getInputType() {
        return getWidth();
    }
}
