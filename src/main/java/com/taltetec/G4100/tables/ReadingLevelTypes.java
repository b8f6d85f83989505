/*
 * Builds a five-entry list named ti_niveles_lectura with a fixed first band from de0A4Anios, then
 * four entries that format aPartirDe1Anios with rising ages.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ReadingLevelTypes extends ListaTipo {
    
    private ReadingLevelTypes() {
        super("ti_niveles_lectura", Messages.get("nivelesDeLectura")); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.get("de0A4Anios"))); //$NON-NLS-1$
        // The ages are passed as the strings 5, 7, 9 and 12, so each entry is the same pattern
        // with only the number changed.
        addItem(new TextValue(Messages.format("aPartirDe1Anios", new String[] { "5" }))); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.format("aPartirDe1Anios", new String[] { "7" }))); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.format("aPartirDe1Anios", new String[] { "9" }))); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.format("aPartirDe1Anios", new String[] { "12" }))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static ReadingLevelTypes create() {
        return new ReadingLevelTypes();
    }

}
