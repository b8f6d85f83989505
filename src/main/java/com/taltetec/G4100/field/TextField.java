package com.taltetec.G4100.field;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.tables.Section;

public class TextField extends Field {
    public int maxLength;
    public boolean trimmed = false;
    /** trimmed (the text is kept per language) under the name the report builder reads it by; set with it. */
    public boolean translated = false;

    public TextField(Section owner, String label, String name, boolean isEncrypted) {
        this(owner, label, name, 0, isEncrypted);
    }

    public TextField(Section owner, String label, String name) {
        this(owner, label, name, 0, false);
    }

    public TextField(Section owner, String label, String name, int maxLength) {
        this(owner, label, name, maxLength, false);
    }

    /**
     * The type code is always 60 and the handler starts as empty text. The shorter constructors
     * pass maxLength 0.
     */
    public TextField(Section owner, String label, String name, int maxLength, boolean isEncrypted) {
        super(owner, label, name, 60);
        setHandler(new TextValue(""));
        this.maxLength = maxLength;
        this.trimmed = isEncrypted;
        this.translated = isEncrypted;
    }


    /** The text a new record starts with (setDefaultValue). */
    public void setValue(TextValue value) {
        setDefaultValue(value);
    }
}
