/*
 * Builds a six-entry list named ti_logos with a none entry first, followed by five numbered logo
 * labels.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class LogoTypes extends ListaTipo {
        
    private LogoTypes() {
        // The title reuses the logo1 pattern with an empty argument, so nothing appears where the
        // number would go.
        super("ti_logos", Messages.format("logo1", new String[] { "" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        addItem(new TextValue(Messages.get("ninguno"))); //$NON-NLS-1$
        // The numbers 1 to 5 are passed as strings into logo1, which gives one label for each
        // numbered logo after the none entry.
        addItem(new TextValue(Messages.format("logo1", new String[] { "1" }))); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.format("logo1", new String[] { "2" }))); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.format("logo1", new String[] { "3" }))); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.format("logo1", new String[] { "4" }))); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.format("logo1", new String[] { "5" }))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static LogoTypes create() {
        return new LogoTypes();
    }

}
