/*
 * Builds a settings group titled with the localized libros text, holding the usar_libros and
 * iva_libros descriptors, with the Articles table as its one child.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Articles;

public class BooksPreference extends SettingsGroup {
    public BooksPreference(int code) {
        super(Messages.get("libros"), code);
        this.keys.add(ValueCache.findDescriptor("usar_libros"));
        this.keys.add(ValueCache.findDescriptor("iva_libros"));
        this.children.add(Articles.getInstance());
    }
}
